/*
 * Loads resource bundles named lang.<name> for the language code stored in the preferences, or for
 * an explicit locale.
 */
package raldabex.desktop.gui;

import java.util.Locale;
import java.util.ResourceBundle;

import raldabex.desktop.AppPreferences;

public class Translations {

    private final AppPreferences preferences;

    public Translations(AppPreferences preferences) {
        this.preferences = preferences;
    }

    public Locale getLocale() {
        // The stored code, or the default locale's language when none is stored, becomes a
        // language-only Locale.
        return new Locale(preferences.getLanguageCode());
    }

    public ResourceBundle get(String name) {
        return get(name, getLocale());
    }

    public ResourceBundle get(String name, Locale locale) {
        return ResourceBundle.getBundle("lang." + name, locale,
                new NoFallbackControl());
    }

    /**
     * Turns off the fallback to the JVM default locale, so a missing bundle for the chosen locale
     * resolves only to the base bundle, or throws MissingResourceException if no base bundle
     * exists.
     */
    private static class NoFallbackControl extends ResourceBundle.Control {

        @Override
        public Locale getFallbackLocale(String aBaseName, Locale aLocale) {
            if (aBaseName == null || aLocale == null) {
                // Keeps the null checks that the standard Control contract requires for this
                // method.
                throw new NullPointerException();
            }
            return null; // no fallback
        }
    }
}
