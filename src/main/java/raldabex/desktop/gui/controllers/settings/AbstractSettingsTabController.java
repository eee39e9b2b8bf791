/*
 * Common base for the settings-window tabs, joining the shared controller constructor to the save
 * and refresh contract that each tab must implement.
 */
package raldabex.desktop.gui.controllers.settings;

import java.io.IOException;

import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.model.repository.Model;

public abstract class AbstractSettingsTabController extends AbstractController implements ISettingsTabController {

    public AbstractSettingsTabController(AbstractController parent, Model model) throws IOException {
        super(parent, model);
    }

}
