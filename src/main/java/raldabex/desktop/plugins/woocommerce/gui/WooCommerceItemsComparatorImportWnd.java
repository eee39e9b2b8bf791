/*
 * Dialog that lets the user choose how a list of comparator rows should be imported. The
 * constructor loads the FXML layout, creates the window, and stores the rows and the caller's
 * callback. initialize wires JavaFX bindings so that "only connect" and the field options exclude
 * each other, the two count options exclude each other, and the import button stays disabled until
 * some box is ticked. An import click copies the check box states into an import settings object,
 * passes it with the rows to the callback, and then closes the window.
 */
package raldabex.desktop.plugins.woocommerce.gui;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;

import javafx.beans.property.BooleanProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.stage.Stage;

import raldabex.desktop.gui.WindowUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.plugins.woocommerce.model.repository.WooCommerceImportRepository;
import raldabex.desktop.plugins.woocommerce.model.repository.WooCommerceModel;

public class WooCommerceItemsComparatorImportWnd extends AbstractWooCommerceController {
    /**
     * Window built from this controller in the constructor and closed at the end of the import
     * click.
     */
    private final Stage stage;
    private final List<WooCommerceItemsComparatorTab.WooCommerceOfferCompareRow> items;
    /**
     * Caller-supplied action that receives the rows and the chosen settings. It runs synchronously
     * inside the button handler, before the window closes.
     */
    private final BiConsumer<List<WooCommerceItemsComparatorTab.WooCommerceOfferCompareRow>, WooCommerceImportRepository.WooCommerceItemImportSettings> onImportClickFunc;

    @FXML
    private Button btnImport;
    @FXML
    private CheckBox chkImportCategory;
    @FXML
    private CheckBox chkImportCountAsOffer;
    @FXML
    private CheckBox chkImportCountAsWare;
    @FXML
    private CheckBox chkImportDesc;
    @FXML
    private CheckBox chkImportName;
    @FXML
    private CheckBox chkImportPhotos;
    @FXML
    private CheckBox chkImportPrice;
    @FXML
    private CheckBox chkOnlyConnect;

    public WooCommerceItemsComparatorImportWnd(
            AbstractController parent,
            WooCommerceModel model,
            List<WooCommerceItemsComparatorTab.WooCommerceOfferCompareRow> items,
            BiConsumer<List<WooCommerceItemsComparatorTab.WooCommerceOfferCompareRow>, WooCommerceImportRepository.WooCommerceItemImportSettings> onImportClickFunc
    ) throws IOException {
        super(parent, model);
        // The layout is loaded before the window is created from this controller, so the injected
        // controls already exist at that point.
        loadFxml(ResourcesWooCommerce.FXML_ITEMS_COMPARATOR_IMPORT_WINDOW, null);
        stage = WindowUtils.createWindow("Import towarów WooCommerce", this);
        // Nothing reads the rows or the callback until the import button is clicked, so storing
        // them after the window is created is harmless.
        this.items = items;
        this.onImportClickFunc = onImportClickFunc;
    }

    @FXML
    void btnImportClick(ActionEvent event)
    {
        // Each flag copies one check box. Because of the bindings in initialize, the user cannot
        // tick onlyConnect together with any field option, and cannot tick both count options.
        WooCommerceImportRepository.WooCommerceItemImportSettings settings = new WooCommerceImportRepository.WooCommerceItemImportSettings();
        settings.importCategory = chkImportCategory.isSelected();
        settings.importCountAsOffer = chkImportCountAsOffer.isSelected();
        settings.importCountAsWare = chkImportCountAsWare.isSelected();
        settings.importDesc = chkImportDesc.isSelected();
        settings.importName = chkImportName.isSelected();
        settings.importPhotos = chkImportPhotos.isSelected();
        settings.importPrice = chkImportPrice.isSelected();
        settings.onlyConnect = chkOnlyConnect.isSelected();
        // The callback runs before close, so if it throws, the window stays open.
        onImportClickFunc.accept(items, settings);
        stage.close();
    }

    public void initialize(URL url, ResourceBundle rb) {

        // "Only connect" becomes disabled as soon as any single field option is ticked.
        chkOnlyConnect.disableProperty().bind(chkImportCategory.selectedProperty()
                .or(chkImportCountAsOffer.selectedProperty())
                .or(chkImportCountAsWare.selectedProperty())
                .or(chkImportDesc.selectedProperty())
                .or(chkImportName.selectedProperty())
                .or(chkImportPhotos.selectedProperty())
                .or(chkImportPrice.selectedProperty())
        );
        BooleanProperty propIsOnlyConnect = chkOnlyConnect.selectedProperty();
        BooleanProperty propImportCountWare = chkImportCountAsWare.selectedProperty();
        BooleanProperty propImportCountOffer = chkImportCountAsOffer.selectedProperty();
        // Every field option is disabled while "only connect" is ticked. Together with the binding
        // above, this makes the two modes mutually exclusive.
        chkImportCategory.disableProperty().bind(propIsOnlyConnect);
        // The two count targets also block each other: ticking "count as ware" disables "count as
        // offer", and the reverse, so at most one count target is chosen.
        chkImportCountAsOffer.disableProperty().bind(propIsOnlyConnect.or(propImportCountWare));
        chkImportCountAsWare.disableProperty().bind(propIsOnlyConnect.or(propImportCountOffer));
        chkImportDesc.disableProperty().bind(propIsOnlyConnect);
        chkImportName.disableProperty().bind(propIsOnlyConnect);
        chkImportPhotos.disableProperty().bind(propIsOnlyConnect);
        chkImportPrice.disableProperty().bind(propIsOnlyConnect);

        // Import is disabled only while all eight boxes are unticked. For example, ticking just
        // chkImportPrice enables it, and so does ticking only chkOnlyConnect.
        btnImport.disableProperty().bind(chkImportCategory.selectedProperty().not()
                .and(chkImportCountAsOffer.selectedProperty().not())
                .and(chkImportCountAsWare.selectedProperty().not())
                .and(chkImportDesc.selectedProperty().not())
                .and(chkImportName.selectedProperty().not())
                .and(chkImportPhotos.selectedProperty().not())
                .and(chkImportPrice.selectedProperty().not())
                .and(chkOnlyConnect.selectedProperty().not())
        );
    }

    /**
     * Nothing to refresh: the dialog works only on the rows given at construction.
     */
    @Override
    public void refresh(Object obj) {}
}
