/*
 * Sends each scanned barcode to the server by POST and wraps the reply in an OrderBarcodeResponse,
 * or in an OrderBarcodeErrorResponse when reading the reply raises an ApiException. Scans are
 * chained: the caller passes back the previous response, and its order id is sent along with the
 * new barcode. The error type extends the success type, so a caller checks isError and reads
 * barcode, date and description the same way for both.
 */
package raldabex.desktop.model.repository;

import java.util.Date;
import java.util.Optional;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.json.JsonReadable;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.utils.DateUtils;

public class OrderBarcodeRepository extends AbstractRepository {

    private static final String API_PATH = "/orders/barcodes";

    OrderBarcodeRepository(Model model) {
        super(model);
    }

    /**
     * With no lastResponse the request carries only the barcode. With one, orderId is put even
     * when that response has no order id, in which case null is passed as the value. An
     * ApiException while reading or converting the reply is not thrown. It becomes an error
     * response with its code, its message and the scanned barcode. Malformed JSON still ends as a
     * NetworkException.
     */
    public OrderBarcodeResponse onScan(String barcode, OrderBarcodeResponse lastResponse) throws NetworkException {
        try {
            JsonObject request = new JsonObject();
            request.put("barcode", barcode);
            if (lastResponse != null) {
                request.put("orderId", lastResponse.getOrderId().orElse(null));
            }

            HttpsConnection conn = model.createConnection(API_PATH, HttpMethod.POST);
            conn.setData(request.toString());
            HttpsConnection.HttpsResponse resp = conn.request();

            try {
                JsonObject json = JSON.toJSON(resp.getResponse());

                OrderBarcodeResponse response = new OrderBarcodeResponse();
                response.fromJson(json);

                return response;
            } catch (ApiException e) {
                return new OrderBarcodeErrorResponse(e.getCode(), e.getMessage(), barcode);
            }
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    /**
     * Success result of a scan. The three action strings start empty, while orderId and
     * clientAction start null. A response from createOkResponse therefore still returns an empty
     * action type and an empty clientAction Optional.
     */
    public static class OrderBarcodeResponse implements JsonReadable {

        protected Date date;
        protected Long orderId;
        protected String actionType = "";
        protected String actionBarcode = "";
        protected String actionDesc = "";
        protected String clientAction;

        OrderBarcodeResponse() {
        }

        public boolean isError() {
            return false;
        }

        public Date getDate() {
            return date;
        }

        public Optional<Long> getOrderId() {
            return Optional.ofNullable(orderId);
        }

        public String getActionType() {
            return actionType;
        }

        public String getActionBarcode() {
            return actionBarcode;
        }

        public String getActionDesc() {
            return actionDesc;
        }

        public Optional<String> getClientAction() {
            return Optional.ofNullable(clientAction);
        }

        @Override
        public void fromJson(JsonObject json) throws JsonException {
            if (!json.isNull("orderId")) {
                orderId = json.getLong("orderId");
            }
            date = DateUtils.parseAnyDateTime(json.getString("date"));
            actionType = json.getString("actionType");
            actionBarcode = json.getString("actionBarcode");
            actionDesc = json.getString("actionDesc");
            clientAction = json.optString("clientAction", null);
        }

        /**
         * Builds a success response without a server call, stamped with the current time.
         * actionType stays empty and clientAction null.
         */
        public static OrderBarcodeResponse createOkResponse(String message, String barcode, Long orderId) {
            OrderBarcodeResponse resp = new OrderBarcodeResponse();
            resp.date = new Date();
            resp.actionDesc = message;
            resp.actionBarcode = barcode;
            resp.orderId = orderId;

            return resp;
        }
    }

    /**
     * Error result. getActionDesc returns the error message in place of actionDesc, and actionType
     * stays empty.
     */
    public static class OrderBarcodeErrorResponse extends OrderBarcodeResponse {

        private final int errorCode;
        private final String errorMessage;

        /**
         * Delegates to the three-argument constructor, which leaves orderId null, and then
         * attaches the given order id.
         */
        public OrderBarcodeErrorResponse(int errorCode, String errorMessage, String barcode, Long orderId) {
            this(errorCode, errorMessage, barcode);

            this.orderId = orderId;
        }

        public OrderBarcodeErrorResponse(int errorCode, String errorMessage, String barcode) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.actionBarcode = barcode;
            this.date = new Date();
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        @Override
        public String getActionDesc() {
            return getErrorMessage();
        }

        @Override
        public boolean isError() {
            return true;
        }
    }
}
