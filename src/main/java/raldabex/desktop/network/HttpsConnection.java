package raldabex.desktop.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import raldabex.desktop.Main;

/**
 * Class presenting HTTPS connection
 */
public class HttpsConnection
{
	/** Content type application/x-www-form-urlencoded */
	public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
	/** Content type application/json */
	public static final String CONTENT_TYPE_JSON = "application/json";

	/** Hashmap of headers */
	private LinkedHashMap<String, String> headers = new LinkedHashMap<>();
	/** Data to send, null if no data */
	private byte[] data;
	/** Resource URI */
	private final URI uri;
	/** HTTP method */
	private final HttpMethod method;
	/** Connection timeout value in milliseconds */
	private final int timeout;
	/** Preferred locale */
	private final String lang;
	/** Authorization token */
	private final String token;

	/**
	 * Creates new instance of Https connection
	 * @param uri Resource URI
	 * @param method HTTP method
	 * @param timeout Timeout in milliseconds
	 * @param lang Preferred locale
	 * @param token Authorization token
	 */
	public HttpsConnection(final URI uri, final HttpMethod method, final int timeout, final String lang, final String token)
	{
		this.uri = uri;
		this.method = method;
		this.timeout = timeout;
		this.lang = lang;
		this.token = token;

		// Must run after uri, lang and token are assigned, because the default headers read all
		// three; the Host header comes from uri.getHost().
		setDefaultHeaders();
	}

	/**
	 * Creates new instance of Https connection
	 * @param uri Resource URI
	 * @param method HTTP method
	 * @param timeout Timeout in milliseconds
	 * @param lang Preferred locale
	 * @param token Authorization token
	 * @throws NetworkException an exception
	 */
	public HttpsConnection(final String uri, final HttpMethod method, final int timeout, final String lang, final String token) throws NetworkException
	{
		try
		{
			this.uri = new URI(uri);
		}
		catch (final URISyntaxException e)
		{
			// A malformed address is reported as NetworkException, so callers handle it with the
			// same type as a connection failure.
			throw new NetworkException("Bład URI w adresie", e);
		}
		this.method = method;
		this.timeout = timeout;
		this.lang = lang;
		this.token = token;

		// Must run after all fields are assigned, because the default headers read uri, lang and
		// token.
		setDefaultHeaders();
	}

	/**
	 * Sets all default headers
	 */
	private void setDefaultHeaders()
	{
		// Sets host
		setHeader("Host", uri.getHost());
		// User-agent
		setHeader("User-Agent", Main.props.getAppName() + " Desktop " + Main.props.getAppVersion());
		// Default content-type
		setHeader("Content-Type", CONTENT_TYPE_JSON);
		// Default Accept-Language
		setHeader("Accept-Language", lang);
		// Sets auth bearer token
		if (token != null) setHeader("X-Auth-Bearer", token);
	}

	/**
	 * Sets HTTPS header
	 * @param name Header name
	 * @param value Header value
	 */
	public void setHeader(final String name, final String value)
	{
		// put replaces an existing value, so a caller can override a default such as Content-Type.
		// The LinkedHashMap keeps insertion order when the headers are applied.
		headers.put(name, value);
	}

	/**
	 * Sets data to sent
	 * @param data Data
	 */
	public void setData(final String data)
	{
		if (Main.props.isDebug()) System.out.println(data);
		// Text bodies are always sent as UTF-8 bytes. A null argument fails here with
		// NullPointerException.
		this.data = data.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Sets data to send
	 * @param data Data
	 */
	public void setData(final byte[] data)
	{
		if (Main.props.isDebug()) System.out.println("DANE BINARNE");
		this.data = data;
	}

	/**
	 * Executes connection
	 * @return HTTPS response
	 * @throws NetworkException an exception
	 */
	public HttpsResponse request() throws NetworkException
	{
		HttpURLConnection connection = null;

		if (Main.props.isDebug()) System.out.println("REQUEST: " + method.toString() + ' ' + uri.toString());

		// Open connection
		try
		{
			// Only http and https URIs yield an HttpURLConnection; any other scheme fails this
			// cast.
			connection = (HttpURLConnection)uri.toURL().openConnection();
			connection.setRequestMethod(method.toString());
			// The same value limits both connecting and each read; zero means no limit.
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
		}
		catch (final IOException e)
		{
			throw new NetworkException("HttpsConnection: Błąd połączenia", e);
		}

		// Log HTTP
		if (!(connection instanceof HttpsURLConnection)) System.err.println("HttpsConnection: WARNING - Połączenie HTTP zamiast HTTPS!");

		// Add headers
		for (Map.Entry<String, String> header : headers.entrySet())
		{
			// Headers must be set before the output stream is opened or the response is read;
			// HttpURLConnection rejects them afterwards.
			connection.setRequestProperty(header.getKey(), header.getValue());
		}

		// Write
		if (data != null)
		{
			// Must precede getOutputStream, and is set only when there is a body to send.
			connection.setDoOutput(true);
			try
			{
				connection.getOutputStream().write(data);
			}
			catch (final IOException e)
			{
				throw new NetworkException("HttpsConnection: Błąd zapisu do gniazda!", e);
			}
		}

		// Read code
		int code = -1;
		try
		{
			// Statuses such as 404 or 500 do not throw here; the code is returned to the caller
			// along with the body.
			code = connection.getResponseCode();
		}
		catch (final IOException e)
		{
			throw new NetworkException("HttpsConnection: Błąd odczytu z gniazda (code)", e);
		}

		// Read stream
		InputStream is = connection.getErrorStream();
		// The error stream is non-null only for a failed status with a body. In that case the
		// error body becomes the response text instead of throwing.
		if (is == null)
		{
			try
			{
				is = connection.getInputStream();
			}
			catch (final IOException e)
			{
				throw new NetworkException("HttpsConnection: Błąd odczytu z gniazda", e);
			}
		}
		Scanner scanner = new Scanner(is, StandardCharsets.UTF_8);
		StringBuilder response = new StringBuilder();
		while (scanner.hasNextLine())
		{
			// nextLine drops line terminators, so "a\nb" is returned as "ab".
			response.append(scanner.nextLine());
		}

		// Stream completed, headers got
		Map<String, List<String>> headerFields = connection.getHeaderFields();

		// Close objects
		try
		{
			scanner.close();
			is.close();
			// A failure to close is only printed; the response already read is still returned.
			connection.disconnect();
		} catch (final IOException e) {e.printStackTrace();}

		// Response
		return new HttpsResponse(response.toString(), code, headerFields);
	}

	/**
	 * Class presenting HTTPS response
	 */
	public class HttpsResponse
	{
		/** Response as string */
		private final String response;
		/** Response code */
		private final int code;
		/** Response headers */
		private final Map<String, List<String>> headers;

		/**
		 * Creates new HTTPS response
		 * @param response Response
		 * @param code Response code
		 * @param headers Response headers
		 */
		HttpsResponse(final String response, final int code, final Map<String, List<String>> headers)
		{
			this.response = response;
			this.code = code;
			this.headers = headers;
		}

		/**
		 * Returns response as string
		 * @return Response
		 */
		public String getResponse()
		{
			return response;
		}

		/**
		 * Returns HTTP code
		 * @return HTTP code
		 */
		public int getCode()
		{
			return code;
		}

		/**
		 * Returns HTTP response headers
		 * @return Headers
		 */
		public Map<String, List<String>> getHeaders()
		{
			return headers;
		}
	}
}
