/*
 * Holds the invoice details of an order and converts them to and from a JsonObject. The invoice
 * number, company name, company tax id and name-surname may be null and are exposed as Optional,
 * while the four address parts start as empty strings and are read with getString. invoiceMailSent
 * has no setter and is not written by toJson, so its value comes only from jsonParse.
 */
package raldabex.desktop.model;

import java.util.Optional;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.json.JsonWritable;

public class OrderInvoice implements JsonWritable {
    /**
     * May stay null, and getInvoiceNumber then returns an empty Optional; the same holds for the
     * three fields below.
     */
    private String invoiceNumber;
    private String companyName;
    private String companyTaxId;
    private String nameSurname;
    /**
     * Starts as an empty string rather than null, so the plain getters below return "" on an
     * instance that jsonParse has not filled.
     */
    private String address = "";
    private String postCode = "";
    private String city = "";
    private String countryCode = "";
    private boolean invoiceMailSent;

    /**
     * Package-private, so code outside this package gets instances through jsonParse.
     */
    OrderInvoice() {

    }

    public Optional<String> getInvoiceNumber() {
        return Optional.ofNullable(invoiceNumber);
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public Optional<String> getCompanyName() {
        return Optional.ofNullable(companyName);
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Optional<String> getCompanyTaxId() {
        return Optional.ofNullable(companyTaxId);
    }

    public void setCompanyTaxId(String companyTaxId) {
        this.companyTaxId = companyTaxId;
    }

    public Optional<String> getNameSurname() {
        return Optional.ofNullable(nameSurname);
    }

    public void setNameSurname(String nameSurname) {
        this.nameSurname = nameSurname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public boolean isInvoiceMailSent() {
        return invoiceMailSent;
    }

    @Override
    public JsonObject toJson() throws JsonException {
        JsonObject json = new JsonObject();
        json.put("invoiceNumber", invoiceNumber);
        json.put("companyName", companyName);
        json.put("companyTaxId", companyTaxId);
        json.put("nameSurname", nameSurname);
        json.put("address", address);
        json.put("postCode", postCode);
        json.put("city", city);
        json.put("countryCode", countryCode);
        return json;
    }

    public static OrderInvoice jsonParse(JsonObject json) throws JsonException {
        OrderInvoice oi = new OrderInvoice();
        // optString with a null default leaves the field null when the key is absent, so the
        // matching getter returns an empty Optional.
        oi.setInvoiceNumber(json.optString("invoiceNumber", null));
        oi.setCompanyName(json.optString("companyName", null));
        oi.setCompanyTaxId(json.optString("companyTaxId", null));
        oi.setNameSurname(json.optString("nameSurname", null));
        // The address parts use getString rather than optString, so these keys are expected to be
        // present in the parsed object.
        oi.setAddress(json.getString("address"));
        oi.setPostCode(json.getString("postCode"));
        oi.setCity(json.getString("city"));
        oi.setCountryCode(json.getString("countryCode"));
        // Assigned directly because the class has no setter for this flag.
        oi.invoiceMailSent = json.getBoolean("invoiceMailSent");
        return oi;
    }
}
