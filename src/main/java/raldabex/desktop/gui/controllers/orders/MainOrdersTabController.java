/*
 * Builds a tab pane that holds two child controllers: the order list and the barcode reader. Both
 * tabs are created in the constructor and cannot be closed. Each is also recorded in a list, so
 * refresh and onClose are passed on to every child in the order the tabs were added. The barcode
 * tab gets a method reference to the list tab's refreshSingleOrder, which links the two tabs
 * without either one holding the other.
 */
package raldabex.desktop.gui.controllers.orders;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import raldabex.desktop.gui.HidEventManager;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.model.repository.Model;

public class MainOrdersTabController extends AbstractController {

	/**
	 * Holds the same controllers as the tabs, in the same order, so refresh and onClose reach each
	 * child exactly once.
	 */
	private final List<AbstractController> tabsControllers = new ArrayList<AbstractController>();
	
	private final TabPane tabs;
	
	public MainOrdersTabController(AbstractController parent, Model model, HidEventManager hidEventManager) throws IOException {
		super(parent, model);
		
		tabs = new TabPane();
		// Lets the tab pane take all the spare vertical space of this VBox-based controller.
		VBox.setVgrow(tabs, Priority.ALWAYS);
		getChildren().add(tabs);
		
		OrdersTabController ordersTabController = new OrdersTabController(this, model);
		createTab(ordersTabController, "Zam\u00f3wienia");
		// ordersTabController::refreshSingleOrder is passed as a callback, so the barcode tab
		// calls into the list tab only through this reference.
		createTab(new OrdersBarcodeReaderTabController(this, model, hidEventManager,
				ordersTabController::refreshSingleOrder), "Czytnik kod\u00f3w kreskowych");
	}

	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void refresh(Object sender) {
		for (AbstractController tab : tabsControllers)
			tab.refresh(sender);
	}

	@Override
	public void onClose() {
		for (AbstractController tab : tabsControllers)
			tab.onClose();
	}

	private void createTab(AbstractController controller, String name) throws IOException {
		Tab newtab = new Tab(name);
		// Tabs cannot be closed, so the controller list always matches the tabs that are shown.
		newtab.setClosable(false);
		newtab.setContent(controller);
		tabs.getTabs().add(newtab);
		tabsControllers.add(controller);
	}

}
