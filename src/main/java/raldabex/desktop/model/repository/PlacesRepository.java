/*
 * Loads all places from /places. getAllAsMap then links them into a tree by setting each child's
 * parent and adding the child to its parent's children list.
 */
package raldabex.desktop.model.repository;

import java.util.LinkedHashMap;
import java.util.Map;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.model.Place;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;

public class PlacesRepository extends AbstractRepository {

    private static final String API_URL = "/places";

    PlacesRepository(Model model) {
        super(model);
    }

    public Place[] getAll() throws NetworkException, ApiException {
        HttpsConnection conn = model.createConnection(API_URL, HttpMethod.GET);
        HttpsConnection.HttpsResponse resp = conn.request();
        JsonObject json = JSON.toJSON(resp.getResponse());

        try {
            JsonArray itemsArr = json.getJsonArray("places");
            Place[] items = new Place[itemsArr.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = Place.jsonParse(itemsArr.getJsonObject(i));
            }
            return items;
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    public Map<Integer, Place> getAllAsMap() throws NetworkException, ApiException {
        Map<Integer, Place> map = new LinkedHashMap<>();
        Place[] all = this.getAll();
        // The first pass fills the map completely, so the second pass can find a parent whether it
        // comes before or after its child in the array.
        for (Place c : all) {
            map.put(c.getId(), c);
        }

        for (Place c : all) {
            // Places without a parent id are roots and are left unlinked. For example, place 5
            // with parent 2 gets place 2 as its parent and joins place 2's children.
            if (c.getParentId().isPresent()) {
                Place parentPlace = map.get(c.getParentId().get());
                c.setParent(parentPlace);
                parentPlace.getChildren().add(c);
            }
        }

        return map;
    }
}
