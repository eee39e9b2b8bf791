/*
 * Creates an AllegroPlugin from the core Model; the ResourceBundle argument is accepted but not
 * used here.
 */
package raldabex.desktop.plugins.allegro;

import java.util.ResourceBundle;

import raldabex.desktop.model.repository.Model;
import raldabex.desktop.plugin.Plugin;
import raldabex.desktop.plugin.PluginFactory;

public class AllegroPluginFactory implements PluginFactory {
    @Override
    public Plugin createPlugin(Model model, ResourceBundle bundle) {
        return new AllegroPlugin(model);
    }
}
