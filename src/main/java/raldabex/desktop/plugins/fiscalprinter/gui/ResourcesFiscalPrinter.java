/*
 * Holds the classpath location of the FXML file for the fiscal printer settings tab.
 */
package raldabex.desktop.plugins.fiscalprinter.gui;

public class ResourcesFiscalPrinter {
    public static final String FXML_SETTINGS_TAB = "/fxml/plugins/fiscalprinter/SettingsTab.fxml";
}
