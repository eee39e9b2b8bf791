/*
 * Base for tabs that edit a single order: it keeps the order given by the parent, leaves onSave to
 * subclasses and gives refresh an empty body.
 */
package raldabex.desktop.gui.controllers.orders;

import java.io.IOException;

import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.model.Order;
import raldabex.desktop.model.repository.Model;

/**
 * Dla okien do edycji zamówienia
 */
public abstract class AbstractOrderEditTabController extends AbstractController {

	protected final Order order;
	
	public AbstractOrderEditTabController(AbstractController parent, Model model, Order order) throws IOException {
		super(parent, model);
		this.order = order;
	}
	
	/**
	 * Subclasses write their field values into the shared order here and throw to report input
	 * they reject.
	 */
	public abstract void onSave() throws Exception;

	@Override
	public void refresh(Object sender) {
	}

}
