/*
 * Static entry point that turns a chosen driver type, a transport and a charset into a printer
 * driver. The FiscalCharset enum pairs display labels with charset names for selection.
 */
package raldabex.desktop.plugins.fiscalprinter.comm.drivers;

import raldabex.desktop.plugins.fiscalprinter.comm.FiscalCommunication;

public class FiscalPrinterFactory
{

  private FiscalPrinterFactory() {
    // nop
  }

  public static FiscalPrinter getPrinterDriver(FiscalDriver type, FiscalCommunication comm, FiscalCharset charset) {
    // Delegates with the charset's name, so both overloads build drivers the same way.
    return getPrinterDriver(type, comm, charset.getCharset());
  }

  public static FiscalPrinter getPrinterDriver(FiscalDriver type, FiscalCommunication comm, String charset) {
    // Each call builds a fresh driver through the type's factory.
    return type.getFactory().getDriver(comm, charset);
  }

  public static enum FiscalCharset
  {
    UTF_8("UTF-8", "UTF-8"),
    CP1250("CP1250", "CP1250"),
    CP852("CP852", "CP852"),
    MAZOVIA("MAZOVIA (CP790)", "CP790");

    private final String name;
    private final String charset;

    private FiscalCharset(String name, String charset) {
      this.name = name;
      this.charset = charset;
    }

    public String getCharset() {
      return charset;
    }

    @Override
    public String toString() {
      return name;
    }

    /**
     * Case-insensitive match on the charset name rather than the label, so "cp790" finds MAZOVIA;
     * an unknown name gives null.
     */
    public static FiscalCharset byCharset(String charset)
    {
      for (FiscalCharset fc : values()) {
        if (fc.getCharset().equalsIgnoreCase(charset))
          return fc;
      }
      return null;
    }
  }

}
