/*
 * Declares fromJson, which reads a JsonObject and may throw JsonException.
 */
package raldabex.desktop.json;

public interface JsonReadable {
	void fromJson(JsonObject json) throws JsonException;
}
