/*
 * Drives the orders tab controller and the edit windows it opens against an in-process
 * BackendServer. Calls run on the FX thread through fx(), and await() polls until the expected
 * state appears. One login, one controller and one server are shared by all tests through static
 * fields, so each test sees the orders that earlier tests created or changed. The helpers find
 * nodes by fx:id, find open windows and dialogs by root type and title, and run a search after
 * clearing the filters. Repository calls and the server's own maps then confirm what was stored.
 */
package raldabex.desktop.gui.controllers.orders;

import static org.junit.jupiter.api.Assertions.*;
import static raldabex.desktop.FxTestUtils.*;

import java.math.BigDecimal;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.*;
import javafx.scene.input.Clipboard;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.gui.controllers.ShowPerPage;
import raldabex.desktop.gui.controllers.TextStatusWindowController;
import raldabex.desktop.gui.controllers.settings.SettingsPrintController.BolOversizeSettings;
import raldabex.desktop.gui.controllers.settings.SettingsPrintController.PrintFormatSettings;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.model.Order;
import raldabex.desktop.model.OrderShippingMethod;
import raldabex.desktop.model.OrderStatus;
import raldabex.desktop.model.OrderView;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.model.repository.OrdersRepository.SearchOrderOrder;
import raldabex.desktop.plugin.Plugins;
import stubs.backend.BackendServer;

/** The orders tab and the windows it opens, against the backend stand-in (needs a display). */
class OrdersTabTest {

	static BackendServer server;
	static Model model;
	static OrdersTabController tab;
	/**
	 * Last text the tab passed to the root's status label. It is volatile because the FX thread
	 * writes it while the test thread polls it in await.
	 */
	static volatile String status;

	@BeforeAll
	static void start() throws Exception {
		startFx();
		// Keeps the FX runtime running when the last window of a test closes, since dialogs and
		// edit windows open and close throughout the class.
		Platform.setImplicitExit(false);
		// Port 0 lets the server pick a free port, and the model URL is built from server.port().
		server = BackendServer.start(0);
		model = new Model("http://localhost:" + server.port() + "/api", 10000, new AppPreferences(() -> null));
		model.setToken(model.getAuthRepository().loginUser("admin", "admin123", false));
		Plugins plugins = new Plugins(List.of(), model);
		// Minimal parent controller: the tab gets its plugins from it and reports status through
		// setStatusLabel, which here only records the text in status.
		AbstractController root = new AbstractController(null, model) {
			public void refresh(Object sender) {}
			public void initialize(URL location, ResourceBundle resources) {}
			public Plugins getPlugins() { return plugins; }
			public void setStatusLabel(String s) { status = s; }
		};
		// The controller is built on the FX thread and then refreshed, and start returns only once
		// the first rows have arrived.
		tab = fx(() -> new OrdersTabController(root, model));
		fx(() -> { tab.refresh(null); return null; });
		await(() -> !table().getItems().isEmpty());
	}

	@BeforeEach
	void idle() throws Exception {
		await(() -> !tab.isDisabled()); // a reload left by the last test would replace the rows
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@SuppressWarnings("unchecked")
	static <T> T node(Node parent, String id) {
		return (T) parent.lookup("#" + id);
	}

	static TableView<OrderView> table() {
		return node(tab, "table");
	}

	/** Root of the open window that satisfies the test, once it shows. */
	@SuppressWarnings("unchecked")
	static <T> T window(Class<T> rootType, String title) throws Exception {
		// Each poll scans every open window, and the last match wins. A null title accepts a
		// window with any title.
		AtomicReference<Object> found = new AtomicReference<>();
		await(() -> {
			for (Window w : Window.getWindows())
				if (w.getScene() != null && rootType.isInstance(w.getScene().getRoot()) && (title == null || title.equals(((Stage) w).getTitle())))
					found.set(w.getScene().getRoot());
			return found.get() != null;
		});
		return (T) found.get();
	}

	/** Text of the open dialog; closes it with the given button, or its first one. */
	static String dialog(String button) throws Exception {
		// Any DialogPane window matches, so only one dialog should be open when this is called.
		DialogPane p = window(DialogPane.class, null);
		return fx(() -> {
			String text = p.getContentText();
			// With a null button the first button type is fired. An unknown label makes get()
			// throw, and the dialog stays open.
			ButtonType b = p.getButtonTypes().stream().filter(t -> button == null || t.getText().equals(button)).findFirst().get();
			((Button) p.lookupButton(b)).fire();
			return text;
		});
	}

	/**
	 * Clears all filters, applies the test's filters and starts the search in one FX task, then
	 * waits for loaded. The condition must identify the new result, because the old rows stay
	 * visible until the reload lands.
	 */
	static void search(Runnable setFilters, BooleanSupplier loaded) throws Exception {
		fx(() -> { tab.btnClearClick(null); setFilters.run(); tab.btnSearchClick(null); return null; });
		await(loaded);
	}

	static void select(long id) throws Exception {
		TextField number = node(tab, "txtNumber");
		// Searches by order number and waits for exactly that one row, then selects it so that the
		// menu and delete actions act on it.
		search(() -> number.setText("" + id), () -> table().getItems().size() == 1 && table().getItems().get(0).getId() == id);
		fx(() -> { table().getSelectionModel().select(0); return null; });
	}

	/**
	 * Saves a minimal order straight through the repository, with status 1, income source 1 and
	 * personal pickup, and returns the saved copy with its id. The tab only shows it after the
	 * next search.
	 */
	static Order newOrder(String city, String tel) throws Exception {
		Order o = new Order();
		o.setOrderStatusId(1);
		o.setIncomeSourceId(1);
		o.setShippingMethod(OrderShippingMethod.PERSONAL_PICKUP);
		o.getClientData().setCity(city);
		o.getClientData().setTel(tel);
		return model.getOrdersRepository().save(o);
	}

	@Test
	void searchesWithSpacesPagesAndClears() throws Exception {
		// One order with a two-word city and a spaced phone number, plus eight more orders.
		// Together with the orders already held, a page size of 20 then gives two pages.
		long id = newOrder("Nowy Sącz", "+48 500 100").getId();
		for (int i = 0; i < 8; i++)
			newOrder("Radom", "");
		TextField city = node(tab, "txtCity"), tel = node(tab, "txtTel");
		ComboBox<OrderStatus> st = node(tab, "comboStatus");
		// A partial phone prefix containing spaces, together with the city and status id 1, must
		// narrow the result to that single order.
		search(() -> {
			city.setText("Nowy Sącz");
			tel.setText("+48 500");
			st.setValue(st.getItems().stream().filter(s -> s.getId() == 1).findFirst().get());
		}, () -> table().getItems().size() == 1 && table().getItems().get(0).getId() == id);

		ChoiceBox<ShowPerPage> perPage = node(tab, "choicePerPage");
		ComboBox<SearchOrderOrder> sort = node(tab, "comboSort");
		Pagination pages = node(tab, "pagination");
		// Two pages and a full first page are expected. Page two then holds the remainder: for
		// example, 27 orders would leave 7 rows.
		search(() -> perPage.setValue(ShowPerPage.P20), () -> pages.getPageCount() == 2 && table().getItems().size() == 20);
		fx(() -> { pages.setCurrentPageIndex(1); return null; });
		await(() -> table().getItems().size() == server.orders.size() - 20);
		fx(() -> { pages.setCurrentPageIndex(0); return null; }); // back to page 1, so later searches load once
		await(() -> table().getItems().size() == 20);
		// A city that matches nothing still reports one page, not zero.
		search(() -> city.setText("zzz"), () -> table().getItems().isEmpty());
		assertEquals(1, fx(pages::getPageCount));

		// Clear must reset every field it touches to its default: empty city text, page size P100
		// and sort order NUMBER.
		fx(() -> { city.setText("x"); sort.setValue(SearchOrderOrder.DATE); tab.btnClearClick(null); return null; });
		assertEquals(List.of("", ShowPerPage.P100, SearchOrderOrder.NUMBER), fx(() -> List.of(city.getText(), perPage.getValue(), sort.getValue())));
	}

	@Test
	void numberMustBeANumber() throws Exception {
		TextField number = node(tab, "txtNumber");
		// Letters in the number field stop the search with an error dialog, whose text is read and
		// closed below.
		fx(() -> { number.setText("12a"); tab.btnSearchClick(null); return null; });
		assertEquals("Numer zamówienia nie jest liczbą!", dialog(null));
	}

	@Test
	void deletesAfterYes() throws Exception {
		long id = newOrder("Radom", "").getId();
		select(id);
		// Posted with runLater rather than fx(), so the test thread stays free to answer the
		// confirmation dialog that the click opens.
		Platform.runLater(() -> tab.btnDelClick(null));
		assertEquals("Czy napewno chcesz usunąć zamówienie " + id, dialog("TAK"));
		// Confirming with TAK removes the order from the server's map, but only after the delete
		// request completes, hence the await.
		await(() -> !server.orders.containsKey(id));
	}

	@Test
	void massEditsAndReports() throws Exception {
		// Mass edit of two orders the server holds and one id (999) that it does not hold.
		OrderMassEditWndController w = fx(() -> new OrderMassEditWndController(tab, model, List.of(1002L, 1003L, 999L)));
		OrderMassEditGeneralController gen = fx(() -> (OrderMassEditGeneralController) ((TabPane) node(w, "tabs")).getTabs().get(0).getContent());
		ComboBox<OrderStatus> st = node(gen, "comboOrderStatus");
		// The general tab loads its options in the background, so the wait covers both the enabled
		// state and the five statuses.
		await(() -> !gen.isDisabled() && st.getItems().size() == 5);
		fx(() -> {
			((CheckBox) node(gen, "chkOrderStatus")).setSelected(true);
			st.setValue(st.getItems().get(4));
			((CheckBox) node(gen, "chkDeliveryCost")).setSelected(true);
			((TextField) node(gen, "txtDeliveryCost")).setText("7,50");
			w.btnSaveClick(null);
			return null;
		});
		TextStatusWindowController report = window(TextStatusWindowController.class, "Masowa edycja zamówień");
		// The report lists the ids that were not found first and the OK ids after them, each id
		// followed by a comma and a space.
		assertEquals("# NIE ZNALEZIONO ZAMÓWIEŃ #\n\n999, \n\n\n# OK #\n\n1002, 1003, \n\n\n", fx(() -> ((TextArea) report.getChildren().get(0)).getText()));
		fx(() -> { ((Stage) report.getScene().getWindow()).close(); return null; });
		Order o = model.getOrdersRepository().getById(1003).get();
		assertEquals(5, o.getOrderStatusId());
		// compareTo is used so that a difference in scale, such as 7.5 against 7.50, does not fail
		// the check.
		assertEquals(0, new BigDecimal("7.5").compareTo(o.getDeliveryCost()));
	}

	@Test
	void massEditChecksTickedFields() throws Exception {
		OrderMassEditGeneralController gen = fx(() -> new OrderMassEditGeneralController(tab, model));
		await(() -> !gen.isDisabled() && !((ComboBox<?>) node(gen, "comboDeliveryVat")).getItems().isEmpty());
		// Each case ticks one box while the cost text is invalid and no choice is made. The
		// expected message shows that onSave checks only ticked fields: "abc" is rejected only in
		// the case whose own box is ticked.
		String[][] cases = {{"chkDeliveryCost", "Koszt dostawy nie jest liczbą!"}, {"chkDeliveryVat", "Nie wybrano stawki VAT"},
			{"chkOrderStatus", "Nie wybrano statusu zamówienia do zmiany!"}, {"chkIncomeSource", "Nie wybrano źródła przychodu do zmiany!"}};
		for (String[] c : cases) {
			fx(() -> { ((TextField) node(gen, "txtDeliveryCost")).setText("abc"); ((CheckBox) node(gen, c[0])).setSelected(true); return null; });
			assertEquals(c[1], assertThrows(Exception.class, () -> fx(() -> { gen.onSave(new JsonObject()); return null; })).getMessage());
			// Unticking after each case keeps every case down to one ticked field.
			fx(() -> { ((CheckBox) node(gen, c[0])).setSelected(false); return null; });
		}
	}

	@Test
	void changesStatusOfFoundOrders() throws Exception {
		// Order 424242 is not on the server, yet the window saves the order it did find and
		// closes.
		OrderChangeStatusWndController w = fx(() -> new OrderChangeStatusWndController(tab, model, List.of(1004L, 424242L)));
		ComboBox<OrderStatus> st = node(w, "comboStatus");
		await(() -> st.getItems().size() == 5);
		fx(() -> { st.setValue(st.getItems().get(4)); w.btnSaveClick(null); return null; });
		// The window closing is the sign that the save has finished.
		await(() -> !w.getScene().getWindow().isShowing());
		assertEquals(5, model.getOrdersRepository().getById(1004).get().getOrderStatusId());
	}

	@Test
	void changesSizesOnlyFromValidNumbers() throws Exception {
		OrderChangeSizesWndController w = fx(() -> new OrderChangeSizesWndController(tab, model, List.of(1006L)));
		ComboBox<?> sizes = node(w, "comboUserSize");
		TextField a = node(w, "txtSizeA"), b = node(w, "txtSizeB"), c = node(w, "txtSizeC"), weight = node(w, "txtWeight");
		await(() -> !sizes.getItems().isEmpty());
		// A size of 40000 is rejected with a dialog even though the other fields are valid.
		fx(() -> { a.setText("40000"); b.setText("1"); c.setText("1"); weight.setText("2,5"); w.btnSaveClick(null); return null; });
		assertEquals("Podane dane nie są liczbą!", dialog(null));
		// Picking the second predefined size fills A, B and C. The weight already typed (2,5) is
		// kept and saved as 2.5.
		fx(() -> { sizes.getSelectionModel().select(1); w.btnSetUserSizeClick(null); w.btnSaveClick(null); return null; });
		await(() -> !w.getScene().getWindow().isShowing());
		Order o = model.getOrdersRepository().getById(1006).get();
		assertEquals(List.of(40, 30, 20, 2.5), List.of((int) o.getSizeA(), (int) o.getSizeB(), (int) o.getSizeC(), o.getWeight()));
	}

	@Test
	void registersParcelsWithoutPrinting() throws Exception {
		// Called straight on the repository, without the tab. With the true flag no PDF comes
		// back, only a report covering a registered order, a failed order and an unknown id.
		var ret = model.getOrderPrintRepository().printBolMany(List.of(1012L, 1010L, 4242L), true, PrintFormatSettings.A6, BolOversizeSettings.RESIZE);
		assertTrue(ret.getPdf().isEmpty());
		assertTrue(ret.toString().startsWith("# OK: \n1012 : "));
		assertTrue(ret.toString().contains("\n\n\n# Błędy: \n1010: "));
		assertTrue(ret.toString().endsWith("# Nie znaleziono zamówień: \n4242, \n\n\n"));
		// The server stored a bill of lading for the order that succeeded.
		assertFalse(server.orders.get(1012L).isNull("billOfLading"));
	}

	@Test
	void issuesInvoiceNumbersAndListsSkipped() throws Exception {
		// Order 1005 gets an invoice number, and 1007 is listed as skipped for lacking invoice
		// data. The expected text is built from the number the server stored.
		var ret = model.getOrderPrintRepository().printInvoiceMany(List.of(1005L, 1007L), true);
		String number = server.orders.get(1005L).getJSONObject("invoice").getString("invoiceNumber");
		assertEquals("# OK: \n1005 : Numer faktury: " + number + "\n\n\n\nPominięte (brak danych do faktury): \n1007, \n\n\n", ret.toString());
	}

	@Test
	void emailsInvoiceAndRefreshesRow() throws Exception {
		select(1003);
		// runLater for the same reason as in the delete test. The status text and then column 6 of
		// the row must both reflect the e-mailed invoice.
		Platform.runLater(() -> tab.menuInvoiceEmailClick(null));
		assertEquals("Czy chcesz wysłać fakturę na adres e-mail klienta?", dialog("TAK"));
		await(() -> "Wysłano fakturę na e-mail do zamówienia: 1003, numer faktury: FV/2/2026".equals(status));
		await(() -> table().getColumns().get(6).getCellData(0).equals("[FIZ] FV/2/2026 [E-MAIL]"));
	}

	@Test
	void copiesBuyerLink() throws Exception {
		// The menu action copies the buyer link, which is built from the server's base URL, to the
		// system clipboard. The clipboard is read inside the same FX task.
		select(1001);
		assertEquals("http://localhost:" + server.port() + "/order-buyer-info?p=sklep&uuid=0b6a6f0e-0001-4c1a-9d55-2f0c3a1e1001",
				fx(() -> { tab.menuClientDataCopyClick(null); return Clipboard.getSystemClipboard().getString(); }));
	}
}
