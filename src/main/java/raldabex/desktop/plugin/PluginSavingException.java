package raldabex.desktop.plugin;

/**
 * Exception that occures in Raldabex plugins
 */
public class PluginSavingException extends PluginException
{
	/**
	 * Fixed value, so serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = -864393927034391766L;

	/**
	 * Creates a new exception
	 * @param message Details
	 * @param reason Reason
	 */
	public PluginSavingException(final String message, final Throwable reason)
	{
		// The message and cause are passed unchanged to PluginException.
		super(message,  reason);
	}

	/**
	 * Creates a new exception
	 * @param message Details
	 */
	public PluginSavingException(final String message)
	{
		super(message);
	}
}
