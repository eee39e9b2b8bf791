// Stand-in for the shop backend, for local runs and tests (not the real server).
// Serves the client's HTTP API from in-memory data seeded from stubs/backend-data.json.
package stubs.backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start: {@code start(port)} (0 = free port), stop: {@code stop()}; or run main with the port as
 * first argument or system property stub.port (default 8089). Data file: system property
 * stub.data (default stubs/backend-data.json).
 * <p>
 * To add endpoints, write a class in this package with {@code static void register(BackendServer s)}
 * calling {@link #route} and add one line to {@link #registerModules()}. Handlers return a
 * JSONObject (sent as 200) or throw {@link #fail}. Keys starting with "_" in stored objects are
 * server-side state; {@link #clean} strips them from replies.
 */
public class BackendServer {

    public interface Handler { Object handle(Req r) throws Exception; }

    /** One request. {@code session} is the caller's token session (null on public routes). */
    public static class Req {
        public final String method, path, body;
        public final Map<String, String> query;
        public JSONObject session;

        Req(String method, String path, String rawQuery, String body) {
            this.method = method; this.path = path; this.body = body; query = form(rawQuery);
        }
        public String q(String k) { return query.get(k); }
        public boolean has(String k) { return q(k) != null && !q(k).isBlank(); }
        public long qLong(String k) {
            try { return Long.parseLong(q(k).trim()); } catch (RuntimeException e) { throw fail(400, "Błędny parametr " + k); }
        }
        public int qInt(String k, int def) { return has(k) ? (int) qLong(k) : def; }
        public JSONObject json() { return new JSONObject(body.isBlank() ? "{}" : body); }
    }

    public static class ApiError extends RuntimeException {
        public final int status;
        ApiError(int status, String msg) { super(msg); this.status = status; }
    }

    /** Usage: {@code throw fail(404, "message shown to the user")}. */
    public static ApiError fail(int status, String msg) { return new ApiError(status, msg); }

    public final JSONObject data;
    public final Map<Long, JSONObject> items = new TreeMap<>(), orders = new TreeMap<>();
    final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, Path.of(System.getProperty("stub.data", "stubs/backend-data.json")));
    }

    public BackendServer(int port, Path dataFile) throws IOException {
        data = new JSONObject(Files.readString(dataFile));
        for (Object o : data.getJSONArray("items")) items.put(((JSONObject) o).getLong("id"), (JSONObject) o);
        for (Object o : data.getJSONArray("orders")) orders.put(((JSONObject) o).getLong("id"), (JSONObject) o);
        registerCore();
        registerModules();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** One line per route module class. */
    private void registerModules() {
        BackendPrint.register(this);
        MarketplaceApi.register(this);
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8089"));
        System.out.println("Backend stand-in: http://localhost:" + start(port).port() + "/api");
    }

    /** Registers a handler for {@code <url>/api + path} (all methods); a valid token is required. */
    public void route(String path, Handler h) { routes.put("/api" + path, h); }

    /** As {@link #route} but without a token. */
    public void routePublic(String path, Handler h) { route(path, h); open.add("/api" + path); }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("(.)/+$", "$1");
            Handler h = routes.get(path);
            if (h == null) throw fail(404, "Nieznany adres: " + path);
            Req r = new Req(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                    new String(ex.getRequestBody().readAllBytes(), UTF_8));
            synchronized (this) {
                if (!open.contains(path)) r.session = session(ex.getRequestHeaders().getFirst("X-Auth-Bearer"));
                out = h.handle(r);
            }
        } catch (ApiError e) {
            status = e.status;
            out = error(e.status, e.getMessage());
        } catch (JSONException | ClassCastException e) {
            status = 400;
            out = error(400, "Błędne dane żądania: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = error(500, "Błąd serwera: " + e);
        }
        byte[] b = (out == null ? "{}" : out.toString()).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", (out instanceof String ? "text/plain" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    public static JSONObject error(int code, String msg) { return obj("error", obj("code", code, "message", msg)); }

    // ---------------------------------------------------------------- helpers for route modules

    /** {@code obj("a", 1, "b", x)}; a null value drops the key (use JSONObject.NULL for null). */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    public static String now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(); }

    public static List<Long> ids(JSONArray a) {
        List<Long> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getLong(i));
        return l;
    }

    /** Deep copy without the server-side "_" keys. */
    public static JSONObject clean(JSONObject o) {
        JSONObject c = new JSONObject(o.toString());
        for (String k : o.keySet()) if (k.startsWith("_")) c.remove(k);
        return c;
    }

    /** Decodes a query string or form body (a bad %-escape is kept as is). */
    public static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            m.put(dec(i < 0 ? p : p.substring(0, i)), dec(i < 0 ? "" : p.substring(i + 1)));
        }
        return m;
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    public JSONObject order(long id) {
        JSONObject o = orders.get(id);
        if (o == null) throw fail(404, "Nie znaleziono zamówienia o ID " + id);
        return o;
    }

    /** Element with the given id of a list in the data file (e.g. "orderStatuses"), or null. */
    public JSONObject find(String list, int id) {
        for (Object o : data.getJSONArray(list)) if (((JSONObject) o).optInt("id") == id) return (JSONObject) o;
        return null;
    }

    /** {carrier, method} for a carrier method id, or null. */
    public JSONObject[] method(int id) {
        for (Object c : data.getJSONArray("carriers"))
            for (Object m : ((JSONObject) c).getJSONArray("methods"))
                if (((JSONObject) m).getInt("id") == id) return new JSONObject[] {(JSONObject) c, (JSONObject) m};
        return null;
    }

    /** Next number of a named sequence kept in data.sequences. */
    public long nextSeq(String name) {
        JSONObject s = data.getJSONObject("sequences");
        s.put(name, s.optLong(name) + 1);
        return s.getLong(name);
    }

    public static int refId(JSONObject o, String key) {
        JSONObject r = o.optJSONObject(key);
        return r == null ? -1 : r.optInt("id", -1);
    }

    static boolean contains(String text, String part) {
        return text.toLowerCase().replace(" ", "").contains(part.trim().toLowerCase().replace(" ", ""));
    }

    public String currency(JSONObject order) {
        JSONArray it = order.getJSONArray("items");
        return it.isEmpty() ? data.getJSONObject("options").getString("currency.default") : it.getJSONObject(0).getString("currency");
    }

    static BigDecimal net(BigDecimal gross, BigDecimal vat) {
        return gross.multiply(BigDecimal.valueOf(100)).divide(vat.add(BigDecimal.valueOf(100)), 2, RoundingMode.HALF_UP);
    }

    /** The orderSummary object of an order view (sums include delivery, items* sums do not). */
    public static JSONObject summary(JSONObject o) {
        BigDecimal g = BigDecimal.ZERO, n = BigDecimal.ZERO;
        int q = 0;
        JSONArray codes = new JSONArray(), it = o.getJSONArray("items");
        for (int i = 0; i < it.length(); i++) {
            JSONObject x = it.getJSONObject(i);
            BigDecimal lg = x.getBigDecimal("price").multiply(BigDecimal.valueOf(x.getInt("quantity")));
            g = g.add(lg);
            n = n.add(net(lg, x.getBigDecimal("vat")));
            q += x.getInt("quantity");
            codes.put(obj("quantity", x.getInt("quantity"), "code", x.getString("code")));
        }
        BigDecimal dg = o.getBigDecimal("deliveryCost"), dn = net(dg, o.getBigDecimal("deliveryVat"));
        return obj("sumGross", g.add(dg), "sumNet", n.add(dn), "sumVat", g.add(dg).subtract(n).subtract(dn),
                "itemsSumGross", g, "itemsSumNet", n, "itemsSumVat", g.subtract(n),
                "itemsQuantity", q, "itemsRows", it.length(), "itemsCodes", codes);
    }

    // ---------------------------------------------------------------- core API

    private void registerCore() {
        routePublic("", r -> clean(data.getJSONObject("api")));
        routePublic("/data/languages", r -> obj("languages", data.get("languages")));
        route("/data/countries", r -> obj("countries", data.get("countries")));
        routePublic("/login", this::login);
        routes.put("/download_files/version.txt", r -> {
            JSONObject v = data.getJSONObject("versionFile");
            return "version=" + v.getString("version") + "\n" + (v.has("download") ? "download=" + v.getString("download") + "\n" : "");
        });
        open.add("/download_files/version.txt");
        String[][] lists = {{"/order_statuses", "orderStatuses"}, {"/income_sources", "incomeSources"}, {"/carriers", "carriers"},
            {"/user_sizes", "userSizes"}, {"/item_statuses", "itemStatuses"}, {"/item_groups", "itemGroups"},
            {"/categories", "categories"}, {"/places", "places"}};
        for (String[] l : lists) route(l[0], r -> obj(l[1], data.get(l[1])));
        route("/options", r -> {
            JSONObject opts = data.getJSONObject("options");
            if (!r.has("key") || !opts.has(r.q("key"))) throw fail(404, "Nie znaleziono opcji: " + r.q("key"));
            return obj("key", r.q("key"), "value", opts.getString(r.q("key")));
        });
        route("/plugin_info", r -> {
            JSONArray a = new JSONArray();
            for (Object p : data.getJSONArray("plugins"))
                if (!"true".equals(r.q("onlyInstalled")) || ((JSONObject) p).getBoolean("installed")) a.put(p);
            return obj("plugins", a);
        });
        route("/items", this::items);
        route("/orders", this::orders);
        route("/orders/mass_edit", this::massEdit);
        route("/check_pickup_point", this::checkPickupPoint);
    }

    private JSONObject session(String token) {
        JSONObject s = token == null ? null : sessions.get(token);
        if (s == null || Instant.parse(s.getString("validTo")).isBefore(Instant.now()))
            throw fail(401, "Sesja wygasła lub token jest nieprawidłowy - zaloguj się ponownie");
        return s;
    }

    private Object login(Req r) {
        switch (r.method) {
            case "POST": {
                Map<String, String> f = form(r.body);
                String login = f.getOrDefault("login", "");
                for (Object o : data.getJSONArray("users")) {
                    JSONObject u = (JSONObject) o;
                    if (!u.getString("login").equalsIgnoreCase(login) || !u.getString("password").equals(f.get("pass"))) continue;
                    byte[] b = new byte[24];
                    new SecureRandom().nextBytes(b);
                    String token = HexFormat.of().formatHex(b);
                    JSONObject org = data.getJSONObject("organization");
                    Instant validTo = Instant.now().plus("true".equals(f.get("longtoken")) ? 3650 : 365, ChronoUnit.DAYS);
                    JSONObject s = obj("token", token, "validTo", validTo.truncatedTo(ChronoUnit.SECONDS).toString(),
                            "user", obj("id", u.getLong("id"), "login", login, "email", u.getString("email"), "organization",
                                    obj("id", org.getLong("id"), "name", org.getString("name"), "prefix", org.getString("prefix"))));
                    sessions.put(token, s);
                    return clean(s);
                }
                throw fail(401, "Nieprawidłowy login lub hasło");
            }
            case "GET":
                return clean(session(r.q("token")));
            case "PUT": {
                JSONObject s = session(r.json().getString("token"));
                s.put("validTo", Instant.parse(s.getString("validTo")).plus(3650, ChronoUnit.DAYS).toString());
                return clean(s);
            }
            case "DELETE":
                if (sessions.remove(r.q("token")) == null) throw fail(404, "Nieznany token");
                return obj();
            default:
                throw fail(405, "Niedozwolona metoda");
        }
    }

    private boolean inTree(String list, int id, int root) {
        for (JSONObject n; id >= 0 && (n = find(list, id)) != null; id = n.isNull("parentId") ? -1 : n.getInt("parentId"))
            if (id == root) return true;
        return false;
    }

    private static <T> JSONObject page(Req r, List<T> all, String key) {
        int per = r.qInt("perPage", 100) < 1 ? 100 : r.qInt("perPage", 100), page = Math.max(1, r.qInt("page", 1));
        List<T> sub = all.subList(Math.min((page - 1) * per, all.size()), Math.min(page * per, all.size()));
        return obj("count", all.size(), "perPage", per, key, new JSONArray(sub));
    }

    private Object items(Req r) {
        if (r.has("id")) {
            JSONObject i = items.get(r.qLong("id"));
            if (i == null) throw fail(404, "Nie znaleziono towaru o ID " + r.q("id"));
            return i;
        }
        if (r.has("fullcode")) return items.values().stream().filter(i -> i.getString("code").equalsIgnoreCase(r.q("fullcode").trim()))
                .findFirst().orElseThrow(() -> fail(404, "Nie znaleziono towaru o kodzie " + r.q("fullcode")));
        Stream<JSONObject> s = items.values().stream();
        if (r.has("catId")) s = s.filter(i -> inTree("categories", refId(i, "category"), r.qInt("catId", 0)));
        if (r.has("placeId")) s = s.filter(i -> inTree("places", refId(i, "place"), r.qInt("placeId", 0)));
        if (r.has("statusId")) s = s.filter(i -> refId(i, "itemStatus") == r.qInt("statusId", 0));
        if (r.has("groupId")) s = s.filter(i -> refId(i, "itemGroup") == r.qInt("groupId", 0));
        for (String k : new String[] {"name", "code", "gtin"}) if (r.has(k)) s = s.filter(i -> contains(i.optString(k), r.q(k)));
        if (r.has("extCode")) s = s.filter(i -> i.optJSONObject("externalData") != null
                && contains(i.getJSONObject("externalData").optString("code"), r.q("extCode")));
        if (r.has("priceFrom")) s = s.filter(i -> i.getBigDecimal("price").compareTo(dec(r, "priceFrom")) >= 0);
        if (r.has("priceTo")) s = s.filter(i -> i.getBigDecimal("price").compareTo(dec(r, "priceTo")) <= 0);
        String sort = r.has("sort") ? r.q("sort") : "CODE";
        Comparator<JSONObject> c = sort.startsWith("NAME") ? Comparator.comparing(i -> i.getString("name").toLowerCase())
                : sort.startsWith("PRICE") ? Comparator.comparing(i -> i.getBigDecimal("price"))
                : sort.startsWith("COUNT") ? Comparator.comparing(i -> i.getInt("countWare"))
                : Comparator.comparing(i -> i.getString("code"));
        return page(r, s.sorted(sort.endsWith("_D") ? c.reversed() : c).collect(Collectors.toList()), "items");
    }

    private static BigDecimal dec(Req r, String k) {
        try { return new BigDecimal(r.q(k).trim().replace(',', '.')); } catch (NumberFormatException e) { throw fail(400, "Błędny parametr " + k); }
    }

    private Object orders(Req r) {
        switch (r.method) {
            case "POST": return clean(saveOrder(r.json(), null));
            case "PUT": { JSONObject in = r.json(); return clean(saveOrder(in, order(in.getLong("id")))); }
            case "DELETE":
                if (orders.remove(r.qLong("id")) == null) throw fail(404, "Nie znaleziono zamówienia o ID " + r.q("id"));
                return obj("deleted", r.qLong("id"));
            default:
        }
        if (r.has("id")) return clean(order(r.qLong("id")));
        Stream<JSONObject> s = orders.values().stream();
        if (r.has("number")) s = s.filter(o -> o.getLong("id") == r.qLong("number"));
        if (r.has("dateFrom")) s = s.filter(o -> !day(o).isBefore(LocalDate.parse(r.q("dateFrom").trim())));
        if (r.has("dateTo")) s = s.filter(o -> !day(o).isAfter(LocalDate.parse(r.q("dateTo").trim())));
        for (String k : new String[] {"tel", "email", "city"})
            if (r.has(k)) s = s.filter(o -> contains(o.getJSONObject("clientData").optString(k), r.q(k)));
        if (r.has("bol")) s = s.filter(o -> contains(o.optString("billOfLading"), r.q("bol")));
        if (r.has("statusId")) s = s.filter(o -> refId(o, "orderStatus") == r.qInt("statusId", 0));
        if (r.has("incomeSrcId")) s = s.filter(o -> refId(o, "incomeSource") == r.qInt("incomeSrcId", 0));
        if (r.has("invoiceType")) {
            String t = r.q("invoiceType").trim();
            s = s.filter(o -> {
                boolean inv = !o.isNull("invoice"), num = inv && o.getJSONObject("invoice").has("invoiceNumber");
                return t.equals("WITHOUT_INVOICE") ? !inv : t.equals("WITH_INVOICE") ? inv : t.equals("INV_WITH_NUM") ? num : inv && !num;
            });
        }
        Comparator<JSONObject> c = Comparator.comparing(o -> o.getLong("id"));
        if ("DATE".equals(r.q("sort"))) c = Comparator.<JSONObject, String>comparing(o -> o.getString("orderDate")).thenComparing(c);
        List<JSONObject> l = s.sorted(c.reversed()).map(o -> clean(o).put("orderSummary", summary(o))).collect(Collectors.toList());
        return page(r, l, "orders");
    }

    private static LocalDate day(JSONObject o) {
        return Instant.parse(o.getString("orderDate")).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static void def(JSONObject o, String k, Object v) { if (o.isNull(k)) o.put(k, v); }

    private static final String[] ORDER_KEYS = {"orderDate", "messageToSeller", "comment", "problem", "orderStatus", "deliveryCost",
        "deliveryVat", "cashOnDelivery", "shippingMethod", "carrierMethod", "billOfLading", "sizeA", "sizeB", "sizeC", "weight",
        "incomeSource", "clientData", "invoice", "items"};

    /** Creates (old == null) or updates an order from the client's Order JSON; absent items keep the old ones. */
    private JSONObject saveOrder(JSONObject in, JSONObject old) {
        JSONObject o = old == null ? new JSONObject() : new JSONObject(old.toString());
        for (String k : ORDER_KEYS) if (in.has(k) && !(k.equals("items") && in.isNull(k))) o.put(k, in.get(k));
        def(o, "items", new JSONArray());
        def(o, "messageToSeller", "");
        def(o, "comment", "");
        for (String k : new String[] {"deliveryCost", "deliveryVat", "sizeA", "sizeB", "sizeC", "weight"}) def(o, k, 0);
        def(o, "cashOnDelivery", false);
        for (String k : new String[] {"problem", "billOfLading", "carrierMethod", "invoice", "clientData"}) def(o, k, JSONObject.NULL);
        if (find("orderStatuses", refId(o, "orderStatus")) == null) throw fail(400, "Nieznany status zamówienia");
        if (find("incomeSources", refId(o, "incomeSource")) == null) throw fail(400, "Nieznane źródło zamówienia");
        if (!o.isNull("carrierMethod") && method(refId(o, "carrierMethod")) == null) throw fail(400, "Nieznana metoda wysyłki");
        def(o, "shippingMethod", o.isNull("carrierMethod") ? "PERSONAL_PICKUP" : "ADDRESS");
        if (!List.of("PERSONAL_PICKUP", "ADDRESS", "PICKUP_POINT").contains(o.getString("shippingMethod")))
            throw fail(400, "Nieznany sposób dostawy");
        try {
            o.put("orderDate", Instant.parse(o.getString("orderDate")).truncatedTo(ChronoUnit.SECONDS).toString());
        } catch (RuntimeException e) {
            o.put("orderDate", now());
        }
        if (o.isNull("clientData")) o.put("clientData", new JSONObject());
        for (String k : new String[] {"nameSurname", "companyName", "street", "buildNr", "postCode", "city", "countryCode", "email", "tel"})
            def(o.getJSONObject("clientData"), k, "");
        if (!o.isNull("invoice")) {
            JSONObject inv = o.getJSONObject("invoice");
            for (String k : new String[] {"address", "postCode", "city", "countryCode"}) def(inv, k, "");
            if (inv.optString("invoiceNumber").isBlank()) inv.remove("invoiceNumber");
            for (String k : new String[] {"companyName", "companyTaxId", "nameSurname"}) if (inv.isNull(k)) inv.remove(k);
            JSONObject oldInv = old == null ? null : old.optJSONObject("invoice");
            inv.put("invoiceMailSent", oldInv != null && oldInv.optBoolean("invoiceMailSent"));
        }
        for (Object x : o.getJSONArray("items")) {
            JSONObject i = (JSONObject) x;
            def(i, "code", ""); def(i, "name", ""); def(i, "quantity", 1); def(i, "price", 0); def(i, "vat", 0); def(i, "itemId", JSONObject.NULL);
            def(i, "currency", data.getJSONObject("options").getString("currency.default"));
            i.put("currency", i.getString("currency").toUpperCase());
        }
        o.put("id", old == null ? nextSeq("order") : old.getLong("id"));
        if (old == null) o.put("uuid", UUID.randomUUID().toString()).put("addDate", now());
        o.put("lastModDate", old == null ? JSONObject.NULL : now()).put("modifiedByUser", old != null);
        orders.put(o.getLong("id"), o);
        return o;
    }

    private Object massEdit(Req r) {
        JSONObject in = r.json(), d = in.getJSONObject("data");
        JSONArray ok = new JSONArray(), err = new JSONArray(), notFound = new JSONArray();
        for (long id : ids(in.getJSONArray("ids"))) {
            JSONObject o = orders.get(id);
            String why = o == null ? null
                    : d.has("orderStatusId") && find("orderStatuses", d.getInt("orderStatusId")) == null ? "Nieznany status zamówienia"
                    : d.has("incomeSourceId") && find("incomeSources", d.getInt("incomeSourceId")) == null ? "Nieznane źródło zamówienia"
                    : d.has("deliveryCost") && d.getBigDecimal("deliveryCost").signum() < 0 ? "Ujemny koszt dostawy" : null;
            if (o == null) notFound.put(id);
            else if (why != null) err.put(obj("id", id, "reason", why));
            else {
                if (d.has("deliveryCost")) o.put("deliveryCost", d.getBigDecimal("deliveryCost"));
                if (d.has("deliveryVat")) o.put("deliveryVat", d.getBigDecimal("deliveryVat"));
                if (d.has("orderStatusId")) o.put("orderStatus", obj("id", d.getInt("orderStatusId")));
                if (d.has("incomeSourceId")) o.put("incomeSource", obj("id", d.getInt("incomeSourceId")));
                o.put("lastModDate", now()).put("modifiedByUser", true);
                ok.put(obj("id", id));
            }
        }
        return obj("ok", ok, "err", err, "notFound", notFound);
    }

    private Object checkPickupPoint(Req r) {
        JSONObject[] cm = method(r.qInt("methodId", -1));
        if (cm == null) throw fail(404, "Nieznana metoda wysyłki");
        if (cm[1].getString("sendType").equals("ONLY_ADDRESS") || !cm[0].has("pickupPoints")) return obj("status", JSONObject.NULL);
        String p = r.has("pickupPoint") ? r.q("pickupPoint").trim() : "";
        for (Object x : cm[0].getJSONArray("pickupPoints")) if (x.toString().equalsIgnoreCase(p)) return obj("status", true);
        return obj("status", false);
    }
}
