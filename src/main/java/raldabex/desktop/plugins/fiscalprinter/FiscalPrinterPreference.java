/*
 * User preference keys for the fiscal printer: connection settings used to reach and identify the
 * device, plus flags for when receipts print and whether status overrides are offered.
 */
package raldabex.desktop.plugins.fiscalprinter;

import raldabex.desktop.AppPreferences;

public enum FiscalPrinterPreference implements AppPreferences.IUserPreference {
    CONN_HOST("fiscalprinter.conn.host"),
    CONN_PORT("fiscalprinter.conn.port"),
    CONN_DRIVER("fiscalprinter.conn.driver"),
    CONN_CHARSET("fiscalprinter.conn.charset"),
    CONN_IDENT("fiscalprinter.conn.ident"),
    /**
     * When false, the order manager never prints a receipt alongside an order's document.
     */
    PRINT_RECEIPT_BARCODE_SCAN("fiscalprinter.receipt.print.barcode"),
    PRINT_RECEIPT_ASK("fiscalprinter.receipt.print.ask"),
    RECEIPT_STATUS_OVERRIDE_BTNS("fiscalprinter.receipt.status.btns"),
    RECEIPT_STATUS_OVERRIDE_ASK("fiscalprinter.receitp.status.ask");

    private final String key;

    FiscalPrinterPreference(String key) {
      this.key = key;
    }

    @Override
    public String getKey() {
      return key;
    }
}
