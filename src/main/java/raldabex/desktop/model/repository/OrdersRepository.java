/*
 * Client for the order endpoints. Each public method builds a path under /orders or a related
 * endpoint on the shared Model, sends one request through HttpsConnection, and parses the JSON
 * body into model objects, turning JsonException into NetworkException. search is driven by
 * OrderSearchData, whose getParamsString renders the filters into a query string, and its result
 * is wrapped in OrderSearchResponse; getOrderViewById reuses search. changeStatus chains getById
 * and save, so it costs two requests, and mass edits report per-id outcomes through
 * OrderMassEditResponse.
 */
package raldabex.desktop.model.repository;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import raldabex.desktop.Tuple2;
import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.model.CarrierMethod;
import raldabex.desktop.model.Order;
import raldabex.desktop.model.OrderView;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;

public class OrdersRepository extends AbstractRepository {

    private static final String API_URL = "/orders";
    private static final String API_URL_MASS_EDIT = "/orders/mass_edit";
    private static final String API_CHECK_PICKUP_POINT = "/check_pickup_point";
    private static final String PATH_BUYER_INFO = "/order-buyer-info";

    OrdersRepository(Model model) {
        super(model);
    }

    /**
     * Links to the buyer info page on the parent API host, identifying the order by its UUID and
     * the logged-in user's organization prefix rather than by its numeric id.
     */
    public String getUrlForBuyerInfo(Order order) {
        String prefix = model.getToken().getUser().getOrganizationPrefix();
        return model.getParentApiUrl() + PATH_BUYER_INFO + "?p=" + prefix + "&uuid=" + order.getUuid();
    }

    public OrderMassEditResponse massEditOrders(Collection<Long> orderIds, JsonObject data) throws NetworkException, ApiException {
        try {
            JsonObject req = new JsonObject();
            // The request body pairs the target ids with one shared change set, as {"ids": [...],
            // "data": {...}}, sent as the connection's data.
            req.put("ids", orderIds);
            req.put("data", data);

            HttpsConnection conn = model.createConnection(API_URL_MASS_EDIT, HttpMethod.GET);
            conn.setData(req.toString());
            HttpsConnection.HttpsResponse resp = conn.request();

            JsonObject jsonResp = JSON.toJSON(resp.getResponse());
            return new OrderMassEditResponse(jsonResp);
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    /**
     * Read-modify-write: loads the full order, changes only its status id, and saves it back, with
     * save choosing PUT when the loaded id is positive. It returns the server's copy. A missing
     * order raises a plain Exception instead of returning empty.
     */
    public Order changeStatus(long orderId, int statusId) throws Exception {
        Optional<Order> order = getById(orderId);
        if (!order.isPresent()) {
            throw new Exception("Brak zamówienia o podanym ID!");
        }
        order.get().setOrderStatusId(statusId);
        return save(order.get());
    }

    public Optional<Boolean> checkPickupPoint(String pickupPoint, CarrierMethod carrierMethod) throws NetworkException, ApiException {
        // Only the free-text pickup point is encoded, as UTF-8, so spaces and non-ASCII letters
        // survive in the query.
        String q = "?pickupPoint=" + URLEncoder.encode(pickupPoint, StandardCharsets.UTF_8) + "&methodId=" + carrierMethod.getId();
        HttpsConnection conn = model.createConnection(API_CHECK_PICKUP_POINT + q, HttpMethod.GET);
        HttpsConnection.HttpsResponse resp = conn.request();
        JsonObject json = JSON.toJSON(resp.getResponse());

        try {
            // There are three outcomes: a null status yields empty, meaning no verdict, and
            // otherwise true or false as reported.
            if (json.isNull("status")) {
                return Optional.empty();
            }
            return Optional.of(json.getBoolean("status"));
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    public OrderSearchResponse search(OrderSearchData data) throws NetworkException, ApiException {
        // getParamsString already starts with '?', so it is appended straight to /orders.
        HttpsConnection conn = model.createConnection(API_URL + data.getParamsString(), HttpMethod.GET);
        HttpsConnection.HttpsResponse resp = conn.request();
        JsonObject json = JSON.toJSON(resp.getResponse());

        try {
            JsonArray itemsArr = json.getJsonArray("orders");
            OrderView[] items = new OrderView[itemsArr.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = OrderView.jsonParse(itemsArr.getJsonObject(i));
            }
            // count and perPage are kept alongside this page's items so that getPages can work out
            // the page count.
            return new OrderSearchResponse(json.getLong("count"), json.getInt("perPage"), items);
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    public Optional<OrderView> getOrderViewById(long id) throws NetworkException, ApiException {
        // Searches by order number on page 0 with up to 100 results and takes the first hit. The
        // outer class can set the private number field directly.
        OrderSearchData sd = new OrderSearchData(0, 100, SearchOrderOrder.NUMBER);
        sd.number = id;
        OrderSearchResponse response = search(sd);
        if (response.getOrders().length == 0) {
            return Optional.empty();
        }
        return Optional.of(response.getOrders()[0]);
    }

    public Optional<Order> getById(long id) throws NetworkException, ApiException {
        HttpsConnection conn = model.createConnection(API_URL + "?id=" + id, HttpMethod.GET);
        HttpsConnection.HttpsResponse resp = conn.request();
        // A 404 means there is no such order and is checked before parsing, so that body never
        // reaches JSON.toJSON; every other code goes on to parsing.
        if (resp.getCode() == 404) {
            return Optional.empty();
        }
        JsonObject json = JSON.toJSON(resp.getResponse());

        try {
            return Optional.of(Order.jsonParse(json));
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    public Order save(Order order) throws NetworkException, ApiException {
        // Orders with a positive id are updated with PUT, and an id of 0 or below means a new
        // order created with POST. The returned Order is parsed from the response, so callers
        // should use it rather than the argument.
        HttpMethod method = HttpMethod.POST;
        if (order.getId() > 0) {
            method = HttpMethod.PUT;
        }

        try {
            HttpsConnection conn = model.createConnection(API_URL, method);
            conn.setData(order.toJson().toString());
            HttpsConnection.HttpsResponse resp = conn.request();
            JsonObject json = JSON.toJSON(resp.getResponse());
            return Order.jsonParse(json);

        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    public void delete(long id) throws NetworkException, ApiException {
        HttpsConnection conn = model.createConnection(API_URL + "?id=" + id, HttpMethod.DELETE);
        HttpsConnection.HttpsResponse resp = conn.request();
        JSON.toJSON(resp.getResponse());
    }

    /**
     * Per-order outcome of a mass edit, split into three lists read from the response. ok holds
     * objects with an id, err holds objects with an id and a reason, and notFound holds bare ids.
     * The getters return the live lists.
     */
    public class OrderMassEditResponse {
        private final List<Long> ok = new ArrayList<>();
        private final List<Tuple2<Long, String>> err = new ArrayList<>();
        private final List<Long> notFound = new ArrayList<>();

        public OrderMassEditResponse(JsonObject resp) throws JsonException {
            JsonArray arrOk = resp.getJsonArray("ok");
            for (int i = 0; i < arrOk.length(); i++) {
                ok.add(arrOk.getJsonObject(i).getLong("id"));
            }

            JsonArray arrErr = resp.getJsonArray("err");
            for (int i = 0; i < arrErr.length(); i++) {
                JsonObject errObj = arrErr.getJsonObject(i);
                err.add(new Tuple2<>(errObj.getLong("id"), errObj.getString("reason")));
            }

            JsonArray arrNotFound = resp.getJsonArray("notFound");
            for (int i = 0; i < arrNotFound.length(); i++) {
                notFound.add(arrNotFound.getLong(i));
            }
        }

        public List<Long> getOk() {
            return ok;
        }

        public List<Tuple2<Long, String>> getErr() {
            return err;
        }

        public List<Long> getNotFound() {
            return notFound;
        }
    }

    /**
     * One page of search results plus the totals needed for paging.
     */
    public class OrderSearchResponse {
        private final long count;
        private final int perPage;
        private final OrderView[] orders;

        public OrderSearchResponse(long count, int perPage, OrderView[] orders) {
            this.count = count;
            this.perPage = perPage;
            this.orders = orders;
        }

        public long getCount() {
            return count;
        }

        public int getPerPage() {
            return perPage;
        }

        public OrderView[] getOrders() {
            return orders;
        }

        /**
         * Ceiling division of count by perPage. 250 matches at 100 per page gives 2 full pages
         * plus 1 for the remaining 50, so 3; 200 gives exactly 2, and 0 gives 0.
         */
        public int getPages() {
            int pages = (int) (count / perPage);
            if (count % perPage > 0) {
                ++pages;
            }
            return pages;
        }

        /**
         * Ids are listed in the same order as the page's orders.
         */
        public List<Long> getOrderIds() {
            List<Long> list = new ArrayList<>();
            for (OrderView order : orders) {
                list.add(order.getId());
            }
            return list;
        }
    }

    /**
     * Sort choices for search. toString returns the display label, while the query sends name(),
     * for example sort=NUMBER.
     */
    public static enum SearchOrderOrder {
        NUMBER("Numer zamówienia"),
        DATE("Data zamówienia");

        private final String name;

        SearchOrderOrder(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Invoice filter. As with the sort enum, the label is for display and name() is what
     * getParamsString sends.
     */
    public static enum SearchOrderInvoiceType {
        WITHOUT_INVOICE("Bez faktury"),
        WITH_INVOICE("Z fakturą"),
        INV_WITH_NUM("Z fakturą: wystawioną"),
        INV_WITHOUT_NUM("Z fakturą: niewystawioną");

        private final String name;

        SearchOrderInvoiceType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Query builder for search. Page, page size and sort are fixed at construction, and each
     * filter stays null, and so is left out of the query, until its setter is called.
     */
    public static class OrderSearchData {
        private final int page;
        private final int perPage;
        private final SearchOrderOrder order;

        private Long number;
        private LocalDate dateFrom;
        private LocalDate dateTo;
        private String tel;
        private String email;
        private String city;

        private String billOfLading;
        private Integer statusId;
        private Integer incomeSrcId;

        SearchOrderInvoiceType invoiceType;

        public OrderSearchData(int page, int perPage, SearchOrderOrder order) {
            this.page = page;
            this.perPage = perPage;
            this.order = order;
        }

        public void setNumber(Long number) {
            this.number = number;
        }

        public void setDateFrom(LocalDate dateFrom) {
            this.dateFrom = dateFrom;
        }

        public void setDateTo(LocalDate dateTo) {
            this.dateTo = dateTo;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setBillOfLading(String billOfLading) {
            this.billOfLading = billOfLading;
        }

        public void setStatusId(Integer statusId) {
            this.statusId = statusId;
        }

        public void setIncomeSrcId(Integer incomeSrcId) {
            this.incomeSrcId = incomeSrcId;
        }

        public void setInvoiceType(SearchOrderInvoiceType invoiceType) {
            this.invoiceType = invoiceType;
        }

        /**
         * Worked example: page 0, perPage 100, NUMBER, number 42 and city "Kraków" give
         * ?page=0&perPage=100&sort=NUMBER&number=42&city=Krak%C3%B3w. Free text is URL-encoded as
         * UTF-8, while numbers, ISO dates (yyyy-MM-dd from LocalDate.toString) and enum names go
         * in as they are.
         */
        String getParamsString() {
            StringBuilder sb = new StringBuilder("?");
            sb.append("page=").append(page).append('&');
            sb.append("perPage=").append(perPage).append('&');
            sb.append("sort=").append(order.name()).append('&');

            if (number != null) {
                sb.append("number=").append(number).append('&');
            }

            if (dateFrom != null) {
                sb.append("dateFrom=").append(dateFrom.toString()).append('&');
            }

            if (dateTo != null) {
                sb.append("dateTo=").append(dateTo.toString()).append('&');
            }

            if (tel != null) {
                sb.append("tel=").append(URLEncoder.encode(tel, StandardCharsets.UTF_8)).append('&');
            }

            if (email != null) {
                sb.append("email=").append(URLEncoder.encode(email, StandardCharsets.UTF_8)).append('&');
            }

            if (city != null) {
                sb.append("city=").append(URLEncoder.encode(city, StandardCharsets.UTF_8)).append('&');
            }

            if (billOfLading != null) {
                // The bill of lading filter goes out under the short key bol.
                sb.append("bol=").append(URLEncoder.encode(billOfLading, StandardCharsets.UTF_8)).append('&');
            }

            if (statusId != null) {
                sb.append("statusId=").append(statusId).append('&');
            }

            if (incomeSrcId != null) {
                sb.append("incomeSrcId=").append(incomeSrcId).append('&');
            }

            if (invoiceType != null) {
                sb.append("invoiceType=").append(invoiceType.name()).append('&');
            }

            // Each parameter ends with '&', and page, perPage and sort are always present, so
            // there is always a trailing '&' to drop and the leading '?' is never removed.
            sb.replace(sb.length() - 1, sb.length(), "");

            return sb.toString();
        }
    }
}
