package raldabex.desktop.plugin;

import java.util.Optional;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.network.NetworkException;

/**
 * Plugin order manager
 */
public interface PluginOrderManager
{
	/**
	 * Called when contractor document printing started. If specified printing
	 * procedure by plugin, the message of plugin success should be returned
	 * 
	 * @param orderId
	 *            Order id
	 * @return Plugin printing success message or no object if it should not be
	 *         processed
	 * @throws PluginException
	 *             an exception
	 * @throws ApiException
	 *             an exception
	 * @throws NetworkException
	 *             an exception
	 */
	Optional<String> onOrderPrintDocument(final long orderId) throws PluginException, ApiException, NetworkException;
}
