package raldabex.desktop.plugin;

import javafx.scene.Parent;

/**
 * Class containing plugin tab info
 */
public class PluginTabInfo
{
	/** Tab content node */
	private final Parent gui;
	/** Tab controller */
	private final AbstractPluginTabController controller;
	/** Name of the tab */
	private final String tabName;

	/**
	 * Creates new instance of plugin tab info
	 * @param gui Tab content node
	 * @param controller Tab controller
	 * @param tabName Name of the tab
	 */
	public PluginTabInfo(final Parent gui, final AbstractPluginTabController controller, final String tabName)
	{
		// tabName tells the tabs apart when several plugins contribute one. The controller is kept
		// so its owner can reach it later.
		this.gui = gui;
		this.controller = controller;
		this.tabName = tabName;
	}

	/**
	 * Gets tab content node
	 * @return Node
	 */
	public Parent getGui()
	{
		return gui;
	}

	/**
	 * Gets tab controller
	 * @return Tab controller
	 */
	public AbstractPluginTabController getController()
	{
		return controller;
	}

	/**
	 * Gets name of the tab (used if multiple plugin tabs occure)
	 * @return Name of the tab
	 */
	public String getTabName()
	{
		return tabName;
	}
}
