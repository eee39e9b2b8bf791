/*
 * Package-private hook that each FiscalDriver uses to build its driver.
 */
package raldabex.desktop.plugins.fiscalprinter.comm.drivers;

import raldabex.desktop.plugins.fiscalprinter.comm.FiscalCommunication;

interface FiscalDriverFactory
{
  public FiscalPrinter getDriver(FiscalCommunication comm, String charset);
}
