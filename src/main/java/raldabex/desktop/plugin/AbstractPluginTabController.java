package raldabex.desktop.plugin;

import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.model.repository.Model;

/**
 * Abstract plugin tab controller
 */
public abstract class AbstractPluginTabController extends AbstractController
{
	/**
	 * Creates new instance of plugin tab controller
	 * @param parent Parent controller
	 * @param model Data model facade
	 */
	public AbstractPluginTabController(AbstractController parent, final Model model)
	{
		// Plugin main tabs are built on the shared AbstractController with a parent and the model
		// facade.
		super(parent, model);
	}
}
