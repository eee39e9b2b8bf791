package raldabex.desktop.plugins.woocommerce.gui;

import static org.junit.jupiter.api.Assertions.*;
import static raldabex.desktop.FxTestUtils.*;

import java.math.BigDecimal;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.model.Item;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.plugins.woocommerce.gui.WooCommerceItemsComparatorTab.WooCommerceComparatorFilter;
import raldabex.desktop.plugins.woocommerce.model.repository.WooCommerceImportRepository.WooCommerceItemImportSettings;
import raldabex.desktop.plugins.woocommerce.model.repository.WooCommerceModel;
import stubs.backend.BackendServer;

/** The WooCommerce stock comparator and import against the backend stand-in (a fresh one per test; needs a display). */
class WooCommerceItemsComparatorTabTest {

    BackendServer server;
    WooCommerceModel woo;

    @BeforeEach
    void start() throws Exception {
        startFx();
        server = BackendServer.start(0);
        Model model = new Model("http://localhost:" + server.port() + "/api", 10000, new AppPreferences(() -> null));
        model.setToken(model.getAuthRepository().loginUser("admin", "admin123", false));
        woo = new WooCommerceModel(model);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Kept in a field so the tests can look up the tab's other controls after load() returns.
     */
    WooCommerceItemsComparatorTab tab;

    /** Opens the comparator and starts loading the first shop; returns its table. */
    @SuppressWarnings("unchecked")
    TableView<WooCommerceItemsComparatorTab.WooCommerceOfferCompareRow> load() throws Exception {
        tab = fx(() -> new WooCommerceItemsComparatorTab(null, woo));
        loadFirstAccount(tab, "#comboWooCommerceShop", () -> tab.refresh(null), () -> tab.loadAllBtnClick(null));
        return (TableView<WooCommerceItemsComparatorTab.WooCommerceOfferCompareRow>) tab.lookup("#table");
    }

    @SuppressWarnings("unchecked")
    @Test
    void loadPairsProductsWithItemsAndFiltersPrice() throws Exception {
        TableView<WooCommerceItemsComparatorTab.WooCommerceOfferCompareRow> table = load();
        ComboBox<WooCommerceComparatorFilter> filter = (ComboBox<WooCommerceComparatorFilter>) tab.lookup("#comboFilterType");

        String pair = "|WooCommerce + RaldaBex", product = "|Tylko WooCommerce";
        // Three products pair with items, three exist only in the shop, and one row stands for
        // items that exist only in RaldaBex.
        assertRows(table, " --- |Tylko RaldaBex", "101" + pair, "102" + pair, "103" + pair, "104" + product, "105" + product, "106" + product);
        // 22.99 in the shop against the item's own price; the other pairs match
        fx(() -> { filter.setValue(WooCommerceComparatorFilter.MISMATCH_PRICE); return null; });
        assertRows(table, "102" + pair);
    }

    @Test
    void failedItemsPageFailsTheWholeLoad() throws Exception {
        server.route("/plugin/woocommerce/items/export/get", r -> { throw BackendServer.fail(503, "Serwer niedostępny"); });
        TableView<WooCommerceItemsComparatorTab.WooCommerceOfferCompareRow> table = load();
        awaitDialog("Błąd ładowania konta WooCommerce");
        // no linked item is shown as deleted, and the filters stay off
        assertTrue(fx(() -> table.getItems().isEmpty() && tab.lookup("#comboFilterType").isDisabled()));
    }

    @Test
    void importOfNameAndPriceChangesTheLinkedShopItem() throws Exception {
        WooCommerceItemImportSettings settings = new WooCommerceItemImportSettings();
        settings.importName = true;
        settings.importPrice = true;
        // Only name and price are switched on, so the test checks just those two fields of item 2.
        woo.getWooCommerceImportRepository().importItem(1, 102, settings);

        Item item = woo.getModel().getItemsRepository().getById(2).get();
        assertEquals("Kabel USB-C 2 m (czarny)", item.getName());
        // compareTo rather than equals, since BigDecimal.equals also compares scale and 22.99
        // would not equal 22.990.
        assertEquals(0, new BigDecimal("22.99").compareTo(item.getPrice()));
    }
}
