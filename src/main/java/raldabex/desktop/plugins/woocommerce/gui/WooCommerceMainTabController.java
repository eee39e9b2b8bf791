/*
 * Main WooCommerce tab: a TabPane that grows vertically inside a VBox and holds one non-closable
 * sub-tab per feature controller, at present only the items comparator. refresh and onClose are
 * forwarded to each registered sub-tab controller in the order the tabs were added.
 */
package raldabex.desktop.plugins.woocommerce.gui;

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
import raldabex.desktop.plugins.woocommerce.model.repository.WooCommerceModel;

public class WooCommerceMainTabController extends AbstractWooCommerceController
{
    private final List<AbstractWooCommerceController> tabsControllers = new ArrayList<>();
    private final TabPane tabs = new TabPane();

    public WooCommerceMainTabController(AbstractController parent, WooCommerceModel model) throws IOException
    {
        super(parent, model);
        VBox.setVgrow(tabs, Priority.ALWAYS);
        getChildren().add(tabs);

        // An IOException from building the comparator tab propagates out of this constructor and
        // aborts creation of the main tab.
        createTab(new WooCommerceItemsComparatorTab(this, model), "Porównywarka stanów");
    }

    public void initialize(URL url, ResourceBundle rb) {}

    @Override
    public void refresh(Object obj)
    {
        // createTab keeps this list parallel to the TabPane's tabs, so every visible sub-tab gets
        // the refresh.
        for(AbstractWooCommerceController tab : tabsControllers)
            tab.refresh(obj);
    }

    @Override
    public void onClose()
    {
        for(AbstractWooCommerceController tab : tabsControllers)
            tab.onClose();
    }

    /**
     * Adds the tab to the pane and records its controller in the same step, so refresh and onClose
     * reach exactly the sub-tabs that are shown.
     */
    private void createTab(AbstractWooCommerceController controller, String name) throws IOException
    {
        Tab newtab = new Tab(name);
        newtab.setClosable(false);
        newtab.setContent(controller);
        tabs.getTabs().add(newtab);
        tabsControllers.add(controller);
    }
}
