/*
 * Top-level Allegro tab: a controller that is itself a node holding a TabPane, with one sub-tab
 * per child controller. refresh and onClose are forwarded to every child in the order the tabs
 * were created, so each sub-tab reacts without knowing about its siblings.
 */
package raldabex.desktop.plugins.allegro.gui;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.plugins.allegro.model.repository.AllegroModel;

public class AllegroMainTabController extends AbstractAllegroController {
    private final List<AbstractAllegroController> tabsControllers = new ArrayList<>();
    private final TabPane tabs = new TabPane();

    public AllegroMainTabController(AbstractController parent, AllegroModel model) throws IOException {
        super(parent, model);
        // Lets the TabPane fill spare height when the container laying it out is a VBox.
        VBox.setVgrow(tabs, Priority.ALWAYS);
        getChildren().add(tabs);
        createTab(new AllegroItemsComparatorTab(this, model), "Porównywarka stanów");
    }

    public void initialize(URL location, ResourceBundle resources) {
    }

    @Override
    public void refresh(Object sender) {
        for (AbstractAllegroController tab : tabsControllers) {
            tab.refresh(sender);
        }
    }

    @Override
    public void onClose() {
        for (AbstractAllegroController tab : tabsControllers) {
            tab.onClose();
        }
    }

    /**
     * Tabs are made non-closable so the visible tabs and tabsControllers stay matched; a closed
     * tab's controller would otherwise still receive refresh and onClose calls.
     */
    private void createTab(AbstractAllegroController controller, String name) throws IOException {
        Tab newtab = new Tab(name);
        newtab.setClosable(false);
        newtab.setContent(controller);
        tabs.getTabs().add(newtab);
        tabsControllers.add(controller);
    }
}
