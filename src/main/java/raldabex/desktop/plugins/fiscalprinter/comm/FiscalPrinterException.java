/*
 * Checked exception for printer-level failures, such as an error reply, a missing VAT rate or an
 * unimplemented operation.
 */
package raldabex.desktop.plugins.fiscalprinter.comm;

public class FiscalPrinterException extends Exception
{

  private static final long serialVersionUID = -3274066241652515772L;

  public FiscalPrinterException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public FiscalPrinterException(String message)
  {
    super(message);
  }

}
