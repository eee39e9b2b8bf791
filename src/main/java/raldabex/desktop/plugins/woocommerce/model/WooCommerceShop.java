/*
 * Shop record parsed from the "id" and "name" JSON keys; its private fields are written only by
 * jsonParse, and toString shows the name in selection lists.
 */
package raldabex.desktop.plugins.woocommerce.model;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

public class WooCommerceShop {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    public static WooCommerceShop jsonParse(JsonObject json) throws JsonException {
        WooCommerceShop o = new WooCommerceShop();
        o.id = json.getInt("id");
        o.name = json.getString("name");
        return o;
    }
}
