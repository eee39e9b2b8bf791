package raldabex.desktop.plugin;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.TableView;

import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.model.OrderView;

/**
 * Plugin GUI manager
 */
public interface PluginGuiManager
{
	/**
	 * Gets main tab plugin if desired
	 * 
	 * @param parent
	 *            Parent controller
	 * @return Main tab info or no object
	 * @throws PluginGuiException
	 *             an exception
	 */
	default Optional<PluginTabInfo> getMainTab(AbstractController parent) throws PluginGuiException
	{
		// By default a plugin adds no main tab. Return empty, never null, because PluginsGui calls
		// isPresent on the result directly.
		return Optional.empty();
	}

	/**
	 * Gets settings tab plugin if desired
	 * 
	 * @param parent
	 *            Parent controller
	 * @return Settings tab info or no object
	 * @throws PluginGuiException
	 *             an exception
	 */
	default Optional<PluginTabInfo> getSettingsTab(AbstractController parent) throws PluginGuiException
	{
		// By default a plugin adds no settings tab. Null here would fail in PluginsGui.
		return Optional.empty();
	}

	/**
	 * Gets order node denoting specific order details
	 * 
	 * @param parent
	 *            Parent controller
	 * @param table
	 *            Objects table to attach event listeners
	 * @return Node or no objects
	 * @throws PluginGuiException
	 *             an exception
	 */
	default Optional<Node> getNodeOrdersTab(final AbstractController parent, final TableView<OrderView> table)
			throws PluginGuiException
	{
		// By default a plugin adds no order node and attaches no listeners to the shared table.
		return Optional.empty();
	}

	/**
	 * Creates plugin orders columns
	 * 
	 * @return Plugin columns
	 * @throws PluginGuiException
	 *             an exception
	 */
	default Optional<PluginsGui.PluginOrderColumnsInfo> createPluginColumns() throws PluginGuiException
	{
		// By default a plugin adds no order columns.
		return Optional.empty();
	}
}
