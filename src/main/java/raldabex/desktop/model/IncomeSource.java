/*
 * Income source with a numeric id, built by jsonParse from the "id" and "name" keys; the
 * constructor is package-private, and toString returns the name for display in lists.
 */
package raldabex.desktop.model;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

public class IncomeSource {
	private final int id;
	private String name;

	IncomeSource(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	public static IncomeSource jsonParse(JsonObject json) throws JsonException {
		IncomeSource o = new IncomeSource(json.getInt("id"));
		o.name = json.getString("name");
		return o;
	}
}
