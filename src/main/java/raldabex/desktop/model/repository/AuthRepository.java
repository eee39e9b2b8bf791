/*
 * Talks to the server's login endpoint to obtain, check, extend and revoke tokens. Each call
 * builds a connection through the shared model, sends it, and turns the response body into a
 * Token. A JsonException while reading that JSON is rethrown as NetworkException.notJson, so
 * callers only handle network and API exceptions.
 */
package raldabex.desktop.model.repository;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.model.Token;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;

/**
 * Repository logiki logowania
 */
public class AuthRepository extends AbstractRepository {

	private static final String API_URL = "/login";

	/**
	 * Konstruktor
	 *
	 * @param model
	 */
	AuthRepository(Model model) {
		super(model);
	}

	/**
	 * Logowanie użytkownika na serwerze
	 *
	 * @param login
	 * @param pass
	 * @param longtoken
	 * @return
	 * @throws NetworkException
	 * @throws ApiException
	 */
	public Token loginUser(String login, String pass, boolean longtoken) throws NetworkException, ApiException {
		var conn = model.createConnection(API_URL, HttpMethod.POST);
		// The body is form-encoded with UTF-8. String.valueOf turns a null login or password into
		// the text "null" instead of failing, and longtoken is sent as "true" or "false".
		conn.setData("login=" + URLEncoder.encode(String.valueOf(login), StandardCharsets.UTF_8)
				+ "&pass=" + URLEncoder.encode(String.valueOf(pass), StandardCharsets.UTF_8)
				+ "&longtoken=" + longtoken);
		// The header has to match the form-encoded body set above.
		conn.setHeader("Content-Type", HttpsConnection.CONTENT_TYPE_FORM);
		var resp = conn.request();
		var json = JSON.toJSON(resp.getResponse());
		try {
			return Token.jsonParse(json);
		} catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	/**
	 * Sprawdzenie poprawności tokenu
	 *
	 * @param token
	 * @return
	 * @throws NetworkException
	 * @throws ApiException
	 */
	public Token checkToken(String token) throws NetworkException, ApiException {
		// The token goes into the query string as given, with no URL encoding.
		var conn = model.createConnection(API_URL + "?token=" + token, HttpMethod.GET);
		var resp = conn.request();
		var json = JSON.toJSON(resp.getResponse());
		try {
			return Token.jsonParse(json);
		} catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	/**
	 * Przedłużenie tokenu
	 *
	 * @param token
	 * @return
	 * @throws NetworkException
	 * @throws ApiException
	 */
	public Token extendToken(String token) throws NetworkException, ApiException {
		var conn = model.createConnection(API_URL, HttpMethod.PUT);
		try {
			var data = new JsonObject();
			data.put("token", token);
			data.put("longtoken", true);
			// Unlike loginUser, the body here is JSON text. The try block also covers building it,
			// so a JsonException from building the body or from parsing the reply is reported as
			// notJson.
			conn.setData(data.toString());

			var resp = conn.request();
			var json = JSON.toJSON(resp.getResponse());
			return Token.jsonParse(json);

		} catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	/**
	 * Wylogowanie użytkownika na serwerze
	 *
	 * @param token
	 * @throws NetworkException
	 * @throws ApiException
	 */
	public void removeToken(String token) throws NetworkException, ApiException {
		var conn = model.createConnection(API_URL + "?token=" + token, HttpMethod.DELETE);
		var resp = conn.request();
		// Codes 200 to 204 count as success and the body is ignored. For any other code the body
		// is parsed only for the exceptions JSON.toJSON may throw, since its result is discarded.
		if (resp.getCode() < 200 || resp.getCode() > 204) {
			JSON.toJSON(resp.getResponse());
		}
	}

}
