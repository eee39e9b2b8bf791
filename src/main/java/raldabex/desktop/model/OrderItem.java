/*
 * One line of an order: code, quantity, gross unit price, VAT percentage, currency, name and an
 * optional link to an Item by id. Gross is the stored amount, and net and VAT amounts are derived
 * from it by dividing by one plus vat/100, with BigDecimalUtils doing the rounding. toJson and
 * jsonParse exchange only itemId, so the Item object is attached separately through setItem.
 */
package raldabex.desktop.model;

import java.math.BigDecimal;
import java.util.Optional;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.json.JsonWritable;
import raldabex.desktop.utils.BigDecimalUtils;

public class OrderItem implements JsonWritable {
    private String code = "";
    private int quantity;
    /**
     * price GROSS
     */
    private BigDecimal price = BigDecimal.ZERO;
    /**
     * A percentage such as 23, which getSumNet and getPriceNet divide by BigDecimalUtils.N_100.
     */
    private BigDecimal vat = BigDecimal.ZERO;
    private String currency = "";
    private String name = "";
    /**
     * Can be set without item, but setItem always overwrites it from the Item it is given.
     */
    private Long itemId;
    private Item item;

    public OrderItem() {
        // A new line starts at quantity 1.
        quantity = 1;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getVat() {
        return vat;
    }

    public void setVat(BigDecimal vat) {
        this.vat = vat;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        // Stored upper-cased, so "pln" becomes "PLN"; a null argument throws NullPointerException
        // from toUpperCase.
        this.currency = currency.toUpperCase();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean hasItemId() {
        return itemId != null;
    }

    public Optional<Long> getItemId() {
        return Optional.ofNullable(itemId);
    }

    public Optional<Item> getItem() {
        return Optional.ofNullable(item);
    }

    /**
     * Keeps itemId in step with the Item, and null clears both. setItemId changes only the id and
     * leaves item as it was.
     */
    public void setItem(Item item) {
        this.item = item;
        if (item != null) {
            this.itemId = item.getId();
        } else {
            this.itemId = null;
        }
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    /**
     * Not rounded here: a price of 12.30 and a quantity of 3 give 36.90.
     */
    public BigDecimal getSumGross() {
        return price.multiply(new BigDecimal(quantity));
    }

    public BigDecimal getSumNet() {
        // With a vat of 23 the divider is 1 + 23/100 = 1.23.
        BigDecimal vatDivider = BigDecimal.ONE.add(BigDecimalUtils.divide(vat, BigDecimalUtils.N_100));
        // A gross of 36.90 divided by 1.23 gives a net of 30.00.
        BigDecimal netto = BigDecimalUtils.divide(getSumGross(), vatDivider);
        return BigDecimalUtils.round(netto);
    }

    public BigDecimal getSumVat() {
        // Gross minus the rounded net, so net plus VAT always equals gross exactly: 36.90 - 30.00
        // = 6.90.
        return getSumGross().subtract(getSumNet());
    }

    /**
     * Rounded per unit, so getPriceNet times the quantity can differ from getSumNet by rounding.
     */
    public BigDecimal getPriceNet() {
        BigDecimal vatDivider = BigDecimal.ONE.add(BigDecimalUtils.divide(vat, BigDecimalUtils.N_100));
        BigDecimal netto = BigDecimalUtils.divide(price, vatDivider);
        return BigDecimalUtils.round(netto);
    }

    @Override
    public JsonObject toJson() throws JsonException {
        JsonObject json = new JsonObject();
        json.put("code", code);
        json.put("quantity", quantity);
        json.put("price", price);
        json.put("vat", vat);
        json.put("currency", currency);
        json.put("name", name);
        json.put("itemId", itemId);
        return json;
    }

    public static OrderItem jsonParse(JsonObject json) throws JsonException {
        OrderItem oi = new OrderItem();
        oi.setCode(json.getString("code"));
        oi.setQuantity(json.getInt("quantity"));
        oi.setPrice(json.getBigDecimal("price"));
        oi.setVat(json.getBigDecimal("vat"));
        oi.setCurrency(json.getString("currency"));
        oi.setName(json.getString("name"));
        // A null itemId goes through setItem(null), which clears both fields; otherwise only the
        // id is set and getItem stays empty.
        if (json.isNull("itemId")) {
            oi.setItem(null);
        } else {
            oi.setItemId(json.getLong("itemId"));
        }
        return oi;
    }
}
