/*
 * Hosts the items section as a tab pane with two fixed tabs, the item list and the barcode reader,
 * each backed by its own controller, and passes each refresh on to those controllers.
 */
package raldabex.desktop.gui.controllers.items;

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

/**
 * Kontroler zakładki towarów.
 *
 */
public class MainItemsTabController extends AbstractController {

	/**
	 * Holds the tab controllers in the order their tabs were added, which is also the order
	 * refresh reaches them.
	 */
	private final List<AbstractController> tabsControllers = new ArrayList<>();
	private final TabPane tabs = new TabPane();

	/**
	 * Tworzy kontroler o podanym rodzicu i modelu.
	 * 
	 * @param parent kontroler przodka
	 * @param model  model repozytorium
	 * @throws IOException
	 */
	public MainItemsTabController(AbstractController parent, Model model, HidEventManager hidEventManager) throws IOException {
		super(parent, model);

		// Marks the tab pane to grow vertically in a VBox parent before it is added as a child.
		VBox.setVgrow(tabs, Priority.ALWAYS);
		getChildren().add(tabs);

		createTab(new ItemsTabController(this, model), "Towary");
		createTab(new ItemsBarcodeReaderTabController(this, model, hidEventManager), "Czytnik kodów kreskowych");
	}

	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void refresh(Object sender) {
		for (AbstractController tab : tabsControllers) {
			tab.refresh(sender);
		}
	}

	private void createTab(AbstractController controller, String name) throws IOException {
		Tab newtab = new Tab(name);
		// Tabs cannot be closed, so each controller in tabsControllers keeps a visible tab.
		newtab.setClosable(false);
		newtab.setContent(controller);
		tabs.getTabs().add(newtab);
		tabsControllers.add(controller);
	}
}
