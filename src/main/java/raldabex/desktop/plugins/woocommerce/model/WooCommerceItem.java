/*
 * Pairs a RaldaBex item with its optional WooCommerce export record, both parsed from JSON. The
 * item is always read from "item". The export fields are filled only when a "woocommerceItem"
 * object is present, and hasWooCommerceData reports this through a non-null wooCommerceId. Without
 * that object the dates stay null and the numeric ids stay zero.
 */
package raldabex.desktop.plugins.woocommerce.model;

import java.util.Date;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.model.Item;
import raldabex.desktop.utils.DateUtils;

/**
 * Encja towarów z WooCommerce
 */
public class WooCommerceItem
{
    /**
     * Towar
     */
    private Item item;

    /**
     * Identyfikator klienta przypisanego do WooCommerce
     */
    private int clientId;

    /**
     * Data pierwszego eksportu
     */
    private Date firstExport;

    /**
     * Identyfikator użytkownika podczas pierwszego eksportu
     */
    private long firstExportUserId;

    /**
     * Data ostatniego eksportu
     */
    private Date lastExport;

    /**
     * Identyfikator użytkownika podczas ostatniego eksportu
     */
    private long lastExportUserId;

    /**
     * Data ostatniego eksportu zdjęć
     */
    private Date lastExportPhotos;

    /**
     * Identyfikator towaru w WooCommerce
     */
    private Long wooCommerceId;

    public Item getItem() {
        return item;
    }

    /**
     * True only after jsonParse found a "woocommerceItem" object, because that is the only place
     * wooCommerceId is assigned, and a parsed long always boxes to a non-null Long.
     */
    public boolean hasWooCommerceData() {
        return wooCommerceId != null;
    }

    public int getClientId() {
        return clientId;
    }

    public Date getFirstExport() {
        return firstExport;
    }

    public long getFirstExportUserId() {
        return firstExportUserId;
    }

    public Date getLastExport() {
        return lastExport;
    }

    public long getLastExportUserId() {
        return lastExportUserId;
    }

    public Date getLastExportPhotos() {
        return lastExportPhotos;
    }

    /**
     * Boxed so that null can mark an item never linked to WooCommerce. Unboxing it without
     * checking hasWooCommerceData throws NullPointerException.
     */
    public Long getWooCommerceId()
    {
        return wooCommerceId;
    }

    public static WooCommerceItem jsonParse(JsonObject json) throws JsonException
    {
        WooCommerceItem wi = new WooCommerceItem();

        wi.item = Item.jsonParse(json.getJsonObject("item"));
        // The null default lets an item without an export record parse successfully, with only the
        // item set.
        JsonObject jsonWoo = json.optJsonObject("woocommerceItem", null);
        if(jsonWoo != null)
        {
            // Inside the record, all seven fields are read with the non-optional getters. The
            // three date strings are converted by DateUtils.parseAnyDateTime.
            wi.lastExportPhotos = DateUtils.parseAnyDateTime(jsonWoo.getString("lastExportPhotos"));
            wi.clientId = jsonWoo.getInt("clientId");
            wi.wooCommerceId = jsonWoo.getLong("wooCommerceId");
            wi.firstExport = DateUtils.parseAnyDateTime(jsonWoo.getString("firstExport"));
            wi.lastExportUserId = jsonWoo.getLong("lastExportUserId");
            wi.lastExport = DateUtils.parseAnyDateTime(jsonWoo.getString("lastExport"));
            wi.firstExportUserId = jsonWoo.getLong("firstExportUserId");
        }
        return wi;
    }
}
