package raldabex.desktop.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.model.OrderView;

/**
 * Plugins manager class that returns GUI of plugins
 */
public class PluginsGui
{

	/** List of loaded plugins that possibly provide a GUI */
	private final Collection<Plugin> loadedPlugins;

	/**
	 * Creates instance of plugins GUI manager
	 * 
	 * @param loadedPlugins
	 *            Collection of loaded plugins
	 */
	public PluginsGui(final Collection<Plugin> loadedPlugins)
	{
		// The collection is held as given and read on each call, so results reflect the plugins
		// loaded at call time.
		this.loadedPlugins = loadedPlugins;
	}

	/**
	 * Gets plugins main tabs
	 * @param parent Parent controller
	 * @return List of plugin tabs info
	 * @throws PluginGuiException
	 *             an exception
	 */
	public List<PluginTabInfo> getMainTabs(AbstractController parent) throws PluginGuiException
	{
		// At most one main tab per plugin, in the iteration order of the held collection.
		List<PluginTabInfo> list = new ArrayList<>();
		for (Plugin plugin : loadedPlugins)
		{
			Optional<PluginGuiManager> guiManager = plugin.getGuiManager();
			if (guiManager.isPresent())
			{
				// An exception from any plugin propagates, and tabs already collected are
				// discarded.
				Optional<PluginTabInfo> mainTab = guiManager.get().getMainTab(parent);
				if (mainTab.isPresent()) list.add(mainTab.get());
			}
		}
		return list;
	}

	/**
	 * Gets plugins settings tabs
	 * @param parent Parent controller
	 * @return List of plugin tabs info
	 * @throws PluginGuiException
	 *             an exception
	 */
	public List<PluginTabInfo> getSettingsTab(AbstractController parent) throws PluginGuiException
	{
		// At most one settings tab per plugin, despite the plural list.
		List<PluginTabInfo> list = new ArrayList<>();
		for (Plugin plugin : loadedPlugins)
		{
			Optional<PluginGuiManager> guiManager = plugin.getGuiManager();
			if (guiManager.isPresent())
			{
				Optional<PluginTabInfo> settingsTab = guiManager.get().getSettingsTab(parent);
				if (settingsTab.isPresent()) list.add(settingsTab.get());
			}
		}
		return list;
	}

	/**
	 * Gets plugins order node
	 * @param parent Parent controller
	 * @param table Objects table to attach listeners if desired
	 * @return List of plugin nodes
	 * @throws PluginGuiException
	 *             an exception
	 */
	public List<Node> getNodeOrdersTab(AbstractController parent, final TableView<OrderView> table) throws PluginGuiException
	{
		// Every plugin receives the same table, so listeners from several plugins can be attached
		// to it.
		List<Node> list = new ArrayList<>();
		for (Plugin plugin : loadedPlugins)
		{
			Optional<PluginGuiManager> guiManager = plugin.getGuiManager();
			if (guiManager.isPresent())
			{
				// An exception from any plugin propagates, and nodes already collected are
				// discarded.
				Optional<Node> node = guiManager.get().getNodeOrdersTab(parent, table);
				if (node.isPresent()) list.add(node.get());
			}
		}
		return list;
	}

	/**
	 * Gets orders columns
	 * @return Plugin orders columns
	 * @throws PluginGuiException
	 *             an exception
	 */
	public List<PluginOrderColumnsInfo> getColumnsOrderTab() throws PluginGuiException
	{
		// One PluginOrderColumnsInfo per plugin that supplies columns. Each holds its own column
		// list and loaded callback.
		List<PluginOrderColumnsInfo> list = new ArrayList<>();
		for (Plugin plugin : loadedPlugins)
		{
			Optional<PluginGuiManager> guiManager = plugin.getGuiManager();
			if (guiManager.isPresent())
			{
				Optional<PluginOrderColumnsInfo> columnsInfo = guiManager.get().createPluginColumns();
				if (columnsInfo.isPresent()) list.add(columnsInfo.get());
			}
		}
		return list;
	}

	/**
	 * Class containing plugins data
	 */
	public static class PluginOrderColumnsInfo
	{
		/** List of Columns */
		private final List<TableColumn<OrderView, String>> columns;
		/** Event on orders loaded */
		private final Consumer<Collection<Long>> onOrdersLoaded;
		
		/**
		 * Creates info about plugins columns
		 * @param columns Columns
		 * @param onOrdersLoaded Function on orders loaded
		 */
		public PluginOrderColumnsInfo(final List<TableColumn<OrderView, String>> columns, final Consumer<Collection<Long>> onOrdersLoaded)
		{
			// Both values are stored as given; there is no null check.
			this.columns = columns;
			this.onOrdersLoaded = onOrdersLoaded;
		}
		
		/**
		 * Gets columns
		 * @return Columns
		 */
		public List<TableColumn<OrderView, String>> getColumns()
		{
			return columns;
		}
		
		/**
		 * Gets on order loaded function
		 * @return Function on order loaded
		 */
		public Consumer<Collection<Long>> getOnOrdersLoaded()
		{
			return onOrdersLoaded;
		}
	}
}
