/*
 * Drives the order edit window end to end on the JavaFX thread against an in-process
 * BackendServer, with one server, model and login shared by every test. Each test opens a window
 * through open, reaches its four tab controllers by index (general, client data, invoice, items)
 * and their controls by node id. It then either saves and reads the order back from the server, or
 * calls a tab's onSave and checks the message it throws. Id 0 creates an order, -1 a stationary
 * sale, and a positive id edits that order.
 */
package raldabex.desktop.gui.controllers.orders;

import static org.junit.jupiter.api.Assertions.*;
import static raldabex.desktop.FxTestUtils.*;

import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.ResourceBundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.*;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.stage.Stage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.model.Carrier;
import raldabex.desktop.model.IncomeSource;
import raldabex.desktop.model.Order;
import raldabex.desktop.model.OrderItem;
import raldabex.desktop.model.OrderShippingMethod;
import raldabex.desktop.model.OrderStatus;
import raldabex.desktop.model.repository.Model;
import stubs.backend.BackendServer;

/** The order edit window with its FXML views, against the backend stand-in (needs a display). */
class OrderEditTest {

	/**
	 * Shared by all tests; save reads its orders map to find the id of a newly created order.
	 */
	static BackendServer server;
	static Model model;
	/**
	 * Replaced by save before each click, because a latch counts down only once; the parent's
	 * refresh releases it.
	 */
	static CountDownLatch saved;
	/**
	 * Parent handed to every window; its refresh is how the test learns that a save has finished.
	 */
	static AbstractController parent;

	@BeforeAll
	static void start() throws Exception {
		startFx();
		server = BackendServer.start(0);
		model = new Model("http://localhost:" + server.port() + "/api", 10000, new AppPreferences(() -> null));
		// Logs in once; the token then serves every request the windows make.
		model.setToken(model.getAuthRepository().loginUser("admin", "admin123", false));
		parent = new AbstractController(null, model) {
			public void refresh(Object sender) { saved.countDown(); }
			public void initialize(URL location, ResourceBundle resources) {}
		};
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/** Opens the window as the orders tab does and waits until its tabs have loaded. */
	static OrderEditWndController open(long id) throws Exception {
		OrderEditWndController w = fx(() -> new OrderEditWndController(parent, model, id));
		// Four tabs are added, and the content of each stays disabled until its data has loaded,
		// so both conditions are awaited before a test touches any control.
		await(() -> tabs(w).getTabs().size() == 4 && tabs(w).getTabs().stream().noneMatch(t -> t.getContent().isDisabled()));
		return w;
	}

	static TabPane tabs(OrderEditWndController w) {
		return (TabPane) w.lookup("#tabs");
	}

	@SuppressWarnings("unchecked")
	static <T extends AbstractOrderEditTabController> T tab(OrderEditWndController w, int i) {
		// Unchecked cast: the caller picks the controller type matching index i, and a wrong pick
		// fails with ClassCastException at the assignment.
		return (T) tabs(w).getTabs().get(i).getContent();
	}

	@SuppressWarnings("unchecked")
	static <T> T node(AbstractController c, String id) {
		return (T) c.lookup("#" + id);
	}

	/** Saves as the Save button does; id 0 reads back the newest order. */
	static Order save(OrderEditWndController w, long id) throws Exception {
		saved = new CountDownLatch(1);
		fx(() -> { w.btnSaveClick(null); return null; });
		assertTrue(saved.await(10, TimeUnit.SECONDS));
		// Id 0 means a new order, so the highest key in the server's map is taken as its id, which
		// holds as long as new ids grow.
		if (id == 0)
			id = Collections.max(server.orders.keySet());
		// Reads back through the repository, so the assertions see what the server stored rather
		// than the window's state.
		return model.getOrdersRepository().getById(id).get();
	}

	@SuppressWarnings("unchecked")
	static <T> CellEditEvent<OrderItem, T> edit(TableView<OrderItem> table, int row, int col, T value) {
		TableColumn<OrderItem, T> c = (TableColumn<OrderItem, T>) table.getColumns().get(col);
		// Builds the commit event a table cell fires, so a test can call a column's edit handler
		// directly without typing into a cell.
		return new CellEditEvent<>(table, new TablePosition<>(table, row, c), TableColumn.editCommitEvent(), value);
	}

	@Test
	void createsOrderWithDefaultsDateAndCatalogueLine() throws Exception {
		OrderEditWndController w = open(0);
		OrderEditGeneralController gen = tab(w, 0);
		OrderEditClientDataController cd = tab(w, 1);
		OrderEditItemsController it = tab(w, 3);
		TableView<OrderItem> table = node(it, "table");
		fx(() -> {
			DatePicker date = node(gen, "dateOrder");
			date.setValue(LocalDate.of(2026, 3, 4));
			TextField hour = node(gen, "timeHour"), minute = node(gen, "timeMinute"), city = node(cd, "txtCity");
			hour.setText("09");
			minute.setText("05");
			city.setText("Nowy Sącz");
			RadioButton address = node(cd, "radioAddress");
			address.setSelected(true);
			ComboBox<?> country = node(cd, "comboCountry");
			country.getSelectionModel().select(0);
			// three lines: one from the catalogue by code, one by name, one left blank
			for (int i = 0; i < 3; i++) it.btnAddClick(null);
			table.getSelectionModel().select(0);
			// Lower case with a leading space, yet the saved code is A1 with item id 1, so the
			// handler trims and upper-cases the code before matching the catalogue.
			it.colCodeEdit(edit(table, 0, 0, " a1"));
			it.colNameEdit(edit(table, 1, 1, "Montaż"));
			return null;
		});
		// The name is filled in later from the catalogue, so the test waits for it before saving.
		await(() -> "Kabel USB-C 1 m".equals(table.getItems().get(0).getName()));
		Order o = save(w, 0);
		assertEquals(LocalDateTime.of(2026, 3, 4, 9, 5),
				LocalDateTime.ofInstant(o.getOrderDate().toInstant(), ZoneId.systemDefault()).truncatedTo(ChronoUnit.MINUTES));
		// Status 1 and income source 1 are the window's defaults for a new order, as neither is
		// set above.
		assertEquals(1, o.getOrderStatusId());
		assertEquals(1, o.getIncomeSourceId());
		assertEquals("Nowy Sącz", o.getClientData().getCity());
		// Three lines were added, but the blank third one is not saved.
		assertEquals(2, o.getItems().size());
		assertEquals("A1", o.getItems().get(0).getCode());
		assertEquals(1L, o.getItems().get(0).getItemId().get());
		assertEquals("Montaż", o.getItems().get(1).getName());
	}

	@Test
	void stationarySaleGetsItsDefaults() throws Exception {
		// Id -1 opens a stationary sale, whose title differs from a normal new order.
		OrderEditWndController w = open(-1);
		OrderEditGeneralController gen = tab(w, 0);
		OrderEditClientDataController cd = tab(w, 1);
		ComboBox<OrderStatus> status = node(gen, "comboStatus");
		ComboBox<IncomeSource> src = node(gen, "comboIncomeSrc");
		RadioButton pickup = node(cd, "radioPersonalPickup");
		assertEquals("Utwórz zamówienie stacjonarne", fx(() -> ((Stage) w.getScene().getWindow()).getTitle()));
		// The combos fill after loading, so the defaults are awaited before ids 4 and 3 are read.
		await(() -> status.getValue() != null && src.getValue() != null);
		assertEquals(4, fx(() -> status.getValue().getId()));
		assertEquals(3, fx(() -> src.getValue().getId()));
		assertTrue(fx(pickup::isSelected));
	}

	@Test
	void editsExistingOrderStatusAndItemCell() throws Exception {
		OrderEditWndController w = open(1001);
		OrderEditGeneralController gen = tab(w, 0);
		OrderEditItemsController it = tab(w, 3);
		TableView<OrderItem> table = node(it, "table");
		ComboBox<OrderStatus> status = node(gen, "comboStatus");
		fx(() -> {
			// Picks status 3 from the loaded list by id, not by position.
			status.setValue(status.getItems().stream().filter(s -> s.getId() == 3).findFirst().get());
			it.colQtyEdit(edit(table, 0, 2, 5));
			return null;
		});
		Order o = save(w, 1001);
		assertEquals(3, o.getOrderStatusId());
		assertEquals(5, o.getItems().get(0).getQuantity());
		// The shipping method was not touched, so saving keeps the stored value.
		assertEquals(OrderShippingMethod.PICKUP_POINT, o.getShippingMethod());
	}

	@Test
	void sizePresetFillsSizes() throws Exception {
		OrderEditGeneralController gen = tab(open(0), 0);
		ComboBox<?> sizes = node(gen, "comboUserSize");
		TextField a = node(gen, "txtSizeA"), b = node(gen, "txtSizeB"), c = node(gen, "txtSizeC");
		// The first size preset, applied by the button, writes 25, 18 and 3 to the three size
		// fields.
		assertEquals("25/18/3", fx(() -> {
			sizes.getSelectionModel().select(0);
			gen.btnSetUserSizeClick(null);
			return a.getText() + "/" + b.getText() + "/" + c.getText();
		}));
	}

	@Test
	void checksPickupPoint() throws Exception {
		OrderEditClientDataController cd = tab(open(0), 1);
		Label result = node(cd, "lblPickupPointCheck");
		ComboBox<Carrier> carrier = node(cd, "comboCarrier");
		ComboBox<?> method = node(cd, "comboCarrierMethod");
		TextField point = node(cd, "txtPickupPoint");
		// With no carrier chosen the message is set at once, so it is read in the same fx call.
		assertEquals("Nie wybrano przewoźnika", fx(() -> {
			cd.btnPickupPointCheckClick(null);
			return result.getText();
		}));
		fx(() -> {
			carrier.getSelectionModel().select(1);
			method.getSelectionModel().select(0);
			point.setText("KRA01A");
			cd.btnPickupPointCheckClick(null);
			return null;
		});
		// With carrier, method and point set, the answer arrives later, hence the wait.
		await(() -> "Poprawny punkt odbioru".equals(result.getText()));
	}

	@Test
	void badHourIsRejected() throws Exception {
		OrderEditGeneralController gen = tab(open(0), 0);
		TextField hour = node(gen, "timeHour");
		fx(() -> { hour.setText("24"); return null; });
		// fx rethrows what onSave threw on the JavaFX thread, so assertThrows sees the validation
		// message; hour 24 is out of range.
		assertEquals("Data i godzina zamówienia nie są poprawne!", assertThrows(Exception.class, () -> fx(() -> { gen.onSave(); return null; })).getMessage());
	}

	@Test
	void emptyCountryIsRejected() throws Exception {
		OrderEditClientDataController cd = tab(open(0), 1);
		ComboBox<?> country = node(cd, "comboCountry");
		// Clearing the country makes client-data validation fail with its own message.
		assertEquals("Nie wybrano kraju!", assertThrows(Exception.class, () -> fx(() -> { country.setValue(null); cd.onSave(); return null; })).getMessage());
	}

	@Test
	void invoiceNumberIsRequiredWhenTicked() throws Exception {
		OrderEditInvoiceController inv = tab(open(0), 2);
		CheckBox isInvoice = node(inv, "chkIsInvoice"), hasNumber = node(inv, "chkInvoiceHasNumber");
		fx(() -> { isInvoice.setSelected(true); hasNumber.setSelected(true); return null; });
		// Ticking the has-number box while the number field stays empty makes invoice validation
		// throw.
		assertEquals("Nie wprowadzono numeru faktury!", assertThrows(Exception.class, () -> fx(() -> { inv.onSave(); return null; })).getMessage());
	}
}
