package raldabex.desktop.plugin;

import java.util.Collection;
import java.util.Optional;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.network.NetworkException;

/**
 * Plugins manager class that sends events to plugins
 */
public class PluginsEvents
{

	/** List of loaded plugins that possibly get an event */
	private final Collection<Plugin> loadedPlugins;

	/**
	 * Creates instance of plugins event manager
	 * 
	 * @param loadedPlugins Collection of loaded plugins
	 */
	public PluginsEvents(final Collection<Plugin> loadedPlugins)
	{
		// The collection is held as given and read on each call, so its contents at call time
		// decide which plugins get the event.
		this.loadedPlugins = loadedPlugins;
	}

	/**
	 * On order printed. In case of success if specified printing procedure it
	 * returns success message
	 * 
	 * @param orderId Order id
	 * @return Custom plugin printing notification or no objects
	 * @throws PluginException an exception
	 * @throws ApiException an exception
	 * @throws NetworkException an exception
	 */
	public Optional<String> onOrderPrintDocument(final long orderId) throws PluginException, ApiException, NetworkException
	{
		StringBuilder sb = new StringBuilder();
		boolean wasPrinted = false;

		for (Plugin plugin : loadedPlugins)
		{
			Optional<PluginOrderManager> orderManager = plugin.getOrderManager();
			if (orderManager.isPresent())
			{
				// An exception from one plugin stops the loop; plugins after it do not get the
				// event.
				Optional<String> opt = orderManager.get().onOrderPrintDocument(orderId);
				if (opt.isPresent())
				{
					wasPrinted = true;
					String message = opt.get();
					// An empty message still counts as printed but adds no text. Messages "A" and
					// "B" give "A; B; ", with a trailing separator.
					if (!message.isEmpty()) sb.append(message).append("; ");
				}
			}
		}

		// The result is empty only when no plugin handled the print. If all messages were empty,
		// it is present but holds an empty string.
		if (wasPrinted) return Optional.of(sb.toString());
		else return Optional.empty();
	}
}
