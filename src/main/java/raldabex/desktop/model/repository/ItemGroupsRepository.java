/*
 * Loads item groups from the server and returns them either as an array in response order or as a
 * map keyed by group id. getAll reads the "itemGroups" array and maps parse failures to
 * NetworkException.notJson. getAllAsMap calls getAll once and fills a LinkedHashMap.
 */
package raldabex.desktop.model.repository;

import java.util.LinkedHashMap;
import java.util.Map;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.model.ItemGroup;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.NetworkException;

public class ItemGroupsRepository extends AbstractRepository {

	private static final String API_URL = "/item_groups";

	ItemGroupsRepository(Model model) {
		super(model);
	}

	public ItemGroup[] getAll() throws NetworkException, ApiException {
		var conn = model.createConnection(API_URL, HttpMethod.GET);
		var resp = conn.request();
		var json = JSON.toJSON(resp.getResponse());
		try {
			var itemsArr = json.getJsonArray("itemGroups");
			var items = new ItemGroup[itemsArr.length()];
			// The array is sized from the JSON array, so an empty list yields an empty array
			// rather than null.
			for (int i = 0; i < items.length; i++) {
				items[i] = ItemGroup.jsonParse(itemsArr.getJsonObject(i));
			}
			return items;

		} catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	public Map<Integer, ItemGroup> getAllAsMap() throws NetworkException, ApiException {
		var map = new LinkedHashMap<Integer, ItemGroup>();
		var all = getAll();
		for (ItemGroup group : all) {
			map.put(group.getId(), group);
		}
		return map;
	}

}
