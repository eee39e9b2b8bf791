/*
 * Tests the Allegro comparator tab and the Allegro import repository, with a fresh BackendServer
 * and a logged-in AllegroModel for each test. load() opens the tab and loads the first account;
 * the tests then read its table, switch the filter combo and check the remaining rows. One test
 * makes the items export route fail, to show the whole load is dropped. The last test calls the
 * import repository directly, without the tab.
 */
package raldabex.desktop.plugins.allegro.gui;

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
import raldabex.desktop.plugins.allegro.gui.AllegroItemsComparatorTab.AllegroComparatorFilter;
import raldabex.desktop.plugins.allegro.model.repository.AllegroImportRepository.AllegroItemImportSettings;
import raldabex.desktop.plugins.allegro.model.repository.AllegroModel;
import stubs.backend.BackendServer;

/** The Allegro stock comparator and import against the backend stand-in (a fresh one per test; needs a display). */
class AllegroItemsComparatorTabTest {

    BackendServer server;
    AllegroModel allg;

    @BeforeEach
    void start() throws Exception {
        startFx();
        server = BackendServer.start(0);
        Model model = new Model("http://localhost:" + server.port() + "/api", 10000, new AppPreferences(() -> null));
        model.setToken(model.getAuthRepository().loginUser("admin", "admin123", false));
        allg = new AllegroModel(model);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Set by load() and used by the tests for node lookups; it is null until load() runs.
     */
    AllegroItemsComparatorTab tab;

    /** Opens the comparator and starts loading the first account; returns its table. */
    @SuppressWarnings("unchecked")
    TableView<AllegroItemsComparatorTab.AllegroOfferCompareRow> load() throws Exception {
        tab = fx(() -> new AllegroItemsComparatorTab(null, allg));
        // Given the account combo selector and the tab's refresh and load-all actions, which
        // together load the first account.
        loadFirstAccount(tab, "#comboAllegroAccount", () -> tab.refresh(null), () -> tab.loadAllBtnClick(null));
        return (TableView<AllegroItemsComparatorTab.AllegroOfferCompareRow>) tab.lookup("#table");
    }

    @SuppressWarnings("unchecked")
    @Test
    void loadPairsOffersWithItemsAndFiltersRows() throws Exception {
        TableView<AllegroItemsComparatorTab.AllegroOfferCompareRow> table = load();
        ComboBox<AllegroComparatorFilter> filter = (ComboBox<AllegroComparatorFilter>) tab.lookup("#comboFilterType");

        // Each expected row is a code and a pairing label joined by '|'. The two shop items that
        // have no offer show " --- " in place of a code.
        String pair = "|Allegro + RaldaBex", offer = "|Tylko Allegro";
        assertRows(table, " --- |Tylko RaldaBex", " --- |Tylko RaldaBex", "7712000001" + pair, "7712000002" + pair, "7712000003" + pair,
                "7712000004" + pair, "7712000005" + offer, "7712000006" + offer, "7712000007" + offer, "7712000008" + offer);
        // 26.99 against 24.99 and 54.99 against 59.99 differ; 19.99 and 49 match
        fx(() -> { filter.setValue(AllegroComparatorFilter.MISMATCH_PRICE); return null; });
        assertRows(table, "7712000002" + pair, "7712000004" + pair);
        // INACTIVE offer with an ONLY_DRAFT item counts as the same status; ACTIVE against ENDED does not
        fx(() -> { filter.setValue(AllegroComparatorFilter.MISMATCH_STATUS); return null; });
        assertRows(table, "7712000003" + pair);
        // an offer category mapped to another item category, and one with no mapping
        fx(() -> { filter.setValue(AllegroComparatorFilter.MISMATCH_CATEGORY); return null; });
        assertRows(table, "7712000002" + pair, "7712000003" + pair);
        // Both a paired row and an offer-only row can fall under the duplicated code filter.
        fx(() -> { filter.setValue(AllegroComparatorFilter.DUPLICATED_CODE); return null; });
        assertRows(table, "7712000001" + pair, "7712000007" + offer);
    }

    @Test
    void failedItemsPageFailsTheWholeLoad() throws Exception {
        // Replacing the route makes every items export request answer with status 503.
        server.route("/plugin/allegro/items/export/get", r -> { throw BackendServer.fail(503, "Serwer niedostępny"); });
        TableView<AllegroItemsComparatorTab.AllegroOfferCompareRow> table = load();
        // The failure shows an error dialog with this text instead of a partial table.
        awaitDialog("Błąd ładowania konta Allegro");
        // no offer is shown as unlinked, and the filters stay off
        assertTrue(fx(() -> table.getItems().isEmpty() && tab.lookup("#comboFilterType").isDisabled()));
    }

    @Test
    void importOfNameAndPriceChangesTheLinkedShopItem() throws Exception {
        AllegroItemImportSettings settings = new AllegroItemImportSettings();
        settings.importName = true;
        settings.importPrice = true;
        // Imports only the name and the price from offer 7712000002 of account 1. The linked shop
        // item then has the offer's name and price, and its stock count is checked as well.
        allg.getAllegroImportRepository().importItem(1, "7712000002", settings);

        Item item = allg.getModel().getItemsRepository().getById(2).get();
        assertEquals("Kabel USB-C 2 metry", item.getName());
        assertEquals(0, new BigDecimal("26.99").compareTo(item.getPrice()));
        assertEquals(80, item.getCountWare());
    }
}
