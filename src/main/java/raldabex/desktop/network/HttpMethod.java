package raldabex.desktop.network;

/**
 * Enum for HTTP methods
 */
public enum HttpMethod
{
	/** HTTP GET method */
	GET,
	/** HTTP POST method */
	POST,
	/** HTTP PUT method */
	PUT,
	/** HTTP DELETE method */
	DELETE
}
