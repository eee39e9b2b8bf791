/*
 * Registry of selectable printer drivers, each pairing a display name with the factory that builds
 * it.
 */
package raldabex.desktop.plugins.fiscalprinter.comm.drivers;

public enum FiscalDriver
{
  ELZAB_MERA("Elzab Mera", new ElzabMera.ElzabMeraFactory());

  private final String name;
  private final FiscalDriverFactory factory;

  private FiscalDriver(String name, FiscalDriverFactory factory) {
    this.name = name;
    this.factory = factory;
  }

  FiscalDriverFactory getFactory() {
    return factory;
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * Exact, case-sensitive match on the display name that toString returns; an unknown name gives
   * null.
   */
  public static FiscalDriver byName(String name)
  {
    for (FiscalDriver fd : values()) {
      if (fd.name.equals(name))
        return fd;
    }
    return null;
  }

}
