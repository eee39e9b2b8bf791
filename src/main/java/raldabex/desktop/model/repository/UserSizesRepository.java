/*
 * Fetches all user sizes from /user_sizes with one GET and parses each entry of the userSizes
 * array into a UserSize.
 */
package raldabex.desktop.model.repository;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.model.UserSize;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;

public class UserSizesRepository extends AbstractRepository {

    private static final String API_URL = "/user_sizes";

    UserSizesRepository(Model model) {
        super(model);
    }

    public UserSize[] getAll() throws NetworkException, ApiException {
        HttpsConnection conn = model.createConnection(API_URL, HttpMethod.GET);
        // The request is sent before the try block, so connection and API failures propagate
        // unchanged, and only errors in the JSON's shape are converted.
        HttpsConnection.HttpsResponse resp = conn.request();
        JsonObject json = JSON.toJSON(resp.getResponse());

        try {
            JsonArray itemsArr = json.getJsonArray("userSizes");
            // The array is sized from the JSON length, so an empty list gives an empty array
            // rather than null.
            UserSize[] items = new UserSize[itemsArr.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = UserSize.jsonParse(itemsArr.getJsonObject(i));
            }
            return items;
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }
}
