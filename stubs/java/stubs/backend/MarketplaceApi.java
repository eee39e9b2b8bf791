// Stand-in for the marketplace endpoints of the shop backend (/plugin/allegro/..., /plugin/woocommerce/...),
// for local runs and tests (not the real server; no marketplace is reached). Offers, links and category
// maps per account/shop come from stubs/marketplace-data.json (system property stub.marketdata).
package stubs.backend;

import static stubs.backend.BackendServer.clean;
import static stubs.backend.BackendServer.fail;
import static stubs.backend.BackendServer.obj;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance per marketplace. An account/shop keeps "_offers" (the marketplace side), "_links"
 * (offer id to shop item "_itemId", as sent in allegroItem/woocommerceItem) and "_mapCats".
 */
public class MarketplaceApi {
    private final BackendServer s;
    private final JSONArray accounts;
    private final boolean allegro;
    private final String accountKey, idKey, wrapKey, linkKey, linkIdKey;

    static void register(BackendServer s) {
        try {
            JSONObject d = new JSONObject(Files.readString(Path.of(System.getProperty("stub.marketdata", "stubs/marketplace-data.json"))));
            new MarketplaceApi(s, d.getJSONArray("allegro"), true, "accountId", "accounts", "allegroId", "offer", "allegroItem", "allegroId");
            new MarketplaceApi(s, d.getJSONArray("woocommerce"), false, "shopId", "shops", "wooId", "product", "woocommerceItem", "wooCommerceId");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private MarketplaceApi(BackendServer s, JSONArray accounts, boolean allegro, String accountKey, String listKey,
                           String idKey, String wrapKey, String linkKey, String linkIdKey) {
        this.s = s; this.accounts = accounts; this.allegro = allegro; this.accountKey = accountKey;
        this.idKey = idKey; this.wrapKey = wrapKey; this.linkKey = linkKey; this.linkIdKey = linkIdKey;
        String p = "/plugin/" + (allegro ? "allegro" : "woocommerce");
        s.route(p + "/" + listKey, r -> {
            JSONArray a = new JSONArray();
            for (Object o : accounts) a.put(clean((JSONObject) o));
            return obj(listKey, a);
        });
        s.route(p + "/items/import/load", this::load);
        s.route(p + "/items/export/get", this::export);
        s.route(p + "/map/categories", r -> obj("mapCats", account(r).getJSONArray("_mapCats")));
        s.route(p + "/items/import", r -> r.method.equals("DELETE") ? delete(r) : importItem(r));
    }

    private JSONObject account(BackendServer.Req r) {
        for (Object o : accounts) if (((JSONObject) o).getLong("id") == r.qLong(accountKey)) return (JSONObject) o;
        throw fail(404, "Nie znaleziono konta " + r.q(accountKey));
    }

    /** The element of list whose key has the given value (compared as text), or null. */
    private static JSONObject find(JSONArray list, String key, Object value) {
        for (Object o : list) if (String.valueOf(((JSONObject) o).opt(key)).equals(String.valueOf(value))) return (JSONObject) o;
        return null;
    }

    private static void remove(JSONArray list, JSONObject o) {
        for (int i = 0; i < list.length(); i++) if (list.get(i) == o) { list.remove(i); return; }
    }

    private static JSONObject page(BackendServer.Req r, List<JSONObject> all) {
        int per = r.qInt("perPage", 100) < 1 ? 100 : r.qInt("perPage", 100), p = Math.max(1, r.qInt("page", 1));
        return obj("items", new JSONArray(all.subList(Math.min((p - 1) * per, all.size()), Math.min(p * per, all.size()))),
                "perPage", per, "count", all.size(), "totalCount", all.size(), "pages", (all.size() + per - 1) / per);
    }

    private Object load(BackendServer.Req r) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : account(r).getJSONArray("_offers"))
            if (!r.has("allegroStatus") || r.q("allegroStatus").equals(((JSONObject) o).getString("status")))
                l.add(obj(wrapKey, clean((JSONObject) o)));
        return page(r, l);
    }

    /** All shop items by code, each with this account's link if it has one. */
    private Object export(BackendServer.Req r) {
        JSONArray links = account(r).getJSONArray("_links");
        List<JSONObject> l = new ArrayList<>();
        s.items.values().stream().sorted(Comparator.comparing(i -> i.getString("code"))).forEach(i -> {
            JSONObject k = find(links, "_itemId", i.getLong("id"));
            l.add(obj("item", clean(i), linkKey, k == null ? null : clean(k)));
        });
        return page(r, l);
    }

    /** Relation delete unlinks; otherwise Allegro ends an offer or deletes a draft, WooCommerce deletes the product. */
    private Object delete(BackendServer.Req r) {
        JSONObject a = account(r);
        String id = r.q(idKey);
        JSONObject k = find(a.getJSONArray("_links"), linkIdKey, id);
        if ("true".equals(r.q("onlyDeleteRelation"))) {
            if (k == null) throw fail(404, "Oferta " + id + " nie jest powiązana z towarem");
            remove(a.getJSONArray("_links"), k);
            return obj();
        }
        JSONObject of = offer(a, id);
        boolean draft = allegro && of.getString("status").equals("INACTIVE");
        if ("true".equals(r.q("isDraftDelete")) != draft)
            throw fail(400, draft ? "Oferta " + id + " jest szkicem" : "Oferta " + id + " nie jest szkicem");
        if (allegro && !draft) of.put("status", "ENDED");
        else remove(a.getJSONArray("_offers"), of);
        if (allegro && k != null) k.put("status", draft ? "DELETED" : "ENDED");
        return obj();
    }

    private JSONObject offer(JSONObject a, String id) {
        JSONObject of = find(a.getJSONArray("_offers"), "id", id);
        if (of == null) throw fail(404, "Nie znaleziono oferty " + id);
        return of;
    }

    /** Links the offer to the item with its code (onlyConnect), or creates/updates the linked item from it. */
    private Object importItem(BackendServer.Req r) {
        JSONObject a = account(r), in = r.json(), st = in.getJSONObject("settings");
        String id = String.valueOf(in.get(idKey));
        JSONObject of = offer(a, id), k = find(a.getJSONArray("_links"), linkIdKey, id), item;
        if (st.optBoolean("onlyConnect")) {
            if (k != null) throw fail(409, "Oferta " + id + " jest już powiązana z towarem");
            String code = of.optString("code");
            item = find(new JSONArray(s.items.values()), "code", code);
            if (item == null) throw fail(404, "Nie znaleziono towaru o kodzie " + code);
            if (find(a.getJSONArray("_links"), "_itemId", item.getLong("id")) != null)
                throw fail(409, "Towar " + code + " jest już powiązany z inną ofertą");
        } else {
            JSONObject cat = st.optBoolean("importCategory") ? find(a.getJSONArray("_mapCats"), linkIdKey, of.get("categoryId")) : null;
            if (st.optBoolean("importCategory") && cat == null) throw fail(400, "Brak mapowania kategorii " + of.get("categoryId"));
            item = k == null ? null : s.items.get(k.getLong("_itemId"));
            if (item == null) {
                long newId = s.items.isEmpty() ? 1 : Collections.max(s.items.keySet()) + 1;
                item = obj("id", newId, "name", of.getString("name"), "code", of.optString("code"), "price", of.getBigDecimal("price"),
                        "vat", of.has("vat") ? of.getBigDecimal("vat") : new BigDecimal(s.data.getJSONObject("options").optString("vat.def.item", "23")),
                        "countWare", 0, "countOffer", JSONObject.NULL, "itemStatus", obj("id", 1), "itemGroup", JSONObject.NULL,
                        "category", JSONObject.NULL, "place", JSONObject.NULL, "deliveryPriceList", JSONObject.NULL, "externalData", JSONObject.NULL);
                s.items.put(newId, item);
            }
            if (st.optBoolean("importName")) item.put("name", of.getString("name"));
            if (st.optBoolean("importDesc")) item.put("description", of.optString("_description"));
            if (st.optBoolean("importPrice")) item.put("price", of.getBigDecimal("price"));
            if (st.optBoolean("importCountAsWare")) item.put("countWare", of.getInt("quantity"));
            if (st.optBoolean("importCountAsOffer")) item.put("countOffer", of.getInt("quantity"));
            if (cat != null) item.put("category", obj("id", cat.getInt("categoryId")));
        }
        if (k == null) {
            k = obj("_itemId", item.getLong("id"), linkIdKey, of.get("id"), "clientId", a.getInt("id"), "firstExport", BackendServer.now(),
                    "firstExportUserId", r.session.getJSONObject("user").getLong("id"), "lastExportPhotos", "");
            a.getJSONArray("_links").put(k);
        }
        k.put("lastExport", BackendServer.now()).put("lastExportUserId", r.session.getJSONObject("user").getLong("id"));
        if (st.optBoolean("importPhotos")) k.put("lastExportPhotos", BackendServer.now()).put("_photos", of.optJSONArray("_photos", new JSONArray()));
        if (allegro && (!k.has("status") || st.optBoolean("importAllegroStatus"))) {
            String status = of.getString("status");
            k.put("status", status.equals("INACTIVE") ? "ONLY_DRAFT" : status.equals("ENDED") ? "ENDED" : "ACTIVE");
        }
        if (allegro && of.has("productId")) k.put("productId", of.getString("productId"));
        return obj("item", clean(item), linkKey, clean(k));
    }
}
