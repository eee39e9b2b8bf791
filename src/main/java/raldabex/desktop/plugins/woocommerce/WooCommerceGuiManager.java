/*
 * Builds the plugin's main GUI tab on request: each getMainTab call constructs a new
 * WooCommerceMainTabController over the shared WooCommerceModel and wraps it in a PluginTabInfo
 * titled "WooCommerce". Loading failures are turned into PluginGuiException, so callers handle a
 * single exception type.
 */
package raldabex.desktop.plugins.woocommerce;

import java.io.IOException;
import java.util.Optional;

import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.plugin.PluginGuiException;
import raldabex.desktop.plugin.PluginGuiManager;
import raldabex.desktop.plugin.PluginTabInfo;
import raldabex.desktop.plugins.woocommerce.gui.WooCommerceMainTabController;
import raldabex.desktop.plugins.woocommerce.model.repository.WooCommerceModel;

public class WooCommerceGuiManager implements PluginGuiManager
{
    private final WooCommerceModel model;

    public WooCommerceGuiManager(WooCommerceModel model)
    {
        this.model = model;
    }

    @Override
    public Optional<PluginTabInfo> getMainTab(AbstractController parent) throws PluginGuiException
    {
        try
        {
            WooCommerceMainTabController controller = new WooCommerceMainTabController(parent, model);
            return Optional.of(new PluginTabInfo(controller, controller, "WooCommerce"));
        }
        catch (IOException e)
        {
            // An IOException from building the controller is rethrown with its message and its
            // cause, so the original stack trace is kept.
            throw new PluginGuiException(e.getMessage(), e);
        }
    }
}
