/*
 * Maps a local numeric category id to an Allegro category id string, read by jsonParse from the
 * categoryId and allegroId fields of a JSON object; both fields are read with get* calls.
 */
package raldabex.desktop.plugins.allegro.model;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

public class AllegroMapCategory {
    private int categoryId;
    private String allegroId;

    public int getCategoryId() {
        return categoryId;
    }

    public String getAllegroId() {
        return allegroId;
    }

    public static AllegroMapCategory jsonParse(JsonObject json) throws JsonException {
        AllegroMapCategory cm = new AllegroMapCategory();
        cm.categoryId = json.getInt("categoryId");
        cm.allegroId = json.getString("allegroId");
        return cm;
    }
}
