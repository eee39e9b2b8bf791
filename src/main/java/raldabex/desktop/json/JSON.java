/*
 * Turns response text into a JsonObject. Blank or whitespace-only text gives an empty object with
 * no checks; other text is parsed, printed indented when debug is on, and an "error" object found
 * inside is raised as ApiException.
 */
package raldabex.desktop.json;

import raldabex.desktop.Main;
import raldabex.desktop.network.NetworkException;

public class JSON {

	public static JsonObject toJSON(String str) throws NetworkException, ApiException {
		JsonObject obj;
		if(str.trim().isEmpty())
			obj = new JsonObject();
		else
			try {
				obj = new JsonObject(str);
				checkErrors(obj);
			} catch (JsonException e) {
				throw new NetworkException("Odpowiedź nie jest obiektem JSON!", e);
			}
		
		return obj;
	}
	
	private static void checkErrors(JsonObject json) throws ApiException {
		if(Main.props.isDebug()) try {
			System.out.println(json.toString(2));
		} catch (JsonException ignored) {
		}
		
		JsonObject err = json.optJsonObject("error");
		if(err != null)
			throw ApiException.jsonParse(err);
	}
}
