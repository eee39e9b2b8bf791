package raldabex.desktop.plugin;

import java.util.Optional;

/**
 * Abstract interface of plugin
 */
public interface Plugin
{
	/**
	 * On plugins deinitialize
	 */
	default void onDeinit()
	{
	}

	/**
	 * Gets order manager if exists
	 */
	default Optional<PluginOrderManager> getOrderManager()
	{
		// An empty result makes PluginsEvents skip this plugin for order events.
		return Optional.empty();
	}

	/**
	 * Gets gui manager if exists
	 */
	default Optional<PluginGuiManager> getGuiManager()
	{
		// An empty result makes PluginsGui skip this plugin for every GUI contribution.
		return Optional.empty();
	}

}
