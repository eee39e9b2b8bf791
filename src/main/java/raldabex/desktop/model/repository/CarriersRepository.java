/*
 * Loads carriers from the carriers endpoint and indexes them, and their methods, by id. getAll
 * parses the "carriers" array element by element and getAllAsMap builds on it. loadMethodsAsMap
 * works without a request, on carriers already loaded.
 */
package raldabex.desktop.model.repository;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.model.Carrier;
import raldabex.desktop.model.CarrierMethod;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.NetworkException;

public class CarriersRepository extends AbstractRepository {

	private static final String API_URL = "/carriers";

	CarriersRepository(Model model) {
		super(model);
	}

	public Carrier[] getAll() throws NetworkException, ApiException {
		var conn = model.createConnection(API_URL, HttpMethod.GET);
		var resp = conn.request();
		var json = JSON.toJSON(resp.getResponse());
		try {
			var itemsArr = json.getJsonArray("carriers");
			var items = new Carrier[itemsArr.length()];
			for (int i = 0; i < items.length; i++) {
				items[i] = Carrier.jsonParse(itemsArr.getJsonObject(i));
			}
			return items;

		} catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	public Map<Integer, Carrier> getAllAsMap() throws NetworkException, ApiException {
		// LinkedHashMap keeps the server's order. If two carriers share an id, the later one
		// replaces the earlier but keeps the earlier one's position.
		var map = new LinkedHashMap<Integer, Carrier>();
		var all = getAll();
		for (Carrier carrier : all) {
			map.put(carrier.getId(), carrier);
		}
		return map;
	}

	/**
	 * Flattens the methods of the given carriers into one id-keyed map without any request. A
	 * method id repeated across carriers keeps only the last method.
	 */
	public static Map<Integer, CarrierMethod> loadMethodsAsMap(Collection<Carrier> carriers) {
		var map = new LinkedHashMap<Integer, CarrierMethod>();
		for (Carrier c : carriers) {
			for (CarrierMethod cm : c.getMethods()) {
				map.put(cm.getId(), cm);
			}
		}
		return map;
	}

}
