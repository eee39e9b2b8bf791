/*
 * Reads general reference data from the server: API info from the root path, and country and
 * language lists from the data endpoints. The static helpers search arrays already fetched by
 * code, ignoring case, and make no requests. getLangByCodeOrEnglish chains two such lookups to
 * fall back to English.
 */
package raldabex.desktop.model.repository;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.model.Country;
import raldabex.desktop.model.Language;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.NetworkException;

public class GetterRespository extends AbstractRepository {

	private static final String API_URL_LANG = "/data/languages";
	private static final String API_URL_COUNTRY = "/data/countries";

	GetterRespository(Model model) {
		super(model);
	}

	public IndexApiInfo getIndexApiInfo() throws NetworkException, ApiException {
		// An empty path requests the root of the API, whose reply supplies the version, test flag
		// and login info.
		var conn = model.createConnection("", HttpMethod.GET);
		var resp = conn.request();
		try {
			var json = JSON.toJSON(resp.getResponse());
			// IndexApiInfo is an inner class, so it can only be created through an instance of
			// this repository, as done here.
			return new IndexApiInfo(json.getString("version"),
					json.getBoolean("isTest"),
					json.getString("loginInfo"));

		} catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	public Country[] getAllCountries() throws NetworkException, ApiException {
		var conn = model.createConnection(API_URL_COUNTRY, HttpMethod.GET);
		var resp = conn.request();
		try {
			var json = JSON.toJSON(resp.getResponse());
			JsonArray arr = json.getJsonArray("countries");
			Country[] countries = new Country[arr.length()];
			for (int i = 0; i < countries.length; i++) {
				countries[i] = Country.jsonParse(arr.getJsonObject(i));
			}
			return countries;

		} catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	/**
	 * Returns the first country whose code equals the given one ignoring case, or null when none
	 * matches or the array is empty.
	 */
	public static Country getCountryByCode(String code, Country[] countries) {
		for (Country c : countries) {
			if (c.getCode().equalsIgnoreCase(code)) {
				return c;
			}
		}
		return null;
	}

	public Language[] getAllLanguages() throws NetworkException, ApiException {
		var conn = model.createConnection(API_URL_LANG, HttpMethod.GET);
		var resp = conn.request();
		try {
			var json = JSON.toJSON(resp.getResponse());
			JsonArray arr = json.getJsonArray("languages");
			Language[] langs = new Language[arr.length()];
			for (int i = 0; i < langs.length; i++) {
				langs[i] = Language.jsonParse(arr.getJsonObject(i));
			}
			return langs;

		} catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	public static Language getLangByCode(String code, Language[] langs) {
		for (Language language : langs) {
			if (language.getCode().equalsIgnoreCase(code)) {
				return language;
			}
		}
		return null;
	}

	public static Language getEnglishLang(Language[] langs) {
		return getLangByCode("en", langs);
	}

	/**
	 * Example: if code "xx" is not in langs, the lookup is repeated with "en". If that is also
	 * absent, the result is still null.
	 */
	public static Language getLangByCodeOrEnglish(String code, Language[] langs) {
		Language lng = getLangByCode(code, langs);
		if (lng == null) {
			lng = getEnglishLang(langs);
		}
		return lng;
	}

	/**
	 * Immutable holder for the three fields read by getIndexApiInfo.
	 */
	public class IndexApiInfo {

		private final String version;
		private final boolean isTest;
		private final String loginInfo;

		IndexApiInfo(String version, boolean isTest, String loginInfo) {
			this.version = version;
			this.isTest = isTest;
			this.loginInfo = loginInfo;
		}

		public String getVersion() {
			return version;
		}

		public boolean isTest() {
			return isTest;
		}

		public String getLoginInfo() {
			return loginInfo;
		}

	}

}
