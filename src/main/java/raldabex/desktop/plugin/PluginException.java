/*
 * Checked exception for plugin errors, built from a message, a cause, or both, which it passes to
 * Exception.
 */
package raldabex.desktop.plugin;

public class PluginException extends Exception {

	private static final long serialVersionUID = -6039178861431925118L;

	public PluginException(String message, Throwable reason) {
		super(message, reason);
	}

	public PluginException(String message) {
		super(message);
	}

	public PluginException(Throwable reason) {
		super(reason);
	}
}
