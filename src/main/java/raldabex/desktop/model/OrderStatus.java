/*
 * Order status with an id, a display name and two colours, filled by jsonParse from keys of the
 * same names; toString returns the name, so combo boxes list statuses by name. Instances come from
 * jsonParse or same-package code, since the constructor is package-private.
 */
package raldabex.desktop.model;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

/**
 * colorHtml and textColor are CSS colours used in the orders table.
 */
public class OrderStatus {
	private final int id;
	private String name;
	private String colorHtml;
	private String textColor;

	OrderStatus(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getColorHtml() {
		return colorHtml;
	}

	public String getTextColor() {
		return textColor;
	}

	@Override
	public String toString() {
		return name;
	}

	public static OrderStatus jsonParse(JsonObject json) throws JsonException {
		OrderStatus os = new OrderStatus(json.getInt("id"));
		os.name = json.getString("name");
		os.colorHtml = json.getString("colorHtml");
		os.textColor = json.getString("textColor");
		return os;
	}
}
