package raldabex.desktop.plugin;

import java.io.IOException;

import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.gui.controllers.settings.ISettingsTabController;
import raldabex.desktop.model.repository.Model;

/**
 * Abstract plugin tab controller
 */
public abstract class AbstractPluginTabSettingsController extends AbstractPluginTabController implements ISettingsTabController
{
	/**
	 * Creates new instance of plugin tab controller
	 * @param parent Parent controller
	 * @param model Data model facade
	 * @throws IOException an exceprtion
	 */
	public AbstractPluginTabSettingsController(AbstractController parent, final Model model) throws IOException
	{
		// Subclass constructors must handle or declare IOException.
		super(parent, model);
	}

	/**
	 * Redeclared abstract so that every concrete settings tab controller must implement onClose
	 * itself.
	 */
	@Override
	public abstract void onClose();
}
