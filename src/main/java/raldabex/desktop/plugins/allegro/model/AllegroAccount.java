/*
 * Account record parsed from the "id" and "name" JSON keys; its private fields are written only by
 * jsonParse, and toString shows the name in selection lists.
 */
package raldabex.desktop.plugins.allegro.model;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

public class AllegroAccount {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    public static AllegroAccount jsonParse(JsonObject json) throws JsonException {
        AllegroAccount o = new AllegroAccount();
        o.id = json.getInt("id");
        o.name = json.getString("name");
        return o;
    }
}
