/*
 * Holds the base model and one instance of each WooCommerce repository. All of them are created
 * together in the constructor, so every caller of the getters shares the same repositories. Each
 * repository receives this object and reads the base model from it, and the repositories use that
 * model for their connections.
 */
package raldabex.desktop.plugins.woocommerce.model.repository;

import raldabex.desktop.model.repository.Model;

public class WooCommerceModel {

	private final Model model;
	private final WooCommerceShopRepository wooCommerceShopRepository;
	private final WooCommerceItemImportLoadRepository wooCommerceItemImportLoadRepository;
	private final WooCommerceItemsRepository wooCommerceItemsRepository;
	private final WooCommerceMapCategoryRepository wooCommerceMapCategoryRepository;
	private final WooCommerceImportRepository wooCommerceImportRepository;

	public WooCommerceModel(Model model) {
		// This must be assigned before the repositories are created, because each repository
		// constructor calls getModel() on this object; assigning it later would pass null to the
		// base repository.
		this.model = model;
		this.wooCommerceShopRepository = new WooCommerceShopRepository(this);
		this.wooCommerceItemImportLoadRepository = new WooCommerceItemImportLoadRepository(this);
		this.wooCommerceItemsRepository = new WooCommerceItemsRepository(this);
		this.wooCommerceMapCategoryRepository = new WooCommerceMapCategoryRepository(this);
		this.wooCommerceImportRepository = new WooCommerceImportRepository(this);
	}

	public Model getModel() {
		return model;
	}

	public WooCommerceShopRepository getWooCommerceShopRepository() {
		return wooCommerceShopRepository;
	}

	public WooCommerceItemImportLoadRepository getWooCommerceItemImportLoadRepository() {
		return wooCommerceItemImportLoadRepository;
	}

	public WooCommerceItemsRepository getWooCommerceItemsRepository() {
		return wooCommerceItemsRepository;
	}

	public WooCommerceMapCategoryRepository getWooCommerceMapCategoryRepository() {
		return wooCommerceMapCategoryRepository;
	}

	public WooCommerceImportRepository getWooCommerceImportRepository() {
		return wooCommerceImportRepository;
	}

}
