/*
 * Read-only snapshot of one offer parsed from JSON. The WooCommerce id is fixed by the
 * constructor, and the name, quantity, price and code are set only by jsonParse, so an instance
 * built directly has those fields null or zero.
 */
package raldabex.desktop.plugins.woocommerce.model;

import java.math.BigDecimal;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

public class WooCommerceImportLoadedOffer {
    private final long wooId;
    private String name;
    private int quantity;
    private BigDecimal price;
    private String code;

    public WooCommerceImportLoadedOffer(long wooId) {
        this.wooId = wooId;
    }

    public long getWooId() {
        return wooId;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getCode() {
        return code;
    }

    /**
     * The fields are read from a nested "product" object. The id, name, quantity and price use the
     * required getters, which declare JsonException, while code uses optString, so an offer
     * without a code still parses.
     */
    public static WooCommerceImportLoadedOffer jsonParse(JsonObject json) throws JsonException
    {
        JsonObject jOffer = json.getJsonObject("product");
        WooCommerceImportLoadedOffer o = new WooCommerceImportLoadedOffer(jOffer.getLong("id"));
        o.name = jOffer.getString("name");
        o.quantity = jOffer.getInt("quantity");
        o.price = jOffer.getBigDecimal("price");
        o.code = jOffer.optString("code");
        return o;
    }
}
