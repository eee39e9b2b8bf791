/*
 * Loads a properties resource once, at construction, and answers app settings from it.
 * Per-environment settings (debug, URL, timeout) are read under a prefix taken from the configname
 * property, so with configname=prod the URL comes from prod.url. The update URLs fall back to
 * built-in constants when their keys are absent.
 */
package raldabex.desktop;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppProperties {

    private static final String APP_NAME = "RaldaBex";
    private static final String DOWNLOAD_URL = "https://downloads.example/download/";
    private static final String VERSION_FILE_URL =
            "https://downloads.example/download_files/version.txt";
    private static final String API_URL = "/api";

    private final Properties prop = new Properties();
    private final String config;

    AppProperties(String resourcePath) {
        try (InputStream in = getClass().getResourceAsStream(resourcePath)) {
            prop.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            // A loading failure becomes an unchecked exception, so construction fails instead of
            // leaving an empty property set.
            throw new RuntimeException("Błąd ładowania pliku properties!", e);
        }

        config = prop.getProperty("configname");
    }

    public String getAppVersion() {
        return prop.getProperty("app.version");
    }

    public String getAppName() {
        return APP_NAME;
    }

    public String getAppNameAndVersion() {
        return getAppName() + ' ' + getAppVersion();
    }

    public boolean isDebug() {
        return Boolean.parseBoolean(prop.getProperty(config + ".debug"));
    }

    public String getApplicationUrl() {
        return prop.getProperty(config + ".url");
    }

    public String getApiUrl() {
        // Appends /api to the configured base URL, so the API path follows the selected
        // environment.
        return getApplicationUrl() + API_URL;
    }

    public String getDownloadUrl() {
        return prop.getProperty("update.download.url", DOWNLOAD_URL);
    }

    public String getVersionFileUrl() {
        return prop.getProperty("update.version.url", VERSION_FILE_URL);
    }

    public int getApiTimeout() {
        // Throws NumberFormatException when the timeout key is missing or not a number.
        return Integer.parseInt(prop.getProperty(config + ".timeout"));
    }
}
