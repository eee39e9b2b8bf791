package raldabex.desktop.plugin;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import raldabex.desktop.model.repository.Model;

/**
 * Plugins manager class, used as interface with GUI application
 */
public class Plugins
{

	/** Map of plugins information */
	private final Map<String, PluginInfo> pluginsInfoMap = new HashMap<>();
	/** Map of plugins factories */
	private final Map<String, PluginFactory> pluginsFactoryMap = new HashMap<>();
	/** Map of loaded plugins */
	private final Map<String, Plugin> loadedPluginsMap = new HashMap<>();
	/** Data model */
	private final Model model;

	/**
	 * Creates new instance of plugins loader
	 * 
	 * @param plugins
	 *            List of plugins to load
	 * @param model
	 *            Data model interface
	 */
	public Plugins(final List<PluginInfo> plugins, final Model model)
	{
		this.model = model;
		for (PluginInfo pluginInfo : plugins)
		{
			// A duplicate unique id replaces the earlier entry, so only the last PluginInfo with
			// that id can be loaded.
			pluginsInfoMap.put(pluginInfo.getUniqueId(), pluginInfo);
		}
	}

	/**
	 * Gets initialised plugins event manager
	 * 
	 * @return Plugins event manager
	 */
	public PluginsEvents getPluginsEvents()
	{
		// values() is a live view, so the returned manager sees plugins loaded later and becomes
		// empty after deinit.
		return new PluginsEvents(loadedPluginsMap.values());
	}

	/**
	 * Gets initialised plugins GUI manager
	 * 
	 * @return Plugins GUI manager
	 */
	public PluginsGui getPluginsGui()
	{
		return new PluginsGui(loadedPluginsMap.values());
	}

	/**
	 * Deinitialises all plugins
	 */
	public void deinit()
	{
		for (Map.Entry<String, Plugin> entry : loadedPluginsMap.entrySet())
		{
			entry.getValue().onDeinit();
		}
		// pluginsInfoMap is kept, so a later loadPlugin creates a new factory and plugin instance
		// for the same id.
		loadedPluginsMap.clear();
		pluginsFactoryMap.clear();
	}

	/**
	 * Loads plugin
	 * 
	 * @param pluginId
	 *            Plugin unique id
	 * @return Plugin
	 * @throws PluginLoadException
	 *             an exception
	 */
	public Plugin loadPlugin(final String pluginId) throws PluginLoadException
	{
		// If plugin is loaded
		Plugin plugin = loadedPluginsMap.get(pluginId);
		if (plugin != null) return plugin;

		// Else, load factory
		PluginInfo pluginInfo = pluginsInfoMap.get(pluginId);
		// An unknown id yields null rather than an exception; callers must check for it.
		if (pluginInfo == null) return null;
		// getPluginTranslations always returns null, so every plugin currently receives a null
		// bundle.
		ResourceBundle bundle = getPluginTranslations(pluginInfo);

		// Creates plugin
		plugin = getPluginFactory(pluginInfo).createPlugin(model, bundle);

		// Saves plugin object
		loadedPluginsMap.put(pluginId, plugin);

		return plugin;
	}

	/**
	 * Gets plugin factory
	 * 
	 * @param plugin
	 *            Plugin information object
	 * @return Plugin factory
	 * @throws PluginLoadException
	 *             an exception
	 */
	private PluginFactory getPluginFactory(final PluginInfo plugin) throws PluginLoadException
	{
		// If factory is loaded
		PluginFactory factory = pluginsFactoryMap.get(plugin.getUniqueId());
		if (factory != null) return factory;

		// Else, load factory
		try
		{
			// Catching Throwable wraps a missing class, a class that does not implement
			// PluginFactory, a missing public no-arg constructor and a constructor failure alike.
			// The factory is cached only on success.
			Class<?> clazz = Class.forName(plugin.getFactoryClass());
			Class<? extends PluginFactory> factoryClazz = clazz.asSubclass(PluginFactory.class);
			Constructor<? extends PluginFactory> constructor = factoryClazz.getConstructor();
			factory = constructor.newInstance();
			pluginsFactoryMap.put(plugin.getUniqueId(), factory);
			return factory;
		}
		catch (Throwable e)
		{
			throw new PluginLoadException("Błąd ładowania pluginu!", e);
		}
	}

	/**
	 * Gets translations resource bundle for specified plugin
	 * 
	 * @param plugin
	 *            Plugin to get translations
	 * @return Strings resource bundle for plugin, currently always null
	 */
	@SuppressWarnings("squid:S1172")
	private ResourceBundle getPluginTranslations(final PluginInfo plugin)
	{
		return null;
	}
}
