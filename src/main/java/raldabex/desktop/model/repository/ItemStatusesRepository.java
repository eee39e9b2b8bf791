/*
 * Loads item statuses from the server, parsing each entry of the "itemStatuses" array into an
 * ItemStatus. getAllAsMap makes the same single request and keys the results by id, keeping the
 * server's order. A JsonException while reading entries becomes NetworkException.notJson.
 */
package raldabex.desktop.model.repository;

import java.util.LinkedHashMap;
import java.util.Map;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.model.ItemStatus;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.NetworkException;

public class ItemStatusesRepository extends AbstractRepository {

	private static final String API_URL = "/item_statuses";

	ItemStatusesRepository(Model model) {
		super(model);
	}

	public ItemStatus[] getAll() throws NetworkException, ApiException {
		var conn = model.createConnection(API_URL, HttpMethod.GET);
		var resp = conn.request();
		var json = JSON.toJSON(resp.getResponse());
		try {
			var itemsArr = json.getJsonArray("itemStatuses");
			var items = new ItemStatus[itemsArr.length()];
			for (int i = 0; i < items.length; i++) {
				items[i] = ItemStatus.jsonParse(itemsArr.getJsonObject(i));
			}
			return items;

		} catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	public Map<Integer, ItemStatus> getAllAsMap() throws NetworkException, ApiException {
		var map = new LinkedHashMap<Integer, ItemStatus>();
		var all = getAll();
		for (ItemStatus is : all) {
			// If the server lists one id twice, the later status overwrites the earlier one in the
			// map.
			map.put(is.getId(), is);
		}
		return map;
	}

}
