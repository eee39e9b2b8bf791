package raldabex.desktop.plugin;

/**
 * Simple struct class presenting the plugin
 */
public class PluginInfo
{
	/** Plugin unique id */
	private final String uniqueId;
	/** Plugin factory class name */
	private final String factoryClass;

	/**
	 * Creates instance of PluginInfo
	 * @param uniqueId Unique id of plugin
	 * @param factoryClass Plugin factory class
	 */
	public PluginInfo(final String uniqueId, final String factoryClass)
	{
		// uniqueId is the key in every Plugins map. factoryClass must be a fully qualified name
		// that Class.forName can load, with a public no-arg constructor.
		this.uniqueId = uniqueId;
		this.factoryClass = factoryClass;
	}

	/**
	 * Gets plugin unique id
	 * @return Plugin unique id
	 */
	public String getUniqueId()
	{
		return uniqueId;
	}

	/**
	 * Gets plugin factory class
	 * @return Plugin factory class
	 */
	public String getFactoryClass()
	{
		return factoryClass;
	}
}
