/*
 * A read-only form of Order that carries summary figures parsed from JSON instead of computing
 * them. jsonParse lets Order.jsonParse fill the base fields, then reads the nested "orderSummary"
 * object for the gross, net and VAT totals, the item counts and a per-code quantity list. The
 * getters only return these stored values.
 */
package raldabex.desktop.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import raldabex.desktop.Tuple2;
import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

public class OrderView extends Order {
    /**
     * Null until jsonParse fills it from "orderSummary"; the same holds for the other totals
     * below.
     */
    private BigDecimal sumGross;
    private BigDecimal sumNet;
    private BigDecimal sumVat;

    private BigDecimal itemsSumGross;
    private BigDecimal itemsSumNet;
    private BigDecimal itemsSumVat;

    private int itemsQuantity;
    private int itemsRows;
    /**
     * Each tuple pairs a quantity with a code, in the order of the "itemsCodes" array.
     */
    private List<Tuple2<Integer, String>> itemCodes = new ArrayList<>();

    OrderView(long id, String uuid) {
        super(id, uuid);
    }

    @Override
    public BigDecimal getSumGross() {
        return sumGross;
    }

    public BigDecimal getSumNet() {
        return sumNet;
    }

    public BigDecimal getSumVat() {
        return sumVat;
    }

    @Override
    public BigDecimal getItemsSumGross() {
        return itemsSumGross;
    }

    public BigDecimal getItemsSumNet() {
        return itemsSumNet;
    }

    public BigDecimal getItemsSumVat() {
        return itemsSumVat;
    }

    public int getItemsQuantity() {
        return itemsQuantity;
    }

    public int getItemsRows() {
        return itemsRows;
    }

    public List<Tuple2<Integer, String>> getItemCodes() {
        // Returns the list itself, so changes made by a caller change this view.
        return itemCodes;
    }

    /**
     * Turns [(2, "A1"), (1, "B7")] into "2x A1, 1x B7". An empty list gives "", and the separator
     * goes only before entries after the first.
     */
    public String getItemCodesString() {
        StringBuilder sb = new StringBuilder();
        for (Tuple2<Integer, String> e : getItemCodes()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(e.getVal1()).append("x ").append(e.getVal2());
        }
        return sb.toString();
    }

    public static OrderView jsonParse(JsonObject json) throws JsonException {
        // The cast needs Order.jsonParse to return an OrderView when called with true; otherwise
        // it throws ClassCastException.
        OrderView o = (OrderView) Order.jsonParse(json, true);
        JsonObject jsonSummary = json.getJsonObject("orderSummary");
        o.sumGross = jsonSummary.getBigDecimal("sumGross");
        o.sumNet = jsonSummary.getBigDecimal("sumNet");
        o.sumVat = jsonSummary.getBigDecimal("sumVat");
        o.itemsSumGross = jsonSummary.getBigDecimal("itemsSumGross");
        o.itemsSumNet = jsonSummary.getBigDecimal("itemsSumNet");
        o.itemsSumVat = jsonSummary.getBigDecimal("itemsSumVat");
        o.itemsQuantity = jsonSummary.getInt("itemsQuantity");
        o.itemsRows = jsonSummary.getInt("itemsRows");
        JsonArray arr = jsonSummary.getJsonArray("itemsCodes");
        for (int i = 0; i < arr.length(); i++) {
            JsonObject itemJson = arr.getJsonObject(i);
            o.itemCodes.add(new Tuple2<>(itemJson.getInt("quantity"), itemJson.getString("code")));
        }
        return o;
    }
}
