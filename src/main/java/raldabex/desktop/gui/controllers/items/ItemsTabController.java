/*
 * Runs the items tab: refresh loads status, group, category and place lookups as id-keyed maps
 * through WorkerUtils, fills the status and group filters, then searches. A search resets the
 * pagination to its first page and calls load, which builds an ItemSearchData from the filter
 * fields, page size and sort order, queries the items repository and shows one page in the table.
 * The cell factories turn ids into names through the shared maps, so rows need the lookups loaded
 * first. While either job runs the controller is disabled, and it is enabled again on success or
 * failure.
 */
package raldabex.desktop.gui.controllers.items;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.WorkerUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.gui.controllers.ShowPerPage;
import raldabex.desktop.model.Category;
import raldabex.desktop.model.Item;
import raldabex.desktop.model.ItemGroup;
import raldabex.desktop.model.ItemStatus;
import raldabex.desktop.model.Place;
import raldabex.desktop.model.repository.ItemsRepository.ItemSearchData;
import raldabex.desktop.model.repository.ItemsRepository.SearchItemOrder;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.utils.BigDecimalUtils;

/**
 * Kontroler zakładki Towary.
 *
 */
public class ItemsTabController extends AbstractController {

	/**
	 * Lookup tables keyed by id, replaced on every loadAllData and read by the cell factories;
	 * they are null until the first refresh has loaded them.
	 */
	private Map<Integer, ItemStatus> itemStatuses;
	private Map<Integer, ItemGroup> itemGroups;
	private Map<Integer, Category> categories;
	private Map<Integer, Place> places;

	@FXML
	private Button btnEdit;

	@FXML
	private Button btnDel;

	@FXML
	private TextField txtCode;

	@FXML
	private TextField txtGtin;

	@FXML
	private TextField txtName;

	@FXML
	private TextField txtExtCode;
	
	@FXML
	private ComboBox<ItemGroup> comboGroup;

	@FXML
	private ComboBox<ItemStatus> comboStatus;

	@FXML
	private ComboBox<SearchItemOrder> comboSort;

	@FXML
	private ChoiceBox<ShowPerPage> choicePerPage;

	@FXML
	private Pagination pagination;

	@FXML
	private TableView<Item> table;

	@FXML
	private TableColumn<Item, String> colCategory;

	@FXML
	private TableColumn<Item, String> colCode;

	@FXML
	private TableColumn<Item, String> colCount;

	@FXML
	private TableColumn<Item, String> colGroup;

	@FXML
	private TableColumn<Item, String> colGtin;

	@FXML
	private TableColumn<Item, String> colItemStatus;

	@FXML
	private TableColumn<Item, String> colName;

	@FXML
	private TableColumn<Item, String> colPlace;

	@FXML
	private TableColumn<Item, String> colPrice;

	@FXML
	private TableColumn<Item, String> colExtCode;

	/**
	 * Tworzy kontroler o podanym rodzicu i modelu.
	 * 
	 * @param parent kontroler przodka
	 * @param model  model repozytorium
	 * @throws IOException
	 */
	public ItemsTabController(AbstractController parent, Model model) throws IOException {
		super(parent, model);
		loadFxml(Resources.FXML_ITEMS_TAB, null);
	}

	@FXML
	void btnAddClick(ActionEvent event) {

	}

	@FXML
	void btnEditClick(ActionEvent event) {

	}

	@FXML
	void btnDelClick(ActionEvent event) {

	}

	@FXML
	void btnClearClick(ActionEvent event) {
		clear();
	}

	@FXML
	void btnSearchClick(ActionEvent event) {
		search();
	}

	public void initialize(URL location, ResourceBundle resources) {
		// Page size and sort choices are fixed enum values, so they are set once here, unlike the
		// status and group combos, which loadAllData fills.
		choicePerPage.getItems().setAll(ShowPerPage.values());
		comboSort.getItems().setAll(SearchItemOrder.values());
		// clear gives the page size and sort order their defaults, which load reads with
		// getValue() and dereferences without a null check.
		clear();
		// Any change of page index, whether by the user or by search, reloads the table for the
		// new page.
		pagination.currentPageIndexProperty().addListener(v -> load());
		table.setPlaceholder(new Label("Brak towarów do wyświetlenia"));
		
		colName.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getName()));
		colCode.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getCode()));
		// An item without a GTIN shows an empty cell; the external code column below does the
		// same.
		colGtin.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getGtin().orElse("")));
		colExtCode.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getExternalCode().orElse("")));
		colPrice.setCellValueFactory(cellData -> new SimpleStringProperty(BigDecimalUtils.getString(cellData.getValue().getPrice())));
		
		// Shows the ware count, followed by the offer count in parentheses when one is present,
		// e.g. 5 and 2 give "5 (2)", 5 and no offer count give "5".
		colCount.setCellValueFactory(cellData -> {
			String s = Integer.toString(cellData.getValue().getCountWare());
			if (cellData.getValue().getCountOffer().isPresent()) {
				s += " (" + cellData.getValue().getCountOffer().get() + ")";
			}
			return new SimpleStringProperty(s);
		});
		
		// Items without a group show " - "; a present id must be a key in itemGroups, since the
		// lookup result is used without a null check. The category and place columns follow the
		// same rule with their own maps.
		colGroup.setCellValueFactory(cellData -> {
			String s = " - ";
			if (cellData.getValue().getItemGroupId().isPresent()) {
				s = itemGroups.get(cellData.getValue().getItemGroupId().get()).getName();
			}
			return new SimpleStringProperty(s);
		});
		
		colCategory.setCellValueFactory(cellData -> {
			String s = " - ";
			if (cellData.getValue().getCategoryId().isPresent()) {
				s = categories.get(cellData.getValue().getCategoryId().get()).getFullName();
			}
			return new SimpleStringProperty(s);
		});
		
		colPlace.setCellValueFactory(cellData -> {
			String s = " - ";
			if (cellData.getValue().getPlaceId().isPresent()) {
				s = places.get(cellData.getValue().getPlaceId().get()).getFullNumber();
			}
			return new SimpleStringProperty(s);
		});
		
		// The status id is not optional, so every row needs its status present in itemStatuses.
		colItemStatus.setCellValueFactory(cellData -> new SimpleStringProperty(itemStatuses.get(cellData.getValue().getItemStatusId()).getName()));
	}

	@Override
	public void refresh(Object sender) {
		loadAllData(true);
	}

	private void loadAllData(boolean runSearchAfter) {
		setDisable(true);
		WorkerUtils.simpleWork(
				() -> {
					itemStatuses = model.getItemStatusesRepository().getAllAsMap();
					itemGroups = model.getItemGroupsRepository().getAllAsMap();
					categories = model.getCategoriesRepository().getAllAsMap();
					places = model.getPlacesRepository().getAllAsMap();
					// Combo items belong to the scene graph, so the update is posted to the JavaFX
					// application thread with Platform.runLater; their order follows the maps'
					// value iteration order.
					Platform.runLater(() -> {
						comboStatus.getItems().setAll(itemStatuses.values());
						comboGroup.getItems().setAll(itemGroups.values());
					});
				},
				() -> {
					setDisable(false);
					// The controller is enabled before search, which disables it again for its own
					// load.
					if (runSearchAfter) {
						search();
					}
				},
				e -> {
					setDisable(false);
					e.printStackTrace();
					DialogUtils.error(e.getMessage(), "Błąd ładowania danych");
				});
	}

	/**
	 * Resets only the filter inputs, to the P100 page size, the CODE order and no text or combo
	 * filters; it neither clears nor reloads the table.
	 */
	private void clear() {
		choicePerPage.setValue(ShowPerPage.P100);
		comboSort.setValue(SearchItemOrder.CODE);
		txtCode.clear();
		txtGtin.clear();
		txtName.clear();
		txtExtCode.clear();
		comboGroup.setValue(null);
		comboStatus.setValue(null);
	}

	private void search() {
		// A new search always goes back to the first page, so results are never requested for a
		// page beyond the new page count.
		pagination.setCurrentPageIndex(0);
		load();
	}

	private void load() {
		setDisable(true);
		WorkerUtils.simpleWork(
				() -> {
					// The pagination index is zero-based while the search data gets one more, e.g.
					// index 0 becomes page 1.
					int page = pagination.getCurrentPageIndex() + 1;
					ItemSearchData sd = new ItemSearchData(page, choicePerPage.getValue().getPerPage(),
							comboSort.getValue());
					// Empty text fields and unselected combos are left unset on the search data
					// rather than passed as empty values.
					if (!txtCode.getText().isEmpty()) {
						sd.setCode(txtCode.getText());
					}
					if (!txtName.getText().isEmpty()) {
						sd.setName(txtName.getText());
					}
					if (!txtGtin.getText().isEmpty()) {
						sd.setGtin(txtGtin.getText());
					}
					if (!txtExtCode.getText().isEmpty()) {
						sd.setExtCode(txtExtCode.getText());
					}
					if (comboStatus.getValue() != null) {
						sd.setStatusId(comboStatus.getValue().getId());
					}
					if (comboGroup.getValue() != null) {
						sd.setGroupId(comboGroup.getValue().getId());
					}
					return model.getItemsRepository().search(sd);
				},
				resp -> {
					// A result with zero pages still leaves one page, since Math.max(1, 0) is 1.
					pagination.setPageCount(Math.max(1, resp.getPages()));
					table.getItems().setAll(resp.getItems());
					setDisable(false);
				},
				e -> {
					setDisable(false);
					e.printStackTrace();
					DialogUtils.error(e.getMessage(), "Błąd ładowania danych towarów");
				});
	}
}
