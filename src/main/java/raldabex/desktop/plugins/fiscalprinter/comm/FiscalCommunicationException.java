/*
 * Checked exception for transport failures: connecting, reading, writing or closing the printer
 * link, optionally wrapping the cause.
 */
package raldabex.desktop.plugins.fiscalprinter.comm;

public class FiscalCommunicationException extends Exception
{

  private static final long serialVersionUID = 4410765291163584819L;

  public FiscalCommunicationException(String message, Throwable cause) {
    super(message, cause);
  }

  public FiscalCommunicationException(String message) {
    super(message);
  }

}
