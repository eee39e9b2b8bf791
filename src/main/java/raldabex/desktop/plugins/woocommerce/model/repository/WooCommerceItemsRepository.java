/*
 * Fetches one page of export items from a WooCommerce shop. loadPage issues a GET with fixed query
 * options and parses the items array into WooCommerceItem objects. It returns them in a response
 * holder together with the page size and total count, and the holder works out the number of pages
 * itself.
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
import raldabex.desktop.plugins.woocommerce.model.WooCommerceItem;

public class WooCommerceItemsRepository extends AbstractWooCommerceRepository {

	private static final String API_URL = "/plugin/woocommerce/items/export/get";

	protected WooCommerceItemsRepository(WooCommerceModel model) {
		super(model);
	}

	public WooCommerceExportGetResponse loadPage(int shopId, int page) throws NetworkException, ApiException {
		// The query options are fixed at 1000 per page, COUNT_WARE counts and sorting by CODE;
		// only page and shopId vary.
		String url = API_URL + "?page=" + page + "&countType=COUNT_WARE&sort=CODE&perPage=1000&shopId=" + shopId;
		HttpsConnection conn = model.createConnection(url, HttpMethod.GET);
		HttpsResponse resp = conn.request();
		JsonObject json = JSON.toJSON(resp.getResponse());
		try {
			JsonArray itemsArr = json.getJsonArray("items");
			WooCommerceItem[] items = new WooCommerceItem[itemsArr.length()];
			for (int i = 0; i < items.length; i++) {
				items[i] = WooCommerceItem.jsonParse(itemsArr.getJsonObject(i));
			}
			// The server returns a total count rather than a page count, so getPages derives the
			// page count from it.
			return new WooCommerceExportGetResponse(json.getInt("perPage"), json.getInt("count"), items);
		}catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	public static class WooCommerceExportGetResponse {

		private final int perPage;
		private final int totalCount;
		private final WooCommerceItem[] items;

		public WooCommerceExportGetResponse(int perPage, int totalCount, WooCommerceItem[] items) {
			this.perPage = perPage;
			this.totalCount = totalCount;
			this.items = items;
		}

		public int getPerPage() {
			return perPage;
		}

		public int getTotalCount() {
			return totalCount;
		}

		public int getPages() {
			// Rounds up, so 2500 items at 1000 per page gives 2.5 and then 3 pages, and 0 items
			// gives 0. A perPage of 0 makes the float division yield NaN or infinity, which the
			// cast turns into 0 or Integer.MAX_VALUE.
			return (int) Math.ceil((float) totalCount / perPage);
		}

		public WooCommerceItem[] getItems() {
			return items;
		}
	}
}
