/*
 * Lists the WooCommerce shops known to the server. getAll sends a GET with no parameters to the
 * shops endpoint, parses the shops array in order into WooCommerceShop objects and returns them as
 * an array.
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
import raldabex.desktop.plugins.woocommerce.model.WooCommerceShop;

public class WooCommerceShopRepository extends AbstractWooCommerceRepository {

	private static final String API_URL = "/plugin/woocommerce/shops";

	protected WooCommerceShopRepository(WooCommerceModel model) {
		super(model);
	}

	public WooCommerceShop[] getAll() throws NetworkException, ApiException {
		// The request needs no shop id or query and targets the endpoint path as it is.
		HttpsConnection conn = model.createConnection(API_URL, HttpMethod.GET);
		HttpsResponse resp = conn.request();
		JsonObject json = JSON.toJSON(resp.getResponse());
		try {
			// A JsonException from reading shops or parsing an entry is rethrown as
			// NetworkException.notJson.
			JsonArray itemsArr = json.getJsonArray("shops");
			WooCommerceShop[] items = new WooCommerceShop[itemsArr.length()];
			for (int i = 0; i < items.length; i++) {
				items[i] = WooCommerceShop.jsonParse(itemsArr.getJsonObject(i));
			}
			return items;
		}catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}
}
