package raldabex.desktop.plugins.woocommerce.model;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

/**
 * Encja przypisania kategorii WooCommerce do identyfikatora kategorii RaldaBex
 */
public class WooCommerceMapCategory {

    private int categoryId;
    private long wooCommerceId;

    public int getCategoryId() {
        return categoryId;
    }

    public long getWooCommerceId() {
        return wooCommerceId;
    }

    /**
     * One mapping row: a RaldaBex category id (int) to a WooCommerce id (long), both read with
     * the strict getters.
     */
    public static WooCommerceMapCategory jsonParse(JsonObject json) throws JsonException
    {
        WooCommerceMapCategory cm = new WooCommerceMapCategory();
        cm.categoryId = json.getInt("categoryId");
        cm.wooCommerceId = json.getLong("wooCommerceId");
        return cm;
    }
}
