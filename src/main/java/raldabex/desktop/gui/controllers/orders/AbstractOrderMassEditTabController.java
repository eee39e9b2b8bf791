/*
 * Base for tabs that edit many orders at once. It holds no order, and onSave gets a JsonObject
 * from the caller instead. refresh does nothing.
 */
package raldabex.desktop.gui.controllers.orders;

import java.io.IOException;

import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.model.repository.Model;

public abstract class AbstractOrderMassEditTabController extends AbstractController {

	public AbstractOrderMassEditTabController(AbstractController parent, Model model) throws IOException {
		super(parent, model);
	}
	
	public abstract void onSave(JsonObject o) throws Exception;

	@Override
	public void refresh(Object sender) {
	}

}
