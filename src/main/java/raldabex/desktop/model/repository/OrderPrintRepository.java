/*
 * Asks the server to produce documents for orders, namely bills of lading, invoices, labels and
 * barcodes, and parses the JSON replies. Every method builds a JSON request, POSTs it through a
 * connection from the model, converts the body to a JsonObject and reads the result from it. A
 * JsonException while doing so becomes a NetworkException. Single-order calls send orderId, batch
 * calls send ids, and printBarcodes sends orderIds. Batch replies share PrintManyResponse, which
 * sorts results into ok, err and notFound lists; each subclass decides how the data of an ok entry
 * is read and printed.
 */
package raldabex.desktop.model.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import raldabex.desktop.Tuple2;
import raldabex.desktop.gui.controllers.settings.SettingsPrintController;
import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.json.JsonReadable;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;

public class OrderPrintRepository extends AbstractRepository {

    private static final String API_PATH_PRINT_BOL_MANY = "/orders/print_bol_many";
    private static final String API_PATH_PRINT_BOL = "/orders/print_bol";
    private static final String API_PATH_PRINT_LABEL_MANY = "/orders/print_label_many";
    private static final String API_PATH_PRINT_BARCODE = "/print/barcode/order";
    private static final String API_PATH_PRINT_INVOICE_MANY = "/orders/print_invoice_many";
    private static final String API_PATH_PRINT_INVOICE = "/orders/print_invoice";

    OrderPrintRepository(Model model) {
        super(model);
    }

    /**
     * Returns the reply's pdf field as the string the server sent, without a wrapper type.
     */
    public String printBarcodes(Collection<Long> ordersIds) throws NetworkException, ApiException {
        try {
            JsonObject request = new JsonObject();
            request.put("orderIds", ordersIds);

            HttpsConnection conn = model.createConnection(API_PATH_PRINT_BARCODE, HttpMethod.POST);
            conn.setData(request.toString());
            HttpsConnection.HttpsResponse resp = conn.request();

            JsonObject json = JSON.toJSON(resp.getResponse());
            return json.getString("pdf");
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    /**
     * Sends the getValue results of the two settings as format and oversize, and passes noPrint to
     * the server unchanged. The reply is parsed into a single OrderPrintBolResponse.
     */
    public OrderPrintBolResponse printBol(long orderId, boolean noPrint, SettingsPrintController.PrintFormatSettings printFormat, SettingsPrintController.BolOversizeSettings oversize) throws NetworkException, ApiException {
        try {
            JsonObject request = new JsonObject();
            request.put("orderId", orderId);
            request.put("noPrint", noPrint);
            request.put("format", printFormat.getValue());
            request.put("oversize", oversize.getValue());

            HttpsConnection conn = model.createConnection(API_PATH_PRINT_BOL, HttpMethod.POST);
            conn.setData(request.toString());
            HttpsConnection.HttpsResponse resp = conn.request();

            JsonObject json = JSON.toJSON(resp.getResponse());

            OrderPrintBolResponse response = new OrderPrintBolResponse();
            response.fromJson(json);

            return response;
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    /**
     * Same request fields as printBol, except that the list of order ids goes under ids. The reply
     * lists per-order outcomes instead of a single result.
     */
    public PrintBolManyResponse printBolMany(Collection<Long> ordersIds, boolean noPrint, SettingsPrintController.PrintFormatSettings printFormat, SettingsPrintController.BolOversizeSettings oversize) throws NetworkException, ApiException {
        try {
            JsonObject request = new JsonObject();
            request.put("ids", ordersIds);
            request.put("noPrint", noPrint);
            request.put("format", printFormat.getValue());
            request.put("oversize", oversize.getValue());

            HttpsConnection conn = model.createConnection(API_PATH_PRINT_BOL_MANY, HttpMethod.POST);
            conn.setData(request.toString());
            HttpsConnection.HttpsResponse resp = conn.request();

            JsonObject json = JSON.toJSON(resp.getResponse());

            PrintBolManyResponse response = new PrintBolManyResponse();
            response.fromJson(json);

            return response;
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    /**
     * Sends email alongside noPrint. The reply's pdf may be absent, so getPdf can be empty.
     */
    public OrderPrintInvoiceResponse printInvoice(long orderId, boolean noPrint, boolean email) throws NetworkException, ApiException {
        try {
            JsonObject request = new JsonObject();
            request.put("orderId", orderId);
            request.put("noPrint", noPrint);
            request.put("email", email);

            HttpsConnection conn = model.createConnection(API_PATH_PRINT_INVOICE, HttpMethod.POST);
            conn.setData(request.toString());
            HttpsConnection.HttpsResponse resp = conn.request();

            JsonObject json = JSON.toJSON(resp.getResponse());

            OrderPrintInvoiceResponse response = new OrderPrintInvoiceResponse();
            response.fromJson(json);

            return response;
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    /**
     * Unlike printBolMany, no format or oversize is sent. The reply's skipped list is read on top
     * of the common batch lists.
     */
    public PrintInvoiceManyResponse printInvoiceMany(Collection<Long> ordersIds, boolean noPrint) throws NetworkException, ApiException {
        try {
            JsonObject request = new JsonObject();
            request.put("ids", ordersIds);
            request.put("noPrint", noPrint);

            HttpsConnection conn = model.createConnection(API_PATH_PRINT_INVOICE_MANY, HttpMethod.POST);
            conn.setData(request.toString());
            HttpsConnection.HttpsResponse resp = conn.request();

            JsonObject json = JSON.toJSON(resp.getResponse());

            PrintInvoiceManyResponse response = new PrintInvoiceManyResponse();
            response.fromJson(json);

            return response;
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    /**
     * Sends only ids and format. The ok entries of the reply carry nothing beyond their id.
     */
    public PrintLabelManyResponse printLabelMany(Collection<Long> ordersIds, SettingsPrintController.PrintFormatSettings printFormat) throws NetworkException, ApiException {
        try {
            JsonObject request = new JsonObject();
            request.put("ids", ordersIds);
            request.put("format", printFormat.getValue());

            HttpsConnection conn = model.createConnection(API_PATH_PRINT_LABEL_MANY, HttpMethod.POST);
            conn.setData(request.toString());
            HttpsConnection.HttpsResponse resp = conn.request();

            JsonObject json = JSON.toJSON(resp.getResponse());

            PrintLabelManyResponse response = new PrintLabelManyResponse();
            response.fromJson(json);

            return response;
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    /**
     * Inner, not static, so instances need an enclosing OrderPrintRepository, which the print
     * methods supply. invoiceNumber is read with getString, and pdf falls back to null through
     * optString.
     */
    public class OrderPrintInvoiceResponse implements JsonReadable {

        private String invoiceNumber;
        private String pdf;

        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        public Optional<String> getPdf() {
            return Optional.ofNullable(pdf);
        }

        @Override
        public void fromJson(JsonObject json) throws JsonException {
            invoiceNumber = json.getString("invoiceNumber");
            pdf = json.optString("pdf", null);
        }

    }

    /**
     * Result for one bill of lading. printBol returns it directly, and printBolMany uses it as the
     * data of each ok entry.
     */
    public class OrderPrintBolResponse implements JsonReadable {

        private String billOfLading;
        private boolean sent;
        private String additionalInfo;
        private String pdf;

        public String getBillOfLading() {
            return billOfLading;
        }

        public boolean isSent() {
            return sent;
        }

        public Optional<String> getAdditionalInfo() {
            return Optional.ofNullable(additionalInfo);
        }

        public Optional<String> getPdf() {
            return Optional.ofNullable(pdf);
        }

        @Override
        public void fromJson(JsonObject json) throws JsonException {
            billOfLading = json.getString("billOfLading");
            sent = json.getBoolean("sent");
            additionalInfo = json.optString("additionalInfo", null);
            pdf = json.optString("pdf", null);
        }

        @Override
        public String toString() {
            return additionalInfo != null ? additionalInfo : "";
        }
    }

    /**
     * Label batches carry no per-order data. Each ok entry holds its id and a null value, and
     * prints as "id : " with nothing after it.
     */
    public class PrintLabelManyResponse extends PrintManyResponse<Void> {

        @Override
        protected Void loadJsonOkData(JsonObject json) {
            return null;
        }

        @Override
        protected String okDataToString(Void data) {
            return "";
        }

    }

    public class PrintInvoiceManyResponse extends PrintManyResponse<String> {

        /**
         * Order ids the server reports under skipped, added by fromJson after the common lists.
         */
        protected List<Number> skipped = new ArrayList<>();

        public List<Number> getSkipped() {
            return skipped;
        }

        @Override
        protected String loadJsonOkData(JsonObject json) throws JsonException {
            return json.getString("invoiceNumber");
        }

        @Override
        protected String okDataToString(String data) {
            return "Numer faktury: " + data;
        }

        @Override
        public void fromJson(JsonObject json) throws JsonException {
            super.fromJson(json);

            JsonArray arr = json.getJsonArray("skipped");
            for (int i = 0; i < arr.length(); i++) {
                skipped.add(arr.getNumber(i));
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(super.toString());
            if (skipped.size() > 0) {
                sb.append("Pominięte (brak danych do faktury): \n");
                for (Number e : skipped) {
                    sb.append(e).append(", ");
                }
                sb.append("\n\n\n");
            }

            return sb.toString();
        }
    }

    public class PrintBolManyResponse extends PrintManyResponse<OrderPrintBolResponse> {

        @Override
        protected OrderPrintBolResponse loadJsonOkData(JsonObject json) throws JsonException {
            OrderPrintBolResponse resp = new OrderPrintBolResponse();
            resp.fromJson(json);

            return resp;
        }

        @Override
        protected String okDataToString(OrderPrintBolResponse data) {
            return data.toString();
        }

    }

    /**
     * Common shape of batch replies. fromJson appends to the lists without clearing them, so each
     * instance should be parsed once. getPdf is empty when the reply had no pdf.
     */
    public static abstract class PrintManyResponse<T> implements JsonReadable {

        protected List<Tuple2<Number, T>> ok = new ArrayList<>();
        protected List<Tuple2<Number, String>> err = new ArrayList<>();
        protected List<Number> notFound = new ArrayList<>();
        protected String pdf;

        public List<Tuple2<Number, T>> getOk() {
            return ok;
        }

        public List<Tuple2<Number, String>> getErr() {
            return err;
        }

        public List<Number> getNotFound() {
            return notFound;
        }

        public Optional<String> getPdf() {
            return Optional.ofNullable(pdf);
        }

        /**
         * Reads the data of one ok entry. It is called once per entry with the whole entry object,
         * so a subclass can read fields that sit next to id.
         */
        protected abstract T loadJsonOkData(JsonObject json) throws JsonException;

        protected abstract String okDataToString(T data);

        @Override
        public void fromJson(JsonObject json) throws JsonException {
            // Reads the ok, err and notFound arrays in that order. Each ok entry yields its id
            // plus the subclass's data, each err entry its id and reason, and notFound holds bare
            // ids.
            JsonArray okArr = json.getJsonArray("ok");
            for (int i = 0; i < okArr.length(); i++) {
                JsonObject jsonOk = okArr.getJsonObject(i);

                ok.add(new Tuple2<>(jsonOk.getNumber("id"), loadJsonOkData(jsonOk)));
            }

            JsonArray errArr = json.getJsonArray("err");
            for (int i = 0; i < errArr.length(); i++) {
                JsonObject jsonErr = errArr.getJsonObject(i);
                err.add(new Tuple2<>(jsonErr.getNumber("id"), jsonErr.getString("reason")));
            }

            JsonArray notFoundArr = json.getJsonArray("notFound");
            for (int i = 0; i < notFoundArr.length(); i++) {
                notFound.add(notFoundArr.getNumber(i));
            }

            pdf = json.optString("pdf", null);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            if (ok.size() > 0) {
                sb.append("# OK: \n");
                for (Tuple2<Number, T> e : ok) {
                    sb.append(e.getVal1()).append(" : ").append(okDataToString(e.getVal2())).append('\n');
                }
                sb.append("\n\n\n");
            }
            if (err.size() > 0) {
                sb.append("# Błędy: \n");
                for (Tuple2<Number, String> e : err) {
                    sb.append(e.getVal1()).append(": ").append(e.getVal2()).append('\n');
                }
                sb.append("\n\n\n");
            }
            if (notFound.size() > 0) {
                sb.append("# Nie znaleziono zamówień: \n");
                for (Number e : notFound) {
                    sb.append(e).append(", ");
                }
                sb.append("\n\n\n");
            }

            return sb.toString();
        }
    }
}
