/*
 * Handles an order's print-document request according to the stored barcode-scan action. The
 * action can do nothing, create the receipt only, create it and send it by e-mail, or create it
 * and print the returned PDF. Optional.empty leaves the order to the caller's default handling. A
 * non-empty string is an error message to show, and "" means the receipt was handled.
 */
package raldabex.desktop.plugins.sbreceipt;

import java.util.Optional;

import javafx.application.Platform;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.controllers.settings.SettingsPrintController;
import raldabex.desktop.json.ApiException;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.plugin.PluginException;
import raldabex.desktop.plugin.PluginOrderManager;
import raldabex.desktop.plugins.sbreceipt.gui.SbReceiptSettingsTab.SbReceiptBarcodeScanAction;
import raldabex.desktop.plugins.sbreceipt.model.SbReceiptModel;
import raldabex.desktop.plugins.sbreceipt.model.SbReceiptRepository.PrintSbReceiptResponse;
import raldabex.desktop.utils.PrintUtils;

public class SbReceiptOrderManager implements PluginOrderManager {

    private final SbReceiptModel model;
    
    public SbReceiptOrderManager(SbReceiptModel model) {
        this.model = model;
    }
    
    @Override
    public Optional<String> onOrderPrintDocument(long orderId) throws PluginException, NetworkException, ApiException {
        AppPreferences prefs = model.getModel().getPreferences();
        // Print from barcode scan
        SbReceiptBarcodeScanAction action = SbReceiptBarcodeScanAction.byName(
                 prefs.getUserPreference(SbReceiptPreference.PRINT_RECEIPT_BARCODE_SCAN)
        );
        // A missing action or DO_NOTHING returns empty.
        if (action == null || action == SbReceiptBarcodeScanAction.DO_NOTHING) {
            // Fallback
            return Optional.empty();
        } else {
            boolean noPrint = false;
            boolean email = false;
            // ONLY_CREATE sets noPrint only, and RECEIPT_EMAIL sets both noPrint and email. Any
            // other action keeps both flags false and prints the PDF.
            if (action == SbReceiptBarcodeScanAction.ONLY_CREATE) {
                noPrint = true;
            } else if (action == SbReceiptBarcodeScanAction.RECEIPT_EMAIL) {
                noPrint = true;
                email = true;
            }
            // Print
            String printer = prefs.getUserPreference(SbReceiptPreference.RECEIPT_PRINTER);
            // A receipt printer is required only when the PDF will be printed.
            if (printer.isEmpty() && !noPrint) {
                return Optional.of("Nie wybrano drukarki paragonów dla czytnika kodów kreskowych!");
            }
            try {
                PrintSbReceiptResponse response = model.getSbReceiptRepository().printReceipt(
                        orderId, noPrint, email
                );
                // The PDF is printed only when the server returned one and printing was requested.
                // Print failures arrive later through the callback as a dialog, so this method
                // still returns "".
                if (response.getPdf().isPresent() && !noPrint) {
                    PrintUtils.printPdfFromBase64(
                            response.getPdf().get(),
                            printer,
                            SettingsPrintController.PrintFormatSettings.A4,
                            (ex) -> {
                                Platform.runLater(() -> DialogUtils.error(ex.getMessage(), "Błąd drukowania paragonu!"));
                            }
                    );
                }
            } catch (ApiException e) {
                // An ApiException becomes the returned message, while a NetworkException
                // propagates to the caller.
                return Optional.of(e.getMessage());
            }
            return Optional.of("");
        }
    }

}
