/*
 * Holds the classpath paths of the properties, stylesheet and FXML files the app loads. The
 * leading slash makes each path resolve from the classpath root when passed to Class.getResource
 * or getResourceAsStream.
 */
package raldabex.desktop.gui;

public class Resources {

    // PROPERTIES
    public static final String PROPS_CONFIG = "/config.properties";
    /**
     * Read by Main at startup for the plugins id list and each id's .class factory entry.
     */
    public static final String PROPS_PLUGINS = "/plugins.properties";

    // CSS
    public static final String CSS_STYLE = "/css/style.css";

    // FXML
    public static final String FXML_LOGIN = "/fxml/Login.fxml";

    public static final String FXML_MAIN = "/fxml/Main.fxml";

    public static final String FXML_ITEMS_TAB = "/fxml/ItemsTab.fxml";
    public static final String FXML_ITEMS_BARCODE =
            "/fxml/ItemsBarcodeReader.fxml";

    public static final String FXML_ORDERS_TAB = "/fxml/OrdersTab.fxml";
    public static final String FXML_ORDERS_BARCODE =
            "/fxml/OrdersBarcodeReader.fxml";

    public static final String FXML_WND_ORDER_EDIT = "/fxml/OrderEditWnd.fxml";
    public static final String FXML_ORDER_EDIT_GENERAL =
            "/fxml/OrderEditGeneral.fxml";
    public static final String FXML_ORDER_EDIT_CLIENT_DATA =
            "/fxml/OrderEditClientData.fxml";
    public static final String FXML_ORDER_EDIT_INVOICE =
            "/fxml/OrderEditInvoice.fxml";
    public static final String FXML_ORDER_EDIT_ITEMS =
            "/fxml/OrderEditItems.fxml";

    public static final String FXML_WND_ORDER_MASS_EDIT =
            "/fxml/OrderMassEditWnd.fxml";
    public static final String FXML_ORDER_MASS_EDIT_GENERAL =
            "/fxml/OrderMassEditGeneral.fxml";

    public static final String FXML_WND_ORDER_CHANGE_STATUS =
            "/fxml/OrderChangeStatusWnd.fxml";

    public static final String FXML_WND_ORDER_CHANGE_SIZES =
            "/fxml/OrderChangeSizesWnd.fxml";

    public static final String FXML_SETTINGS_WND = "/fxml/SettingsWnd.fxml";
    public static final String FXML_SETTINGS_GENERAL =
            "/fxml/SettingsGeneral.fxml";
    public static final String FXML_SETTINGS_PRINT = "/fxml/SettingsPrint.fxml";
}
