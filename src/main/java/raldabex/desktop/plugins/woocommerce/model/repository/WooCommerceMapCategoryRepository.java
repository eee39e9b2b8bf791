/*
 * Loads the category mappings of a shop and offers two ways to index them. getAll issues a GET,
 * reads the mapCats array and parses each entry into a WooCommerceMapCategory. The static helpers
 * then build hash maps keyed either by WooCommerce id or by the program's category id, so a
 * mapping can be looked up from either side.
 */
package raldabex.desktop.plugins.woocommerce.model.repository;

import java.util.HashMap;
import java.util.Map;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.HttpsConnection.HttpsResponse;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.plugins.woocommerce.model.WooCommerceMapCategory;

public class WooCommerceMapCategoryRepository extends AbstractWooCommerceRepository {

	private static final String API_URL = "/plugin/woocommerce/map/categories";

	protected WooCommerceMapCategoryRepository(WooCommerceModel model) {
		super(model);
	}

	public WooCommerceMapCategory[] getAll(int shopId) throws NetworkException, ApiException {
		String url = API_URL + "?shopId=" + shopId;
		HttpsConnection conn = model.createConnection(url, HttpMethod.GET);
		HttpsResponse resp = conn.request();
		JsonObject json = JSON.toJSON(resp.getResponse());
		try {
			// A JsonException from reading mapCats or parsing an entry is rethrown as
			// NetworkException.notJson.
			JsonArray itemsArr = json.getJsonArray("mapCats");
			WooCommerceMapCategory[] items = new WooCommerceMapCategory[itemsArr.length()];
			for (int i = 0; i < items.length; i++) {
				items[i] = WooCommerceMapCategory.jsonParse(itemsArr.getJsonObject(i));
			}
			return items;
		}catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	public static Map<Long, WooCommerceMapCategory> createMapByWooCommerceId(
			WooCommerceMapCategory[] items) {
		Map<Long, WooCommerceMapCategory> ret = new HashMap<>();
		for (WooCommerceMapCategory e : items) {
			// A later entry with the same WooCommerce id replaces an earlier one; a null array
			// throws NullPointerException.
			ret.put(e.getWooCommerceId(), e);
		}
		return ret;
	}

	public static Map<Integer, WooCommerceMapCategory> createMapByProgramId(WooCommerceMapCategory[] items) {
		Map<Integer, WooCommerceMapCategory> ret = new HashMap<>();
		for (WooCommerceMapCategory e : items) {
			// Same rules as the WooCommerce-id map, keyed here by category id: for duplicate keys
			// the last entry wins.
			ret.put(e.getCategoryId(), e);
		}
		return ret;
	}

}
