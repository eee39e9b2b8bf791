/*
 * Supplies the plugin's main GUI tab: each getMainTab call builds a fresh AllegroMainTabController
 * on the shared AllegroModel and wraps it in a PluginTabInfo titled "Allegro".
 */
package raldabex.desktop.plugins.allegro;

import java.io.IOException;
import java.util.Optional;

import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.plugin.PluginGuiException;
import raldabex.desktop.plugin.PluginGuiManager;
import raldabex.desktop.plugin.PluginTabInfo;
import raldabex.desktop.plugins.allegro.gui.AllegroMainTabController;
import raldabex.desktop.plugins.allegro.model.repository.AllegroModel;

public class AllegroGuiManager implements PluginGuiManager {
    private final AllegroModel model;

    public AllegroGuiManager(AllegroModel model) {
        this.model = model;
    }

    @Override
    public Optional<PluginTabInfo> getMainTab(AbstractController parent) throws PluginGuiException {
        try {
            // The controller constructor declares IOException, which is rethrown as
            // PluginGuiException keeping both the message and the original exception as cause.
            AllegroMainTabController controller = new AllegroMainTabController(parent, model);
            return Optional.of(new PluginTabInfo(controller, controller, "Allegro"));
        }
        catch (IOException e) {
            throw new PluginGuiException(e.getMessage(), e);
        }
    }
}
