/*
 * Keys of the fiscal printer settings looked up in the options repository; each constant carries
 * one fixed key string.
 */
package raldabex.desktop.plugins.fiscalprinter;

public enum FiscalPrinterOption {
  PRINT_RECEIPT_INVOICE_PERSON("fiscalprinter.receipt.invoice.person"),
  RECEIPT_SEND_NAME("fiscalprinter.receipt.send.name");
  private final String key;

  FiscalPrinterOption(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
