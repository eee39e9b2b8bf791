/*
 * Fetches one page of offers that are available for import from a shop, asking for 500 per page.
 * loadPage sends a GET, parses the items array into WooCommerceImportLoadedOffer objects in
 * response order, and wraps them in the nested response holder together with the server's perPage
 * and page count.
 */
package raldabex.desktop.plugins.woocommerce.model.repository;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.HttpsConnection.HttpsResponse;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.plugins.woocommerce.model.WooCommerceImportLoadedOffer;

public class WooCommerceItemImportLoadRepository extends AbstractWooCommerceRepository {

	private static final String API_URL = "/plugin/woocommerce/items/import/load";

	protected WooCommerceItemImportLoadRepository(WooCommerceModel model) {
		super(model);
	}

	public WooCommerceImportLoadOfferResponse loadPage(int shopId, int page) throws NetworkException, ApiException {
		// The page size is fixed at 500 in the URL; callers receive the perPage value read back
		// from the reply.
		String url = API_URL + "?shopId=" + shopId + "&perPage=500&page=" + page;
		HttpsConnection conn = model.createConnection(url, HttpMethod.GET);
		HttpsResponse resp = conn.request();
		JsonObject json = JSON.toJSON(resp.getResponse());
		try {
			// Any JsonException from reading items, perPage or pages, or from parsing an entry, is
			// rethrown below as NetworkException.notJson.
			JsonArray itemsArr = json.getJsonArray("items");
			WooCommerceImportLoadedOffer[] items = new WooCommerceImportLoadedOffer[itemsArr.length()];
			for (int i = 0; i < items.length; i++) {
				items[i] = WooCommerceImportLoadedOffer.jsonParse(itemsArr.getJsonObject(i));
			}
			// The page count comes straight from the server, whereas the export listing derives
			// its page count from a total.
			return new WooCommerceImportLoadOfferResponse(json.getInt("perPage"), json.getInt("pages"), items);
		}catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	/**
	 * Holds one page in final fields; getOffers returns the stored array itself, not a copy.
	 */
	public static class WooCommerceImportLoadOfferResponse {

		private final int perPage;
		private final int pages;
		private final WooCommerceImportLoadedOffer[] offers;

		public WooCommerceImportLoadOfferResponse(int perPage, int pages, WooCommerceImportLoadedOffer[] offers) {
			this.perPage = perPage;
			this.pages = pages;
			this.offers = offers;
		}

		public int getPerPage() {
			return perPage;
		}

		public int getPages() {
			return pages;
		}

		public WooCommerceImportLoadedOffer[] getOffers() {
			return offers;
		}
	}
}
