/*
 * Feeds scanned codes to the barcode reader tab through onLine and checks three results: its log
 * table, the orders it reports through the callback queue, and the order data on an in-process
 * BackendServer. Each test gets a fresh server, a temporary preferences root and a new user, so
 * preferences set by one test do not reach another. Action codes (ACT-) and order codes (ORD-)
 * work in either order: one test applies an action to an order scanned after it, another to an
 * order scanned before it.
 */
package raldabex.desktop.gui.controllers.orders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raldabex.desktop.AppPreferences.UserPreference.*;
import static raldabex.desktop.FxTestUtils.await;
import static raldabex.desktop.FxTestUtils.fx;
import static raldabex.desktop.FxTestUtils.startFx;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;
import javafx.scene.control.TableView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.gui.HidEventManager;
import raldabex.desktop.model.User;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.model.repository.OrderBarcodeRepository.OrderBarcodeResponse;
import stubs.backend.BackendServer;

/** Codes fed as the serial scanner feeds them, against the backend stand-in started in-process. */
class OrdersBarcodeReaderTabControllerTest {

    private BackendServer server;
    private AppPreferences prefs;
    private OrdersBarcodeReaderTabController reader;
    /**
     * Receives each order id the controller hands to its callback; tests poll it with a timeout.
     */
    private final BlockingQueue<Long> processed = new LinkedBlockingQueue<>();
    private EventHandler<KeyEvent> hidHandler;
    /**
     * Keeps a single handler; deactivate clears it only when given that same handler, and isHidUse
     * reports whether one is set.
     */
    private final HidEventManager hid = new HidEventManager() {
        public void activateHid(EventHandler<KeyEvent> handler) { hidHandler = handler; }
        public void deactivateHid(EventHandler<KeyEvent> handler) { if (hidHandler == handler) hidHandler = null; }
        public boolean isHidUse() { return hidHandler != null; }
    };

    @BeforeEach
    void start() throws Exception {
        startFx();
        server = BackendServer.start(0);
        // Points java.util.prefs at a fresh temporary directory so saved preferences start empty.
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        // The name carries System.nanoTime, giving AppPreferences a different user in each test.
        User user = new User(1, "reader-" + System.nanoTime(), "", 1, "", "");
        prefs = new AppPreferences(() -> user);
        Model model = new Model("http://localhost:" + server.port() + "/api", 5000, prefs);
        model.setToken(model.getAuthRepository().loginUser("admin", "admin123", false));
        // The controller is built on the JavaFX thread; processed::add is its callback for handled
        // orders.
        reader = fx(() -> new OrdersBarcodeReaderTabController(null, model, hid, processed::add));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Scans a code and returns the log, newest first, once it holds the given number of rows. */
    @SuppressWarnings("unchecked")
    private List<OrderBarcodeResponse> scan(String code, int rows) throws Exception {
        // Called from the test thread, as a serial reader would call it, so the table is read back
        // through fx.
        reader.onLine(code);
        TableView<OrderBarcodeResponse> table = (TableView<OrderBarcodeResponse>) reader.lookup(".table-view");
        // Waits on the row count, because the result of a scan is added to the table later.
        await(() -> table.getItems().size() >= rows);
        return fx(() -> List.copyOf(table.getItems()));
    }

    @Test
    void actionThenOrderSendsTheParcel() throws Exception {
        // Sets the reader's print options so the action does not fail for missing settings.
        prefs.setUserPreference(PRINT_BOL_BARCODE, "ONLY_SEND");
        prefs.setUserPreference(PRINT_BOL_FORMAT, "A6");
        prefs.setUserPreference(PRINT_BOL_OVERSIZE, "RESIZE");
        scan("ACT-SEND", 1);
        // The order scan adds the second row; the newest, at index 0, is its result.
        List<OrderBarcodeResponse> log = scan("ORD-1006", 2);
        assertEquals(1006L, processed.poll(10, TimeUnit.SECONDS));
        assertFalse(log.get(0).isError());
        assertEquals(1006L, log.get(0).getOrderId().get());
        // The server marks the order as sent.
        assertTrue(server.order(1006).getBoolean("_sent"));
    }

    @Test
    void problemsBecomeErrorRows() throws Exception {
        scan("ACT-BOL", 1);
        // With no print options saved, the order scan leaves three rows, the one at index 1
        // holding the missing-settings error.
        List<OrderBarcodeResponse> log = scan("ORD-1012", 3);
        assertTrue(log.get(1).isError());
        assertEquals("Brak ustawień czytnika kodów i/lub wydruków w ustawieniach drukowania!", log.get(1).getActionDesc());

        // as Settings saves it with no scanner printer chosen
        prefs.setUserPreference(PRINT_BOL_BARCODE, "PRINT");
        prefs.setUserPreference(PRINT_BOL_FORMAT, "A6");
        prefs.setUserPreference(PRINT_BOL_OVERSIZE, "RESIZE");
        // PRINT with no printer fails before any label is made, so the order keeps no bill of
        // lading.
        prefs.setUserPreference(PRINT_BOL_PRINTER, null);
        log = scan("ACT-BOL", 5);
        assertEquals("Brak ustawionej drukarki dla czytnika kodów!", log.get(1).getActionDesc());
        assertTrue(server.order(1012).isNull("billOfLading"));

        // A code matching neither prefix gets its own error row that names the code.
        log = scan("XYZ", 6);
        assertTrue(log.get(0).isError());
        assertEquals("Nieznany kod kreskowy: XYZ", log.get(0).getActionDesc());
    }

    @Test
    void sendWithStatusChangeAndAutoresetReportsTheOrder() throws Exception {
        prefs.setUserPreference(PRINT_BOL_BARCODE, "ONLY_SEND");
        prefs.setUserPreference(PRINT_BOL_FORMAT, "A6");
        prefs.setUserPreference(PRINT_BOL_OVERSIZE, "RESIZE");
        fx(() -> { reader.refresh(null); return null; }); // the stand-in sets both options
        // Order first, then action: both scans report order 1011, and the action moves it to
        // status 4.
        scan("ORD-1011", 1);
        assertEquals(1011L, processed.poll(10, TimeUnit.SECONDS));
        scan("ACT-SEND", 2);
        assertEquals(1011L, processed.poll(10, TimeUnit.SECONDS));
        assertEquals(4, server.order(1011).getJSONObject("orderStatus").getInt("id"));
    }

    @Test
    void closingTheTabReleasesHid() throws Exception {
        // Activating registers the tab's handler with the HID manager, and onClose must remove it.
        fx(() -> { reader.btnActivateHidClick(null); return null; });
        assertTrue(hid.isHidUse());
        fx(() -> { reader.onClose(); return null; });
        assertFalse(hid.isHidUse());
    }
}
