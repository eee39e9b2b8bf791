/*
 * Calls the server's fiscal printer receipt endpoints through connections created by the shared
 * Model. It can ask whether an order's receipt may be printed, set or reset an order's print
 * status, and fetch the printed flag for many orders at once. JsonException raised while building
 * or reading JSON is rethrown as NetworkException through notJson.
 */
package raldabex.desktop.plugins.fiscalprinter.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.model.repository.AbstractRepository;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;

public class FiscalPrinterRepository extends AbstractRepository {

    private static final String API_URL = "/plugin/fiscalprinter/receipt";
    private static final String API_URL_INFO_MANY = "/plugin/fiscalprinter/receipt_info_many";
    
    FiscalPrinterRepository(Model model) {
        super(model);
    }
    
    /**
     * Sends a GET with the order id in the query string and returns the response's "canPrint"
     * boolean.
     */
    public boolean checkCanPrint(long orderId) throws NetworkException, ApiException {
        HttpsConnection conn = model.createConnection(API_URL + "?orderId=" + orderId, HttpMethod.GET);
        HttpsConnection.HttpsResponse resp = conn.request();
        JsonObject json = JSON.toJSON(resp.getResponse());
        try {
            return json.getBoolean("canPrint");
        } catch (JsonException ex) {
            throw NetworkException.notJson(ex);
        }
    }
    
    /**
     * Sends a PUT whose body is {"orderId": id, "reset": isReset}. The response is passed through
     * JSON.toJSON, but none of its fields are read.
     */
    public void setOrResetPrintStatus(long orderId, boolean isReset) throws NetworkException, ApiException {
        JsonObject json = new JsonObject();
        try {
            json.put("orderId", orderId);
            json.put("reset", isReset);
        } catch (JsonException ex) {
            throw NetworkException.notJson(ex);
        }
        HttpsConnection conn = model.createConnection(API_URL, HttpMethod.PUT);
        conn.setData(json.toString());
        HttpsConnection.HttpsResponse resp = conn.request();
        JSON.toJSON(resp.getResponse());
    }
    
    /**
     * Sends the ids as a JSON body on a GET request and maps each entry of the "fiscalPrinterData"
     * array from orderId to receiptPrinted. For example, [{"orderId":5,"receiptPrinted":true}]
     * gives {5=true}. Orders absent from the array are absent from the map, and a repeated orderId
     * keeps the last entry.
     */
    public Map<Long, Boolean> getReceiptManyInfo(Collection<Long> orderIds) throws NetworkException, ApiException {
        try {
            JsonObject req = new JsonObject();
            req.put("orderIds", orderIds);
            HttpsConnection conn = model.createConnection(API_URL_INFO_MANY, HttpMethod.GET);
            conn.setData(req.toString());
            HttpsConnection.HttpsResponse resp = conn.request();
            JsonObject json = JSON.toJSON(resp.getResponse());
            JsonArray arr = json.getJsonArray("fiscalPrinterData");
            Map<Long, Boolean> ret = new HashMap<>();
            for (int i = 0; i < arr.length(); i++) {
                JsonObject receiptJson = arr.getJsonObject(i);
                ret.put(
                        receiptJson.getLong("orderId"),
                        receiptJson.getBoolean("receiptPrinted")
                );
            }
            return ret;
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }
    
}
