/*
 * Compares the offers of one Allegro account with the program's own items that carry an Allegro
 * id, and lets the user act on the differences. loadAllBtnClick runs loadItemsToCompare in the
 * background; it pairs offers and items by Allegro id into AllegroOfferCompareRow objects, stores
 * them in data, and fills the category maps. refreshTable then filters a copy of data off the FX
 * thread and puts the result into the table. The import, delete and unlink actions each run
 * per-row repository calls in the background and collect one ImportOrDeleteResponse per row. They
 * then refilter, show a sorted status text and ask whether to reload everything. The isClosed
 * flag, set by onClose, lets every loop stop early.
 */
package raldabex.desktop.plugins.allegro.gui;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.WorkerUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.gui.controllers.TextStatusWindowController;
import raldabex.desktop.json.ApiException;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.plugins.allegro.model.AllegroAccount;
import raldabex.desktop.plugins.allegro.model.AllegroImportLoadedOffer;
import raldabex.desktop.plugins.allegro.model.AllegroItem;
import raldabex.desktop.plugins.allegro.model.AllegroMapCategory;
import raldabex.desktop.plugins.allegro.model.repository.AllegroImportRepository;
import raldabex.desktop.plugins.allegro.model.repository.AllegroItemImportLoadRepository;
import raldabex.desktop.plugins.allegro.model.repository.AllegroItemsRepository;
import raldabex.desktop.plugins.allegro.model.repository.AllegroMapCategoryRepository;
import raldabex.desktop.plugins.allegro.model.repository.AllegroModel;
import raldabex.desktop.utils.BigDecimalUtils;

public class AllegroItemsComparatorTab extends AbstractAllegroController {

    /**
     * Used only by the MISMATCH_PRICE filter, which compares with a strict greater-than. For
     * example, 10.00 against 10.02 differs by exactly 0.02 and is not listed, while 10.00 against
     * 10.03 differs by 0.03 and is.
     */
    private final static BigDecimal COMPARE_THRESHOLD = new BigDecimal("0.02");
    /**
     * Written by onClose on the FX thread and read by the worker and loader threads, so it is
     * volatile. Each loop checks it only after finishing its current item or page.
     */
    private volatile boolean isClosed = false;

    /**
     * Starts as true and is bound in initialize to the disable property of the filter controls.
     * loadAllBtnClick sets it to false only after a successful load. While it is true,
     * onFilterChanged does nothing, so the user cannot filter rows that have not been loaded.
     */
    private final SimpleBooleanProperty disableFilter = new SimpleBooleanProperty(true);
    /**
     * The full, unfiltered result of the last load. The table shows only a filtered copy. The list
     * is cleared when the account changes or a load starts, and successful draft deletions remove
     * their rows from it.
     */
    private final List<AllegroOfferCompareRow> data = new ArrayList<>();
    /**
     * Both maps are replaced on every load from the account's category mapping. The Allegro-keyed
     * map is what the MISMATCH_CATEGORY filter looks up.
     */
    private final Map<String, AllegroMapCategory> mapCategoriesByAllegroId = new HashMap<>();
    private final Map<Integer, AllegroMapCategory> mapCategoriesByProgramId = new HashMap<>();

    @FXML
    private MenuItem btnDelAllegro;

    @FXML
    private MenuItem btnDelAllegroDraft;

    @FXML
    private MenuItem btnDelAllegroRelation;

    @FXML
    private MenuItem btnImportRaldabexStatus;

    @FXML
    private MenuItem btnImportConnectRaldabex;

    @FXML
    private MenuItem btnImportShowWindow;

    @FXML
    private ChoiceBox<AllegroImportOfferStatus> choiceAllegroStatus;

    @FXML
    private ComboBox<AllegroAccount> comboAllegroAccount;

    @FXML
    private ComboBox<AllegroComparatorFilter> comboFilterType;

    @FXML
    private ChoiceBox<AllegroImportOfferStatus> choiceFilterAllegroStatus;

    @FXML
    private ChoiceBox<AllegroImportProgramStatusFilter> choiceFilterProgramStatus;

    @FXML
    private TextField txtFilterAllegroId;

    @FXML
    private TextField txtFilterCode;

    @FXML
    private CheckBox chkHideSbExists;

    @FXML
    private CheckBox chkHideSbNotExists;

    @FXML
    private Button btnFilter;

    @FXML
    private TableView<AllegroOfferCompareRow> table;

    @FXML
    private TableColumn<AllegroOfferCompareRow, String> colAllegroId;

    @FXML
    private TableColumn<AllegroOfferCompareRow, String> colCode;

    @FXML
    private TableColumn<AllegroOfferCompareRow, String> colGtin;

    @FXML
    private TableColumn<AllegroOfferCompareRow, String> colName;

    @FXML
    private TableColumn<AllegroOfferCompareRow, String> colPrice;

    @FXML
    private TableColumn<AllegroOfferCompareRow, String> colPriceAllegro;

    @FXML
    private TableColumn<AllegroOfferCompareRow, String> colQty;

    @FXML
    private TableColumn<AllegroOfferCompareRow, String> colQtyAllegro;

    @FXML
    private TableColumn<AllegroOfferCompareRow, String> colRelation;

    @FXML
    private TableColumn<AllegroOfferCompareRow, String> colStatus;

    @FXML
    private TableColumn<AllegroOfferCompareRow, String> colStatusAllegro;

    /**
     * Ends offers on Allegro in non-draft mode. deleteAllegroOffers rejects the whole selection if
     * any row has no offer or if any offer is INACTIVE.
     */
    @FXML
    void btnDelAllegroClick(ActionEvent event) {
        ObservableList<AllegroOfferCompareRow> selectedItems = table.getSelectionModel().getSelectedItems();
        deleteAllegroOffers(selectedItems, false);
    }

    /**
     * Draft mode accepts only INACTIVE offers. Each draft that is deleted successfully is removed
     * from data, so it disappears at the next refilter.
     */
    @FXML
    void btnDelAllegroDraftClick(ActionEvent event) {
        ObservableList<AllegroOfferCompareRow> selectedItems = table.getSelectionModel().getSelectedItems();
        deleteAllegroOffers(selectedItems, true);
    }

    /**
     * Removes only the link between the program item and Allegro. Rows without a program item make
     * the whole call stop with a warning.
     */
    @FXML
    void btnDelAllegroRelationClick(ActionEvent event) {
        ObservableList<AllegroOfferCompareRow> selectedItems = table.getSelectionModel().getSelectedItems();
        deleteAllegroRelationOnly(selectedItems);
    }

    /**
     * Every selected row must have a RaldaBex item, otherwise nothing is done. Rows without an
     * offer have their relation removed. Rows whose RaldaBex status disagrees with the Allegro
     * status are re-imported with only importAllegroStatus set. Rows that are already consistent
     * are skipped.
     */
    @FXML
    void btnImportRaldabexStatusClick(ActionEvent event) {
        ObservableList<AllegroOfferCompareRow> selectedItems = table.getSelectionModel().getSelectedItems();

        // All rows are checked before anything is done, so a single row without an item cancels
        // the whole action.
        for (AllegroOfferCompareRow item : selectedItems) {
            if (!item.hasProgramData()) {
                DialogUtils.warning("Aby zaktualizować statusy RaldaBex należy wybrać oferty które istnieją zarówno w RaldaBex jak i na Allegro, lub wybrać tylko istniejące oferty w RaldaBex, aby usunąć powiązanie z Allegro!", "Błąd zaznaczenia niektórych wierzy w tabeli");
                return;
            }
        }

        List<AllegroOfferCompareRow> toUpdate = new ArrayList<>();
        List<AllegroOfferCompareRow> toDelete = new ArrayList<>();
        for (AllegroOfferCompareRow item : selectedItems) {
            if (item.getAllegroOffer() == null) {
                toDelete.add(item);
                continue;
            }

            // For example, an offer that is ENDED on Allegro while the item is still ACTIVE sets
            // mustUpdate, whereas ACTIVE on both sides leaves the row out.
            boolean mustUpdate = false;
            AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus aStatus = item.getAllegroOffer().getStatus();
            AllegroItem.AllegroOfferExportStatus pStatus = item.getItem().getStatus();

            if (aStatus == AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus.INACTIVE && pStatus != AllegroItem.AllegroOfferExportStatus.ONLY_DRAFT) {
                mustUpdate = true;
            }
            if (aStatus == AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus.ACTIVE && pStatus != AllegroItem.AllegroOfferExportStatus.ACTIVE) {
                mustUpdate = true;
            }
            if (aStatus == AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus.ENDED && pStatus != AllegroItem.AllegroOfferExportStatus.ENDED) {
                mustUpdate = true;
            }

            if (mustUpdate) {
                toUpdate.add(item);
            }
        }

        // The re-import and the relation removal start separate background jobs, and each reports
        // in its own status window.
        AllegroImportRepository.AllegroItemImportSettings settings = new AllegroImportRepository.AllegroItemImportSettings();
        settings.importAllegroStatus = true;
        importItems(toUpdate, settings);

        deleteAllegroRelationOnly(toDelete);
    }

    @FXML
    void btnImportConnectRaldabexClick(ActionEvent event) {
        ObservableList<AllegroOfferCompareRow> selectedItems = table.getSelectionModel().getSelectedItems();
        List<AllegroOfferCompareRow> toUpdate = new ArrayList<>();
        // The first bad row cancels everything. A row qualifies only when it has an Allegro offer
        // and no program item yet.
        for (AllegroOfferCompareRow item : selectedItems) {
            if (item.getAllegroOffer() == null) {
                DialogUtils.warning("Z RaldaBex można łączyć tylko towary, które znajdują się na Allegro!", "Błąd zaznaczenia niektórych wierzy w tabeli");
                return;
            }

            if (item.getItem() != null) {
                DialogUtils.warning("Z RaldaBex nie można łączyć towarów, które są już połączone!", "Błąd zaznaczenia niektórych wierzy w tabeli");
                return;
            }

            toUpdate.add(item);
        }

        // onlyConnect is the only setting that is switched on, so the import is asked to create
        // the link and nothing more.
        AllegroImportRepository.AllegroItemImportSettings settings = new AllegroImportRepository.AllegroItemImportSettings();
        settings.onlyConnect = true;

        importItems(toUpdate, settings);
    }

    @FXML
    void btnImportShowWindowClick(ActionEvent event) {
        ObservableList<AllegroOfferCompareRow> selectedItems = table.getSelectionModel().getSelectedItems();

        try {
            // The window gets the selection list as the selection model returns it, plus
            // importItems as a callback, so the settings of the import are chosen in that window.
            new AllegroItemsComparatorImportWnd(this, allgModel, selectedItems, this::importItems);
        } catch (IOException e) {
            e.printStackTrace();
            DialogUtils.error(e.getMessage(), "Błąd otwierania okna!");
        }
    }

    /**
     * The loaded rows belong to the previous account, so they are dropped and filtering stays off
     * until the next load.
     */
    @FXML
    void onComboAllegroAccountChange(ActionEvent event) {
        data.clear();
        table.getItems().clear();
        disableFilter.set(true);
    }

    @FXML
    void onFilterChanged(ActionEvent event) {
        // While nothing is loaded, filter events are ignored, so refreshTable never runs on an
        // empty data list because of a filter change.
        if (disableFilter.get()) {
            return;
        }

        refreshTable();
    }

    /**
     * The current account is read later by loadItemsToCompare on the worker, so without an account
     * there is nothing to load.
     */
    @FXML
    void loadAllBtnClick(ActionEvent event) {
        if (comboAllegroAccount.getValue() == null) {
            DialogUtils.warning("Należy wybrać konto Allegro do wczytania danych!", "Nie wybrano konta Allegro!");
            return;
        }

        // The table, selection and data are all cleared first, so no row from the previous load
        // can be acted on while the new one runs.
        table.getItems().clear();
        table.getSelectionModel().clearSelection();
        data.clear();
        disableFilter.set(true);
        // This resets only the filter type and the two text fields. The status choices and the
        // checkboxes keep their values for the next refilter.
        clearFilter();
        setDisable(true);

        // On success the UI is unlocked, filtering is enabled, data is filled and the table is
        // refiltered. On failure the UI is unlocked, but the filters stay disabled and data stays
        // empty.
        WorkerUtils.simpleWork(this::loadItemsToCompare, (resp) -> {
            setDisable(false);
            disableFilter.set(false);
            data.addAll(resp);
            refreshTable();
            clearStatus();
        }, (e) -> {
            setDisable(false);
            e.printStackTrace();
            clearStatus();
            DialogUtils.error(e.getMessage(), "Błąd ładowania konta Allegro");
        });
    }

    /**
     * Binds the filter controls, fills the choice lists and defines every column's cell text. The
     * two hide checkboxes are not bound, so they stay usable before a load.
     */
    public void initialize(URL location, ResourceBundle resources) {
        comboFilterType.disableProperty().bind(disableFilter);
        choiceFilterAllegroStatus.disableProperty().bind(disableFilter);
        choiceFilterProgramStatus.disableProperty().bind(disableFilter);
        txtFilterAllegroId.disableProperty().bind(disableFilter);
        txtFilterCode.disableProperty().bind(disableFilter);
        btnFilter.disableProperty().bind(disableFilter);

        // Runs once now so that the menu items start disabled with an empty selection, and then
        // again on every selection change.
        enableOrDisable();
        table.getSelectionModel().getSelectedItems().addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable observable) {
                enableOrDisable();
            }
        });

        // This choice is read only when loading and limits which offers are fetched. The separate
        // choiceFilterAllegroStatus filters rows that are already loaded.
        choiceAllegroStatus.getItems().setAll(AllegroImportOfferStatus.values());
        choiceAllegroStatus.setValue(AllegroImportOfferStatus.ALL);

        comboFilterType.getItems().setAll(AllegroComparatorFilter.values());
        comboFilterType.setValue(AllegroComparatorFilter.ALL);

        choiceFilterAllegroStatus.getItems().setAll(AllegroImportOfferStatus.values());
        choiceFilterAllegroStatus.setValue(AllegroImportOfferStatus.ALL);

        choiceFilterProgramStatus.getItems().setAll(AllegroImportProgramStatusFilter.values());
        choiceFilterProgramStatus.setValue(AllegroImportProgramStatusFilter.ALL);

        // Changing either status choice refilters at once, but only after a load has enabled
        // filtering.
        choiceFilterAllegroStatus.setOnAction(e -> onFilterChanged(e));
        choiceFilterProgramStatus.setOnAction(e -> onFilterChanged(e));

        table.setPlaceholder(new Label("Brak elementów do wyświetlenia"));
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // Every column reads the offer side or the item side and shows " --- " when that side is
        // missing. Code and name fall back to the item when there is no offer, because rows built
        // by loadItemsToCompare always have an offer, a program item, or both.
        colAllegroId.setCellValueFactory((e) -> {
            if (e.getValue().getAllegroOffer() != null) {
                return new SimpleStringProperty(e.getValue().getAllegroOffer().getAllegroId());
            } else {
                return new SimpleStringProperty(" --- ");
            }
        });
        colCode.setCellValueFactory((e) -> {
            if (e.getValue().getAllegroOffer() != null) {
                return new SimpleStringProperty(e.getValue().getAllegroOffer().getCode());
            } else {
                return new SimpleStringProperty(e.getValue().getItem().getItem().getCode());
            }
        });
        colGtin.setCellValueFactory((e) -> {
            if (e.getValue().getItem() != null) {
                // The GTIN is optional on the item, so an item without one shows an empty cell
                // rather than " --- ".
                return new SimpleStringProperty(e.getValue().getItem().getItem().getGtin().orElse(""));
            } else {
                return new SimpleStringProperty(" --- ");
            }
        });
        colName.setCellValueFactory((e) -> {
            if (e.getValue().getAllegroOffer() != null) {
                return new SimpleStringProperty(e.getValue().getAllegroOffer().getName());
            } else {
                return new SimpleStringProperty(e.getValue().getItem().getItem().getName());
            }
        });
        colPrice.setCellValueFactory((e) -> {
            if (e.getValue().getItem() != null) {
                return new SimpleStringProperty(BigDecimalUtils.getString(e.getValue().getItem().getItem().getPrice()));
            } else {
                return new SimpleStringProperty(" --- ");
            }
        });
        colPriceAllegro.setCellValueFactory((e) -> {
            if (e.getValue().getAllegroOffer() != null) {
                return new SimpleStringProperty(BigDecimalUtils.getString(e.getValue().getAllegroOffer().getPrice()));
            } else {
                return new SimpleStringProperty(" --- ");
            }
        });
        colQty.setCellValueFactory((e) -> {
            if (e.getValue().getItem() != null) {
                return new SimpleStringProperty(Integer.toString(e.getValue().getItem().getItem().getCountWareOrOffer()));
            } else {
                return new SimpleStringProperty(" --- ");
            }
        });
        colQtyAllegro.setCellValueFactory((e) -> {
            if (e.getValue().getAllegroOffer() != null) {
                return new SimpleStringProperty(Integer.toString(e.getValue().getAllegroOffer().getQuantity()));
            } else {
                return new SimpleStringProperty(" --- ");
            }
        });
        // Rows are built with at least one side present, so anything that is neither paired nor
        // offer-only is an item-only row.
        colRelation.setCellValueFactory((e) -> {
            if (e.getValue().isAllegroAndProgram()) {
                return new SimpleStringProperty("Allegro + RaldaBex");
            } else if (e.getValue().isOnlyAllegro()) {
                return new SimpleStringProperty("Tylko Allegro");
            } else {
                return new SimpleStringProperty("Tylko RaldaBex");
            }
        });
        colStatus.setCellValueFactory((e) -> {
            if (e.getValue().getItem() != null) {
                return new SimpleStringProperty(e.getValue().getItem().getStatus().toString());
            } else {
                return new SimpleStringProperty(" --- ");
            }
        });
        colStatusAllegro.setCellValueFactory((e) -> {
            if (e.getValue().getAllegroOffer() != null) {
                return new SimpleStringProperty(e.getValue().getAllegroOffer().getStatus().toString());
            } else {
                return new SimpleStringProperty(" --- ");
            }
        });
    }

    /**
     * model is passed on to the parent controller, and the FXML for this tab is loaded straight
     * away.
     */
    public AllegroItemsComparatorTab(AbstractController parent, AllegroModel model) throws IOException {
        super(parent, model);
        loadFxml(ResourcesAllegro.FXML_ITEMS_COMPARATOR_TAB, null);
    }

    /**
     * Status updates come from worker and loader threads, so they are posted to the FX thread.
     */
    @Override
    public void setStatus(String status, double percentage) {
        Platform.runLater(() -> super.setStatus(status, percentage));
    }

    /**
     * Only raises the flag. A running load or batch finishes its current page or row before it
     * sees the flag and ends.
     */
    @Override
    public void onClose() {
        isClosed = true;
    }

    /**
     * Reloads the account list and refilters the rows already in data. It does not fetch offers
     * again.
     */
    @Override
    public void refresh(Object sender) {
        loadAllegroAccounts();
        refreshTable();
    }

    /**
     * Every action is enabled for any non-empty selection. Whether the selected rows fit an action
     * is checked in that action's handler, which warns and returns if they do not.
     */
    private void enableOrDisable() {
        int itemsCount = table.getSelectionModel().getSelectedItems().size();

        btnDelAllegro.setDisable(true);
        btnDelAllegroDraft.setDisable(true);
        btnDelAllegroRelation.setDisable(true);

        btnImportConnectRaldabex.setDisable(true);
        btnImportRaldabexStatus.setDisable(true);
        btnImportShowWindow.setDisable(true);

        if (itemsCount >= 1) {
            btnDelAllegro.setDisable(false);
            btnDelAllegroDraft.setDisable(false);
            btnDelAllegroRelation.setDisable(false);

            btnImportConnectRaldabex.setDisable(false);
            btnImportRaldabexStatus.setDisable(false);
            btnImportShowWindow.setDisable(false);
        }
    }

    private void clearFilter() {
        comboFilterType.setValue(AllegroComparatorFilter.ALL);
        txtFilterAllegroId.clear();
        txtFilterCode.clear();
    }

    /**
     * Filtering steps run in this order: text prefixes, the two status choices, the filter type,
     * then the hide checkboxes.
     */
    private void refreshTable() {
        // The worker filters a copy, so a reload that clears data meanwhile cannot disturb it.
        List<AllegroOfferCompareRow> rows = new ArrayList<>(data);
        WorkerUtils.simpleWork(() -> {
            AllegroComparatorFilter filterType = comboFilterType.getValue();
            // Both sides are uppercased, so the match is a case-insensitive prefix match. For
            // example, typing "ab" matches the Allegro id "AB123" but not "XAB1".
            String fAllegroId = txtFilterAllegroId.getText().toUpperCase();
            String fItemCode = txtFilterCode.getText().toUpperCase();
            AllegroImportOfferStatus fAllegroStatus = choiceFilterAllegroStatus.getValue();
            AllegroImportProgramStatusFilter fProgramStatus = choiceFilterProgramStatus.getValue();

            Stream<AllegroOfferCompareRow> stream = rows.parallelStream();

            // pre filter code, allegro id, status
            if (!fAllegroId.isEmpty()) {
                // Any Allegro id text also removes rows that have no offer, because only offers
                // have an Allegro id.
                stream = stream.filter((e) -> e.hasAllegroData()).filter((e) -> e.getAllegroOffer().getAllegroId().toUpperCase().startsWith(fAllegroId));
            }
            if (!fItemCode.isEmpty()) {
                // When a row has both sides, the item code is matched and the offer code is
                // ignored. For example, an item coded "K1" linked to an offer coded "Z9" matches
                // "K" but not "Z".
                stream = stream.filter((e) ->
                {
                    if (e.hasProgramData()) {
                        return e.getItem().getItem().getCode().toUpperCase().startsWith(fItemCode);
                    } else if (e.hasAllegroData()) {
                        if (e.getAllegroOffer().getCode() != null)
                            return e.getAllegroOffer().getCode().toUpperCase().startsWith(fItemCode);
                        else
                            return false;
                    } else {
                        return false;
                    }
                });
            }
            // Any Allegro status other than ALL also drops rows without an offer, since there is
            // no status to compare.
            if (fAllegroStatus != null && fAllegroStatus != AllegroImportOfferStatus.ALL) {
                stream = stream.filter((e) -> e.hasAllegroData()).filter((e) -> e.getAllegroOffer().getStatus() == fAllegroStatus.getStatus());
            }
            // Same rule for the RaldaBex status: any choice other than ALL drops rows without an
            // item.
            if (fProgramStatus != null && fProgramStatus != AllegroImportProgramStatusFilter.ALL) {
                stream = stream.filter((e) -> e.hasProgramData()).filter((e) -> e.getItem().getStatus() == fProgramStatus.getStatus());
            }

            // filter type
            switch (filterType) {
                case RALDABEX_AND_ALLEGRO:
                    stream = stream.filter((e) -> e.isAllegroAndProgram());
                    break;
                // These are items whose Allegro id was not among the loaded offers. They may also
                // be items filtered out by the Allegro status chosen at load time.
                case ALLEGRO_DELETED:
                    stream = stream.filter((e) -> e.isOnlyProgram());
                    break;
                case ONLY_ALLEGRO:
                    stream = stream.filter((e) -> e.isOnlyAllegro());
                    break;
                // A row counts as mismatched when the offer's Allegro category has no mapping,
                // when the item has no category, or when the mapped RaldaBex category differs.
                // For example, the offer category maps to 12 while the item has 7.
                case MISMATCH_CATEGORY:
                    stream = stream.filter((e) -> e.isAllegroAndProgram()).filter((e) ->
                    {
                        // A null Allegro category id on the offer would simply find no mapping
                        // here and count as a mismatch.
                        AllegroMapCategory mapCat = mapCategoriesByAllegroId.get(e.getAllegroOffer().getCategoryId());
                        Optional<Integer> categoryId = e.getItem().getItem().getCategoryId();

                        if (mapCat == null)
                            return true;
                        if (!categoryId.isPresent())
                            return true;

                        if (categoryId.get() != mapCat.getCategoryId())
                            return true;

                        return false;
                    });
                    break;
                // The pairs that count as consistent are ACTIVE/ACTIVE, ENDED/ENDED and ONLY_DRAFT
                // (RaldaBex) with INACTIVE (Allegro). Every other combination is a mismatch,
                // including program statuses such as ERROR_PUB or DELETED. The same pairing
                // decides which rows btnImportRaldabexStatusClick re-imports.
                case MISMATCH_STATUS:
                    stream = stream.filter((e) -> e.isAllegroAndProgram()).filter((e) ->
                    {
                        AllegroItem.AllegroOfferExportStatus itemStatus = e.getItem().getStatus();
                        AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus allegroStatus = e.getAllegroOffer().getStatus();

                        if (itemStatus == AllegroItem.AllegroOfferExportStatus.ACTIVE && allegroStatus == AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus.ACTIVE)
                            return false;
                        if (itemStatus == AllegroItem.AllegroOfferExportStatus.ENDED && allegroStatus == AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus.ENDED)
                            return false;

                        if (itemStatus == AllegroItem.AllegroOfferExportStatus.ONLY_DRAFT && allegroStatus == AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus.INACTIVE)
                            return false;

                        return true;
                    });
                    break;
                // The MISMATCH filters all keep only paired rows first, because each one compares
                // a value from both sides.
                case MISMATCH_PRICE:
                    stream = stream.filter((e) -> e.isAllegroAndProgram()).filter((e) ->
                    {
                        BigDecimal allgPrice = e.getAllegroOffer().getPrice();
                        BigDecimal itemPrice = e.getItem().getItem().getPrice();
                        // The sign is dropped, so the offer being cheaper or dearer counts the
                        // same. For example, 19.99 against 20.05 gives 0.06, which is above the
                        // threshold and is listed.
                        return (allgPrice.subtract(itemPrice).abs().compareTo(COMPARE_THRESHOLD) > 0);
                    });
                    break;
                case MISMATCH_COUNT:
                    stream = stream.filter((e) -> e.isAllegroAndProgram()).filter((e) ->
                    {
                        // The item side uses getCountWareOrOffer, which is the same number the
                        // quantity column shows for the item.
                        int allgQty = e.getAllegroOffer().getQuantity();
                        int itemQty = e.getItem().getItem().getCountWareOrOffer();
                        return allgQty != itemQty;
                    });
                    break;
                // The stream is collected first because codes have to be counted over all
                // remaining rows before any row can be kept or dropped. A row's code is the offer
                // code when there is an offer, and null or empty offer codes are not counted.
                // Otherwise the item code is used. For example, two offers coded "A1", or one
                // offer and one RaldaBex-only item both coded "A1", give a count of 2, and both
                // rows are kept.
                case DUPLICATED_CODE:
                    List<AllegroOfferCompareRow> currentList = stream.collect(Collectors.toList());
                    Map<String, Integer> codeCount = new HashMap<>();
                    for (AllegroOfferCompareRow e : currentList) {
                        String code;
                        if (e.getAllegroOffer() != null) {
                            code = e.getAllegroOffer().getCode();
                            if (code == null || code.isEmpty())
                                code = null;
                        } else if (e.getItem() != null) {
                            code = e.getItem().getItem().getCode();
                        } else {
                            code = null;
                        }

                        if (code != null) {
                            int count = codeCount.getOrDefault(code, 0);
                            count++;
                            codeCount.put(code, count);
                        }
                    }

                    // Only codes seen more than once are kept. For example, counts A1=2 and B2=1
                    // keep only A1.
                    Set<String> codes = codeCount.entrySet().parallelStream().filter((e) -> e.getValue() > 1).map((e) -> e.getKey()).collect(Collectors.toSet());
                    // The keep check uses the raw offer code. A row whose offer code is null never
                    // matches, because null was never counted into the set.
                    stream = currentList.parallelStream().filter((e) ->
                    {
                        if (e.getAllegroOffer() != null) {
                            return codes.contains(e.getAllegroOffer().getCode());
                        } else if (e.getItem() != null) {
                            return codes.contains(e.getItem().getItem().getCode());
                        } else {
                            return false;
                        }
                    });
                    break;
            }

            // These run after the type filter. With both boxes ticked, one drops rows that have an
            // item and the other drops rows that lack one, so nothing is left.
            if (chkHideSbExists.isSelected()) {
                stream = stream.filter((e) -> !e.hasProgramData());
            }
            if (chkHideSbNotExists.isSelected()) {
                stream = stream.filter((e) -> e.hasProgramData());
            }

            return stream.collect(Collectors.toList());
        }, (items) ->
        {
            // Replaces the shown rows with the filtered result. data itself is never changed by
            // filtering.
            table.getItems().setAll(items);
        }, (e) ->
        {
            e.printStackTrace();
            DialogUtils.error(e.getMessage(), "Błąd podczas filtrowania");
        });
    }

    /**
     * Shared by the status and connect handlers and by the import window. Every row is expected to
     * have an offer, because the offer's Allegro id is what gets imported. A failing row is
     * recorded and the loop goes on. The import does not change data, so the refilter afterwards
     * shows the old rows until the user accepts the reload prompt.
     */
    private void importItems(List<AllegroOfferCompareRow> items, AllegroImportRepository.AllegroItemImportSettings importSettings) {
        // The account is read once on the FX thread before the worker starts, so a change of
        // account during the batch does not affect it.
        AllegroAccount allgAccount = comboAllegroAccount.getValue();
        int itemsLen = items.size();
        // Filled on the worker and read only in the callbacks that run after the work ends.
        List<ImportOrDeleteResponse> resp = new ArrayList<>();

        setDisable(true);
        WorkerUtils.simpleWork(() ->
        {
            int index = 0;
            for (AllegroOfferCompareRow item : items) {
                // The counter is shown before it is incremented, so the first row displays "0 /
                // n". For n = 4 the fractions are 0, 0.25, 0.5 and 0.75.
                setStatus("Import oferty " + index + " / " + itemsLen, (double) index / itemsLen);
                index++;

                try {
                    allgModel.getAllegroImportRepository().importItem(allgAccount.getId(), item.getAllegroOffer().getAllegroId(), importSettings);
                    resp.add(new ImportOrDeleteResponse(true, item.getAllegroOffer().getCode(), item.getAllegroOffer().getAllegroId(), ""));
                } catch (Exception e) {
                    resp.add(new ImportOrDeleteResponse(false, item.getAllegroOffer().getCode(), item.getAllegroOffer().getAllegroId(), e.getMessage()));
                }

                // The row that was just attempted is already in resp, so the status window still
                // lists it after a close.
                if (isClosed) {
                    return;
                }
            }
        }, () ->
        {
            setDisable(false);
            refreshTable();
            clearStatus();
            showTextStatusWindow("Status", resp);
        }, e ->
        {
            // On failure the same cleanup runs as on success, and the responses collected up to
            // that point are still shown.
            setDisable(false);
            refreshTable();
            clearStatus();
            e.printStackTrace();
            DialogUtils.error(e.getMessage(), "Błąd importu oferty z Allegro!");
            showTextStatusWindow("Status", resp);
        });
    }

    /**
     * The three checks that follow reject the whole selection before any call is made. Mixed
     * selections of drafts and non-drafts have to be split by the user.
     */
    private void deleteAllegroOffers(List<AllegroOfferCompareRow> items, boolean isDraftDelete) {
        AllegroAccount allgAccount = comboAllegroAccount.getValue();
        int itemsLen = items.size();

        if (items.stream().filter((e) -> !e.hasAllegroData()).count() > 0) {
            DialogUtils.warning("Nie można usunąć ofert, które istnieją tylko w RaldaBex, a nie na Allegro!", "Błąd zaznaczenia niektórych wierzy w tabeli");
            return;
        }

        // In non-draft mode any INACTIVE offer stops the call, with a hint to use the draft option
        // instead.
        if (!isDraftDelete && items.stream().filter((e) -> e.hasAllegroData()).filter((e) -> e.getAllegroOffer().getStatus() == AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus.INACTIVE).count() > 0) {
            DialogUtils.warning("Niektóre wybrane oferty są szkicami - aby je usunąć wybierz opcję: Usuń szkic z Allegro", "Błąd zaznaczenia niektórych wierzy w tabeli");
            return;
        }
        // In draft mode every offer must be INACTIVE.
        if (isDraftDelete && items.stream().filter((e) -> e.hasAllegroData()).filter((e) -> e.getAllegroOffer().getStatus() != AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus.INACTIVE).count() > 0) {
            DialogUtils.warning("Niektóre wybrane oferty nie są szkicami!", "Błąd zaznaczenia niektórych wierzy w tabeli");
            return;
        }

        List<ImportOrDeleteResponse> resp = new ArrayList<>();
        setDisable(true);
        WorkerUtils.simpleWork(() ->
        {
            int index = 0;
            for (AllegroOfferCompareRow item : items) {
                String allegroid;
                if (item.getAllegroOffer() == null) {
                    allegroid = item.getItem().getAllegroId();
                } else {
                    allegroid = item.getAllegroOffer().getAllegroId();
                }

                String code;
                if (item.getAllegroOffer() == null) {
                    code = item.getItem().getItem().getCode();
                } else {
                    code = item.getAllegroOffer().getCode();
                }

                try {
                    setStatus("Usuwanie oferty " + index + " / " + itemsLen, (double) index / itemsLen);
                    index++;
                    // isDraftDelete is passed through, so the repository decides how the draft and
                    // non-draft deletions differ.
                    allgModel.getAllegroImportRepository().deleteImportItem(allgAccount.getId(), allegroid, isDraftDelete);

                    // data is updated locally so the refilter reflects the deletion without a
                    // reload. A deleted draft disappears, while a non-draft offer stays with its
                    // status set to ENDED. The table rows and data hold the same row objects, so
                    // the new status shows in both.
                    if (isDraftDelete) {
                        data.remove(item);
                    } else {
                        if (item.hasAllegroData()) {
                            item.getAllegroOffer().setStatus(AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus.ENDED);
                        }
                    }

                    resp.add(new ImportOrDeleteResponse(true, code, allegroid, ""));
                } catch (Exception e) {
                    // A failed row keeps its place in data and its old status. Only the response
                    // records the error.
                    resp.add(new ImportOrDeleteResponse(false, code, allegroid, e.getMessage()));
                }

                if (isClosed) {
                    return;
                }
            }
        }, () ->
        {
            setDisable(false);
            refreshTable();
            clearStatus();
            showTextStatusWindow("Status", resp);
        }, e ->
        {
            setDisable(false);
            refreshTable();
            clearStatus();
            e.printStackTrace();
            DialogUtils.error(e.getMessage(), "Błąd usuwania oferty z Allegro!");
            showTextStatusWindow("Status", resp);
        });
    }

    /**
     * Every selected row must have a RaldaBex item. The offer's Allegro id and code are used when
     * there is an offer, otherwise the item's. data is not changed here, so the reload prompt
     * afterwards is how the table catches up.
     */
    private void deleteAllegroRelationOnly(List<AllegroOfferCompareRow> items) {
        AllegroAccount allgAccount = comboAllegroAccount.getValue();
        int itemsLen = items.size();

        if (items.stream().filter((e) -> !e.hasProgramData()).count() > 0) {
            DialogUtils.warning("Powiązanie z Allegro można usunąć tylko dla towarów, które istnieją w RaldaBex!", "Błąd zaznaczenia niektórych wierzy w tabeli");
            return;
        }

        List<ImportOrDeleteResponse> resp = new ArrayList<>();
        setDisable(true);
        WorkerUtils.simpleWork(() ->
        {
            int index = 0;
            for (AllegroOfferCompareRow item : items) {
                String code;
                if (item.getAllegroOffer() == null) {
                    code = item.getItem().getItem().getCode();
                } else {
                    code = item.getAllegroOffer().getCode();
                }

                String allegroid;
                if (item.getAllegroOffer() == null) {
                    allegroid = item.getItem().getAllegroId();
                } else {
                    allegroid = item.getAllegroOffer().getAllegroId();
                }

                try {
                    // The progress counter is updated before the call, so it advances even for
                    // rows that fail.
                    setStatus("Usuwanie oferty " + index + " / " + itemsLen, (double) index / itemsLen);
                    index++;

                    // Only the link is removed. Neither the offer nor the item is deleted here.
                    allgModel.getAllegroImportRepository().deleteAllegroRelation(allgAccount.getId(), allegroid);
                    resp.add(new ImportOrDeleteResponse(true, code, allegroid, ""));
                } catch (Exception e) {
                    resp.add(new ImportOrDeleteResponse(false, code, allegroid, e.getMessage()));
                }

                if (isClosed) {
                    return;
                }
            }
        }, () ->
        {
            setDisable(false);
            refreshTable();
            clearStatus();
            showTextStatusWindow("Status", resp);
        }, (e) ->
        {
            setDisable(false);
            refreshTable();
            clearStatus();
            e.printStackTrace();
            DialogUtils.error(e.getMessage(), "Błąd usuwania oferty z Allegro!");
            showTextStatusWindow("Status", resp);
        });
    }

    /**
     * Replaces the account list in the combo box. This is called by refresh, and it does not
     * reload any offers.
     */
    private void loadAllegroAccounts() {
        WorkerUtils.simpleWork(() ->
                        allgModel.getAllegroAccountRepository().getAll(),
                (accounts) ->
                {
                    comboAllegroAccount.getItems().setAll(accounts);
                },
                (e) ->
                {
                    e.printStackTrace();
                    DialogUtils.error(e.getMessage(), "Błąd ładowania konta Allegro");
                }
        );
    }

    /**
     * Loads Allegro offers and RaldaBex items on two separate threads at once, then pairs them by
     * Allegro id into compare rows. It blocks on join, so it is run as the work part of
     * WorkerUtils.simpleWork. When an Allegro status is chosen, only offers with that status are
     * fetched, while RaldaBex items are not filtered. An item whose offer has another status is
     * therefore left unmatched and shown as a RaldaBex-only row.
     */
    private List<AllegroOfferCompareRow> loadItemsToCompare() throws NetworkException, ApiException, InterruptedException {
        // Both loader threads read and set the flag, so it is atomic. A failure in either loader
        // ends the other loader's loop after its current page, and then fails the whole load.
        final AtomicBoolean shouldStop = new AtomicBoolean(false);
        AllegroAccount allgAccount = comboAllegroAccount.getValue();
        // ALL carries a null status, so Optional.ofNullable passes an empty Optional and no
        // Allegro status filter is applied when fetching.
        AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus status = choiceAllegroStatus.getValue().getStatus();
        // Each of these collections is written by one loader thread only. They are read here after
        // join, which makes the loaders' writes visible to this thread.
        List<AllegroImportLoadedOffer> importedAllegro = new ArrayList<>();
        Map<String, AllegroItem> exportItemsInAllegro = new HashMap<>();

        Runnable rAllgTh = () ->
        {
            // pages starts at 1 and is replaced by the count from each response, so the loop grows
            // to fit. For example, a first response reporting 3 pages makes i run from 1 to 3.
            int pages = 1;
            for (int i = 1; i <= pages; i++) {
                // The total shown is the one known before page i is loaded, so the first step
                // always reads "1 / 1".
                setStatus("Pobieranie ofert z Allegro:   Strona " + i + " / " + pages, (double) i / pages);
                final AllegroItemImportLoadRepository.AllegroImportLoadOfferResponse loaded;
                try {
                    loaded = allgModel.getAllegroItemImportLoadRepository().loadPage(allgAccount.getId(), i, Optional.ofNullable(status));
                } catch (NetworkException | ApiException e) {
                    // This runs on a plain thread, so the dialog is posted to the FX thread. The
                    // loader stops, and the load fails once both loaders have ended.
                    Platform.runLater(() -> DialogUtils.error(e.getMessage(), "Błąd pobierania danych Allegro"));
                    shouldStop.set(true);
                    return;
                }
                importedAllegro.addAll(Arrays.asList(loaded.getOffers()));
                pages = loaded.getPages();

                // The check comes after the page is stored, so a close still keeps the page just
                // loaded.
                if (isClosed || shouldStop.get()) {
                    break;
                }
            }
        };
        Thread impAllgTh = new Thread(rAllgTh);
        impAllgTh.start();

        Runnable rSbTh = () ->
        {
            int pages = 1;
            for (int i = 1; i <= pages; i++) {
                setStatus("Pobieranie towarów z RaldaBex:   Strona " + i + " / " + pages, (double) i / pages);
                final AllegroItemsRepository.AllegroExportGetResponse loaded;
                try {
                    loaded = allgModel.getAllegroItemsRepository().loadPage(allgAccount.getId(), i);
                } catch (NetworkException | ApiException e) {
                    Platform.runLater(() -> DialogUtils.error(e.getMessage(), "Błąd pobierania danych RaldaBex"));
                    shouldStop.set(true);
                    return;
                }

                for (AllegroItem item : loaded.getItems()) {
                    if (item.hasAllegroData()) {
                        // Only items with Allegro data are kept, keyed by Allegro id. A later item
                        // with the same id replaces an earlier one.
                        exportItemsInAllegro.put(item.getAllegroId(), item);
                    }
                }
                pages = loaded.getPages();

                if (isClosed || shouldStop.get()) {
                    break;
                }
            }
        };
        Thread impSbTh = new Thread(rSbTh);
        impSbTh.start();

        // Both loaders have to finish before the results are combined, which is why this method
        // blocks.
        impAllgTh.join();
        impSbTh.join();
        // A close alone does not set the flag, so a load cut short by onClose still returns the
        // partial lists.
        if (shouldStop.get()) {
            throw new NetworkException("Nie wczytano wszystkich danych do porównania", null);
        }

        // The category mapping is fetched after both loaders, on the calling worker thread. Any
        // exception it throws fails the load like a loader error does.
        setStatus("Pobieranie mapowania kategorii Allegro", 1d);
        AllegroMapCategory[] mapCategories = this.allgModel.getAllegroMapCategoryRepository().getAll(allgAccount.getId());

        mapCategoriesByAllegroId.clear();
        mapCategoriesByAllegroId.putAll(AllegroMapCategoryRepository.createMapByAllegroId(mapCategories));

        mapCategoriesByProgramId.clear();
        mapCategoriesByProgramId.putAll(AllegroMapCategoryRepository.createMapByProgramId(mapCategories));

        List<AllegroOfferCompareRow> items = new ArrayList<>();
        // Each loaded offer becomes exactly one row, paired with the RaldaBex item that has the
        // same Allegro id, if there is one. Matched items are removed from the map, so whatever
        // remains afterwards are items with no offer in the loaded list.
        for (AllegroImportLoadedOffer offer : importedAllegro) {
            AllegroItem allegroItem = exportItemsInAllegro.get(offer.getAllegroId());
            items.add(new AllegroOfferCompareRow(offer, allegroItem));
            if (allegroItem != null) {
                exportItemsInAllegro.remove(allegroItem.getAllegroId());
            }
        }

        // Leftover items become rows with a null offer. These are shown as "Tylko RaldaBex" and
        // are the rows matched by ALLEGRO_DELETED.
        for (AllegroItem allegroItem : exportItemsInAllegro.values()) {
            items.add(new AllegroOfferCompareRow(null, allegroItem));
        }

        // The status is cleared on the FX thread. loadAllBtnClick also clears it in its success
        // callback.
        Platform.runLater(() -> clearStatus());

        return items;
    }

    /**
     * A "yes" runs loadAllBtnClick, which resets the filters and data and loads everything again
     * for the selected account.
     */
    private void messageAfterWork() {
        boolean refreshList = DialogUtils.yesno("Aby poprawnie wykonywać kolejne operacje koniecznie jest odświeżenie całej listy i załadowanie jej ponownie. Czy chcesz to zrobić teraz?", "Po wykonaniu operacji - lista wymaga odświeżenia");
        if (refreshList) {
            loadAllBtnClick(null);
        }
    }

    /**
     * The reload prompt follows even when the status window could not be opened.
     */
    private void showTextStatusWindow(String title, String content) {
        try {
            new TextStatusWindowController(parent, model, title, content);
        } catch (IOException e) {
            e.printStackTrace();
            DialogUtils.error(e.getMessage(), "Błąd otwierania okna ze statusem");
        }
        messageAfterWork();
    }

    /**
     * Successes are sorted before failures. Collections.sort is stable, so the rows keep their
     * processing order within each group.
     */
    private void showTextStatusWindow(String title, List<ImportOrDeleteResponse> list) {
        Collections.sort(list, new Comparator<ImportOrDeleteResponse>() {
            @Override
            public int compare(ImportOrDeleteResponse o1, ImportOrDeleteResponse o2) {
                if (o1.isOk() && !o2.isOk()) {
                    return -1;
                } else if (!o1.isOk() && o2.isOk()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // The "OK:" header is always written, and the error header appears once, before the first
        // failure. For example, two successes and one failure give the header, two OK lines, the
        // separator and one error line.
        boolean was_error = false;
        StringBuilder content = new StringBuilder();
        content.append("OK:\n\n");
        for (ImportOrDeleteResponse item : list) {
            if (!item.isOk() && !was_error) {
                was_error = true;
                content.append("\n\n-------------\nBŁĘDY:\n\n");
            }

            content.append(item.toString()).append('\n');
        }

        showTextStatusWindow(title, content.toString());
    }

    /**
     * One line of the status report for each processed row.
     */
    private class ImportOrDeleteResponse {
        private final boolean isOk;
        private final String code;
        private final String allegroId;
        private final String error;

        ImportOrDeleteResponse(boolean isOk, String code, String allegroId, String error) {
            this.isOk = isOk;
            this.code = code;
            this.allegroId = allegroId;
            this.error = error;
        }

        public boolean isOk() {
            return isOk;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(code).append(" ; ").append(allegroId).append("] ");
            if (isOk)
                sb.append("OK");
            else
                sb.append(error);
            return sb.toString();
        }
    }

    /**
     * The combo box shows toString, which returns the label text. The order of the constants is
     * the order of the list.
     */
    public enum AllegroComparatorFilter {
        ALL(" [WSZYSTKIE] "),
        RALDABEX_AND_ALLEGRO("Oferta w RaldaBex powiązana z Allegro"),
        ALLEGRO_DELETED("Oferta w RaldaBex, nieistniejąca na Allegro (usunięte)"),
        ONLY_ALLEGRO("Oferta tylko w Allegro, bez powiązania RaldaBex"),
        MISMATCH_CATEGORY("Oferta z inną kategorią na Allegro niż RaldaBex"),
        MISMATCH_STATUS("Inny status Allegro niż RaldaBex"),
        MISMATCH_PRICE("Inna cena Allegro niż RaldaBex"),
        MISMATCH_COUNT("Inna ilość Allegro niż RaldaBex"),
        DUPLICATED_CODE("Zduplikowany kod wewnętrzny RaldaBex (wiele ofert Allegro z tym samym kodem)");

        private final String text;

        AllegroComparatorFilter(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return getText();
        }
    }

    /**
     * ALL maps to a null status. The load passes that as no status filter, and refreshTable skips
     * it.
     */
    public enum AllegroImportOfferStatus {
        ALL(null, " [WSZYSTKIE] "),
        ACTIVE(AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus.ACTIVE, AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus.ACTIVE.toString()),
        INACTIVE(AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus.INACTIVE, AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus.INACTIVE.toString()),
        ENDED(AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus.ENDED, AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus.ENDED.toString());

        private final AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus status;
        private final String text;

        AllegroImportOfferStatus(AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus status, String text) {
            this.status = status;
            this.text = text;
        }

        public AllegroItemImportLoadRepository.AllegroOfferInAllegroStatus getStatus() {
            return status;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return getText();
        }
    }

    /**
     * ALL has a null status, and refreshTable treats it as no filter on the RaldaBex status.
     */
    public enum AllegroImportProgramStatusFilter {
        ALL(null, " [WSZYSTKIE] "),
        NONE(AllegroItem.AllegroOfferExportStatus.NONE, AllegroItem.AllegroOfferExportStatus.NONE.toString()),
        ONLY_DRAFT(AllegroItem.AllegroOfferExportStatus.ONLY_DRAFT, AllegroItem.AllegroOfferExportStatus.ONLY_DRAFT.toString()),
        ACTIVE(AllegroItem.AllegroOfferExportStatus.ACTIVE, AllegroItem.AllegroOfferExportStatus.ACTIVE.toString()),
        ENDED(AllegroItem.AllegroOfferExportStatus.ENDED, AllegroItem.AllegroOfferExportStatus.ENDED.toString()),
        DELETED(AllegroItem.AllegroOfferExportStatus.DELETED, AllegroItem.AllegroOfferExportStatus.DELETED.toString()),
        ERROR_PUB(AllegroItem.AllegroOfferExportStatus.ERROR_PUB, AllegroItem.AllegroOfferExportStatus.ERROR_PUB.toString()),
        ERORR_TIMEOUT(AllegroItem.AllegroOfferExportStatus.ERORR_TIMEOUT, AllegroItem.AllegroOfferExportStatus.ERORR_TIMEOUT.toString());

        private final AllegroItem.AllegroOfferExportStatus status;
        private final String text;

        AllegroImportProgramStatusFilter(AllegroItem.AllegroOfferExportStatus status, String text) {
            this.status = status;
            this.text = text;
        }

        public AllegroItem.AllegroOfferExportStatus getStatus() {
            return status;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return getText();
        }
    }

    /**
     * Pairs one loaded offer with the program item that has the same Allegro id. Either side may
     * be null, but the loader never builds a row with both missing. The references are final, but
     * deleteAllegroOffers changes the offer's status in place.
     */
    class AllegroOfferCompareRow {
        private final AllegroImportLoadedOffer allegroOffer;
        private final AllegroItem item;

        AllegroOfferCompareRow(AllegroImportLoadedOffer allegroOffer, AllegroItem item) {
            this.allegroOffer = allegroOffer;
            this.item = item;
        }

        AllegroItem getItem() {
            return item;
        }

        AllegroImportLoadedOffer getAllegroOffer() {
            return allegroOffer;
        }

        /**
         * The three relation checks are mutually exclusive. For any row with at least one side
         * present, exactly one of them is true.
         */
        boolean isAllegroAndProgram() {
            return item != null && allegroOffer != null;
        }

        boolean isOnlyProgram() {
            return item != null && allegroOffer == null;
        }

        boolean isOnlyAllegro() {
            return item == null && allegroOffer != null;
        }

        boolean hasAllegroData() {
            return allegroOffer != null;
        }

        boolean hasProgramData() {
            return item != null;
        }
    }
}
