package raldabex.desktop.plugin;

/**
 * Exception that occures in Raldabex plugins
 */
public class PluginGuiException extends PluginException
{
	/**
	 * Fixed value, so serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = 6462599729862739073L;

	/**
	 * Creates a new exception
	 * @param message Details
	 * @param reason Reason
	 */
	public PluginGuiException(final String message, final Throwable reason)
	{
		// The message and cause are passed unchanged to PluginException.
		super(message,  reason);
	}

	/**
	 * Creates a new exception
	 * @param message Details
	 */
	public PluginGuiException(final String message)
	{
		super(message);
	}

	/**
	 * Creates a new exception
	 * @param reason Reason
	 */
	public PluginGuiException(final Throwable reason)
	{
		super(reason);
	}

}
