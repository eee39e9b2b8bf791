/*
 * Item status with a numeric id, filled by jsonParse from the "id" and "name" keys; the
 * constructor is package-private and toString returns the name for lists.
 */
package raldabex.desktop.model;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

public class ItemStatus {
	private final int id;
	private String name;

	ItemStatus(int id) {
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

	public static ItemStatus jsonParse(JsonObject json) throws JsonException {
		ItemStatus o = new ItemStatus(json.getInt("id"));
		o.name = json.getString("name");
		return o;
	}
}
