/*
 * Models a stock item that is either created empty or parsed from JSON. The public constructor
 * gives id 0, empty strings and zero price and VAT. jsonParse sets the id and copies the fields,
 * reducing nested objects such as status, group, category, place and price list to their ids.
 * Optional data is kept as null references and exposed through Optional getters.
 * getCountWareOrOffer picks the offer count when one is set and otherwise the warehouse count.
 */
package raldabex.desktop.model;

import java.math.BigDecimal;
import java.util.Optional;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

/**
 * Model towaru.
 * 
 * @see OrderItem
 * 
 */
public class Item {

	/**
	 * Zero for items made with the public constructor; only jsonParse sets a real id.
	 */
	private final long id;
	private String code;
	private String name;
	private String gtin;
	private String description;
	private BigDecimal price;
	private BigDecimal vat;
	/**
	 * Primitives, so they default to 0 until set or parsed.
	 */
	private int countWare, itemStatusId;
	/**
	 * Nullable: null means "not set", and each getter wraps it in an Optional.
	 */
	private Integer countOffer, itemGroupId, categoryId, placeId, deliveryPriceListId;
	private String externalCode, externalUrl;
	private BigDecimal externalPrice, externalCustomMargin;

	public Item() {
		this(0);
	}

	/**
	 * Starts strings as empty and amounts as BigDecimal.ZERO, so a fresh item returns no nulls
	 * from these getters until a setter stores one.
	 */
	Item(long id) {
		this.id = id;
		name = "";
		code = "";
		description = "";
		price = BigDecimal.ZERO;
		vat = BigDecimal.ZERO;
	}

	public long getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Optional<String> getGtin() {
		return Optional.ofNullable(gtin);
	}

	public void setGtin(String gtin) {
		this.gtin = gtin;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public int getCountWare() {
		return countWare;
	}

	public void setCountWare(int countWare) {
		this.countWare = countWare;
	}

	public Optional<Integer> getCountOffer() {
		return Optional.ofNullable(countOffer);
	}

	public void setCountOffer(Integer countOffer) {
		this.countOffer = countOffer;
	}

	/**
	 * Offer count wins when present. For example, countWare 5 with countOffer 2 gives 2, and
	 * countWare 5 with countOffer null gives 5.
	 */
	public int getCountWareOrOffer() {
		if (countOffer != null) {
			return countOffer;
		} else {
			return countWare;
		}
	}

	public int getItemStatusId() {
		return itemStatusId;
	}

	public void setItemStatusId(int itemStatusId) {
		this.itemStatusId = itemStatusId;
	}

	public Optional<Integer> getItemGroupId() {
		return Optional.ofNullable(itemGroupId);
	}

	public void setItemGroupId(Integer itemGroupId) {
		this.itemGroupId = itemGroupId;
	}

	public Optional<Integer> getCategoryId() {
		return Optional.ofNullable(categoryId);
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public Optional<Integer> getPlaceId() {
		return Optional.ofNullable(placeId);
	}

	public void setPlaceId(Integer placeId) {
		this.placeId = placeId;
	}

	public Optional<Integer> getDeliveryPriceListId() {
		return Optional.ofNullable(deliveryPriceListId);
	}

	public void setDeliveryPriceListId(Integer deliveryPriceListId) {
		this.deliveryPriceListId = deliveryPriceListId;
	}

	public Optional<String> getExternalCode() {
		return Optional.ofNullable(externalCode);
	}

	public void setExternalCode(String externalCode) {
		this.externalCode = externalCode;
	}

	public Optional<String> getExternalUrl() {
		return Optional.ofNullable(externalUrl);
	}

	public void setExternalUrl(String externalUrl) {
		this.externalUrl = externalUrl;
	}

	public Optional<BigDecimal> getExternalPrice() {
		return Optional.ofNullable(externalPrice);
	}

	public void setExternalPrice(BigDecimal externalPrice) {
		this.externalPrice = externalPrice;
	}

	public Optional<BigDecimal> getExternalCustomMargin() {
		return Optional.ofNullable(externalCustomMargin);
	}

	public void setExternalCustomMargin(BigDecimal externalCustomMargin) {
		this.externalCustomMargin = externalCustomMargin;
	}

	public static Item jsonParse(JsonObject json) throws JsonException {
		Item item = new Item(json.getLong("id"));
		item.name = json.getString("name");
		item.code = json.getString("code");
		// Gets an explicit null fallback, so getGtin returns an empty Optional when the JSON gives
		// no value.
		item.gtin = json.optString("gtin", null);
		// Only overwritten when the key is present; otherwise the empty string from the
		// constructor stays.
		if (json.has("description")) {
			item.description = json.getString("description");
		}
		item.price = json.getBigDecimal("price");
		item.vat = json.getBigDecimal("vat");
		item.countWare = json.getInt("countWare");
		// countOffer is read only when isNull does not flag it; otherwise it stays null and
		// getCountWareOrOffer falls back to countWare.
		if (!json.isNull("countOffer")) {
			item.countOffer = json.getInt("countOffer");
		}
		// itemStatus is read unconditionally and only its id is kept, unlike the optional
		// references below.
		item.itemStatusId = json.getJsonObject("itemStatus").getInt("id");
		// Each nested reference is kept only as its id, and each stays null when isNull reports
		// the object as null.
		if (!json.isNull("itemGroup")) {
			item.itemGroupId = json.getJsonObject("itemGroup").getInt("id");
		}
		if (!json.isNull("category")) {
			item.categoryId = json.getJsonObject("category").getInt("id");
		}
		if (!json.isNull("place")) {
			item.placeId = json.getJsonObject("place").getInt("id");
		}
		if (!json.isNull("deliveryPriceList")) {
			item.deliveryPriceListId = json.getJsonObject("deliveryPriceList").getInt("id");
		}
		// External data is optional as a whole; when it is null, all four external fields remain
		// null.
		if (!json.isNull("externalData")) {
			JsonObject ext = json.getJsonObject("externalData");
			item.externalCode = ext.optString("code");
			item.externalUrl = ext.optString("url");
			// Price and margin use a null fallback, leaving their Optional getters empty when
			// optBigDecimal cannot supply a value.
			item.externalPrice = ext.optBigDecimal("price", null);
			item.externalCustomMargin = ext.optBigDecimal("customMargin", null);
		}
		return item;
	}

}
