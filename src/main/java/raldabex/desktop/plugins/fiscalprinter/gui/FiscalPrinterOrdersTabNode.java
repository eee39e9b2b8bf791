/*
 * Builds a receipt menu button for the orders table that prints a fiscal receipt for the selected
 * order, or sets or clears its printed flag. The items are enabled from the table selection and
 * user preferences, and each action may first ask for confirmation. After a successful call, the
 * order's row is refreshed through the parent controller.
 */
package raldabex.desktop.plugins.fiscalprinter.gui;

import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.scene.Node;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableView;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.gui.controllers.orders.OrdersTabController;
import raldabex.desktop.json.ApiException;
import raldabex.desktop.model.Order;
import raldabex.desktop.model.OrderView;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.plugin.PluginException;
import raldabex.desktop.plugins.fiscalprinter.FiscalPrinterPreference;
import raldabex.desktop.plugins.fiscalprinter.FiscalReceiptPrinter;
import raldabex.desktop.plugins.fiscalprinter.model.FiscalPrinterModel;

/**
 * Modyfikuje Gui zakładki zamówień zawierającej tabele zamówień
 */
public class FiscalPrinterOrdersTabNode {
	private final OrdersTabController parent;
	private final FiscalPrinterModel model;
	private final TableView<OrderView> table;
	
	private MenuItem menuPrint, menuSet, menuReset;
	private MenuButton gui;
	
	public FiscalPrinterOrdersTabNode(AbstractController parent, FiscalPrinterModel model, TableView<OrderView> table) {
		// The parent must be an OrdersTabController, otherwise this cast throws
		// ClassCastException; it supplies the status label and the row refresh.
		this.parent = (OrdersTabController)parent;
		this.model=model;
		this.table=table;
		
		createGui();
	}
	
	public Node getGui() {
		return this.gui;
	}
	
	private void createGui() {
		this.menuPrint = new MenuItem("Drukuj paragon");
		this.menuSet = new MenuItem("Ustaw status 'paragon wydrukowany'");
		this.menuReset = new MenuItem("Skasuj status 'paragon wydrukowany'");
		this.gui = new MenuButton("Paragon");
		
		this.gui.getItems().setAll(
				this.menuPrint,
				new SeparatorMenuItem(),
				this.menuSet,
				this.menuReset				
		);
		
		this.menuPrint.setOnAction(evt -> printReceiptClick());
		// setOrResetClick takes isReset, so Set passes false and Reset passes true.
		this.menuSet.setOnAction(evt -> setOrResetClick(false));
		this.menuReset.setOnAction(evt -> setOrResetClick(true));
		
		// Runs once for the initial selection, then again on every selection change through the
		// listener below.
		enableOrDisable();
		
		this.table.getSelectionModel().getSelectedItems().addListener(new InvalidationListener() {
			@Override
			public void invalidated(Observable observable) {
				enableOrDisable();
			}
		});
	}
	
	private void enableOrDisable() {
		AppPreferences prefs = this.model.getModel().getPreferences();
		int size = this.table.getSelectionModel().getSelectedItems().size();
		
		// Everything is disabled first, so only a single-row selection enables printing. The two
		// status items also need the override preference, and no rows or several rows leave all
		// three off.
		this.menuPrint.setDisable(true);
		this.menuSet.setDisable(true);
		this.menuReset.setDisable(true);
		
		if(size == 1) {
			this.menuPrint.setDisable(false);
			if(prefs.getBoolUserPreference(FiscalPrinterPreference.RECEIPT_STATUS_OVERRIDE_BTNS)) {
				this.menuSet.setDisable(false);
				this.menuReset.setDisable(false);
			}
		}
	}
	
	private void printReceiptClick() {
		// Because the item is enabled only for exactly one row, getSelectedItem is non-null here
		// and in setOrResetClick.
		OrderView ov = this.table.getSelectionModel().getSelectedItem();
		AppPreferences prefs = this.model.getModel().getPreferences();
		
		//pytaj czy drukować?
		if(prefs.getBoolUserPreference(FiscalPrinterPreference.PRINT_RECEIPT_ASK)) {
			if(!DialogUtils.yesno("Czy wydrukować paragon dla zamówienia " + ov.getId(), "Drukowanie paragonu - zamówienie " + ov.getId())) {
				return;
			}
		}
		
		try {
			// The order is fetched again by id because the printer needs a full Order rather than
			// the row's OrderView; an empty result means it no longer exists.
			Optional<Order> order = this.model.getModel().getOrdersRepository().getById(ov.getId());
			if(!order.isPresent()) {
				DialogUtils.error("Nie znaleziono zamówienia o podanym ID! Mogło zostać usunięte.", null);
				return;
			}
			FiscalReceiptPrinter printer = new FiscalReceiptPrinter(order.get(), this.model);
			// A non-empty result is a message shown as a warning; the row is still refreshed
			// afterwards.
			String resp = printer.print();
			if(!resp.isEmpty()) {
				DialogUtils.warning(resp, "Nie można wydrukować paragonu");
			}
			//odśwież cały order
			Platform.runLater(() -> {
				this.parent.refreshSingleOrder(ov.getId());
			});
		}
		catch(NetworkException e) {
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd sieci!");
		}
		catch(ApiException e) {
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd API");
		}
		catch(PluginException e) {
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd drukowania paragonu!");
		}
	}
	
	private void setOrResetClick(boolean isReset) {
		OrderView ov = this.table.getSelectionModel().getSelectedItem();
		AppPreferences prefs = this.model.getModel().getPreferences();
		
		//pytaj czy ustawić status wydruku
		if(prefs.getBoolUserPreference(FiscalPrinterPreference.RECEIPT_STATUS_OVERRIDE_ASK)) {
			String txt;
			if(isReset) txt="Czy skasować status druku paragonu?";
			else txt="Czy ustawić status druku paragonu - na wydrukowany?";
			if(!DialogUtils.yesno(txt, "Zmiana statusu druku paragonu - zamówienie " + ov.getId())) {
				return;
			}
		}
		
		try {
			// isReset true clears the printed status and false marks the order printed; the status
			// label text follows the same choice.
			this.model.getFiscalPrinterRepository().setOrResetPrintStatus(ov.getId(), isReset);
			if(isReset) {
				this.parent.setStatusLabel("Skasowano status druku paragonu dla zamówienia "+ov.getId());
			} else {
				this.parent.setStatusLabel("Ustawiono status paragonu na wydrukowany dla zamówienia "+ov.getId());
			}
			//odśwież cały order
			Platform.runLater(() -> {
				this.parent.refreshSingleOrder(ov.getId());
			});
		}
		catch(NetworkException e) {
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd połączenia przy zmianie statusu paragonu!");
		}
		catch(ApiException e) {
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd zmiany statusu paragonu");
		}
	}
}
