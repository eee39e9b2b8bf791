/*
 * Settings tab for the receipt plugin, where the user picks what a barcode scan does and which
 * printer receives receipts. The constructor loads the FXML layout. initialize fills the choice
 * box with every scan action and the combo with the names of installed printers. refresh copies
 * the stored user preferences into the controls, and onSave writes them back. Scan actions are
 * stored by enum constant name and read back with byName.
 */
package raldabex.desktop.plugins.sbreceipt.gui;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.fxml.FXML;
import javafx.print.Printer;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.plugin.AbstractPluginTabSettingsController;
import raldabex.desktop.plugin.PluginSavingException;
import raldabex.desktop.plugins.sbreceipt.SbReceiptPreference;
import raldabex.desktop.plugins.sbreceipt.model.SbReceiptModel;

public class SbReceiptSettingsTab extends AbstractPluginTabSettingsController {
    private final SbReceiptModel model;

    @FXML
    private ChoiceBox<SbReceiptBarcodeScanAction> choiceBarcodeScanAction;

    @FXML
    private ComboBox<String> comboPrinter;

    public SbReceiptSettingsTab(AbstractController parent, SbReceiptModel model) throws IOException {
        super(parent, model.getModel());
        this.model = model;
        loadFxml(ResourcesSbReceipt.FXML_SETTINGS_TAB, null);
    }

    public void initialize(URL location, ResourceBundle resources) {
        // The ChoiceBox shows each constant's toString label, while the stored value is its
        // name().
        choiceBarcodeScanAction.getItems().setAll(SbReceiptBarcodeScanAction.values());
        // Only printers that JavaFX reports at this moment are listed.
        Set<Printer> printers = Printer.getAllPrinters();
        for (Printer printer : printers) {
            String printerName = printer.getName();
            comboPrinter.getItems().add(printerName);
        }
    }

    @Override
    public void refresh(Object sender) {
        AppPreferences prefs = model.getModel().getPreferences();
        // An unknown or empty stored value makes byName return null, which leaves the choice
        // empty.
        choiceBarcodeScanAction.setValue(SbReceiptBarcodeScanAction.byName(
            prefs.getUserPreference(SbReceiptPreference.PRINT_RECEIPT_BARCODE_SCAN)));
        comboPrinter.setValue(prefs.getUserPreference(SbReceiptPreference.RECEIPT_PRINTER));
    }

    @Override
    public void onClose() {
        
    }

    @Override
    public void onSave() throws PluginSavingException {
        AppPreferences prefs = model.getModel().getPreferences();
        // An empty selection is stored as an empty string, which byName maps back to null on the
        // next refresh, so the choice stays empty after the round trip.
        if (choiceBarcodeScanAction.getValue() == null)
            prefs.setUserPreference(SbReceiptPreference.PRINT_RECEIPT_BARCODE_SCAN, "");
        else
            prefs.setUserPreference(SbReceiptPreference.PRINT_RECEIPT_BARCODE_SCAN, 
                choiceBarcodeScanAction.getValue().name());

        // The printer name is stored exactly as shown in the combo, and null is passed when
        // nothing is chosen.
        prefs.setUserPreference(SbReceiptPreference.RECEIPT_PRINTER, comboPrinter.getValue());
    }

    /**
     * Constant names are the persisted keys, so after a rename, saved preferences that use the old
     * name resolve to null.
     */
    public enum SbReceiptBarcodeScanAction {
        DO_NOTHING("Nic nie rób"),
        ONLY_CREATE("Tylko wystaw paragon"),
        RECEIPT_PRINT("Wydrukuj paragon"),
        RECEIPT_EMAIL("Wyślij paragon na e-mail klienta");
        private final String text;

        SbReceiptBarcodeScanAction (String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        /**
         * Looks up a constant by name, ignoring case: "receipt_print" gives RECEIPT_PRINT, while
         * null or unmatched input returns null.
         */
        public static SbReceiptBarcodeScanAction byName(String name) {
            for (SbReceiptBarcodeScanAction e : values())
                if (e.name().equalsIgnoreCase(name))
                    return e;
            return null;
        }
    }
}
