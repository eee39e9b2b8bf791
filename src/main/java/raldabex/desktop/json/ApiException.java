/*
 * Checked exception that carries a numeric code beside its message; the code is -1 whenever no
 * code is given.
 */
package raldabex.desktop.json;

public class ApiException extends Exception{
	
	private static final long serialVersionUID = 6326128385073411180L;
	
	protected ApiException(String message, Throwable cause){
		this(message, cause, -1);
	}
	
	protected ApiException(String message){
		this(message, -1);
	}
	
	protected ApiException(String message, Throwable cause, int code) {
		super(message, cause);
		this.code = code;
	}

	protected ApiException(String message, int code) {
		super(message);
		this.code = code;
	}

	private final int code;
	
	public int getCode() {
		return code;
	}
	
	/**
	 * Reads the error object's "code" and "message" entries, and a missing code becomes -1.
	 */
	static ApiException jsonParse(JsonObject json){
		int code = json.optInt("code", -1);
		String message = json.optString("message");
		
		return new ApiException(message, code);
	}
}
