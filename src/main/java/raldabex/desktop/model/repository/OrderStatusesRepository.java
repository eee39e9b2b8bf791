/*
 * Fetches the full list of order statuses from the /order_statuses endpoint and turns each JSON
 * entry into an OrderStatus. getAll performs the GET and the parsing, and getAllAsMap builds on it
 * to key the same objects by their id.
 */
package raldabex.desktop.model.repository;

import java.util.LinkedHashMap;
import java.util.Map;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.model.OrderStatus;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;

public class OrderStatusesRepository extends AbstractRepository {

    private static final String API_URL = "/order_statuses";

    OrderStatusesRepository(Model model) {
        super(model);
    }

    public OrderStatus[] getAll() throws NetworkException, ApiException {
        HttpsConnection conn = model.createConnection(API_URL, HttpMethod.GET);
        HttpsConnection.HttpsResponse resp = conn.request();
        JsonObject json = JSON.toJSON(resp.getResponse());

        try {
            // A missing or malformed orderStatuses array surfaces as a JsonException, which is
            // rethrown below as a NetworkException so callers handle one error type.
            JsonArray itemsArr = json.getJsonArray("orderStatuses");
            OrderStatus[] items = new OrderStatus[itemsArr.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = OrderStatus.jsonParse(itemsArr.getJsonObject(i));
            }
            return items;
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    public Map<Integer,OrderStatus> getAllAsMap() throws NetworkException, ApiException {
        // LinkedHashMap keeps the server's order, and a duplicate id would keep the later status.
        Map<Integer,OrderStatus> map = new LinkedHashMap<>();
        OrderStatus[] all = this.getAll();
        for (OrderStatus status : all) {
            map.put(status.getId(), status);
        }

        return map;
    }
}
