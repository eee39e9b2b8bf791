/*
 * Edits the printing preferences through choice boxes backed by small enums, each of which pairs a
 * stored string with a Polish display label. initialize fills the option lists and the names of
 * the installed printers. refresh reads the stored strings back into selections through each
 * enum's byValue lookup, and onSave checks that every enum choice is set before it writes all
 * seven preferences. Values are loaded only on refresh, so the owning window must call it after
 * construction for the controls to show the current settings.
 */
package raldabex.desktop.gui.controllers.settings;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.fxml.FXML;
import javafx.print.Printer;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.AppPreferences.UserPreference;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.model.repository.Model;

public class SettingsPrintController extends AbstractSettingsTabController {

    @FXML
    private ChoiceBox<PrintFormatSettings> choiceLabelFormat;
    @FXML
    private ChoiceBox<PrintFormatSettings> choiceBolFormat;
    @FXML
    private ChoiceBox<BolOversizeSettings> choiceBolOversize;
    @FXML
    private ChoiceBox<BarcodeAfterPrintBolScan> choiceOrderBarcodePrintBolScan;
    @FXML
    private ChoiceBox<BarcodeAfterPrintInvoiceScan> choiceOrderBarcodePrintDocumentScan;
    @FXML
    private ComboBox<String> comboInvoicePrinter;
    @FXML
    private ComboBox<String> comboBolPrinter;

    public SettingsPrintController(AbstractController parent, Model model) throws IOException {
        super(parent, model);
        loadFxml(Resources.FXML_SETTINGS_PRINT, null);
    }

    /**
     * Only fills the option lists; each selection stays empty until refresh calls loadData. Every
     * installed printer's name goes into both printer combo boxes, so the two lists offer the same
     * printers, and with no printers installed both lists stay empty.
     */
    public void initialize(URL location, ResourceBundle resources) {
        choiceBolFormat.getItems().setAll(PrintFormatSettings.values());
        choiceLabelFormat.getItems().setAll(PrintFormatSettings.values());
        choiceBolOversize.getItems().setAll(BolOversizeSettings.values());
        choiceOrderBarcodePrintBolScan.getItems().setAll(BarcodeAfterPrintBolScan.values());
        choiceOrderBarcodePrintDocumentScan.getItems().setAll(BarcodeAfterPrintInvoiceScan.values());
        Set<Printer> printers = Printer.getAllPrinters();
        for (Printer printer : printers) {
            String printerName = printer.getName();
            comboBolPrinter.getItems().add(printerName);
            comboInvoicePrinter.getItems().add(printerName);
        }
    }

    /**
     * Rejects the save if any of the five enum choices is unset, which also happens when a stored
     * value matched no constant on load. The check runs before any write, so a failed save leaves
     * this tab's preferences untouched. The printer boxes are exempt, and their values are written
     * as they are, possibly null.
     */
    @Override
    public void onSave() throws Exception {
        if (choiceBolFormat.getValue() == null
                || choiceBolOversize.getValue() == null
                || choiceLabelFormat.getValue() == null
                || choiceOrderBarcodePrintBolScan.getValue() == null
                || choiceOrderBarcodePrintDocumentScan.getValue() == null) {
            throw new Exception("Błędna konfiguracja drukowania. Należy ustawić wszystkie pola (poza drukarkami dla czytnika kodów)");
        } else {
            AppPreferences prefs = model.getPreferences();
            // Stores each enum's value string rather than its display text, because the value
            // string is what byValue matches when the settings are loaded again.
            prefs.setUserPreference(UserPreference.PRINT_BOL_FORMAT, choiceBolFormat.getValue().getValue());
            prefs.setUserPreference(UserPreference.PRINT_LABEL_FORMAT, choiceLabelFormat.getValue().getValue());
            prefs.setUserPreference(UserPreference.PRINT_BOL_OVERSIZE, choiceBolOversize.getValue().getValue());
            prefs.setUserPreference(UserPreference.PRINT_BOL_BARCODE, choiceOrderBarcodePrintBolScan.getValue().getValue());
            prefs.setUserPreference(UserPreference.PRINT_INVOICE_BARCODE, choiceOrderBarcodePrintDocumentScan.getValue().getValue());
            prefs.setUserPreference(UserPreference.PRINT_BOL_PRINTER, comboBolPrinter.getValue());
            prefs.setUserPreference(UserPreference.PRINT_INVOICE_PRINTER, comboInvoicePrinter.getValue());
        }
    }

    /**
     * Reloads every control from the stored preferences, which discards any unsaved edits on this
     * tab.
     */
    @Override
    public void refresh(Object sender) {
        loadData();
    }

    /**
     * Maps each stored preference string back to its enum constant; a missing or unknown string
     * gives null, and that choice box is left without a selection until the user picks one.
     */
    private void loadData() {
        AppPreferences prefs = model.getPreferences();
        choiceBolFormat.setValue(PrintFormatSettings.byValue(prefs.getUserPreference(UserPreference.PRINT_BOL_FORMAT)));
        choiceLabelFormat.setValue(PrintFormatSettings.byValue(prefs.getUserPreference(UserPreference.PRINT_LABEL_FORMAT)));
        choiceBolOversize.setValue(BolOversizeSettings.byValue(prefs.getUserPreference(UserPreference.PRINT_BOL_OVERSIZE)));
        choiceOrderBarcodePrintBolScan.setValue(BarcodeAfterPrintBolScan.byValue(prefs.getUserPreference(UserPreference.PRINT_BOL_BARCODE)));
        choiceOrderBarcodePrintDocumentScan.setValue(BarcodeAfterPrintInvoiceScan.byValue(prefs.getUserPreference(UserPreference.PRINT_INVOICE_BARCODE)));
        comboBolPrinter.setValue(prefs.getUserPreference(UserPreference.PRINT_BOL_PRINTER, null));
        comboInvoicePrinter.setValue(prefs.getUserPreference(UserPreference.PRINT_INVOICE_PRINTER, null));
    }

    /**
     * Choices stored under PRINT_BOL_BARCODE; value is the persisted string, and text is the label
     * the choice box shows through toString.
     */
    public static enum BarcodeAfterPrintBolScan {

        NONE("NONE", "Nic nie rób"),
        ONLY_SEND("ONLY_SEND", "Tylko nadaj przesyłkę w systemie przewoźnika"),
        PRINT("PRINT", "Wydrukuj list przewozowy"),;

        private final String value;
        private final String text;

        private BarcodeAfterPrintBolScan(String value, String text) {
            this.value = value;
            this.text = text;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return text;
        }

        /**
         * Searches the constants one by one, ignoring case, so "none" also finds NONE; a null or
         * unmatched argument returns null rather than throwing, since equalsIgnoreCase(null) is
         * false.
         */
        public static BarcodeAfterPrintBolScan byValue(String value) {
            for (BarcodeAfterPrintBolScan e : values()) {
                if (e.getValue().equalsIgnoreCase(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * Choices stored under PRINT_INVOICE_BARCODE, with the same value and text split and the same
     * byValue lookup as BarcodeAfterPrintBolScan.
     */
    public static enum BarcodeAfterPrintInvoiceScan {

        NONE("NONE", "Nic nie rób"),
        ONLY_NUMBER("ONLY_NUMBER", "Tylko wystaw fakturę"),
        EMAIL("EMAIL", "Wyślij fakturę na adres e-mail klienta"),
        PRINT("PRINT", "Wydrukuj fakturę"),;

        private final String value;
        private final String text;

        private BarcodeAfterPrintInvoiceScan(String value, String text) {
            this.value = value;
            this.text = text;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return text;
        }

        public static BarcodeAfterPrintInvoiceScan byValue(String value) {
            for (BarcodeAfterPrintInvoiceScan e : values()) {
                if (e.getValue().equalsIgnoreCase(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * Choices stored under PRINT_BOL_OVERSIZE; byValue returns null for anything other than RESIZE
     * or PRINT_A4, in any letter case.
     */
    public static enum BolOversizeSettings {

        RESIZE("RESIZE", "Zmniejsz do A6"),
        PRINT_A4("PRINT_A4", "Wydrukuj w formacie A4"),;

        private final String value;
        private final String text;

        private BolOversizeSettings(String value, String text) {
            this.value = value;
            this.text = text;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return text;
        }

        public static BolOversizeSettings byValue(String value) {
            for (BolOversizeSettings e : values()) {
                if (e.getValue().equalsIgnoreCase(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * Shared by the label and BOL format boxes, which store their selections under
     * PRINT_LABEL_FORMAT and PRINT_BOL_FORMAT respectively.
     */
    public static enum PrintFormatSettings {

        A4("A4", "A4 (cztery na stronę)"),
        A6("A6", "A6 (jeden na stronę)"),;

        private final String value;
        private final String text;

        private PrintFormatSettings(String value, String text) {
            this.value = value;
            this.text = text;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return text;
        }

        public static PrintFormatSettings byValue(String value) {
            for (PrintFormatSettings e : values()) {
                if (e.getValue().equalsIgnoreCase(value)) {
                    return e;
                }
            }
            return null;
        }
    }
}
