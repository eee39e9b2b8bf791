/*
 * Classpath locations of the Allegro plugin's FXML layouts, used when controllers load their
 * views.
 */
package raldabex.desktop.plugins.allegro.gui;

public class ResourcesAllegro {
    public static final String FXML_ITEMS_COMPARATOR_TAB = "/fxml/plugins/allegro/ItemsComparatorTab.fxml";
    public static final String FXML_ITEMS_COMPARATOR_IMPORT_WINDOW = "/fxml/plugins/allegro/ItemsComparatorImportWindow.fxml";
}
