/*
 * Fetches income sources from their endpoint, parsing each element of the "incomeSources" array,
 * and can index the result by id in server order. getAllAsMap reuses getAll, so it makes exactly
 * one request.
 */
package raldabex.desktop.model.repository;

import java.util.LinkedHashMap;
import java.util.Map;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.model.IncomeSource;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.NetworkException;

public class IncomeSourcesRepository extends AbstractRepository {

	private static final String API_URL = "/income_sources";

	IncomeSourcesRepository(Model model) {
		super(model);
	}

	public IncomeSource[] getAll() throws NetworkException, ApiException {
		var conn = model.createConnection(API_URL, HttpMethod.GET);
		var resp = conn.request();
		// The body is parsed before the try, so only a JsonException while reading the array or
		// its elements is turned into notJson.
		var json = JSON.toJSON(resp.getResponse());
		try {
			var itemsArr = json.getJsonArray("incomeSources");
			var items = new IncomeSource[itemsArr.length()];
			for (int i = 0; i < items.length; i++) {
				items[i] = IncomeSource.jsonParse(itemsArr.getJsonObject(i));
			}
			return items;

		} catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	public Map<Integer, IncomeSource> getAllAsMap() throws NetworkException, ApiException {
		// A repeated id leaves the last source in the map.
		var map = new LinkedHashMap<Integer, IncomeSource>();
		var all = getAll();
		for (IncomeSource is : all) {
			map.put(is.getId(), is);
		}
		return map;
	}

}
