/*
 * Base for the WooCommerce repositories: passes the shared base model up to AbstractRepository and
 * keeps the plugin model for subclasses.
 */
package raldabex.desktop.plugins.woocommerce.model.repository;

import raldabex.desktop.model.repository.AbstractRepository;

public class AbstractWooCommerceRepository extends AbstractRepository {

	protected final WooCommerceModel wooModel;

	protected AbstractWooCommerceRepository(WooCommerceModel model) {
		super(model.getModel());
		this.wooModel = model;
	}

}
