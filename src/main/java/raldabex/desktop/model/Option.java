/*
 * Stores a key/value setting whose value is held as text. The typed setValue overloads convert
 * numbers, booleans and decimals to strings, and turn a null boxed value into an empty string. The
 * typed getters parse the text back through NumberUtils and BigDecimalUtils, and the non-null
 * variants replace a failed parse with 0 or BigDecimal.ZERO.
 */
package raldabex.desktop.model;

import java.math.BigDecimal;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.utils.BigDecimalUtils;
import raldabex.desktop.utils.NumberUtils;

/**
 * Model opcji.
 * 
 */
public class Option {

	private final String key;
	private String value;

	/**
	 * The key is fixed for the option's lifetime; the value starts as an empty string rather than
	 * null.
	 */
	Option(String key) {
		this.key = key;
		value = "";
	}

	public String getKey() {
		return key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * A null Integer clears the value to an empty string instead of storing the text "null".
	 */
	public void setValue(Integer value) {
		if (value == null) {
			this.value = "";
			return;
		}
		this.value = Integer.toString(value);
	}

	public void setValue(int value) {
		this.value = Integer.toString(value);
	}

	public void setValue(Long value) {
		if (value == null) {
			this.value = "";
			return;
		}
		this.value = Long.toString(value);
	}

	public void setValue(long value) {
		this.value = Long.toString(value);
	}

	public void setValue(boolean value) {
		this.value = Boolean.toString(value);
	}

	public void setValue(BigDecimal value) {
		if (value == null) {
			this.value = "";
			return;
		}
		// Decimals are formatted by BigDecimalUtils.getString, so getBigDecimalOrNull reads them
		// back through the matching BigDecimalUtils.fromString.
		this.value = BigDecimalUtils.getString(value);
	}

	public String getValue() {
		return value;
	}

	public Integer getIntOrNullValue() {
		return NumberUtils.getIntOrNull(value);
	}

	/**
	 * Unboxes the parse result and uses 0 when NumberUtils returns null.
	 */
	public int getIntValue() {
		Integer i = getIntOrNullValue();
		return i == null ? 0 : i;
	}

	public Long getLongOrNullValue() {
		return NumberUtils.getLongOrNull(value);
	}

	public long getLongValue() {
		Long l = getLongOrNullValue();
		return l == null ? 0 : l;
	}

	public boolean getBoolValue() {
		return NumberUtils.getBoolean(value);
	}

	/**
	 * Parse failures surface as NumberFormatException, which is caught and turned into null;
	 * getBigDecimal then maps that null to ZERO.
	 */
	public BigDecimal getBigDecimalOrNull() {
		try {
			return BigDecimalUtils.fromString(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public BigDecimal getBigDecimal() {
		BigDecimal val = getBigDecimalOrNull();
		if (val == null) {
			val = BigDecimal.ZERO;
		}
		return val;
	}

	public static Option jsonParse(JsonObject json) throws JsonException {
		// The key and value are both required strings in the JSON.
		Option opt = new Option(json.getString("key"));
		opt.value = json.getString("value");
		return opt;
	}

}
