/*
 * Wraps an org.json JSONObject with the same split as JsonArray, but keyed by name. Get methods
 * turn library failures into the checked JsonException, and opt methods return a default. Nested
 * objects and arrays come back as wrappers over the same library instances. JsonObject and
 * JsonArray wrappers handed to put or putOpt are unwrapped through IJsonRaw first. As a
 * JsonWritable it returns itself from toJson, and JSON.toJSON builds its results through the
 * String constructor.
 */
package raldabex.desktop.json;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject implements JsonWritable, IJsonRaw<JSONObject>{
	
	/**
	 * Shared with getRawJSON callers and with the parent object or array this wrapper was read
	 * from.
	 */
	private final JSONObject json;
	
	public JsonObject() {
		json = new JSONObject();
	}
	
	/**
	 * Text that does not parse as a JSON object fails here, and JSON.toJSON turns that failure
	 * into a NetworkException.
	 */
	public JsonObject(String source) throws JsonException {
		try {
			json = new JSONObject(source);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * Package-private, so only this package can wrap a library object; no copy is made.
	 */
	JsonObject(JSONObject json) {
		this.json = json;
	}
	
	/**
	 * Already a JsonObject, so callers get this same instance and not a copy.
	 */
	@Override
	public JsonObject toJson() {
		return this;
	}
	
	@Override
	public JSONObject getRawJSON() {
		return json;
	}
	
	public boolean getBoolean(String key) throws JsonException {
		try {
			return json.getBoolean(key);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * Truncates to the low 8 bits like JsonArray.getByte, so a stored 255 reads as -1.
	 */
	public byte getByte(String key) throws JsonException {
		try {
			return (byte) json.getInt(key);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * Only the low 16 bits survive, so a stored 40000 reads as -25536.
	 */
	public short getShort(String key) throws JsonException {
		try {
			return (short) json.getInt(key);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public int getInt(String key) throws JsonException {
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public long getLong(String key) throws JsonException {
		try {
			return json.getLong(key);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public float getFloat(String key) throws JsonException {
		try {
			return json.getFloat(key);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public double getDouble(String key) throws JsonException {
		try {
			return json.getDouble(key);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public Number getNumber(String key) throws JsonException {
		try {
			return json.getNumber(key);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	
	public BigInteger getBigInteger(String key) throws JsonException {
		try {
			return json.getBigInteger(key);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public BigDecimal getBigDecimal(String key) throws JsonException {
		try {
			return json.getBigDecimal(key);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public String getString(String key) throws JsonException {
		try {
			return json.getString(key);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * The stored string must match a constant name exactly, case included; otherwise JsonException
	 * is thrown.
	 */
	public <E extends Enum<E>> E getEnum(Class<E> clazz, String key) throws JsonException {
		try {
			return json.getEnum(clazz, key);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * The wrapper shares the nested library object, so puts on it show up in this object.
	 */
	public JsonObject getJsonObject(String key) throws JsonException {
		try {
			return new JsonObject(json.getJSONObject(key));
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public JsonArray getJsonArray(String key) throws JsonException {
		try {
			return new JsonArray(json.getJSONArray(key));
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public boolean optBoolean(String key) {
		return json.optBoolean(key);
	}
	
	public boolean optBoolean(String key, boolean defaultValue) {
		return json.optBoolean(key, defaultValue);
	}
	
	/**
	 * Boxed variant that can return null; any getBoolean failure, including a missing key, yields
	 * defaultValue.
	 */
	public Boolean optBooleanObj(String key, Boolean defaultValue) {
		try {
			return json.getBoolean(key);
		} catch (JSONException ignored) {
			return defaultValue;
		}
	}
	
	public byte optByte(String key) {
		return (byte) json.optInt(key);
	}
	
	public byte optByte(String key, byte defaultValue) {
		return (byte) json.optInt(key, defaultValue);
	}
	
	/**
	 * A missing or non-numeric value returns defaultValue; otherwise byteValue narrows it, so 256
	 * gives 0.
	 */
	public Byte optByteObj(String key, Byte defaultValue) {
		Number num = json.optNumber(key, null);
		if(num == null)
			return defaultValue;
		return num.byteValue();
	}
	
	public short optShort(String key) {
		return (short) json.optInt(key);
	}
	
	public short optShort(String key, short defaultValue) {
		return (short) json.optInt(key, defaultValue);
	}
	
	public Short optShortObj(String key, Short defaultValue) {
		Number num = json.optNumber(key, null);
		if(num == null)
			return defaultValue;
		return num.shortValue();
	}
	
	public int optInt(String key) {
		return json.optInt(key);
	}
	
	public int optInt(String key, int defaultValue) {
		return json.optInt(key, defaultValue);
	}
	
	/**
	 * Passing null as defaultValue separates an absent field from a stored 0; a stored 3.9 gives
	 * 3.
	 */
	public Integer optIntObj(String key, Integer defaultValue) {
		Number num = json.optNumber(key, null);
		if(num == null)
			return defaultValue;
		return num.intValue();
	}
	
	public long optLong(String key) {
		return json.optLong(key);
	}
	
	public long optLong(String key, long defaultValue) {
		return json.optLong(key, defaultValue);
	}
	
	public Long optLongObj(String key, Long defaultValue) {
		Number num = json.optNumber(key, null);
		if(num == null)
			return defaultValue;
		return num.longValue();
	}
	
	public float optFloat(String key) {
		return json.optFloat(key);
	}
	
	public float optFloat(String key, float defaultValue) {
		return json.optFloat(key, defaultValue);
	}
	
	public Float optFloatObj(String key, Float defaultValue) {
		Number num = json.optNumber(key, null);
		if(num == null)
			return defaultValue;
		return num.floatValue();
	}
	
	public double optDouble(String key) {
		return json.optDouble(key);
	}
	
	public double optDouble(String key, double defaultValue) {
		return json.optDouble(key, defaultValue);
	}
	
	public Double optDoubleObj(String key, Double defaultValue) {
		Number num = json.optNumber(key, null);
		if(num == null)
			return defaultValue;
		return num.doubleValue();
	}
	
	public Number optNumber(String key) {
		return json.optNumber(key);
	}
	
	public Number optNumber(String key, Number defaultValue) {
		return json.optNumber(key, defaultValue);
	}
	
	/**
	 * Null rather than a library default when the key is absent or the value is not convertible.
	 */
	public BigInteger optBigInteger(String key) {
		return json.optBigInteger(key, null);
	}
	
	public BigInteger optBigInteger(String key, BigInteger defaultValue) {
		return json.optBigInteger(key, defaultValue);
	}
	
	public BigDecimal optBigDecimal(String key) {
		return json.optBigDecimal(key, null);
	}
	
	public BigDecimal optBigDecimal(String key, BigDecimal defaultValue) {
		return json.optBigDecimal(key, defaultValue);
	}
	
	/**
	 * A stored number comes back as its text, so 5 gives "5"; a missing key or a JSON null gives
	 * the library default.
	 */
	public String optString(String key) {
		return json.optString(key);
	}
	
	public String optString(String key, String defaultValue) {
		return json.optString(key, defaultValue);
	}
	
	public <E extends Enum<E>> E optEnum(Class<E> clazz, String key) {
		return json.optEnum(clazz, key);
	}
	
	public <E extends Enum<E>> E optEnum(Class<E> clazz, String key, E defaultValue) {
		return json.optEnum(clazz, key, defaultValue);
	}
	
	/**
	 * Null when the key is absent or holds a non-object value.
	 */
	public JsonObject optJsonObject(String key) {
		return optJsonObject(key, null);
	}
	
	public JsonObject optJsonObject(String key, JsonObject defaultValue) {
		JSONObject jo = json.optJSONObject(key);
		if(jo == null)
			return defaultValue;
		return new JsonObject(jo);
	}
	
	public JsonArray optJsonArray(String key) {
		return optJsonArray(key, null);
	}
	
	public JsonArray optJsonArray(String key, JsonArray defaultValue) {
		JSONArray arr = json.optJSONArray(key);
		if(arr == null)
			return defaultValue;
		return new JsonArray(arr);
	}

	/**
	 * A stored JSON null comes back as JSONObject.NULL; only a missing key throws.
	 */
	public Object get(String key) throws JsonException {
		try {
			return json.get(key);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public Object opt(String key) {
		return json.opt(key);
	}
	
	/**
	 * Gives the default only when get throws, for a missing or null key; a stored JSON null still
	 * returns JSONObject.NULL.
	 */
	public Object opt(String key, Object defaultValue) {
		try {
			return json.get(key);
		} catch (JSONException ignored) {
			return defaultValue;
		}
	}
	
	/**
	 * Replaces any existing value under key. A null key makes the library throw
	 * NullPointerException, which is not wrapped as JsonException.
	 */
	public void put(String key, boolean value) throws JsonException {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(String key, byte value) throws JsonException {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(String key, short value) throws JsonException {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(String key, int value) throws JsonException {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(String key, long value) throws JsonException {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(String key, float value) throws JsonException {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	public void put(String key, double value) throws JsonException {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * A Java null is stored as JSONObject.NULL so the key stays present; handed straight to the
	 * library, a null would remove the key.
	 */
	public void put(String key, Object value) throws JsonException {
		try {
			if(value != null)
				json.put(key, IJsonRaw.checkIsRawJsonObj(value));
			else
				json.put(key, JSONObject.NULL);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * Keeps the key present with an explicit JSON null, unlike putOpt, which stores nothing for
	 * null.
	 */
	public void putNull(String key) throws JsonException {
		try {
			json.put(key, JSONObject.NULL);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
	
	/**
	 * Stores nothing when the value or the key is null, leaving any existing entry unchanged;
	 * wrappers are unwrapped as in put.
	 */
	public void putOpt(String key, Object value) throws JsonException {
		try {
			if(value != null)
				value = IJsonRaw.checkIsRawJsonObj(value);
			json.putOpt(key, value);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
		
	/**
	 * Also true for a stored JSON null; combine it with isNull to tell a null entry from a real
	 * value.
	 */
	public boolean has(String key) {
		return json.has(key);
	}
	
	/**
	 * True for a missing key as well as for a stored JSON null.
	 */
	public boolean isNull(String key) {
		return json.isNull(key);
	}
	
	/**
	 * Nested values come back as plain Maps and Lists, not wrappers, and JSON nulls come back as
	 * Java null.
	 */
	public Map<String, Object> toMap(){
		return json.toMap();
	}
	
	public int length() {
		return json.length();
	}
	
	public boolean isEmpty() {
		return json.isEmpty();
	}
	
	@Override
	public String toString() {
		return json.toString();
	}

	/**
	 * This indented form is what JSON.checkErrors prints in debug mode.
	 */
	public String toString(int indent) throws JsonException {
		try {
			return json.toString(indent);
		} catch (JSONException e) {
			throw JsonException.from(e);
		}
	}
}
