package raldabex.desktop.network;

import raldabex.desktop.json.JsonException;

/**
 * Connection failure or a response that cannot be read.
 */
public class NetworkException extends Exception {

	private static final long serialVersionUID = 4263094316573620837L;

	public NetworkException(String message, Throwable cause) {
		super(message, cause);
	}

	public static NetworkException notJson(JsonException e) {
		return new NetworkException("Odpowiedź nie jest poprawnym obiektem JSON!", e);
	}
}
