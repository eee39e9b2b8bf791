/*
 * Wraps an org.json JSONArray so callers deal with JsonObject and JsonArray wrappers and the
 * checked JsonException instead of the library's unchecked JSONException. Each get method rethrows
 * a library failure, such as a missing index or a wrong type, as JsonException, and the opt
 * methods return a default instead. Nested arrays and objects are read back as new wrappers around
 * the same library instance. JsonObject and JsonArray wrappers passed to put are unwrapped through
 * IJsonRaw, so the library stores the value they wrap.
 */
package raldabex.desktop.json;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArray implements IJsonRaw<JSONArray>{
	
	/**
	 * Shared, not copied, with getRawJSON callers and with any parent wrapper this array was read
	 * from.
	 */
	private final JSONArray json;
	
	public JsonArray() {
		this.json = new JSONArray();
	}

	/**
	 * Parse failures, such as text that does not start with '[', become JsonException.
	 */
	public JsonArray(String source) throws JsonException {
		try {
			this.json = new JSONArray(source);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}

	public JsonArray(Collection<?> collection) throws JsonException {
		try {
			this.json = new JSONArray(collection);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}

	/**
	 * Wraps the given array without copying, so changes made through either reference are seen by
	 * both.
	 */
	JsonArray(JSONArray json) {
		this.json = json;
	}
	
	@Override
	public JSONArray getRawJSON() {
		return json;
	}
	
	/**
	 * Library conversion applies, so the strings "true" and "false" are accepted; any other value
	 * or a missing index throws.
	 */
	public boolean getBoolean(int index) throws JsonException {
		try {
			return json.getBoolean(index);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * Keeps only the low 8 bits of the int with no range check: 300 becomes 44 and 200 becomes
	 * -56.
	 */
	public byte getByte(int index) throws JsonException {
		try {
			return (byte) json.getInt(index);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * Keeps only the low 16 bits: 70000 becomes 4464.
	 */
	public short getShort(int index) throws JsonException {
		try {
			return (short) json.getInt(index);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * A stored decimal is truncated by the library, so 2.9 reads as 2.
	 */
	public int getInt(int index) throws JsonException {
		try {
			return json.getInt(index);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public long getLong(int index) throws JsonException {
		try {
			return json.getLong(index);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public float getFloat(int index) throws JsonException {
		try {
			return json.getFloat(index);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public double getDouble(int index) throws JsonException {
		try {
			return json.getDouble(index);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public Number getNumber(int index) throws JsonException {
		try {
			return json.getNumber(index);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public BigInteger getBigInteger(int index) throws JsonException {
		try {
			return json.getBigInteger(index);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public BigDecimal getBigDecimal(int index) throws JsonException {
		try {
			return json.getBigDecimal(index);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public String getString(int index) throws JsonException {
		try {
			return json.getString(index);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public <E extends Enum<E>> E getEnum(Class<E> clazz, int index) throws JsonException {
		try {
			return json.getEnum(clazz, index);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * The result wraps the same nested JSONObject, so puts on it change this array's content.
	 */
	public JsonObject getJsonObject(int index) throws JsonException {
		try {
			return new JsonObject(json.getJSONObject(index));
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public JsonArray getJsonArray(int index) throws JsonException {
		try {
			return new JsonArray(json.getJSONArray(index));
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * Gives false when the index is missing or the value is not boolean-like.
	 */
	public boolean optBoolean(int index) {
		return json.optBoolean(index);
	}
	
	public boolean optBoolean(int index, boolean defaultValue) {
		return json.optBoolean(index, defaultValue);
	}
	
	/**
	 * Unlike optBoolean it can hand back null; every getBoolean failure, whether out of range or
	 * non-boolean, yields defaultValue.
	 */
	public Boolean optBooleanObj(int index, Boolean defaultValue) {
		try {
			return json.getBoolean(index);
		} catch (JSONException ignored) {
			return defaultValue;
		}
	}
	
	/**
	 * Narrowed like getByte, so an out-of-range stored number wraps around rather than falling
	 * back; a missing or non-numeric value gives 0.
	 */
	public byte optByte(int index) {
		return (byte) json.optInt(index);
	}
	
	/**
	 * The byte default widens to int for the library call and narrows back, so it comes out
	 * unchanged.
	 */
	public byte optByte(int index, byte defaultValue) {
		return (byte) json.optInt(index, defaultValue);
	}
	
	/**
	 * Returns defaultValue, which may be null, when no number can be read; otherwise byteValue
	 * narrows it, so 2.7 gives 2 and 256 gives 0.
	 */
	public Byte optByteObj(int index, Byte defaultValue) {
		Number num = json.optNumber(index, null);
		if(num == null)
			return defaultValue;
		return num.byteValue();
	}
	
	public short optShort(int index) {
		return (short) json.optInt(index);
	}
	
	public short optShort(int index, short defaultValue) {
		return (short) json.optInt(index, defaultValue);
	}
	
	public Short optShortObj(int index, Short defaultValue) {
		Number num = json.optNumber(index, null);
		if(num == null)
			return defaultValue;
		return num.shortValue();
	}
	
	public int optInt(int index) {
		return json.optInt(index);
	}
	
	public int optInt(int index, int defaultValue) {
		return json.optInt(index, defaultValue);
	}
	
	/**
	 * Passing null as defaultValue lets callers tell a missing entry from a stored 0; a stored 3.9
	 * comes back as 3 through intValue.
	 */
	public Integer optIntObj(int index, Integer defaultValue) {
		Number num = json.optNumber(index, null);
		if(num == null)
			return defaultValue;
		return num.intValue();
	}
	
	public long optLong(int index) {
		return json.optLong(index);
	}
	
	public long optLong(int index, long defaultValue) {
		return json.optLong(index, defaultValue);
	}
	
	public Long optLongObj(int index, Long defaultValue) {
		Number num = json.optNumber(index, null);
		if(num == null)
			return defaultValue;
		return num.longValue();
	}
	
	public float optFloat(int index) {
		return json.optFloat(index);
	}
	
	public float optFloat(int index, float defaultValue) {
		return json.optFloat(index, defaultValue);
	}
	
	public Float optFloatObj(int index, Float defaultValue) {
		Number num = json.optNumber(index, null);
		if(num == null)
			return defaultValue;
		return num.floatValue();
	}
	
	public double optDouble(int index) {
		return json.optDouble(index);
	}
	
	public double optDouble(int index, double defaultValue) {
		return json.optDouble(index, defaultValue);
	}
	
	public Double optDoubleObj(int index, Double defaultValue) {
		Number num = json.optNumber(index, null);
		if(num == null)
			return defaultValue;
		return num.doubleValue();
	}
	
	public Number optNumber(int index) {
		return json.optNumber(index);
	}
	
	public Number optNumber(int index, Number defaultValue) {
		return json.optNumber(index, defaultValue);
	}
	
	/**
	 * Passes null in place of a library default, so a missing or non-convertible value yields
	 * null.
	 */
	public BigInteger optBigInteger(int index) {
		return json.optBigInteger(index, null);
	}
	
	public BigInteger optBigInteger(int index, BigInteger defaultValue) {
		return json.optBigInteger(index, defaultValue);
	}
	
	public BigDecimal optBigDecimal(int index) {
		return json.optBigDecimal(index, null);
	}
	
	public BigDecimal optBigDecimal(int index, BigDecimal defaultValue) {
		return json.optBigDecimal(index, defaultValue);
	}
	
	public String optString(int index) {
		return json.optString(index);
	}
	
	public String optString(int index, String defaultValue) {
		return json.optString(index, defaultValue);
	}
	
	public <E extends Enum<E>> E optEnum(Class<E> clazz, int index) {
		return json.optEnum(clazz, index);
	}
	
	public <E extends Enum<E>> E optEnum(Class<E> clazz, int index, E defaultValue) {
		return json.optEnum(clazz, index, defaultValue);
	}
	
	/**
	 * Null when the index is missing or holds something other than an object.
	 */
	public JsonObject optJsonObject(int index) {
		return optJsonObject(index, null);
	}
	
	public JsonObject optJsonObject(int index, JsonObject defaultValue) {
		JSONObject jo = json.optJSONObject(index);
		if(jo == null)
			return defaultValue;
		return new JsonObject(jo);
	}
	
	public JsonArray optJsonArray(int index) {
		return optJsonArray(index, null);
	}
	
	public JsonArray optJsonArray(int index, JsonArray defaultValue) {
		JSONArray arr = json.optJSONArray(index);
		if(arr == null)
			return defaultValue;
		return new JsonArray(arr);
	}

	/**
	 * A stored JSON null comes back as JSONObject.NULL, not Java null; only a missing index
	 * throws.
	 */
	public Object get(int index) throws JsonException {
		try {
			return json.get(index);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * Java null for an out-of-range index, but JSONObject.NULL for a stored null.
	 */
	public Object opt(int index) {
		return json.opt(index);
	}
	
	/**
	 * Falls back only when get throws, which happens for an out-of-range index; a stored JSON null
	 * still returns JSONObject.NULL, not defaultValue.
	 */
	public Object opt(int index, Object defaultValue) {
		try {
			return json.get(index);
		} catch (JSONException ignored) {
			return defaultValue;
		}
	}

	/**
	 * Appends at the end; the indexed overloads replace or extend at a given position instead.
	 */
	public void put(boolean value) throws JsonException {
		try {
			json.put(value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * Overwrites an existing index. A larger index pads the gap with JSON nulls, so index 5 on a
	 * 2-element array leaves indices 2 to 4 null. A negative index throws.
	 */
	public void put(int index, boolean value) throws JsonException {
		try {
			json.put(index, value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(byte value) throws JsonException {
		try {
			json.put(value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(int index, byte value) throws JsonException {
		try {
			json.put(index, value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(short value) throws JsonException {
		try {
			json.put(value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(int index, short value) throws JsonException {
		try {
			json.put(index, value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(int value) throws JsonException {
		try {
			json.put(value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(int index, int value) throws JsonException {
		try {
			json.put(index, value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(long value) throws JsonException {
		try {
			json.put(value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(int index, long value) throws JsonException {
		try {
			json.put(index, value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(float value) throws JsonException {
		try {
			json.put(value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(int index, float value) throws JsonException {
		try {
			json.put(index, value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(double value) throws JsonException {
		try {
			json.put(value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(int index, double value) throws JsonException {
		try {
			json.put(index, value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * A Java null becomes JSONObject.NULL, so the slot exists and isNull reports true; wrappers
	 * are unwrapped so the array holds the library value they wrap.
	 */
	public void put(Object value) throws JsonException {
		try {
			if(value != null)
				json.put(IJsonRaw.checkIsRawJsonObj(value));
			else
				json.put(JSONObject.NULL);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * Uses the same null and unwrapping rules as put(Object), with the same padding rules as the
	 * other indexed puts.
	 */
	public void put(int index, Object value) throws JsonException {
		try {
			if(value != null)
				json.put(index, IJsonRaw.checkIsRawJsonObj(value));
			else
				json.put(index, JSONObject.NULL);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * Appends an explicit JSON null, which counts toward length.
	 */
	public void putNull() throws JsonException {
		try {
			json.put(JSONObject.NULL);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void putNull(int index) throws JsonException {
		try {
			json.put(index, JSONObject.NULL);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
		
	/**
	 * True both for a stored JSON null and for an index past the end.
	 */
	public boolean isNull(int index) {
		return json.isNull(index);
	}
	
	public int length() {
		return json.length();
	}
	
	public boolean isEmpty() {
		return json.isEmpty();
	}
	
	/**
	 * Compact form with no checked exception; toString(int) reports failures as JsonException
	 * instead.
	 */
	@Override
	public String toString() {
		return json.toString();
	}

	/**
	 * An indent of 2 places each nesting level two spaces deeper.
	 */
	public String toString(int indent) throws JsonException {
		try {
			return json.toString(indent);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
}
