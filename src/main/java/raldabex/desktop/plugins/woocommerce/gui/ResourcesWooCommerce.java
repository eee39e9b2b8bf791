/*
 * Classpath resource paths of the plugin's FXML layouts for the items comparator tab and its
 * import dialog.
 */
package raldabex.desktop.plugins.woocommerce.gui;

public class ResourcesWooCommerce {
    public static final String FXML_ITEMS_COMPARATOR_TAB = "/fxml/plugins/woocommerce/ItemsComparatorTab.fxml";
    public static final String FXML_ITEMS_COMPARATOR_IMPORT_WINDOW = "/fxml/plugins/woocommerce/ItemsComparatorImportWindow.fxml";
}
