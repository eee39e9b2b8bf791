/*
 * Country keyed by its code, built by jsonParse from the "code" and "name" keys; toString returns
 * the name, so lists display it.
 */
package raldabex.desktop.model;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

public class Country {
	private final String code;
	private String name;

	Country(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return name;
	}

	public static Country jsonParse(JsonObject json) throws JsonException {
		Country o = new Country(json.getString("code"));
		o.name = json.getString("name");
		return o;
	}
}
