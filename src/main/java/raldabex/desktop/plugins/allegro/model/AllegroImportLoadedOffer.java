/*
 * One offer loaded for import, built by jsonParse from the "offer" object nested in the given
 * JSON. Except for status, which has a setter, its fields are set only during parsing and are then
 * only read.
 */
package raldabex.desktop.plugins.allegro.model;

import java.math.BigDecimal;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.plugins.allegro.model.repository.AllegroItemImportLoadRepository;
import raldabex.desktop.plugins.allegro.model.repository.AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus;

public class AllegroImportLoadedOffer {
    private final String allegroId;
    private String name;
    private int quantity;
    private BigDecimal price;
    private String code;
    private BigDecimal vat;
    private AllegroOfferInAllegroStatus status;
    private String productId;
    private String categoryId;

    public AllegroImportLoadedOffer(String allegroId) {
        this.allegroId = allegroId;
    }

    public String getAllegroId() {
        return allegroId;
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

    public BigDecimal getVat() {
        return vat;
    }

    public AllegroOfferInAllegroStatus getStatus() {
        return status;
    }

    public void setStatus(AllegroOfferInAllegroStatus status) {
        this.status = status;
    }

    public String getProductId() {
        return productId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public static AllegroImportLoadedOffer jsonParse(JsonObject json) throws JsonException {
        // The fields sit one level down, so the outer object must contain "offer". id, name,
        // quantity, price, status and categoryId are read with get* calls, while code, vat and
        // productId use opt* calls.
        JsonObject jOffer = json.getJsonObject("offer");
        AllegroImportLoadedOffer o = new AllegroImportLoadedOffer(jOffer.getString("id"));
        o.name = jOffer.getString("name");
        o.quantity = jOffer.getInt("quantity");
        o.price = jOffer.getBigDecimal("price");
        o.code = jOffer.optString("code");
        // vat and productId become null when absent, so callers must allow for a missing VAT rate
        // or product id.
        o.vat = jOffer.optBigDecimal("vat", null);
        o.status = jOffer.getEnum(AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus.class, "status");
        o.productId = jOffer.optString("productId", null);
        o.categoryId = jOffer.getString("categoryId");
        return o;
    }
}
