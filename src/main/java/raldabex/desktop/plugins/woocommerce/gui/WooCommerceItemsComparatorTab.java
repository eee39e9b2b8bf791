/*
 * Shows a JavaFX tab that compares a WooCommerce shop's offers with the RaldaBex items linked to
 * them, and lets the user act on the selected rows. loadAllBtnClick fetches both sides page by
 * page on two threads and pairs them by WooCommerce id into compare rows kept in data.
 * refreshTable then filters a copy of data on a background worker and puts the result in the
 * table. The import, connect, delete and unlink actions run row by row on a worker, record one
 * result per row, show the sorted results as status text and offer a full reload. The volatile
 * isClosed flag, set by onClose, lets these background loops stop early, and setStatus posts
 * progress to the FX thread so workers may call it.
 */
package raldabex.desktop.plugins.woocommerce.gui;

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
import raldabex.desktop.plugins.woocommerce.model.WooCommerceImportLoadedOffer;
import raldabex.desktop.plugins.woocommerce.model.WooCommerceItem;
import raldabex.desktop.plugins.woocommerce.model.WooCommerceMapCategory;
import raldabex.desktop.plugins.woocommerce.model.WooCommerceShop;
import raldabex.desktop.plugins.woocommerce.model.repository.WooCommerceImportRepository;
import raldabex.desktop.plugins.woocommerce.model.repository.WooCommerceItemImportLoadRepository;
import raldabex.desktop.plugins.woocommerce.model.repository.WooCommerceItemsRepository;
import raldabex.desktop.plugins.woocommerce.model.repository.WooCommerceMapCategoryRepository;
import raldabex.desktop.plugins.woocommerce.model.repository.WooCommerceModel;
import raldabex.desktop.utils.BigDecimalUtils;

public class WooCommerceItemsComparatorTab extends AbstractWooCommerceController {
	
    /**
     * Used only by the MISMATCH_PRICE filter. A row counts as a mismatch only when the absolute
     * price difference is strictly greater than this value, so 10.00 against 10.02 is not listed
     * but 10.00 against 10.03 is.
     */
    private static final BigDecimal COMPARE_THRESHOLD = new BigDecimal("0.02");
    /**
     * onClose sets this flag. The loaders in loadItemsToCompare read it after each page, and the
     * import, delete and unlink loops read it after each row, so those threads stop at that point.
     */
    private volatile boolean isClosed = false; // ze względu na wątki - zapis musi być natychmiast
    /**
     * The filter combo, both text fields and the filter button are bound to this flag. It stays
     * true until a load succeeds, and while it is true onFilterChanged does nothing, so no filter
     * runs over rows that are empty or belong to another shop.
     */
    private final SimpleBooleanProperty disableFilter = new SimpleBooleanProperty(true);

    /**
     * Holds every compare row from the last successful load, unfiltered. The table only ever shows
     * a filtered subset, and refreshTable always starts again from this list.
     */
    private final List<WooCommerceOfferCompareRow> data = new ArrayList<>();
    /**
     * Both category maps are rebuilt from one fetch on each load, keyed once by WooCommerce
     * category id and once by RaldaBex category id.
     */
    private final Map<Long, WooCommerceMapCategory> mapCategoriesByWooCommerceId = new HashMap<>();
    private final Map<Integer, WooCommerceMapCategory> mapCategoriesByProgramId = new HashMap<>();

    @FXML
    private MenuItem btnDelWooCommerce;
    @FXML
    private MenuItem btnDelWooCommerceRelation;
    @FXML
    private MenuItem btnImportConnectRaldabex;
    @FXML
    private MenuItem btnImportShowWindow;

    @FXML
    private ComboBox<WooCommerceShop> comboWooCommerceShop;
    @FXML
    private ComboBox<WooCommerceComparatorFilter> comboFilterType;
    @FXML
    private TextField txtFilterWooCommerceId;
    @FXML
    private TextField txtFilterCode;
    @FXML
    private CheckBox chkHideSbExists;
    @FXML
    private CheckBox chkHideSbNotExists;
    @FXML
    private Button btnFilter;

    @FXML
    private TableView<WooCommerceOfferCompareRow> table;

    @FXML
    private TableColumn<WooCommerceOfferCompareRow, String> colWooCommerceId;
    @FXML
    private TableColumn<WooCommerceOfferCompareRow, String> colCode;
    @FXML
    private TableColumn<WooCommerceOfferCompareRow, String> colGtin;
    @FXML
    private TableColumn<WooCommerceOfferCompareRow, String> colName;
    @FXML
    private TableColumn<WooCommerceOfferCompareRow, String> colPrice;
    @FXML
    private TableColumn<WooCommerceOfferCompareRow, String> colPriceWooCommerce;
    @FXML
    private TableColumn<WooCommerceOfferCompareRow, String> colQty;
    @FXML
    private TableColumn<WooCommerceOfferCompareRow, String> colQtyWooCommerce;
    @FXML
    private TableColumn<WooCommerceOfferCompareRow, String> colRelation;

    public WooCommerceItemsComparatorTab(AbstractController parent, WooCommerceModel model) throws IOException {
        super(parent, model);
        loadFxml(ResourcesWooCommerce.FXML_ITEMS_COMPARATOR_TAB, null);
    }

    /**
     * Workers call this from background threads. The call is posted to the FX thread, so the
     * status shown can trail the work by a moment.
     */
    @Override
    public void setStatus(String status, double percentage) {
        Platform.runLater(() -> super.setStatus(status, percentage));
    }

    /**
     * Which rows may be deleted is checked in deleteWooCommerceOffers, which may reject the whole
     * selection.
     */
    @FXML
    void btnDelWooCommerceClick(ActionEvent event) {
        ObservableList<WooCommerceOfferCompareRow> selectedItems = table.getSelectionModel().getSelectedItems();
        deleteWooCommerceOffers(selectedItems);
    }

    /**
     * deleteWooCommerceRelationOnly accepts the selection only when every selected row has a
     * RaldaBex item.
     */
    @FXML
    void btnDelWooCommerceRelationClick(ActionEvent event) {
        ObservableList<WooCommerceOfferCompareRow> selectedItems = table.getSelectionModel().getSelectedItems();
        deleteWooCommerceRelationOnly(selectedItems);
    }

    /**
     * Connects the selected WooCommerce offers to RaldaBex. Every selected row must have an offer
     * and no linked item.
     */
    @FXML
    void btnImportConnectRaldabexClick(ActionEvent event) {
        ObservableList<WooCommerceOfferCompareRow> selectedItems = table.getSelectionModel().getSelectedItems();

        List<WooCommerceOfferCompareRow> toUpdate = new ArrayList<>();
        // The first row that breaks either rule shows a warning and ends the action, so nothing is
        // imported even when other rows were valid.
        for (WooCommerceOfferCompareRow item : selectedItems) {
            if (item.getWooCommerceOffer() == null) {
                DialogUtils.warning(
                        "Z RaldaBex można łączyć tylko towary, które znajdują się na WooCommerce!",
                        "Błąd zaznaczenia niektórych wierzy w tabeli"
                );
                return;
            }
            if (item.getItem() != null) {
                DialogUtils.warning(
                        "Z RaldaBex nie można łączyć towarów, które są już połączone!",
                        "Błąd zaznaczenia niektórych wierzy w tabeli"
                );
                return;
            }
            toUpdate.add(item);
        }

        WooCommerceImportRepository.WooCommerceItemImportSettings settings = new WooCommerceImportRepository.WooCommerceItemImportSettings();
        // With this setting the import only links existing WooCommerce offers to RaldaBex; the
        // rows were checked above to have an offer and no item.
        settings.onlyConnect = true;
        // The checked rows go through the same import path as the import window, only with
        // different settings.
        importItems(toUpdate, settings);
    }

    /**
     * Opens the import window for the selection and passes importItems as the callback that later
     * receives the chosen rows and settings.
     */
    @FXML
    void btnImportShowWindowClick(ActionEvent event) {
        ObservableList<WooCommerceOfferCompareRow> selectedItems = table.getSelectionModel().getSelectedItems();
        try {
            new WooCommerceItemsComparatorImportWnd(this, wooModel, selectedItems, this::importItems);
        } catch (IOException ex) {
            ex.printStackTrace();
            DialogUtils.error(ex.getMessage(), "Błąd otwierania okna!");
        }
    }

    /**
     * Changing the shop drops the rows of the previous shop and locks the filters, so no filter or
     * action can work on offers of the wrong shop until the user loads again.
     */
    @FXML
    void onComboWooCommerceShopChange(ActionEvent event) {
        data.clear();
        table.getItems().clear();
        disableFilter.set(true);
    }

    /**
     * The filter controls fire this event. It is ignored until a load has filled data.
     */
    @FXML
    void onFilterChanged(ActionEvent event) {
        if (disableFilter.get()) {
            return;
        }
        refreshTable();
    }

    /**
     * Does a full reload for the selected shop. Rows and filters are reset first, then
     * loadItemsToCompare runs on a worker.
     */
    @FXML
    void loadAllBtnClick(ActionEvent event) {
        if (comboWooCommerceShop.getValue() == null) {
            DialogUtils.warning("Należy wybrać konto WooCommerce do wczytania danych!", "Nie wybrano konta WooCommerce!");
            return;
        }
        data.clear();
        table.getItems().clear();
        disableFilter.set(true);
        // The filter is reset to show all rows. The two hide checkboxes are not reset here, so
        // they still apply to the new rows.
        clearFilter();

        // The tab stays disabled until one of the two callbacks below has run.
        setDisable(true);
        WorkerUtils.simpleWork(() -> {
            return loadItemsToCompare();
        }, (resp) -> {
            // On success the filters are unlocked before refreshTable runs, because refreshTable
            // works from data and the current filter values.
            setDisable(false);
            disableFilter.set(false);
            data.addAll(resp);
            refreshTable();
            clearStatus();
        }, (error) -> {
            setDisable(false);
            error.printStackTrace();
            clearStatus();
            DialogUtils.error(error.getMessage(), "Błąd ładowania konta WooCommerce");
        });
    }

    /**
     * Binds the filter controls to disableFilter and keeps the action menu items in step with the
     * selection. It also sets how each column's text is derived from a compare row.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        comboFilterType.disableProperty().bind(disableFilter);
        txtFilterWooCommerceId.disableProperty().bind(disableFilter);
        txtFilterCode.disableProperty().bind(disableFilter);
        btnFilter.disableProperty().bind(disableFilter);

        // The first call disables the actions while nothing is selected. After that the listener
        // runs it on every selection change.
        enableOrDisable();
        table.getSelectionModel().getSelectedItems().addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable ov) {
                enableOrDisable();
            }
        });

        // The combo shows each filter's label, because the enum's toString returns its text.
        comboFilterType.getItems().setAll(
            WooCommerceComparatorFilter.values()
        );
        comboFilterType.setValue(WooCommerceComparatorFilter.ALL);

        table.setPlaceholder(new Label("Brak elementów do wyświetlenia"));
        // Multiple selection lets each action take several rows at once.
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // In each cell factory the branch depends on which side of the row is present. Every row
        // built in loadItemsToCompare has at least one side, so an else branch can read the other
        // side. Each cell gets a new property that is not bound to the model, so a cell changes
        // only when the rows are set again.
        colWooCommerceId.setCellValueFactory((param) -> {
            if (param.getValue().getWooCommerceOffer() != null) {
                // existing now WooCommerce item
                return new SimpleStringProperty(Long.toString(param.getValue().getWooCommerceOffer().getWooId()));
            } else {
                // only program
                return new SimpleStringProperty(" --- ");
            }
        });
        // The WooCommerce code takes priority. Rows without an offer show the RaldaBex item's
        // code.
        colCode.setCellValueFactory((param) -> {
            if (param.getValue().getWooCommerceOffer() != null) {
                // existing now WooCommerce item
                return new SimpleStringProperty(param.getValue().getWooCommerceOffer().getCode());
            } else {
                // only program data
                return new SimpleStringProperty(param.getValue().getItem().getItem().getCode());
            }
        });
        // The GTIN is read from the RaldaBex item even when an offer exists. A missing GTIN shows
        // as empty text, while a row with no item shows the dash placeholder.
        colGtin.setCellValueFactory((param) -> {
            if (param.getValue().getItem() != null) {
                // NIEZALEŻNIE CZY PROGRAM CZY WOOCOMMERCE - Z PROGRAMOWYCH DANYCH POBIERAM
                return new SimpleStringProperty(param.getValue().getItem().getItem().getGtin().orElse(""));
            } else {
                // only WooCommerce item
                return new SimpleStringProperty(" --- ");
            }
        });
        colName.setCellValueFactory((param) -> {
            if (param.getValue().getWooCommerceOffer() != null) {
                // existing now WooCommerce item
                return new SimpleStringProperty(param.getValue().getWooCommerceOffer().getName());
            } else {
                // only program data
                return new SimpleStringProperty(param.getValue().getItem().getItem().getName());
            }
        });
        // The RaldaBex price and quantity columns read the item, and the WooCommerce price and
        // quantity columns read the offer, so a paired row shows both values side by side.
        colPrice.setCellValueFactory((param) -> {
            if (param.getValue().getItem() != null) {
                // exist item in WooCommerce export
                return new SimpleStringProperty(BigDecimalUtils.getString(param.getValue().getItem().getItem().getPrice()));
            } else {
                // only WooCommerce item
                return new SimpleStringProperty(" --- ");
            }
        });
        colPriceWooCommerce.setCellValueFactory((param) -> {
            if (param.getValue().getWooCommerceOffer() != null) {
                // existing now WooCommerce item
                return new SimpleStringProperty(BigDecimalUtils.getString(param.getValue().getWooCommerceOffer().getPrice()));
            } else {
                // only program data
                return new SimpleStringProperty(" --- ");
            }
        });
        // The RaldaBex quantity comes from getCountWareOrOffer, the same value that the
        // MISMATCH_COUNT filter compares.
        colQty.setCellValueFactory((param) -> {
            if (param.getValue().getItem() != null) {
                // exist item in WooCommerce export
                return new SimpleStringProperty(Integer.toString(param.getValue().getItem().getItem().getCountWareOrOffer()));
            } else {
                // only WooCommerce item
                return new SimpleStringProperty(" --- ");
            }
        });
        colQtyWooCommerce.setCellValueFactory((param) -> {
            if (param.getValue().getWooCommerceOffer() != null) {
                // existing now WooCommerce item
                return new SimpleStringProperty(Integer.toString(param.getValue().getWooCommerceOffer().getQuantity()));
            } else {
                // only program data
                return new SimpleStringProperty(" --- ");
            }
        });
        // The three labels match the three possible kinds of row: paired, offer only, and item
        // only.
        colRelation.setCellValueFactory((param) -> {
            if (param.getValue().isWooCommerceAndProgram()) {
                return new SimpleStringProperty("WooCommerce + RaldaBex");
            } else if (param.getValue().isOnlyWooCommerce()) {
                return new SimpleStringProperty("Tylko WooCommerce");
            } else {
                return new SimpleStringProperty("Tylko RaldaBex");
            }
        });
    }

    /**
     * Only raises the flag. Running loops check it after their current page or row, so one more
     * request may still finish.
     */
    @Override
    public void onClose() {
        isClosed = true;
    }

    /**
     * Reloads the shop list and filters the rows already held again. It does not fetch offers or
     * items again.
     */
    @Override
    public void refresh(Object sender) {
        loadWooCommerceShops();
        refreshTable();
    }

    /**
     * All four actions are enabled together as soon as at least one row is selected. Whether the
     * selected rows suit a given action is checked only when it is clicked.
     */
    private void enableOrDisable() {
        int itemsCount = table.getSelectionModel().getSelectedItems().size();

        btnDelWooCommerce.setDisable(true);
        btnDelWooCommerceRelation.setDisable(true);
        btnImportConnectRaldabex.setDisable(true);
        btnImportShowWindow.setDisable(true);

        if (itemsCount >= 1) {
            btnDelWooCommerce.setDisable(false);
            btnDelWooCommerceRelation.setDisable(false);
            btnImportConnectRaldabex.setDisable(false);
            btnImportShowWindow.setDisable(false);
        }
    }

    /**
     * Resets the filter type and the text filters. The hide checkboxes are left as they are.
     */
    private void clearFilter() {
        comboFilterType.setValue(WooCommerceComparatorFilter.ALL);
        txtFilterWooCommerceId.clear();
        txtFilterCode.clear();
    }

    /**
     * Builds one stream from the copied rows and applies, in order, the id and code prefix
     * filters, the type filter and the hide checkboxes. The result replaces the table items.
     */
    private void refreshTable() {
        // The worker filters a copy, so a reload that clears data meanwhile cannot disturb it.
        List<WooCommerceOfferCompareRow> rows = new ArrayList<>(data);
        WorkerUtils.simpleWork(() -> {
            // The filter values are read once at the start of the worker, so the whole run uses
            // the same settings.
            WooCommerceComparatorFilter filterType = comboFilterType.getValue();
            String fWooCommerceId = txtFilterWooCommerceId.getText().toUpperCase();
            String fItemCode = txtFilterCode.getText().toUpperCase();
            // The stream is parallel, but collecting into a list keeps the encounter order, so the
            // table rows stay in load order.
            Stream<WooCommerceOfferCompareRow> stream = rows.parallelStream();

            // filtry ogólne
            if (!fWooCommerceId.isEmpty()) {
                // A WooCommerce id filter drops every row without an offer. The id is then matched
                // as a prefix of its decimal text, so 12 matches 123 and 1200 but not 312.
                stream = stream.filter((e) -> {
                    return e.hasWooCommerceData();
                }).filter((e) -> {
                    return Long.toString(e.getWooCommerceOffer().getWooId()).toUpperCase().startsWith(fWooCommerceId);
                });
            }
            // Both text filters are upper-cased together with the values they are compared to, so
            // matching ignores case. The code filter is a prefix match.
            if (!fItemCode.isEmpty()) {
                stream = stream.filter((e) -> {
                    // When the row has a RaldaBex item, its code is matched and the WooCommerce
                    // code is ignored.
                    if (e.hasProgramData()) {
                        return e.getItem().getItem().getCode().toUpperCase().startsWith(fItemCode);
                    }
                    if (!e.hasWooCommerceData() || e.getWooCommerceOffer().getCode() == null) {
                        return false;
                    }
                    return e.getWooCommerceOffer().getCode().toUpperCase().startsWith(fItemCode);
                });
            }

            // filtr typu
            switch (filterType) {
                // ALL leaves the stream unchanged, so only the text filters and the checkboxes
                // apply.
                case ALL:
                    break;
                case RALDABEX_AND_WOOCOMMERCE: {
                    stream = stream.filter((e) -> {
                        return e.isWooCommerceAndProgram();
                    });
                    break;
                }
                // This filter keeps rows that have only a RaldaBex item, meaning the linked offer
                // was not returned by the shop.
                case WOOCOMMERCE_DELETED: {
                    stream = stream.filter((e) -> {
                        return e.isOnlyProgram();
                    });
                    break;
                }
                case ONLY_WOOCOMMERCE: {
                    stream = stream.filter((e) -> {
                        return e.isOnlyWooCommerce();
                    });
                    break;
                }
                // This filter and MISMATCH_COUNT first keep only paired rows, so both sides are
                // present when the values are compared.
                case MISMATCH_PRICE: {
                    stream = stream.filter((e) -> {
                        return e.isWooCommerceAndProgram();
                    }).filter((e) -> {
                        BigDecimal wooPrice = e.getWooCommerceOffer().getPrice();
                        BigDecimal itemPrice = e.getItem().getItem().getPrice();
                        // The price difference is taken as an absolute value, so the order of the
                        // two prices does not matter. For example, 9.50 against 9.40 gives 0.10,
                        // which is above 0.02, so the row is kept.
                        return (wooPrice.subtract(itemPrice)).abs().compareTo(COMPARE_THRESHOLD) > 0;
                    });
                    break;
                }
                // Quantities must be exactly equal. Any difference, even 1, keeps the row.
                case MISMATCH_COUNT: {
                    stream = stream.filter((e) -> {
                        return e.isWooCommerceAndProgram();
                    }).filter((e) -> {
                        int wooQty = e.getWooCommerceOffer().getQuantity();
                        int itemQty = e.getItem().getItem().getCountWareOrOffer();
                        return wooQty != itemQty;
                    });
                    break;
                }
                // Counting duplicates needs the whole list left after the earlier filters, so the
                // stream is collected here and rebuilt below from that list. The code is taken
                // from the WooCommerce offer when there is one, otherwise from the RaldaBex item.
                // For example, codes A, A and B keep only the two A rows.
                case DUPLICATED_CODE: {
                    // wskazanie ofert z duplikatem kodu po stronie RaldaBex
                    List<WooCommerceOfferCompareRow> currentList = stream.collect(Collectors.toList());
                    // Maps each code to the number of rows that carry it. Codes are compared
                    // exactly, so codes that differ only in case are counted apart.
                    Map<String, Integer> codeCount = new HashMap<>();
                    for (WooCommerceOfferCompareRow e : currentList) {
                        String code;
                        if (e.getWooCommerceOffer() != null) {
                            code = e.getWooCommerceOffer().getCode();
                            // A null or empty offer code is not counted, so offers without a code
                            // are never treated as duplicates of one another.
                            if (code == null || code.isEmpty()) {
                                code = null;
                            }
                        } else if (e.getItem() != null) {
                            code = e.getItem().getItem().getCode();
                        } else {
                            code = null;
                        }
                        // Rows without a usable code add nothing to the counts.
                        if (code != null) {
                            int count = codeCount.getOrDefault(code, 0);
                            ++count;
                            codeCount.put(code, count);
                        }
                    }
                    // Only codes seen more than once survive, for example A with count 2 but not B
                    // with count 1.
                    Set<String> codes = codeCount.entrySet().parallelStream().filter((e) -> {
                        return e.getValue() > 1;
                    }).map((e1) -> {
                        return e1.getKey();
                    }).collect(Collectors.toSet());
                    // This test chooses the code in the same order as the count: the offer first,
                    // then the item. A null code never matches, because null is never added to the
                    // set.
                    stream = currentList.parallelStream().filter((e) -> {
                        if (e.getWooCommerceOffer() != null) {
                            return codes.contains(e.getWooCommerceOffer().getCode());
                        }
                        if (e.getItem() != null) {
                            return codes.contains(e.getItem().getItem().getCode());
                        }
                        return false;
                    });
                    break;
                }
            }
            // filtry szczegółowe
            if (chkHideSbExists.isSelected()) {
                // The two checkboxes narrow the result further. When both are checked, they keep
                // opposite rows, so the table ends up empty.
                stream = stream.filter((e) -> {
                    return !e.hasProgramData();
                });
            }
            if (chkHideSbNotExists.isSelected()) {
                stream = stream.filter((e) -> {
                    return e.hasProgramData();
                });
            }

            // The collected list is handed to the success callback, which fills the table.
            return stream.collect(Collectors.toList());
        }, (items) -> {
            // The filtered rows replace the table items, and the selection is typically cleared
            // along with them, so the action buttons turn off again.
            table.getItems().setAll(items);
        }, (error) -> {
            error.printStackTrace();
            DialogUtils.error(error.getMessage(), "Błąd podczas filtrowania");
        });
    }

    /**
     * Imports each row's WooCommerce offer into the selected shop one at a time. Every row must
     * have an offer, because its WooCommerce id and code are read unguarded. One failure is
     * recorded and the loop goes on to the next row.
     */
    private void importItems(List<WooCommerceOfferCompareRow> items, WooCommerceImportRepository.WooCommerceItemImportSettings importSettings) {
        final WooCommerceShop shop = comboWooCommerceShop.getValue();
        // The count is taken before the worker starts and only serves the progress text. With zero
        // rows the loop never runs, so no division by zero occurs.
        final int itemsLen = items.size();
        // Only the worker appends to this list. The callbacks read it after the work ends, for the
        // status window.
        final List<ImportOrDeleteResponse> resp = new ArrayList<>();

        setDisable(true);
        WorkerUtils.simpleWork(() -> {
            int index = 0;
            for (WooCommerceOfferCompareRow item : items) {
                // Progress is reported before each row, so three rows show 0 / 3, 1 / 3 and 2 / 3
                // and never reach 3 / 3.
                setStatus("Import oferty " + index + " / " + itemsLen, (double) index / itemsLen);
                ++index;
                try {
                    // A failure becomes a result entry with the exception message, so one bad
                    // offer does not stop the rest of the batch.
                    wooModel.getWooCommerceImportRepository().importItem(shop.getId(), item.getWooCommerceOffer().getWooId(), importSettings);
                    resp.add(new ImportOrDeleteResponse(true, item.getWooCommerceOffer().getCode(), item.getWooCommerceOffer().getWooId(), ""));
                } catch (Exception e) {
                    resp.add(new ImportOrDeleteResponse(false, item.getWooCommerceOffer().getCode(), item.getWooCommerceOffer().getWooId(), e.getMessage()));
                }
                // After closing, the loop ends normally, so the success callback still runs with
                // the results gathered so far.
                if (isClosed) {
                    return;
                }
            }
        }, () -> {
            // Whether the work succeeded or failed, the tab is enabled again, the table is
            // filtered again and the results are shown. The error path adds a dialog before the
            // status window.
            setDisable(false);
            refreshTable();
            clearStatus();
            showTextStatusWindow("Status", resp);
        }, (e) -> {
            setDisable(false);
            refreshTable();
            clearStatus();
            e.printStackTrace();
            DialogUtils.error(e.getMessage(), "Błąd importu oferty z WooCommerce!");
            showTextStatusWindow("Status", resp);
        });
    }

    /**
     * Deletes the selected offers for the shop through the import repository. Each row is handled
     * the same way as in importItems: progress, one result per row, and a stop when the tab
     * closes.
     */
    private void deleteWooCommerceOffers(List<WooCommerceOfferCompareRow> items) {
        final WooCommerceShop shop = comboWooCommerceShop.getValue();
        final int itemsLen = items.size();

        // blokada usunięcia ofert tylko programowych
        if (items.stream().filter((e) -> {
            return !e.hasWooCommerceData();
        }).count() > 0) {
            // One row without an offer blocks the whole delete, and nothing is sent.
            DialogUtils.warning(
                    "Nie można usunąć ofert, które istnieją tylko w RaldaBex, a nie na WooCommerce!",
                    "Błąd zaznaczenia niektórych wierzy w tabeli"
            );
            return;
        }

        final List<ImportOrDeleteResponse> resp = new ArrayList<>();
        setDisable(true);
        WorkerUtils.simpleWork(() -> {
            int index = 0;
            for (WooCommerceOfferCompareRow item : items) {
                // The id comes from the offer when there is one, otherwise from the id stored on
                // the RaldaBex item. The code follows the same rule.
                long wooCommerceid;
                if (item.getWooCommerceOffer() == null) {
                    wooCommerceid = item.getItem().getWooCommerceId();
                } else {
                    wooCommerceid = item.getWooCommerceOffer().getWooId();
                }
                String code;
                if (item.getWooCommerceOffer() == null) {
                    code = item.getItem().getItem().getCode();
                } else {
                    code = item.getWooCommerceOffer().getCode();
                }
                try {
                    setStatus("Usuwanie oferty " + index + " / " + itemsLen, (double) index / itemsLen);
                    ++index;
                    // A failure here is recorded for this row only, and the loop goes on.
                    wooModel.getWooCommerceImportRepository().deleteImportItem(shop.getId(), wooCommerceid);
                    resp.add(new ImportOrDeleteResponse(true, code, wooCommerceid, ""));
                } catch (Exception e) {
                    resp.add(new ImportOrDeleteResponse(false, code, wooCommerceid, e.getMessage()));
                }
                if (isClosed) {
                    return;
                }
            }
        }, () -> {
            setDisable(false);
            refreshTable();
            clearStatus();
            showTextStatusWindow("Status", resp);
        }, (e) -> {
            setDisable(false);
            refreshTable();
            clearStatus();
            e.printStackTrace();
            DialogUtils.error(e.getMessage(), "Błąd usuwania oferty z WooCommerce!");
            showTextStatusWindow("Status", resp);
        });
    }

    /**
     * Removes only the link between a RaldaBex item and its WooCommerce offer. Every selected row
     * must have a RaldaBex item.
     */
    private void deleteWooCommerceRelationOnly(List<WooCommerceOfferCompareRow> items) {
        final WooCommerceShop shop = comboWooCommerceShop.getValue();
        final int itemsLen = items.size();

        // blokada usunięcia powiązania dla ofert tylko z WooCommerce
        if (items.stream().filter((e) -> {
            return !e.hasProgramData();
        }).count() > 0) {
            // A single row without a RaldaBex item stops the whole action before any request is
            // sent.
            DialogUtils.warning(
                    "Powiązanie z WooCommerce można usunąć tylko dla towarów, które istnieją w RaldaBex!",
                    "Błąd zaznaczenia niektórych wierzy w tabeli"
            );
            return;
        }

        final List<ImportOrDeleteResponse> resp = new ArrayList<>();
        setDisable(true);
        WorkerUtils.simpleWork(() -> {
            int index = 0;
            for (WooCommerceOfferCompareRow item : items) {
                String code;
                if (item.getWooCommerceOffer() == null) {
                    code = item.getItem().getItem().getCode();
                } else {
                    code = item.getWooCommerceOffer().getCode();
                }
                long wooCommerceid;
                // Rows with an item but no offer still have a WooCommerce id stored on the item,
                // and that id is the one sent.
                if (item.getWooCommerceOffer() == null) {
                    wooCommerceid = item.getItem().getWooCommerceId();
                } else {
                    wooCommerceid = item.getWooCommerceOffer().getWooId();
                }
                try {
                    setStatus("Usuwanie oferty " + index + " / " + itemsLen, (double) index / itemsLen);
                    ++index;
                    // This call is keyed by shop and WooCommerce id, the same pair the delete
                    // action uses.
                    wooModel.getWooCommerceImportRepository().deleteWooCommerceRelation(shop.getId(), wooCommerceid);
                    resp.add(new ImportOrDeleteResponse(true, code, wooCommerceid, ""));
                } catch (Exception e) {
                    resp.add(new ImportOrDeleteResponse(false, code, wooCommerceid, e.getMessage()));
                }
                if (isClosed) {
                    return;
                }
            }
        }, () -> {
            setDisable(false);
            refreshTable();
            clearStatus();
            showTextStatusWindow("Status", resp);
        }, (e) -> {
            setDisable(false);
            refreshTable();
            clearStatus();
            e.printStackTrace();
            DialogUtils.error(e.getMessage(), "Błąd usuwania oferty z WooCommerce!");
            showTextStatusWindow("Status", resp);
        });
    }

    /**
     * Fetches the shop list on a worker and replaces the combo items with it.
     */
    private void loadWooCommerceShops() {
        WorkerUtils.simpleWork(() -> {
            return wooModel.getWooCommerceShopRepository().getAll();
        }, (shops) -> {
            comboWooCommerceShop.getItems().setAll(shops);
        }, (error) -> {
            error.printStackTrace();
            DialogUtils.error(error.getMessage(), "Błąd ładowania konta WooCommerce");
        });
    }
 
    /**
     * Wczytuje równolegle (stronami) oferty z WooCommerce i towary z RaldaBex,
     * a następnie łączy je w wiersze porównania po identyfikatorze WooCommerce.
     */
    private List<WooCommerceOfferCompareRow> loadItemsToCompare() throws NetworkException, ApiException, InterruptedException {
        // Both loader threads share this flag. It is checked after both have been joined, to
        // decide whether the load failed.
        final AtomicBoolean shouldStop = new AtomicBoolean(false);
        WooCommerceShop shop = comboWooCommerceShop.getValue();
        // Only the WooCommerce thread writes this list and only the RaldaBex thread writes the
        // map. Both threads are joined before they are read, and join makes their writes visible
        // to this thread.
        List<WooCommerceImportLoadedOffer> importedWooCommerce = new ArrayList<>();
        // Keyed by the WooCommerce id stored on the item. If two items carry the same id, the item
        // loaded later replaces the earlier one.
        Map<Long, WooCommerceItem> exportItemsInWooCommerce = new HashMap<>();

        Runnable rWooTh = () -> {
            // The loop starts by assuming one page and takes the real page count from each
            // response, so when the first response reports 3 pages, pages 2 and 3 are then
            // fetched.
            int pages = 1;
            for (int i = 1; i <= pages; ++i) {
                // Before the first response pages is still 1, so the first status always reads
                // page 1 / 1.
                setStatus("Pobieranie ofert z WooCommerce:   Strona " + i + " / " + pages, (double) i / pages);
                WooCommerceItemImportLoadRepository.WooCommerceImportLoadOfferResponse loaded;
                try {
                    loaded = wooModel.getWooCommerceItemImportLoadRepository().loadPage(shop.getId(), i);
                } catch (NetworkException | ApiException ex) {
                    Platform.runLater(() -> {
                        ex.printStackTrace();
                        DialogUtils.error(ex.getMessage(), "Błąd pobierania danych WooCommerce");
                        ex.printStackTrace();
                    });
                    // The flag is atomic because both loader threads use it. When one loader sets
                    // it, the other loader stops after its current page, and the load fails.
                    shouldStop.set(true);
                    return;
                }
                // The offers of each page are appended in page order, and this order sets the
                // order of the paired rows.
                importedWooCommerce.addAll(Arrays.asList(loaded.getOffers()));
                pages = loaded.getPages();
                // The checks come after a page has been stored, so a page fetched before the stop
                // is kept.
                if (isClosed || shouldStop.get()) {
                    break;
                }
            }
        };
        // Plain threads let both sides download at the same time, while the calling worker waits
        // in join.
        Thread impWooTh = new Thread(rWooTh);
        impWooTh.start();

        Runnable rSbTh = () -> {
            int pages = 1;
            for (int i = 1; i <= pages; ++i) {
                setStatus("Pobieranie towarów z RaldaBex:   Strona " + i + " / " + pages, (double) i / pages);
                WooCommerceItemsRepository.WooCommerceExportGetResponse loaded;
                try {
                    loaded = wooModel.getWooCommerceItemsRepository().loadPage(shop.getId(), i);
                } catch (NetworkException | ApiException ex) {
                    Platform.runLater(() -> {
                        DialogUtils.error(ex.getMessage(), "Błąd pobierania danych RaldaBex");
                    });
                    shouldStop.set(true);
                    return;
                }
                for (WooCommerceItem item : loaded.getItems()) {
                    // Only items that carry a WooCommerce id are kept, because only they can be
                    // paired with an offer or shown as RaldaBex-only rows.
                    if (item.hasWooCommerceData()) { // exist in WooCommerce
                        exportItemsInWooCommerce.put(item.getWooCommerceId(), item);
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

        // Both threads must finish before the results are read. The wait can be interrupted, which
        // is why InterruptedException is declared.
        impWooTh.join();
        impSbTh.join();
        // A failed page on either side fails the whole load, so no half-filled comparison is ever
        // returned.
        if (shouldStop.get()) {
            throw new NetworkException("Nie wczytano wszystkich danych do porównania", null);
        }

        // pobierz mapowanie kategorii WooCommerce
        setStatus("Pobieranie mapowania kategorii WooCommerce", 1d);
        // This request runs after both loaders, on the calling worker thread.
        WooCommerceMapCategory[] mapCategories = wooModel.getWooCommerceMapCategoryRepository().getAll(shop.getId());
        // Each map is cleared before it is filled, so no entries from a previous shop or load
        // remain.
        mapCategoriesByWooCommerceId.clear();
        mapCategoriesByWooCommerceId.putAll(WooCommerceMapCategoryRepository.createMapByWooCommerceId(mapCategories));
        mapCategoriesByProgramId.clear();
        mapCategoriesByProgramId.putAll(WooCommerceMapCategoryRepository.createMapByProgramId(mapCategories));

        List<WooCommerceOfferCompareRow> items = new ArrayList<>();

        // Every WooCommerce offer yields exactly one row, paired by WooCommerce id with the
        // RaldaBex item linked to it. For example, offers with ids 1 and 2 and items linked to
        // ids 2 and 5 give the rows (1, none), (2, item 2) and (none, item 5).
        for (WooCommerceImportLoadedOffer offer : importedWooCommerce) {
            // Looks up the item linked to this offer's id. Null means the offer has no RaldaBex
            // item.
            WooCommerceItem exportItem = exportItemsInWooCommerce.get(offer.getWooId());
            items.add(new WooCommerceOfferCompareRow(offer, exportItem));
            if (exportItem != null) {
                // sparowane usuwamy, aby zostały tylko towary bez oferty na WooCommerce
                exportItemsInWooCommerce.remove(exportItem.getWooCommerceId());
            }
        }
        // Items still left in the map were not matched by any offer, so each one becomes a
        // RaldaBex-only row.
        for (WooCommerceItem exportItem : exportItemsInWooCommerce.values()) {
            items.add(new WooCommerceOfferCompareRow(null, exportItem));
        }

        // Clears the status shown during loading. loadAllBtnClick clears it again when it handles
        // the result.
        Platform.runLater(() -> {
            clearStatus();
        });
        return items;
    }

    /**
     * Asks whether to reload. A yes runs the same full reload as the load button, which also
     * resets the filters.
     */
    private void messageAfterWork() {
        boolean refreshList = DialogUtils.yesno("Aby poprawnie wykonywać kolejne operacje koniecznie jest odświeżenie całej listy i załadowanie jej ponownie. Czy chcesz to zrobić teraz?", "Po wykonaniu operacji - lista wymaga odświeżenia");
        if (refreshList) {
            loadAllBtnClick(null);
        }
    }

    /**
     * Shows the text in a status window and then asks whether to reload. If the window cannot be
     * opened, an error is shown and the question is still asked.
     */
    private void showTextStatusWindow(String title, String content) {
        try {
            new TextStatusWindowController(this.parent, this.model, title, content);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            DialogUtils.error(ioe.getMessage(), "Błąd otwierania okna ze statusem");
        }
        messageAfterWork();
    }

    /**
     * Lists successes first and failures after them. Collections.sort is stable, so each group
     * keeps its processing order.
     */
    private void showTextStatusWindow(String title, List<ImportOrDeleteResponse> list) {
        // The comparator looks only at the OK flag and gives 0 for rows in the same group, which
        // is why their order stays as it was.
        Collections.sort(list, new Comparator<ImportOrDeleteResponse>() {
            @Override
            public int compare(ImportOrDeleteResponse o1, ImportOrDeleteResponse o2) {
                if (o1.isOk() && !o2.isOk()) {
                    return -1;
                } else if (!o1.isOk() && o2.isOk()) {
                    return 1;
                }
                return 0;
            }
        });

        // Because the list is sorted, the errors header is written once, just before the first
        // failure. With no failures the text holds only the OK section.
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

    // METODY POMOCNICZE
    private class ImportOrDeleteResponse {

        private final boolean isOk;
        private final String code;
        /**
         * The primitive long passed by the callers is boxed here, and toString prints it as a
         * number.
         */
        private final Long wooCommerceId;
        private final String error;

        ImportOrDeleteResponse(boolean isOk, String code, Long wooCommerceId, String error) {
            this.isOk = isOk;
            this.code = code;
            this.wooCommerceId = wooCommerceId;
            this.error = error;
        }

        public boolean isOk() {
            return isOk;
        }

        /**
         * Gives "[code ; id] OK" for a success, or "[code ; id]" followed by the exception message
         * for a failure. A null code prints as null.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(code).append(" ; ").append(wooCommerceId).append("] ");
            if (isOk) {
                sb.append("OK");
            } else {
                sb.append(error);
            }
            return sb.toString();
        }
    }

    /**
     * Holds the choices of the filter combo. refreshTable matches each value in its switch, and
     * the text is the label the combo shows.
     */
    public enum WooCommerceComparatorFilter {
        ALL(" [WSZYSTKIE] "),
        RALDABEX_AND_WOOCOMMERCE("Oferta w RaldaBex powiązana z WooCommerce"),
        WOOCOMMERCE_DELETED("Oferta w RaldaBex, nieistniejąca na WooCommerce (usunięte)"),
        ONLY_WOOCOMMERCE("Oferta tylko w WooCommerce, bez powiązania RaldaBex"),
        MISMATCH_PRICE("Inna cena WooCommerce niż RaldaBex"),
        MISMATCH_COUNT("Inna ilość WooCommerce niż RaldaBex"),
        DUPLICATED_CODE("Zduplikowany kod wewnętrzny RaldaBex (wiele ofert WooCommerce z tym samym kodem)");

        private final String text;

        private WooCommerceComparatorFilter(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        /**
         * The combo shows the label instead of the constant name.
         */
        @Override
        public String toString() {
            return getText();
        }
    }

    /**
     * Pairs at most one WooCommerce offer with at most one RaldaBex item. The rows built in
     * loadItemsToCompare always have at least one side, and the cell factories and colRelation
     * rely on that.
     */
    class WooCommerceOfferCompareRow {

        /**
         * Both sides are final, so a row never changes after it is built. Changes on either side
         * take effect only through a reload.
         */
        private final WooCommerceImportLoadedOffer wooCommerceOffer; // is null when NOT EXISTING NOW IN WooCommerce
        private final WooCommerceItem item; // is null when NOT EXIST NOW in program

        WooCommerceOfferCompareRow(WooCommerceImportLoadedOffer wooCommerceOffer, WooCommerceItem item) {
            this.wooCommerceOffer = wooCommerceOffer;
            this.item = item;
        }

        WooCommerceItem getItem() {
            return item;
        }

        WooCommerceImportLoadedOffer getWooCommerceOffer() {
            return wooCommerceOffer;
        }

        /**
         * Of the three tests below, exactly one is true for each row built in loadItemsToCompare.
         * colRelation and the type filters depend on this.
         */
        boolean isWooCommerceAndProgram() {
            return item != null && wooCommerceOffer != null;
        }

        boolean isOnlyProgram() {
            return item != null && wooCommerceOffer == null;
        }

        boolean isOnlyWooCommerce() {
            return item == null && wooCommerceOffer != null;
        }

        /**
         * These two tests check one side each. A paired row satisfies both.
         */
        boolean hasWooCommerceData() {
            return wooCommerceOffer != null;
        }

        boolean hasProgramData() {
            return item != null;
        }
    }
}
