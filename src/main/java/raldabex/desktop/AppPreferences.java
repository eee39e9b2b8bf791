/*
 * Keeps the app's settings as strings in the Java Preferences node for the Main class's package.
 * Global settings (language, saved logins and one auth token per login) use keys from the private
 * Preference enum. Per-user settings from UserPreference are stored under a key prefixed with the
 * current login and a dot, and that login is fetched from the supplied User source on each call.
 * Booleans and integers are kept in their text form.
 */
package raldabex.desktop;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;
import java.util.prefs.Preferences;

import raldabex.desktop.model.User;

public class AppPreferences {

    /**
     * Joins the saved logins into one stored value, and getSavedLogins splits them back apart.
     */
    private static final String SAVED_LOGIN_SEPARATOR = ";;";

    /**
     * Queried on every per-user read or write to build the key prefix, so those calls need a
     * logged-in user.
     */
    private final Supplier<User> user;
    private final Preferences prefs;

    public AppPreferences(Supplier<User> user) {
        this.user = user;
        this.prefs = Preferences.userNodeForPackage(Main.class);
    }

    /**
     * Falls back to the JVM default locale's language when no code has been stored.
     */
    public String getLanguageCode() {
        return prefs.get(Preference.LANG_CODE.getKey(),
                Locale.getDefault().getLanguage());
    }

    public void setLanguageCode(String code) {
        prefs.put(Preference.LANG_CODE.getKey(), code);
    }

    public String getAuthToken(String login) {
        // The {login} placeholder is replaced, so each login gets its own token key. An unset
        // token reads as an empty string.
        return prefs.get(
                Preference.AUTH_TOKEN.getKey().replace("{login}", login), "");
    }

    public void setAuthToken(String login, String token) {
        prefs.put(Preference.AUTH_TOKEN.getKey().replace("{login}", login),
                token);
    }

    public String[] getSavedLogins() {
        String s = prefs.get(Preference.SAVED_LOGINS.getKey(), "");
        // An empty stored value means no logins. Without this check, split would return one empty
        // element.
        if (s.isEmpty()) {
            return new String[0];
        }
        return s.split(SAVED_LOGIN_SEPARATOR);
    }

    public void addSavedLogin(String login) {
        String[] logins = getSavedLogins();
        // The LinkedHashSet drops a login that is already saved and keeps first-seen order, so
        // a;;b plus a stays a;;b, while a;;b plus c becomes a;;b;;c.
        Set<String> set = new LinkedHashSet<>(logins.length + 1);
        set.addAll(Arrays.asList(logins));
        set.add(login);
        String toSave = String.join(SAVED_LOGIN_SEPARATOR,
                set.toArray(new String[set.size()]));
        prefs.put(Preference.SAVED_LOGINS.getKey(), toSave);
    }

    private String getLogin() {
        return user.get().getLogin();
    }

    private String getUserPrefix() {
        return getLogin() + ".";
    }

    /**
     * Builds the key as login.key, so login abc and APP_THEME give abc.app.theme.
     */
    private String getUserPrefName(IUserPreference p) {
        return getUserPrefix() + p.getKey();
    }

    // Preferences

    public String getUserPreference(IUserPreference p) {
        return getUserPreference(p, "");
    }

    /**
     * Returns null both when the value is unset (empty string) and when it is not a valid integer.
     */
    public Integer getIntOrNullPreference(IUserPreference p) {
        try {
            return Integer.valueOf(getUserPreference(p, ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean getBoolUserPreference(IUserPreference p) {
        // Anything other than a case-insensitive true, including an unset value, reads as false.
        return Boolean.parseBoolean(getUserPreference(p, ""));
    }

    public String getUserPreference(IUserPreference p, String defValue) {
        return prefs.get(getUserPrefName(p), defValue);
    }

    public void setUserPreference(IUserPreference p, String value) {
        // Null is stored as an empty string because Preferences.put rejects null values.
        if (value == null) {
            value = "";
        }
        prefs.put(getUserPrefName(p), value);
    }

    public void setUserPreference(IUserPreference p, boolean value) {
        setUserPreference(p, value ? "true" : "false");
    }

    private enum Preference implements IPreference {

        LANG_CODE("lang.code"),
        AUTH_TOKEN("auth.token.{login}"),
        SAVED_LOGINS("saved.logins");

        private final String key;

        private Preference(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    /**
     * Keys of settings kept separately for each user, each stored under that user's login prefix.
     */
    public enum UserPreference implements IUserPreference {

        APP_THEME("app.theme"),
        PRINT_BOL_FORMAT("print.bol.format"),
        PRINT_LABEL_FORMAT("print.label.format"),
        PRINT_BOL_OVERSIZE("print.bol.oversize"),
        PRINT_BOL_BARCODE("print.bol.barcode"),
        PRINT_INVOICE_BARCODE("print.invoice.barcode"),
        PRINT_BOL_PRINTER("print.bol.printer"),
        PRINT_INVOICE_PRINTER("print.invoice.printer");

        private final String key;

        private UserPreference(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    public interface IPreference {

        public String getKey();
    }

    public interface IUserPreference {

        public String getKey();
    }
}
