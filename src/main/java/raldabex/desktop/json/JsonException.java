/*
 * Checked exception built from a library JSONException, keeping its message and its cause but not
 * the JSONException itself.
 */
package raldabex.desktop.json;

import org.json.JSONException;

public class JsonException extends Exception {
	private static final long serialVersionUID = 845484223582830838L;

	JsonException(JSONException e){
		super(e.getMessage(), e.getCause());
	}
	
	static JsonException from(JSONException e) {
		return new JsonException(e);
	}
}
