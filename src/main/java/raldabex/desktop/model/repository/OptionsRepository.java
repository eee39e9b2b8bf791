/*
 * Reads server-side options by key from the /options endpoint and turns the semicolon-separated
 * values of two of them into lists of VAT rates and currency codes. getByKey makes one GET request
 * per call, caches nothing and maps a 404 to an empty result. getByKeyOrThrow, getVatValues and
 * getCurrencies all build on it. The public constants name further keys that can be passed to
 * getByKey.
 */
package raldabex.desktop.model.repository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.model.ModelException;
import raldabex.desktop.model.Option;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.utils.BigDecimalUtils;

public class OptionsRepository extends AbstractRepository {

    private static final String API_URL = "/options";

    private static final String CURRENCY_VALUES = "currency.values";
    private static final String CURRENCY_SEPARATOR = ";";

    public static final String CURRENCY_DEFAULT = "currency.default";

    private static final String VAT_VALUES = "vat.values";
    private static final String VAT_SEPARATOR = ";";

    public static final String VAT_DEF_ITEM = "vat.def.item";
    public static final String VAT_DEF_ORDER_ITEM = "vat.def.order.item";
    public static final String VAT_DEF_ORDER_DELIV = "vat.def.order.deliv";
    public static final String VAT_DEF_ORDER_DELIV_STATIONARY = "vat.def.order.deliv.stationary";

    public static final String ORDERS_DEF_STATUS_ID = "orders.def.status.id";
    public static final String ORDERS_STATIONARY_DEF_STATUS_ID = "orders.stationary.def.status.id";
    public static final String ORDERS_DEF_INCOMESRC_ID = "orders.def.incomesrc.id";
    public static final String ORDERS_STATIONARY_DEF_INCOMESRC_ID = "orders.stationary.def.incomesrc.id";

    public static final String ORDERS_STATUSID_AFTER_SEND_PARCEL = "orders.statusid.after.sendparcel";
    public static final String ORDERS_AUTORESET_AFTER_SEND_PARCEL = "orders.autoreset.after.sendparcel";

    OptionsRepository(Model model) {
        super(model);
    }

    /**
     * Turns an absent option into a ModelException whose message names the key.
     */
    public Option getByKeyOrThrow(String key) throws ModelException, NetworkException, ApiException {
        return getByKey(key).orElseThrow(() -> new ModelException("Nie znaleziono opcji: " + key));
    }

    /**
     * The key is appended to the query string as given. A 404 status means the option does not
     * exist. Any other response is converted to JSON and parsed into an Option, and a body that
     * Option.jsonParse rejects is rethrown as a NetworkException.
     */
    public Optional<Option> getByKey(String key) throws NetworkException, ApiException {
        HttpsConnection conn = model.createConnection(API_URL + "?key=" + key, HttpMethod.GET);
        HttpsConnection.HttpsResponse resp = conn.request();

        if (resp.getCode() == 404) {
            return Optional.empty();
        }

        JsonObject json = JSON.toJSON(resp.getResponse());
        try {
            return Optional.of(Option.jsonParse(json));
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    /**
     * Splits the vat.values option on semicolons and parses each piece. Empty pieces are skipped,
     * and pieces whose parsing throws NumberFormatException are dropped without notice, so
     * "23;8;;5" yields [23, 8, 5]. A missing option surfaces as the ModelException from
     * getByKeyOrThrow.
     */
    public List<BigDecimal> getVatValues() throws NetworkException, ApiException {
        Option vat = getByKeyOrThrow(VAT_VALUES);

        String[] values = vat.getValue().split(VAT_SEPARATOR);
        List<BigDecimal> ret = new ArrayList<>();

        for (String v : values) {
            if (v.isEmpty()) {
                continue;
            }

            try {
                ret.add(BigDecimalUtils.fromString(v));
            } catch (NumberFormatException e) {
            }
        }

        return ret;
    }

    /**
     * Formats each parsed rate with BigDecimalUtils.getString, so the strings follow that
     * formatter rather than the raw option text, and unparsable entries are already gone.
     */
    public String[] getVatValuesAsString() throws NetworkException, ApiException {
        List<BigDecimal> vatValues = getVatValues();

        String[] ret = new String[vatValues.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = BigDecimalUtils.getString(vatValues.get(i));
        }

        return ret;
    }

    /**
     * Splits like getVatValues but without parsing, so "PLN;EUR;" yields [PLN, EUR]. Order follows
     * the option text and duplicates are kept.
     */
    public List<String> getCurrencies() throws NetworkException, ApiException {
        Option curr = getByKeyOrThrow(CURRENCY_VALUES);

        String[] values = curr.getValue().split(CURRENCY_SEPARATOR);
        List<String> ret = new ArrayList<>();

        for (String v : values) {
            if (v.isEmpty()) {
                continue;
            }

            ret.add(v);
        }

        return ret;
    }
}
