/*
 * Base for Allegro plugin controllers: passes the core Model taken from the AllegroModel to the
 * plugin tab superclass and keeps the AllegroModel itself in allgModel for subclasses.
 */
package raldabex.desktop.plugins.allegro.gui;

import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.plugin.AbstractPluginTabController;
import raldabex.desktop.plugins.allegro.model.repository.AllegroModel;

public abstract class AbstractAllegroController extends AbstractPluginTabController {
    protected final AllegroModel allgModel;

    public AbstractAllegroController(AbstractController parent, AllegroModel model) {
        super(parent, model.getModel());
        this.allgModel = model;
    }
}
