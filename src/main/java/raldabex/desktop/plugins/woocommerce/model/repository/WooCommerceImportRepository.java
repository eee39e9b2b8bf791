/*
 * Sends import commands for shop items to the endpoint in API_PATH_IMPORT_ITEM. DELETE requests
 * remove an imported item or, with onlyDeleteRelation=true, only its relation. A POST imports one
 * item under the given settings. Every request is built through the inherited model's
 * createConnection, and each response body is parsed with JSON.toJSON before the method returns.
 * The nested settings class turns its flags into the settings object of the POST body.
 */
package raldabex.desktop.plugins.woocommerce.model.repository;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.json.JsonWritable;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.HttpsConnection.HttpsResponse;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.plugins.woocommerce.model.WooCommerceItem;

public class WooCommerceImportRepository extends AbstractWooCommerceRepository {

	private static final String API_PATH_IMPORT_ITEM = "/plugin/woocommerce/items/import";

	protected WooCommerceImportRepository(WooCommerceModel model) {
		super(model);
	}

	public void deleteImportItem(int shopId, long wooId) throws NetworkException, ApiException {
		// shopId and wooId go into the query string, so the DELETE carries no body.
		String url = API_PATH_IMPORT_ITEM + "?shopId=" + shopId + "&wooId=" + wooId;
		HttpsConnection conn = model.createConnection(url, HttpMethod.DELETE);
		HttpsResponse resp = conn.request();
		// The parsed body is not used; the call only parses the response, so any exception raised
		// while parsing reaches the caller.
		JSON.toJSON(resp.getResponse());
	}

	public void deleteWooCommerceRelation(int shopId, long wooId) throws NetworkException, ApiException {
		// Same URL as deleteImportItem with onlyDeleteRelation=true added; the server decides how
		// the two requests differ.
		String url = API_PATH_IMPORT_ITEM + "?shopId=" + shopId + "&wooId=" + wooId + "&onlyDeleteRelation=true";
		HttpsConnection conn = model.createConnection(url, HttpMethod.DELETE);
		HttpsResponse resp = conn.request();
		JSON.toJSON(resp.getResponse());
	}

	public WooCommerceItem importItem(int shopId, long wooId, WooCommerceItemImportSettings importSettings) throws NetworkException, ApiException {
		String url = API_PATH_IMPORT_ITEM + "?shopId=" + shopId;
		try {
			// The body has the shape {wooId, settings: {nine flags}} and is sent as a string; only
			// shopId stays in the query.
			JsonObject data = new JsonObject();
			data.put("wooId", wooId);
			data.put("settings", importSettings.toJson());
			HttpsConnection conn = model.createConnection(url, HttpMethod.POST);
			conn.setData(data.toString());
			HttpsResponse resp = conn.request();
			JsonObject respJson = JSON.toJSON(resp.getResponse());
			return WooCommerceItem.jsonParse(respJson);
		}catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	/**
	 * Every flag defaults to false, so a fresh instance sends all nine as false; toJson writes
	 * each flag under a key equal to its field name.
	 */
	public static class WooCommerceItemImportSettings implements JsonWritable {
		public boolean onlyConnect = false;

		public boolean importName = false;

		public boolean importDesc = false;

		public boolean importPrice = false;

		public boolean importCountAsWare = false;

		public boolean importCountAsOffer = false;

		public boolean importCategory = false;

		public boolean importParams = false;

		public boolean importPhotos = false;

		@Override
		public JsonObject toJson() throws JsonException {
			JsonObject json = new JsonObject();
			json.put("onlyConnect", onlyConnect);
			json.put("importName", importName);
			json.put("importDesc", importDesc);
			json.put("importPrice", importPrice);
			json.put("importCountAsWare", importCountAsWare);
			json.put("importCountAsOffer", importCountAsOffer);
			json.put("importCategory", importCategory);
			json.put("importParams", importParams);
			json.put("importPhotos", importPhotos);
			return json;
		}
	}
}
