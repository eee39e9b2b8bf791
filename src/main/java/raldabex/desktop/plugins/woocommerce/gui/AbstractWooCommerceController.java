/*
 * Common base for the plugin's tab controllers. It hands the host Model, taken from the
 * WooCommerceModel, to the generic plugin tab base, and keeps the WooCommerceModel itself in
 * wooModel for subclasses.
 */
package raldabex.desktop.plugins.woocommerce.gui;

import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.plugin.AbstractPluginTabController;
import raldabex.desktop.plugins.woocommerce.model.repository.WooCommerceModel;

public abstract class AbstractWooCommerceController extends AbstractPluginTabController
{
    protected final WooCommerceModel wooModel;

    public AbstractWooCommerceController(AbstractController parent, WooCommerceModel model)
    {
        super(parent, model.getModel());
        wooModel = model;
    }
}
