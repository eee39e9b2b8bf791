/*
 * Holds the resource path of the receipt settings tab FXML layout.
 */
package raldabex.desktop.plugins.sbreceipt.gui;

public class ResourcesSbReceipt {
    public static final String FXML_SETTINGS_TAB = "/fxml/plugins/sbreceipt/SettingsTab.fxml";
}
