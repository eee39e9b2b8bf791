/*
 * Top-level controller of the main window. It builds non-closable tabs, two built in and then any
 * the plugins supply, and keeps their controllers in creation order. Refresh and close requests
 * fan out to those tab controllers. Status and progress calls from child controllers climb the
 * parent chain and end here, where they update the status label and progress bar. Logout and close
 * go to callbacks passed in, and settings opens a child window.
 */
package raldabex.desktop.gui.controllers;

import java.io.IOException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;

import raldabex.desktop.Main;
import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.HidEventManager;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.controllers.items.MainItemsTabController;
import raldabex.desktop.gui.controllers.orders.MainOrdersTabController;
import raldabex.desktop.gui.controllers.settings.SettingsWndController;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.plugin.PluginGuiException;
import raldabex.desktop.plugin.PluginTabInfo;
import raldabex.desktop.plugin.Plugins;

public class MainController extends AbstractController {

	@FXML
	private BorderPane borderPane;
	@FXML
	private Label status;
	@FXML
	private ProgressBar progressBar;
	@FXML
	private TabPane tabs;

	/**
	 * Receives false from a plain logout and true from the delete-token menu item.
	 */
	private final Consumer<Boolean> logoutFunc;
	private final Runnable closeFunc;
	private final HidEventManager hidEventManager;
	private final Plugins plugins;
	/**
	 * createTab fills this in creation order; refresh and onClose walk it in that order.
	 */
	private List<AbstractController> tabsControllers = new ArrayList<>();

	public MainController(Model model, Consumer<Boolean> logoutFunc, Runnable closeFunc,
			HidEventManager hidEventManager, Plugins plugins) throws IOException {
		super(null, model);
		this.logoutFunc = logoutFunc;
		this.closeFunc = closeFunc;
		this.hidEventManager = hidEventManager;
		this.plugins = plugins;

		loadFxml(Resources.FXML_MAIN, null);
	}

	@FXML
	void menuRefreshAllClick(ActionEvent event) {
		refresh(this);
	}

	@FXML
	void menuLogoutClick(ActionEvent event) {
		logoutFunc.accept(false);
	}

	@FXML
	void menuLogoutDeleteTokenClick(ActionEvent event) {
		logoutFunc.accept(true);
	}

	@FXML
	void menuCloseClick(ActionEvent event) {
		closeFunc.run();
	}

	@FXML
	void menuSettingsClick(ActionEvent event) {
		try {
			new SettingsWndController(this, model);
		} catch (IOException e) {
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd otwierania okna");
		}
	}

	@FXML
	void menuAboutClick(ActionEvent event) {
		Runtime runtime = Runtime.getRuntime();
		NumberFormat format = NumberFormat.getInstance();

		long allocatedMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();
		long usedMemory = allocatedMemory - freeMemory;

		// Memory is shown in whole MB by integer division, e.g. 268435456 bytes / 1024 / 1024 =
		// 256; used memory is allocated minus currently free.
		DialogUtils.info(
				"Wersja Javy: " + System.getProperty("java.version") + " " + System.getProperty("os.arch")
				+ "\nZaalokowana pamięć: " + format.format(allocatedMemory / 1024 / 1024) + " MB"
				+ "\nUżycie pamięci: " + format.format(usedMemory / 1024 / 1024) + " MB",
				Main.props.getAppNameAndVersion(), "O programie");
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		try {
			/* Domyslne zakladki */
			createTab(new MainOrdersTabController(this, model, hidEventManager), "Sprzedaż");
			createTab(new MainItemsTabController(this, model, hidEventManager), "Towary");
			
			/* Pluginy */
			try {
				List<PluginTabInfo> mainTabs = plugins.getPluginsGui().getMainTabs(this);
				for (PluginTabInfo e : mainTabs) {
					createTab(e.getController(), e.getTabName());
				}
			} catch (PluginGuiException e) {
				e.printStackTrace();
				DialogUtils.error(e.getMessage(), "Błąd ładowania interfejsu pluginów");
			}
		} catch (IOException e) {
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd ładowania interfejsu");
		}
		// Runs whether or not the tabs loaded.
		setStatusLabel(Main.props.getAppNameAndVersion());
	}

	@Override
	public void refresh(Object sender) {
		for (AbstractController tab : tabsControllers) {
			tab.refresh(sender);
		}
	}

	@Override
	public void onClose() {
		for (AbstractController tab : tabsControllers) {
			tab.onClose();
		}
	}

	@Override
	public void setStatusLabel(String status) {
		this.status.setText(status);
	}

	@Override
	public void clearStatus() {
		// Resets to a fixed label with an empty progress bar.
		setStatus("RaldaBex", 0.0);
	}

	@Override
	public void setStatus(String status, double percentage) {
		setStatusLabel(status);
		setProgress(percentage);
	}

	@Override
	public void setProgress(double percentage) {
		progressBar.setProgress(percentage);
	}

	@Override
	public Plugins getPlugins() {
		return plugins;
	}

	private void createTab(AbstractController controller, String name) throws IOException {
		Tab newtab = new Tab(name);
		newtab.setClosable(false);
		// Controllers are VBox nodes, so the controller itself is the tab content.
		newtab.setContent(controller);
		tabs.getTabs().add(newtab);
		tabsControllers.add(controller);
	}
}
