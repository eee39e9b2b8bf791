/*
 * Entry point the plugin host calls to create the plugin. The ResourceBundle argument is ignored,
 * and only the host Model is passed on to WooCommercePlugin.
 */
package raldabex.desktop.plugins.woocommerce;

import java.util.ResourceBundle;

import raldabex.desktop.model.repository.Model;
import raldabex.desktop.plugin.Plugin;
import raldabex.desktop.plugin.PluginFactory;

public class WooCommercePluginFactory implements PluginFactory
{
    @Override
    public Plugin createPlugin(Model model, ResourceBundle rb)
    {
        return new WooCommercePlugin(model);
    }
}
