/*
 * Fetches the category mappings for an Allegro account. It can index them either by Allegro
 * category id or by the program's category id, so a mapping can be found from either side.
 */
package raldabex.desktop.plugins.allegro.model.repository;

import java.util.HashMap;
import java.util.Map;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.plugins.allegro.model.AllegroMapCategory;

public class AllegroMapCategoryRepository extends AbstractAllegroRepository {
    
    private static final String API_URL = "/plugin/allegro/map/categories";

    protected AllegroMapCategoryRepository(AllegroModel model) {
        super(model);
    }
    
    public AllegroMapCategory[] getAll(int accountId) throws NetworkException, ApiException {
        String url = API_URL+"?accountId="+accountId;
        HttpsConnection conn = model.createConnection(url, HttpMethod.GET);
        HttpsConnection.HttpsResponse resp = conn.request();
        JsonObject json = JSON.toJSON(resp.getResponse());
        try {
            // Mappings arrive under the "mapCats" key and are parsed in order.
            JsonArray itemsArr = json.getJsonArray("mapCats");
            AllegroMapCategory[] items = new AllegroMapCategory[itemsArr.length()];
            for (int i=0; i<items.length; ++i) {
                items[i] = AllegroMapCategory.jsonParse(itemsArr.getJsonObject(i));
            }
            return items;
        } catch (JsonException e) {
            // A JSON shape error in the array or any mapping surfaces as a NetworkException.
            throw NetworkException.notJson(e);
        }
    }
    
    /**
     * For duplicate Allegro ids the later entry in the array wins, since put overwrites. A null
     * items array throws NullPointerException.
     */
    public static Map<String, AllegroMapCategory> createMapByAllegroId(AllegroMapCategory[] items) {
        Map<String, AllegroMapCategory> ret = new HashMap<>();
        for (AllegroMapCategory e : items) {
            ret.put(e.getAllegroId(), e);
        }
        return ret;
    }
    
    /**
     * Keys are each mapping's getCategoryId value, and duplicates keep the last entry, as in
     * createMapByAllegroId.
     */
    public static Map<Integer, AllegroMapCategory> createMapByProgramId(AllegroMapCategory[] items) {
        Map<Integer, AllegroMapCategory> ret = new HashMap<>();
        for (AllegroMapCategory e : items) {
            ret.put(e.getCategoryId(), e);
        }
        return ret;
    }

}
