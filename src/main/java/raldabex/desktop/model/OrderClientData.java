/*
 * Holds the buyer and address fields of an order, which callers set one by one, and maps them to
 * and from JSON under ten keys. toJson hands every field to put, pickupPoint even when it is null.
 * jsonParse reads nine fields with getString and pickupPoint with optString and a null default, so
 * a missing key leaves the point unset.
 */
package raldabex.desktop.model;

import java.util.Optional;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.json.JsonWritable;

/**
 * Buyer and delivery address of an order. JSON keys are the property names, as in OrderInvoice.
 * Only pickupPoint may be null. A new order is sent to Poland until the user picks a country.
 */
public class OrderClientData implements JsonWritable {
	/**
	 * Text fields start as empty strings, so a new instance gives non-null values to its getters
	 * and to toJson until a setter stores null.
	 */
	private String nameSurname = "";
	private String companyName = "";
	private String street = "";
	private String buildNr = "";
	private String postCode = "";
	private String city = "";
	private String countryCode = "PL";
	private String email = "";
	private String tel = "";
	/**
	 * Null means no pickup point; getPickupPoint wraps it in an Optional.
	 */
	private String pickupPoint;

	public String getNameSurname() {
		return nameSurname;
	}

	public void setNameSurname(String nameSurname) {
		this.nameSurname = nameSurname;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getBuildNr() {
		return buildNr;
	}

	public void setBuildNr(String buildNr) {
		this.buildNr = buildNr;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public Optional<String> getPickupPoint() {
		return Optional.ofNullable(pickupPoint);
	}

	public void setPickupPoint(String pickupPoint) {
		this.pickupPoint = pickupPoint;
	}

	/**
	 * Uses the same keys that jsonParse reads, so an object written and parsed back keeps its
	 * values.
	 */
	@Override
	public JsonObject toJson() throws JsonException {
		JsonObject json = new JsonObject();
		json.put("nameSurname", nameSurname);
		json.put("companyName", companyName);
		json.put("street", street);
		json.put("buildNr", buildNr);
		json.put("postCode", postCode);
		json.put("city", city);
		json.put("countryCode", countryCode);
		json.put("email", email);
		json.put("tel", tel);
		json.put("pickupPoint", pickupPoint);
		return json;
	}

	/**
	 * Package-private, so only model classes build one from JSON. Every field is overwritten, so
	 * the PL default applies only to objects created with new.
	 */
	static OrderClientData jsonParse(JsonObject json) throws JsonException {
		OrderClientData cd = new OrderClientData();
		cd.nameSurname = json.getString("nameSurname");
		cd.companyName = json.getString("companyName");
		cd.street = json.getString("street");
		cd.buildNr = json.getString("buildNr");
		cd.postCode = json.getString("postCode");
		cd.city = json.getString("city");
		cd.countryCode = json.getString("countryCode");
		cd.email = json.getString("email");
		cd.tel = json.getString("tel");
		cd.pickupPoint = json.optString("pickupPoint", null);
		return cd;
	}
}
