/*
 * Holds one carrier read from JSON. jsonParse builds the carrier from its id, fills in the name
 * and plugin id, and then parses each entry of "methods". It passes the carrier itself to
 * CarrierMethod.jsonParse, so every method points back to the carrier that owns it.
 */
package raldabex.desktop.model;

import java.util.ArrayList;
import java.util.List;

import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

public class Carrier {

	private final int id;
	private String name;
	private String pluginUniqueId;
	private List<CarrierMethod> methods = new ArrayList<>();

	/**
	 * Package-private, so code outside this package obtains carriers through jsonParse.
	 */
	Carrier(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPluginUniqueId() {
		return pluginUniqueId;
	}

	/**
	 * Returns the internal list itself, so callers that add or remove entries change this
	 * carrier's methods.
	 */
	public List<CarrierMethod> getMethods() {
		return methods;
	}

	@Override
	public String toString() {
		return name;
	}

	/* ======================== FABRYKI ======================== */

	public static Carrier jsonParse(JsonObject json) throws JsonException {
		Carrier c = new Carrier(json.getInt("id"));
		c.name = json.getString("name");
		c.pluginUniqueId = json.getString("pluginUniqueId");
		JsonArray arr = json.getJsonArray("methods");
		for (int i = 0; i < arr.length(); i++) {
			// Methods are appended in array order, each receiving this carrier as its owner.
			CarrierMethod cm = CarrierMethod.jsonParse(arr.getJsonObject(i), c);
			c.methods.add(cm);
		}
		return c;
	}

}
