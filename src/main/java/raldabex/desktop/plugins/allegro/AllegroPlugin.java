/*
 * Plugin entry point that wraps the core Model in one AllegroModel when constructed; every
 * getGuiManager call returns a new AllegroGuiManager sharing that same AllegroModel.
 */
package raldabex.desktop.plugins.allegro;

import java.util.Optional;

import raldabex.desktop.model.repository.Model;
import raldabex.desktop.plugin.Plugin;
import raldabex.desktop.plugin.PluginGuiManager;
import raldabex.desktop.plugins.allegro.model.repository.AllegroModel;

public class AllegroPlugin implements Plugin {
    private final AllegroModel model;

    public AllegroPlugin(Model model) {
        this.model = new AllegroModel(model);
    }

    @Override
    public Optional<PluginGuiManager> getGuiManager() {
        return Optional.of(new AllegroGuiManager(model));
    }
}
