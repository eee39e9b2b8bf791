/*
 * Supplies the receipt plugin's GUI pieces: a settings tab, a node for the orders tab, and one
 * extra "Paragon" column for the orders table. Each createPluginColumns call makes its own cache
 * of receipt info. The plugin framework refills that cache through the onOrdersIdsChange callback
 * with one batch repository request, and the column's cells read it by order id.
 */
package raldabex.desktop.plugins.sbreceipt;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.json.ApiException;
import raldabex.desktop.model.OrderView;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.plugin.PluginGuiException;
import raldabex.desktop.plugin.PluginGuiManager;
import raldabex.desktop.plugin.PluginTabInfo;
import raldabex.desktop.plugin.PluginsGui;
import raldabex.desktop.plugins.sbreceipt.gui.SbReceiptOrdersTabNode;
import raldabex.desktop.plugins.sbreceipt.gui.SbReceiptSettingsTab;
import raldabex.desktop.plugins.sbreceipt.model.SbReceiptModel;
import raldabex.desktop.plugins.sbreceipt.model.SbReceiptRepository;

public class SbReceiptGuiManager implements PluginGuiManager {

    private final SbReceiptModel model;
    
    public SbReceiptGuiManager(SbReceiptModel model) {
        this.model = model;
    }
    
    @Override
    public Optional<PluginTabInfo> getSettingsTab(AbstractController parent) throws PluginGuiException {
        try {
            SbReceiptSettingsTab tab = new SbReceiptSettingsTab(parent, model);
            return Optional.of(new PluginTabInfo(tab, tab, "Paragony RaldaBex"));
        } catch (IOException ex) {
            // An FXML loading failure in the tab constructor is wrapped as PluginGuiException.
            throw new PluginGuiException(ex);
        }
    }

    @Override
    public Optional<Node> getNodeOrdersTab(AbstractController parent, TableView<OrderView> table) throws PluginGuiException {
        SbReceiptOrdersTabNode tabnode = new SbReceiptOrdersTabNode(parent, model, table);
        return Optional.of(tabnode.getGui());
    }

    private class SbReceiptOrderColumnsInfo {

        private final Map<Long, SbReceiptRepository.SbReceiptOrderInfo> receiptInfo = new HashMap<>();
        
        private void onOrdersIdsChange(Collection<Long> orderIds) {
            // The cache is cleared before the request, so a failed load leaves every cell empty
            // rather than showing info for earlier orders.
            receiptInfo.clear();
            try {
                Map<Long, SbReceiptRepository.SbReceiptOrderInfo> info = model
                        .getSbReceiptRepository()
                        .getReceiptManyInfo(orderIds);
                receiptInfo.putAll(info);
            } catch (NetworkException | ApiException ex) {
                ex.printStackTrace();
                // The error dialog is scheduled through Platform.runLater, which puts it on the
                // JavaFX application thread even when this callback runs elsewhere.
                Platform.runLater(() -> DialogUtils.error(
                        ex.getMessage(),
                        "Błąd ładowania danych pluginy - drukarki fiskalne!"
                ));
            }
        }
        
        /**
         * Builds the cell text from the cached info. For example, receipt number "123" with the
         * mail sent gives "123 [E-MAIL]", and no number with the mail sent gives " [E-MAIL]". An
         * order missing from the cache gives "".
         */
        private String getReceiptStatus(long orderId) {
            SbReceiptRepository.SbReceiptOrderInfo info = receiptInfo.get(orderId);
            if (info != null) {
                String status = info.getReceiptNumber().orElse("");
                if (info.isReceiptMailSent()) {
                    status += " [E-MAIL]";
                }
                return status;
            } else {
                return "";
            }
        }
        
        PluginsGui.PluginOrderColumnsInfo getPluginInfo() {
            TableColumn<OrderView, String> col = new TableColumn<>("Paragon");
            col.setPrefWidth(80);
            col.setCellValueFactory((data) -> {
                // Each call wraps the current cache value in a new property, so the text is a
                // snapshot that is not bound to later cache changes.
                return new SimpleStringProperty(getReceiptStatus(data.getValue().getId()));
            });
            // The column list holds exactly this one column, and onOrdersIdsChange is handed over
            // as the callback that refreshes its cache.
            return new PluginsGui.PluginOrderColumnsInfo(Collections.singletonList(col), this::onOrdersIdsChange);
        }
    }
    
    @Override
    public Optional<PluginsGui.PluginOrderColumnsInfo> createPluginColumns() throws PluginGuiException {
        SbReceiptOrderColumnsInfo info = new SbReceiptOrderColumnsInfo();
        return Optional.of(info.getPluginInfo());
    }
    
}
