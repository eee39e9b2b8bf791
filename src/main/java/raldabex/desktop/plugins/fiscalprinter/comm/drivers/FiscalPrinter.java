/*
 * Abstract printer driver over a FiscalCommunication, holding the transport and the charset name
 * used to encode frames. Callers connect first, then print or query. close disconnects the
 * transport, so the driver fits try-with-resources.
 */
package raldabex.desktop.plugins.fiscalprinter.comm.drivers;

import raldabex.desktop.plugins.fiscalprinter.comm.FiscalCommunication;
import raldabex.desktop.plugins.fiscalprinter.comm.FiscalCommunicationException;
import raldabex.desktop.plugins.fiscalprinter.comm.FiscalPrinterException;
import raldabex.desktop.plugins.fiscalprinter.comm.data.FiscalInvoice;
import raldabex.desktop.plugins.fiscalprinter.comm.data.FiscalReceipt;

public abstract class FiscalPrinter implements AutoCloseable
{
  protected final FiscalCommunication comm;
  /**
   * A charset name such as the ones FiscalCharset lists; ElzabMera passes it when encoding and
   * parsing frames.
   */
  protected final String charset;

  public FiscalPrinter(FiscalCommunication comm, String charset)
  {
    this.comm = comm;
    this.charset = charset;
  }

  public abstract void printReceipt(FiscalReceipt receipt) throws FiscalCommunicationException, FiscalPrinterException;
  public abstract void printInvoice(FiscalInvoice invoice) throws FiscalCommunicationException, FiscalPrinterException;
  public abstract void printDailyReport() throws FiscalCommunicationException, FiscalPrinterException;
  public abstract String getIdentifier() throws FiscalCommunicationException, FiscalPrinterException;

  /**
   * ElzabMera overrides this to load VAT rates once the transport is up.
   */
  public void connect() throws FiscalCommunicationException {
    comm.connect();
  }

  @Override
  public void close() throws Exception {
    comm.disconnect();
  }

  public static String version() {
    return "1.0";
  }
}
