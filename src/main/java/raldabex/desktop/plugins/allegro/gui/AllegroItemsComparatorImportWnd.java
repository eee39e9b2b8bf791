/*
 * Window where the user picks which data to import for a list of compared offer rows. The
 * constructor loads the FXML layout and creates the stage, initialize ties the checkboxes together
 * through JavaFX bindings, and btnImportClick gathers the ticked options into an
 * AllegroItemImportSettings. It passes them, with the row list, to the caller's callback and then
 * closes the window. No import work is done in this class; it all happens in the callback.
 */
package raldabex.desktop.plugins.allegro.gui;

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
import raldabex.desktop.plugins.allegro.gui.AllegroItemsComparatorTab.AllegroOfferCompareRow;
import raldabex.desktop.plugins.allegro.model.repository.AllegroImportRepository.AllegroItemImportSettings;
import raldabex.desktop.plugins.allegro.model.repository.AllegroModel;

public class AllegroItemsComparatorImportWnd extends AbstractAllegroController {
    private final Stage stage;
    /**
     * Rows handed in by the caller and passed back to the callback unchanged; this class never
     * reads or modifies them.
     */
    private final List<AllegroOfferCompareRow> items;
    /**
     * Receives the rows and the chosen settings once per Import click, before the window closes.
     */
    private final BiConsumer<List<AllegroOfferCompareRow>, AllegroItemImportSettings> onImportClickFunc;

    @FXML
    private Button btnImport;

    @FXML
    private CheckBox chkImportAllegroStatus;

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

    public AllegroItemsComparatorImportWnd(
        AbstractController parent,
        AllegroModel model,
        List<AllegroOfferCompareRow> items,
        BiConsumer<List<AllegroOfferCompareRow>, AllegroItemImportSettings> onImportClickFunc
    ) throws IOException {
        super(parent, model);
        // The FXML layout, which holds the @FXML controls below, is loaded before the stage is
        // created around this controller.
        loadFxml(ResourcesAllegro.FXML_ITEMS_COMPARATOR_IMPORT_WINDOW, null);
        this.stage = WindowUtils.createWindow("Import towarów Allegro", this);
        this.items = items;
        this.onImportClickFunc = onImportClickFunc;
    }

    @FXML
    void btnImportClick(ActionEvent event) {
        // Each flag mirrors one checkbox, so ticking only Name and Price gives importName and
        // importPrice true and every other flag false. Through the UI, onlyConnect and the data
        // flags exclude each other, as set up in initialize.
        AllegroItemImportSettings settings = new AllegroItemImportSettings();
        settings.importAllegroStatus = chkImportAllegroStatus.isSelected();
        settings.importCategory = chkImportCategory.isSelected();
        settings.importCountAsOffer = chkImportCountAsOffer.isSelected();
        settings.importCountAsWare = chkImportCountAsWare.isSelected();
        settings.importDesc = chkImportDesc.isSelected();
        settings.importName = chkImportName.isSelected();
        settings.importPhotos = chkImportPhotos.isSelected();
        settings.importPrice = chkImportPrice.isSelected();
        settings.onlyConnect = chkOnlyConnect.isSelected();
        // The callback runs before the window closes, so if it throws, the window stays open.
        onImportClickFunc.accept(items, settings);
        stage.close();
    }

    /**
     * The bindings work in both directions. Ticking any data box disables chkOnlyConnect, and
     * ticking chkOnlyConnect disables every data box. For example, ticking chkImportCountAsWare
     * disables chkOnlyConnect and chkImportCountAsOffer and enables Import; unticking it
     * re-enables all three as before.
     */
    public void initialize(URL location, ResourceBundle resources) {
        //nie mozna wybrac importu bez dowolnej kombinacji danych, jesli sa dane do importu
        chkOnlyConnect.disableProperty().bind(
            chkImportAllegroStatus.selectedProperty()
                .or(chkImportCategory.selectedProperty())
                .or(chkImportCountAsOffer.selectedProperty())
                .or(chkImportCountAsWare.selectedProperty())
                .or(chkImportDesc.selectedProperty())
                .or(chkImportName.selectedProperty())
                .or(chkImportPhotos.selectedProperty())
                .or(chkImportPrice.selectedProperty())
        );

        //nie mozna wybrac importu ilosci jesli jest wybrany import jako towar lub na odwrot
        BooleanProperty propIsOnlyConnect = chkOnlyConnect.selectedProperty();
        BooleanProperty propImportCountWare = chkImportCountAsWare.selectedProperty();
        BooleanProperty propImportCountOffer = chkImportCountAsOffer.selectedProperty();
        chkImportAllegroStatus.disableProperty().bind(propIsOnlyConnect);
        chkImportCategory.disableProperty().bind(propIsOnlyConnect);
        chkImportCountAsOffer.disableProperty().bind(propIsOnlyConnect.or(propImportCountWare));
        chkImportCountAsWare.disableProperty().bind(propIsOnlyConnect.or(propImportCountOffer));
        chkImportDesc.disableProperty().bind(propIsOnlyConnect);
        chkImportName.disableProperty().bind(propIsOnlyConnect);
        chkImportPhotos.disableProperty().bind(propIsOnlyConnect);
        chkImportPrice.disableProperty().bind(propIsOnlyConnect);

        //import tylko przy dowolnej kombinacji wybranych danych
        btnImport.disableProperty().bind(
            chkImportAllegroStatus.selectedProperty().not()
                .and(chkImportCategory.selectedProperty().not())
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
     * Refresh requests are ignored; the window shows only its checkboxes and the row list it was
     * given.
     */
    @Override
    public void refresh(Object sender) {
        //NOP
    }
}
