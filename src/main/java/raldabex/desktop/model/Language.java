/*
 * Language keyed by its code, built by jsonParse from the "code" and "name" keys; the constructor
 * is package-private and toString returns the name.
 */
package raldabex.desktop.model;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

public class Language {
	private final String code;
	private String name;

	Language(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return name;
	}

	public static Language jsonParse(JsonObject json) throws JsonException {
		Language o = new Language(json.getString("code"));
		o.name = json.getString("name");
		return o;
	}
}
