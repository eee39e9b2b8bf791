/*
 * PluginException subtype for load failures, whose one constructor takes a message and a cause.
 */
package raldabex.desktop.plugin;

public class PluginLoadException extends PluginException {

	private static final long serialVersionUID = 1489532620746212904L;

	public PluginLoadException(String message, Throwable reason) {
		super(message, reason);
	}
}
