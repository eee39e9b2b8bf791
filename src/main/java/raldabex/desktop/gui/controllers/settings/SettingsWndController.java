/*
 * Builds the settings window as a tab pane, adding the two built-in tabs first and then any tabs
 * supplied by plugins, and keeps each tab's controller in a list in the same order. Refresh and
 * save are passed to every tab in that order. Saving reaches refreshParentAndClose only after
 * every tab has saved without an exception.
 */
package raldabex.desktop.gui.controllers.settings;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.gui.controllers.AbstractWindowController;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.plugin.AbstractPluginTabSettingsController;
import raldabex.desktop.plugin.PluginGuiException;
import raldabex.desktop.plugin.PluginTabInfo;

public class SettingsWndController extends AbstractWindowController {

    @FXML
    private TabPane tabs;
    private final List<ISettingsTabController> tabsControllers;

    public SettingsWndController(AbstractController parent, Model model) throws IOException {
        super(parent, model);
        this.tabsControllers = new ArrayList<>();
        loadFxmlAndShowWindow(Resources.FXML_SETTINGS_WND, "Ustawienia", null);
    }

    @Override
    public void refresh(Object sender) {
        for (ISettingsTabController tab : tabsControllers) {
            tab.refresh(sender);
        }
    }

    /**
     * Tabs save in order, and the first exception stops the loop, so the tabs before it have
     * already written their settings while the error dialog shows the exception message.
     */
    @FXML
    void btnSaveClick(ActionEvent event) {
        try {
            for (ISettingsTabController tab : tabsControllers) {
                tab.onSave();
            }
            refreshParentAndClose();
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.error(e.getMessage(), "Błąd zapisu ustawień");
        }
    }

    /**
     * A failure while building the general tab also skips the print tab, but plugin tabs are still
     * attempted. The refresh(this) call at the end is what loads the stored values into every tab
     * that was created.
     */
    public void initialize(URL location, ResourceBundle resources) {
        // podstawowe zakładki
        try {
            createTab(new SettingsGeneralController(this, model), "Ogólne");
            createTab(new SettingsPrintController(this, model), "Drukowanie");
        } catch (IOException ex) {
            ex.printStackTrace();
            DialogUtils.error(ex.getMessage(), "Błąd tworzenia zakładek");
        }

        // dodatkowe zakładki z pluginów
        try {
            List<PluginTabInfo> settingsTab = getPlugins().getPluginsGui().getSettingsTab(this);
            for (PluginTabInfo e : settingsTab) {
                createTab((AbstractPluginTabSettingsController) e.getController(), e.getTabName());
            }
        } catch (PluginGuiException | IOException ex) {
            ex.printStackTrace();
            DialogUtils.error(ex.getMessage(), "Błąd tworzenia zakładek pluginów");
        }

        refresh(this);
    }

    /**
     * The controller object itself becomes the tab content, so it must be a JavaFX Parent or the
     * cast throws ClassCastException. Each tab is also marked so the user cannot close it.
     */
    private void createTab(ISettingsTabController controller, String name) throws IOException {
        Tab newtab = new Tab(name);
        newtab.setClosable(false);
        newtab.setContent((Parent) controller);
        tabs.getTabs().add(newtab);
        tabsControllers.add(controller);
    }
}
