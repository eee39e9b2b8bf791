/*
 * Wraps the host application's Model in one WooCommerceModel at construction. Every GUI manager
 * returned by getGuiManager is new, but all of them share that same plugin model instance.
 */
package raldabex.desktop.plugins.woocommerce;

import java.util.Optional;

import raldabex.desktop.model.repository.Model;
import raldabex.desktop.plugin.Plugin;
import raldabex.desktop.plugin.PluginGuiManager;
import raldabex.desktop.plugins.woocommerce.model.repository.WooCommerceModel;

public class WooCommercePlugin implements Plugin
{
    private final WooCommerceModel model;

    public WooCommercePlugin(Model model)
    {
        this.model = new WooCommerceModel(model);
    }

    @Override
    public Optional<PluginGuiManager> getGuiManager()
    {
        return Optional.of(new WooCommerceGuiManager(model));
    }
}
