/*
 * Declares the receipt plugin's user preference keys for the receipt printer and the barcode-scan
 * action. Each key is exposed through getKey for AppPreferences lookups.
 */
package raldabex.desktop.plugins.sbreceipt;

import raldabex.desktop.AppPreferences;

public enum SbReceiptPreference implements AppPreferences.IUserPreference {
    RECEIPT_PRINTER("sbreceipt.receipt.printer"),
    PRINT_RECEIPT_BARCODE_SCAN("sbreceipt.receipt.print.barcode");
    
    private final String key;
    
    private SbReceiptPreference(String key) {
        this.key = key;
    }
    
    @Override
    public String getKey() {
        return key;
    }
}
