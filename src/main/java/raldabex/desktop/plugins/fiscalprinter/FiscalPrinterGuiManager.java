/*
 * Supplies the fiscal printer plugin's GUI pieces to the host: a settings tab, a node for the
 * orders tab, and one extra orders-table column, all sharing the FiscalPrinterModel given at
 * construction. The column works in two stages: when the host reports a new set of order ids,
 * their receipt flags are fetched in one repository call and cached, and each cell then reads its
 * status from that cache instead of querying per row.
 */
package raldabex.desktop.plugins.fiscalprinter;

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
import raldabex.desktop.plugins.fiscalprinter.gui.FiscalPrinterOrdersTabNode;
import raldabex.desktop.plugins.fiscalprinter.gui.FiscalPrinterSettingsTab;
import raldabex.desktop.plugins.fiscalprinter.model.FiscalPrinterModel;

public class FiscalPrinterGuiManager implements PluginGuiManager {
  private final FiscalPrinterModel model;

  public FiscalPrinterGuiManager(FiscalPrinterModel model) {
    this.model = model;
  }

  @Override
  public Optional<PluginTabInfo> getSettingsTab(AbstractController parent) throws PluginGuiException {
    try {
      // The settings tab's constructor can throw IOException; it is wrapped so PluginGuiException
      // is the only checked exception callers see.
      FiscalPrinterSettingsTab tab = new FiscalPrinterSettingsTab(parent, model);
      return Optional.of(new PluginTabInfo(tab, tab, "Drukarka fiskalna"));
    } catch (IOException e) {
      throw new PluginGuiException(e);
    }
  }

  @Override
  public Optional<Node> getNodeOrdersTab(AbstractController parent, TableView<OrderView> table) throws PluginGuiException {
    FiscalPrinterOrdersTabNode tabnode = new FiscalPrinterOrdersTabNode(parent, model, table);
    return Optional.of(tabnode.getGui());
  }

  @Override
  public Optional<PluginsGui.PluginOrderColumnsInfo> createPluginColumns() throws PluginGuiException {
    FiscalPrinterOrderColumnsInfo info = new FiscalPrinterOrderColumnsInfo();
    return Optional.of(info.getPluginInfo());
  }

  private class FiscalPrinterOrderColumnsInfo {
    private final Map<Long, Boolean> receiptInfo = new HashMap<>();

    /**
     * The cache is cleared first so flags from an earlier id set never linger; on a network or API
     * failure it stays empty, every row shows a blank status, and the error dialog is posted with
     * Platform.runLater to run on the JavaFX application thread.
     */
    private void onOrdersIdsChange(Collection<Long> orderIds) {
      receiptInfo.clear();
      try {
        Map<Long, Boolean> info = model.getFiscalPrinterRepository().getReceiptManyInfo(orderIds);
        receiptInfo.putAll(info);
      } catch (NetworkException | ApiException e) {
        e.printStackTrace();
        Platform.runLater(() -> DialogUtils.error(e.getMessage(), "Błąd ładowania danych pluginy - drukarki fiskalne!"));
      }
    }

    private String getReceiptStatus(long orderId) {
      Boolean b = receiptInfo.get(orderId);
      // A missing entry and a false flag both give an empty cell; only an explicit true shows the
      // marker.
      if (b != null && b) {
        return "DRUK.";        
      }
      return "";
    }

    PluginsGui.PluginOrderColumnsInfo getPluginInfo() {
      TableColumn<OrderView, String> col = new TableColumn<>("Par.?");
      col.setPrefWidth(50);
      col.setCellValueFactory(
    		  cellData -> new SimpleStringProperty(getReceiptStatus(cellData.getValue().getId())));

      return new PluginsGui.PluginOrderColumnsInfo(Collections.singletonList(col), this::onOrdersIdsChange);
    }
  }
}
