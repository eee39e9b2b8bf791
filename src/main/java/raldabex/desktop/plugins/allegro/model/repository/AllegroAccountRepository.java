/*
 * Fetches the Allegro accounts from the server with a GET on the accounts path. The reply's
 * "accounts" array is parsed element by element into AllegroAccount objects.
 */
package raldabex.desktop.plugins.allegro.model.repository;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.plugins.allegro.model.AllegroAccount;

public class AllegroAccountRepository extends AbstractAllegroRepository {
    
    private static final String API_URL = "/plugin/allegro/accounts";

    protected AllegroAccountRepository(AllegroModel model) {
        super(model);
    }

    public AllegroAccount[] getAll() throws NetworkException, ApiException {
        HttpsConnection conn = model.createConnection(API_URL, HttpMethod.GET);
        HttpsConnection.HttpsResponse resp = conn.request();
        JsonObject json = JSON.toJSON(resp.getResponse());
        try {
            JsonArray itemsArr = json.getJsonArray("accounts");
            // The result has the same length and order as the server's array, and an empty array
            // gives an empty result.
            AllegroAccount[] items = new AllegroAccount[itemsArr.length()];
            for (int i=0; i<items.length; ++i) {
                items[i] = AllegroAccount.jsonParse(itemsArr.getJsonObject(i));
            }
            return items;
        } catch (JsonException e) {
            // A JSON shape error while reading the array or any element is reported as a
            // NetworkException instead of a JsonException.
            throw NetworkException.notJson(e);
        }
    }
    
}
