/*
 * Client for the receipt plugin's server endpoints: it issues receipts for one or many orders and
 * queries receipt state for one or many orders. Each call builds a request from its arguments and
 * sends it through a connection created by the shared Model. The reply is parsed into a
 * JsonObject, which then fills a JsonReadable result type. JSON field errors are rethrown as
 * NetworkException.notJson, so callers deal only with NetworkException and ApiException. The
 * result types are inner classes, so each instance is tied to a repository.
 */
package raldabex.desktop.plugins.sbreceipt.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.json.JsonReadable;
import raldabex.desktop.model.repository.AbstractRepository;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.model.repository.OrderPrintRepository;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.HttpsConnection.HttpsResponse;
import raldabex.desktop.network.NetworkException;

public class SbReceiptRepository extends AbstractRepository {
    /**
     * Endpoint paths passed to Model.createConnection; the single-order and batch variants use
     * separate paths.
     */
    private final static String API_URL_PRINT = "/plugin/sbreceipt/print_receipt";
    private final static String API_URL_PRINT_MANY = "/plugin/sbreceipt/print_receipt_many";
    private final static String API_URL_INFO = "/plugin/sbreceipt/receipt_info";
    private final static String API_URL_INFO_MANY = "/plugin/sbreceipt/receipt_info_many";

    /**
     * Package-private; SbReceiptModel creates the instance.
     */
    SbReceiptRepository(Model model) {
        super(model);
    }

    /**
     * Sends orderId and both flags as a POST body. The reply must contain receiptNumber, while pdf
     * may be missing, in which case getPdf is empty.
     */
    public PrintSbReceiptResponse printReceipt(long orderId, boolean noPrint, boolean email) 
            throws NetworkException, ApiException {
        try {
            JsonObject request = new JsonObject();
            request.put("orderId", orderId);
            request.put("noPrint", noPrint);
            request.put("email", email);
            HttpsConnection conn = model.createConnection(API_URL_PRINT, HttpMethod.POST);
            conn.setData(request.toString());
            HttpsResponse resp = conn.request();
            JsonObject json = JSON.toJSON(resp.getResponse());
            PrintSbReceiptResponse response = new PrintSbReceiptResponse();
            response.fromJson(json);
            return response;
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    /**
     * Sends all ids in one request along with noPrint; the per-order outcomes are parsed by
     * PrintSbReceiptManyResponse.
     */
    public PrintSbReceiptManyResponse printReceiptMany(Collection<Long> ordersIds, boolean noPrint)
            throws NetworkException, ApiException {
        try {
            JsonObject request = new JsonObject();
            request.put("ids", ordersIds);
            request.put("noPrint", noPrint);
            HttpsConnection conn = model.createConnection(API_URL_PRINT_MANY, HttpMethod.POST);
            conn.setData(request.toString());
            HttpsResponse resp = conn.request();
            JsonObject json = JSON.toJSON(resp.getResponse());
            PrintSbReceiptManyResponse response = new PrintSbReceiptManyResponse();
            response.fromJson(json);
            return response;
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    public SbReceiptOrderInfo getInfoByOrderId(long orderId) throws NetworkException, ApiException {
        // The order id goes in the query string of a GET, unlike the other three calls, which POST
        // a JSON body.
        HttpsConnection conn = model.createConnection(API_URL_INFO + "?orderId=" + orderId,
                HttpMethod.GET);
        HttpsResponse resp = conn.request();
        JsonObject json = JSON.toJSON(resp.getResponse());
        // Only the field reading is inside the try; a JsonException from it is converted as in the
        // other calls.
        try {
            SbReceiptOrderInfo info = new SbReceiptOrderInfo();
            info.fromJson(json);
            return info;
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    public Map<Long, SbReceiptOrderInfo> getReceiptManyInfo(Collection<Long> orderIds)
            throws NetworkException, ApiException {
        try {
            JsonObject req = new JsonObject();
            req.put("orderIds", orderIds);
            HttpsConnection conn = model.createConnection(API_URL_INFO_MANY,
                HttpMethod.POST);
            conn.setData(req.toString());
            HttpsResponse resp = conn.request();
            JsonObject json = JSON.toJSON(resp.getResponse());
            // The reply's sbReceiptData array holds one object per order, and a missing field in
            // any element aborts the whole call with a NetworkException.
            JsonArray arr = json.getJsonArray("sbReceiptData");
            Map<Long, SbReceiptOrderInfo> ret = new HashMap<>();
            for (int i = 0; i < arr.length(); i++) {
                SbReceiptOrderInfo info = new SbReceiptOrderInfo();
                info.fromJson(arr.getJsonObject(i));
                // Keyed by the order id inside each element, so ids absent from the reply have no
                // entry and a repeated id keeps its last element.
                ret.put(info.getOrderId(), info);
            }
            return ret;
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    /**
     * Receipt state of one order: its id, its receipt number if one exists, and whether the
     * receipt email was sent.
     */
    public class SbReceiptOrderInfo implements JsonReadable {
        private long orderId;
        private String receiptNumber;
        private boolean receiptMailSent;

        SbReceiptOrderInfo() {
        }

        public long getOrderId() {
            return orderId;
        }

        public Optional<String> getReceiptNumber() {
            return Optional.ofNullable(receiptNumber);
        }

        public boolean isReceiptMailSent() {
            return receiptMailSent;
        }

        @Override
        public void fromJson(JsonObject json) throws JsonException {
            orderId = json.getLong("orderId");
            // An absent number is stored as null, which getReceiptNumber exposes as an empty
            // Optional; orderId and receiptMailSent are required.
            receiptNumber = json.optString("receiptNumber", null);
            receiptMailSent = json.getBoolean("receiptMailSent");
        }
    }

    /**
     * Reply to a single-order print: receiptNumber is required and pdf is optional.
     */
    public class PrintSbReceiptResponse implements JsonReadable {
        private String receiptNumber;
        private String pdf;

        public String getReceiptNumber() {
            return receiptNumber;
        }

        public Optional<String> getPdf() {
            return Optional.ofNullable(pdf);
        }

        @Override
        public void fromJson(JsonObject json) throws JsonException {
            receiptNumber = json.getString("receiptNumber");
            pdf = json.optString("pdf", null);
        }
    }

    /**
     * Supplies the per-order success data for the shared batch response parser: each successful
     * order yields its receipt number string.
     */
    public class PrintSbReceiptManyResponse
                                extends OrderPrintRepository.PrintManyResponse<String> {

        @Override
        protected String loadJsonOkData(JsonObject json) throws JsonException {
            return json.getString("receiptNumber");
        }

        /**
         * Text for one successful order; for example, "12/2" becomes "Numer paragonu: 12/2".
         */
        @Override
        protected String okDataToString(String data) {
            return "Numer paragonu: " + data;
        }
    }
}
