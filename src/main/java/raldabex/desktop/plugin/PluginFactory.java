package raldabex.desktop.plugin;

import java.util.ResourceBundle;

import raldabex.desktop.model.repository.Model;

/**
 * Interface presenting plugins factory
 */
public interface PluginFactory
{
	/**
	 * Creates new plugin
	 * @param model Plugin model
	 * @param translations Translations resources bundle
	 * @return Plugin instance
	 */
	Plugin createPlugin(final Model model, final ResourceBundle translations);
}
