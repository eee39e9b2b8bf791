/*
 * Backs the fiscal printer settings tab. initialize loads the connection settings and four
 * checkbox flags from user preferences into the FXML controls. btnTestConnClick opens a socket
 * connection and shows the printer identifier, and onSave writes the values back. Editing the
 * host, port, driver or charset marks the tab modified and clears the identifier. onSave then
 * refuses to store connection settings until a new test fills the identifier again. The checkbox
 * flags are saved on every onSave, but the connection fields only after a modification.
 */
package raldabex.desktop.plugins.fiscalprinter.gui;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.plugin.AbstractPluginTabSettingsController;
import raldabex.desktop.plugin.PluginSavingException;
import raldabex.desktop.plugins.fiscalprinter.FiscalPrinterPreference;
import raldabex.desktop.plugins.fiscalprinter.comm.FiscalCommunication;
import raldabex.desktop.plugins.fiscalprinter.comm.FiscalSocketConnection;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.FiscalDriver;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.FiscalPrinter;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.FiscalPrinterFactory;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.FiscalPrinterFactory.FiscalCharset;
import raldabex.desktop.plugins.fiscalprinter.model.FiscalPrinterModel;

public class FiscalPrinterSettingsTab extends AbstractPluginTabSettingsController {

    private final FiscalPrinterModel model;
    /**
     * Set only by setModified and never reset here; it decides whether onSave touches the
     * connection preferences at all.
     */
    private boolean wasModified = false;

    @FXML
    private CheckBox chkAskPrintReceipt;
    @FXML
    private CheckBox chkAskStatusOverride;
    @FXML
    private CheckBox chkButtonsStatusOverride;
    @FXML
    private CheckBox chkPrintBarcodeScan;
    @FXML
    private ComboBox<FiscalCharset> comboCharset;
    @FXML
    private ComboBox<FiscalDriver> comboDriver;
    @FXML
    private Label lblIdent;
    @FXML
    private TextField txtHost;
    @FXML
    private TextField txtPort;

    public FiscalPrinterSettingsTab(AbstractController parent, FiscalPrinterModel model) throws IOException {
        super(parent, model.getModel());
        this.model = model;
        loadFxml(ResourcesFiscalPrinter.FXML_SETTINGS_TAB, null);
    }

    @FXML
    void btnTestConnClick(ActionEvent event) {
        String host = txtHost.getText();
        String portTxt = txtPort.getText();
        FiscalDriver driver = comboDriver.getValue();
        FiscalCharset charset = comboCharset.getValue();
        int port;
        try {
            port = Integer.parseInt(portTxt);
        } catch (NumberFormatException e) {
            DialogUtils.error("Port drukarki fiskalnej nie jest liczbą!", null);
            return;
        }
        if (host.isEmpty() || driver == null || charset == null) {
            DialogUtils.error("Błędne dane konfiguracyjne drukarki fiskalnej!", null);
            return;
        }
        FiscalCommunication comm = new FiscalSocketConnection(host, port);
        FiscalPrinter printer = FiscalPrinterFactory.getPrinterDriver(driver, comm, charset);
        // The printer is closed by try-with-resources whether connect or getIdentifier succeeds or
        // throws; any exception is shown with its message.
        try (printer) {
            printer.connect();
            String ident = printer.getIdentifier();
            lblIdent.setText(ident);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.error(e.getMessage(), "Błąd połączenia z drukarką fiskalną!");
        }
    }

    @Override
    public void refresh(Object sender) {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onSave() throws PluginSavingException {
        AppPreferences prefs = model.getModel().getPreferences();
        prefs.setUserPreference(
                FiscalPrinterPreference.PRINT_RECEIPT_BARCODE_SCAN,
                chkPrintBarcodeScan.isSelected()
        );
        prefs.setUserPreference(
                FiscalPrinterPreference.PRINT_RECEIPT_ASK,
                chkAskPrintReceipt.isSelected()
        );
        prefs.setUserPreference(
                FiscalPrinterPreference.RECEIPT_STATUS_OVERRIDE_BTNS,
                chkButtonsStatusOverride.isSelected()
        );
        prefs.setUserPreference(
                FiscalPrinterPreference.RECEIPT_STATUS_OVERRIDE_ASK,
                chkAskStatusOverride.isSelected()
        );
        // Unmodified connection fields keep their stored preferences untouched.
        if (!wasModified) {
            return;
        }
        String host = txtHost.getText();
        String portTxt = txtPort.getText();
        FiscalDriver driver = comboDriver.getValue();
        FiscalCharset charset = comboCharset.getValue();
        String ident = lblIdent.getText();
        // An empty identifier means no successful test since the last edit, because setModified
        // clears the label.
        if (ident.isEmpty()) {
            throw new PluginSavingException("Nie przetestowano połączenia z drukarką i nie pobrano identyfikatora! Nie można zapisać ustawień drukarki fiskalnej");
        }
        // Unlike the identifier and port checks, this shows a dialog and returns without an
        // exception, so the caller sees the save as successful.
        if (host.isEmpty() || driver == null || charset == null) {
            DialogUtils.error("Błędne dane konfiguracyjne drukarki fiskalnej!", null);
            return;
        }
        // An empty port is stored as an empty string; a non-empty one must parse as an int.
        if (!portTxt.isEmpty()) {
            try {
                Integer.parseInt(portTxt);
            } catch (NumberFormatException e) {
                throw new PluginSavingException("Port drukarki fiskalnej nie jest liczbą!");
            }
        }
        prefs.setUserPreference(FiscalPrinterPreference.CONN_HOST, host);
        prefs.setUserPreference(FiscalPrinterPreference.CONN_PORT, portTxt);
        // The driver is stored with toString and the charset with getCharset; initialize reads
        // them back through byName and byCharset.
        prefs.setUserPreference(FiscalPrinterPreference.CONN_DRIVER, driver.toString());
        prefs.setUserPreference(FiscalPrinterPreference.CONN_CHARSET, charset.getCharset());
        prefs.setUserPreference(FiscalPrinterPreference.CONN_IDENT, ident);
    }

    @FXML
    public void initialize(URL location, ResourceBundle resources) {
        // The combos are filled with every enum value before initialize selects the stored value.
        comboCharset.getItems().setAll(FiscalCharset.values());
        comboDriver.getItems().setAll(FiscalDriver.values());
        // Load settings
        AppPreferences prefs = model.getModel().getPreferences();
        txtHost.setText(prefs.getUserPreference(FiscalPrinterPreference.CONN_HOST));
        txtPort.setText(prefs.getUserPreference(FiscalPrinterPreference.CONN_PORT));
        comboDriver.setValue(FiscalDriver.byName(prefs.getUserPreference(FiscalPrinterPreference.CONN_DRIVER)));
        comboCharset.setValue(FiscalCharset.byCharset(prefs.getUserPreference(FiscalPrinterPreference.CONN_CHARSET)));
        lblIdent.setText(prefs.getUserPreference(FiscalPrinterPreference.CONN_IDENT));
        chkPrintBarcodeScan.setSelected(prefs.getBoolUserPreference(FiscalPrinterPreference.PRINT_RECEIPT_BARCODE_SCAN));
        chkAskPrintReceipt.setSelected(prefs.getBoolUserPreference(FiscalPrinterPreference.PRINT_RECEIPT_ASK));
        chkButtonsStatusOverride.setSelected(prefs.getBoolUserPreference(FiscalPrinterPreference.RECEIPT_STATUS_OVERRIDE_BTNS));
        chkAskStatusOverride.setSelected(prefs.getBoolUserPreference(FiscalPrinterPreference.RECEIPT_STATUS_OVERRIDE_ASK));
        // Listeners
        txtHost.textProperty().addListener((evt) -> {
            // These listeners are registered after the stored values are loaded, so loading does
            // not mark the tab modified or clear the stored identifier.
            setModified();
        });
        txtPort.textProperty().addListener((evt) -> {
            setModified();
        });
        comboDriver.valueProperty().addListener((evt) -> {
            setModified();
        });
        comboCharset.valueProperty().addListener((evt) -> {
            setModified();
        });
    }

    /**
     * Clearing the identifier forces a new connection test before the changed connection settings
     * can be saved.
     */
    private void setModified() {
        wasModified = true;
        lblIdent.setText("");
    }
}
