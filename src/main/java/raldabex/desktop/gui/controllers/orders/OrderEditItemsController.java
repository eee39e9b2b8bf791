/*
 * Edits the line items of one order in a table whose rows are the order's own OrderItem objects.
 * The constructor fetches VAT rates and currencies before loading the FXML, and initialize turns
 * them into combo-box choices together with any values already on the order's rows. Each cell edit
 * writes straight into the row's OrderItem and flags the order's items as changed. Adding and
 * deleting change order.getItems() and then copy that list into the table again. Editing a code,
 * or pressing the search button, looks the item up by code in a background worker and copies its
 * name, price and VAT into the selected row; onSave drops rows whose code and name are both blank.
 */
package raldabex.desktop.gui.controllers.orders;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.TextFieldTableCell;

import raldabex.desktop.gui.BigDecimalConverter;
import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.IntegerConverter;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.WorkerUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.json.ApiException;
import raldabex.desktop.model.Item;
import raldabex.desktop.model.Option;
import raldabex.desktop.model.Order;
import raldabex.desktop.model.OrderItem;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.utils.BigDecimalUtils;

public class OrderEditItemsController extends AbstractOrderEditTabController {
	
	/**
	 * Default VAT for new rows. It stays zero until the options worker started in initialize
	 * finishes, so rows added before then get zero.
	 */
	private BigDecimal defaultVatValue = BigDecimal.ZERO;
	/**
	 * Rates fetched in the constructor. If the fetch fails it is an empty list, and an error
	 * dialog has already been shown.
	 */
	private List<BigDecimal> vatValues;
	/**
	 * Built on the first call to getVatValues and reused after that, so rates on rows added later
	 * never join the combo choices.
	 */
	private BigDecimal[] vatCache = null;
	
	private List<String> currencies;
	/**
	 * Stays empty until the options worker finds a non-null currency.default value.
	 */
	private String defaultCurrency = "";
	/**
	 * Filled once by getCurrencies, in the same way as vatCache.
	 */
	private String[] currenciesCache = null;

    @FXML // fx:id="btnDel"
    private Button btnDel; // Value injected by FXMLLoader

    @FXML // fx:id="btnSearchItem"
    private Button btnSearchItem; // Value injected by FXMLLoader

    @FXML // fx:id="colCode"
    private TableColumn<OrderItem, String> colCode; // Value injected by FXMLLoader

    @FXML // fx:id="colName"
    private TableColumn<OrderItem, String> colName; // Value injected by FXMLLoader

    @FXML // fx:id="colPrice"
    private TableColumn<OrderItem, BigDecimal> colPrice; // Value injected by FXMLLoader

    @FXML // fx:id="colQty"
    private TableColumn<OrderItem, Number> colQty; // Value injected by FXMLLoader

    @FXML // fx:id="colSum"
    private TableColumn<OrderItem, String> colSum; // Value injected by FXMLLoader
    
    @FXML // fx:id="colVat"
    private TableColumn<OrderItem, BigDecimal> colVat; // Value injected by FXMLLoader
    
    @FXML // fx:id="colCurrency"
    private TableColumn<OrderItem, String> colCurrency; // Value injected by FXMLLoader

    @FXML // fx:id="table"
    private TableView<OrderItem> table; // Value injected by FXMLLoader
    
    /**
     * Both lists are filled before loadFxml so they are ready when initialize builds the combo
     * choices from them.
     */
    public OrderEditItemsController(AbstractController parent, Model model, Order order) throws IOException {
    	super(parent, model, order);
    	
    	try {
    		// A failed fetch does not stop construction: the list falls back to empty and the
    		// combo then offers only the values found on existing rows.
    		vatValues = model.getOptionsRepository().getVatValues();
    	} catch (NetworkException | ApiException e) {
    		vatValues = new ArrayList<>();
    		e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd pobierania stawek VAT");
    	}
    	
    	try {
    		currencies = model.getOptionsRepository().getCurrencies();
    	} catch (NetworkException | ApiException e) {
    		currencies = new ArrayList<>();
    		e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd pobierania walut");
    	}
    	
    	loadFxml(Resources.FXML_ORDER_EDIT_ITEMS, null);
    }

    @FXML
    void btnAddClick(ActionEvent event) {
    	// The change flag is set before the list is modified, as every other edit handler here
    	// does.
    	order.setChangedItems();
    	
    	OrderItem orderItem = new OrderItem();
    	// A new row gets the current defaults; its other fields stay as OrderItem's constructor
    	// leaves them.
    	orderItem.setVat(defaultVatValue);
    	orderItem.setCurrency(defaultCurrency);
    	
    	order.getItems().add(orderItem);
    	// The table holds its own list filled by setAll, so a structural change to
    	// order.getItems() only shows after it is copied again.
    	loadToTable();
    }
    
    @FXML
    void btnDelClick(ActionEvent event) {
        // Nothing is flagged or removed unless the user answers yes.
        if (DialogUtils.yesno("Czy napewno chcesz usunąć towar z zamówienia?", "Usuwanie towaru w zamówieniu")) {
        	order.setChangedItems();
        	OrderItem item = table.getSelectionModel().getSelectedItem();
        	// The selected row is always non-null here in practice, because initialize binds
        	// btnDel's disable state to an empty selection.
        	order.getItems().remove(item);
        	loadToTable();
        }
    }

    @FXML
    void btnSearchItemClick(ActionEvent event) {
    	// true means the user is told when the code is not found or the lookup fails.
    	searchItem(true);
    }

    @FXML
    void colCodeEdit(CellEditEvent<OrderItem, String> event) {
    	order.setChangedItems();
    	// The code is normalised before the lookup, so " ab12 " is stored as "AB12".
    	event.getRowValue().setCode(event.getNewValue().trim().toUpperCase());
    	// Silent lookup: a typed code that matches nothing just stays as typed, with no dialog.
    	searchItem(false);
    	// Redraws the normalised code now; a successful lookup refreshes again when its result
    	// arrives.
    	refreshTableItems();
    }

    @FXML
    void colNameEdit(CellEditEvent<OrderItem, String> event) {
    	order.setChangedItems();
    	event.getRowValue().setName(event.getNewValue());
    	refreshTableItems();
    }

    @FXML
    void colQtyEdit(CellEditEvent<OrderItem, Number> event) {
    	order.setChangedItems();
    	// IntegerConverter supplies a Number, and it is stored as an int quantity.
    	event.getRowValue().setQuantity(event.getNewValue().intValue());
    	// The refresh also redraws the sum column, which is computed from the row's getters rather
    	// than bound to them.
    	refreshTableItems();
    }

    @FXML
    void colPriceEdit(CellEditEvent<OrderItem, BigDecimal> event) {
    	order.setChangedItems();
    	event.getRowValue().setPrice(event.getNewValue());
    	refreshTableItems();
    }
    
    @FXML
    void colVatEdit(CellEditEvent<OrderItem, BigDecimal> event) {
    	order.setChangedItems();
    	event.getRowValue().setVat(event.getNewValue());
    	refreshTableItems();
    }
    
    @FXML
    void colCurrencyEdit(CellEditEvent<OrderItem, String> event) {
    	order.setChangedItems();
    	event.getRowValue().setCurrency(event.getNewValue());
    	refreshTableItems();
    }
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    	// set columns buttons
    	
    	BooleanBinding notSelected = table.getSelectionModel().selectedItemProperty().isNull();
    	// Delete and search both act on the selected row, so both are disabled while nothing is
    	// selected.
    	btnDel.disableProperty().bind(notSelected);
    	btnSearchItem.disableProperty().bind(notSelected);
    	
    	// set table view
    	table.setPlaceholder(new Label("Brak przedmiotów w zamówieniu"));
    	
    	// bind columns to data
    	colCode.setCellValueFactory(cell -> new SimpleStringProperty(cell.getValue().getCode()));
    	colName.setCellValueFactory(cell -> new SimpleStringProperty(cell.getValue().getName()));
    	colQty.setCellValueFactory(cell -> new SimpleIntegerProperty(cell.getValue().getQuantity()));
    	colPrice.setCellValueFactory(cell -> new SimpleObjectProperty<>(cell.getValue().getPrice()));
    	colVat.setCellValueFactory(cell -> new SimpleObjectProperty<>(cell.getValue().getVat()));
    	colCurrency.setCellValueFactory(cell -> new SimpleStringProperty(cell.getValue().getCurrency()));
    	// The sum column is read-only text built from getSumGross, and it changes only when the
    	// table is redrawn.
    	colSum.setCellValueFactory(cell -> new SimpleStringProperty(BigDecimalUtils.getString(cell.getValue().getSumGross())));
    	
    	// set cell factories
    	colCode.setCellFactory(TextFieldTableCell.forTableColumn());
    	colName.setCellFactory(TextFieldTableCell.forTableColumn());
    	colQty.setCellFactory(TextFieldTableCell.forTableColumn(new IntegerConverter()));
    	colPrice.setCellFactory(TextFieldTableCell.forTableColumn(new BigDecimalConverter()));
    	
    	// The choice arrays are built once here from the fetched values and the order's rows as
    	// they are at this moment.
    	colVat.setCellFactory(ComboBoxTableCell.forTableColumn(getVatValues()));
    	colCurrency.setCellFactory(ComboBoxTableCell.forTableColumn(getCurrencies()));
    	
    	// load data
    	loadToTable();
    	
    	// Defaults load in the background. The success callback is empty because the work lambda
    	// writes defaultVatValue and defaultCurrency directly.
    	WorkerUtils.simpleWork(() -> {
			// pobierz domyslne wartosc pol
			
			Optional<Option> defVat = model.getOptionsRepository().getByKey("vat.def.order.item");
			// The default VAT is taken only when the option holds a value that getBigDecimalOrNull
			// can read; otherwise it stays zero.
			if (defVat.isPresent() && defVat.get().getBigDecimalOrNull() != null) {
				defaultVatValue = defVat.get().getBigDecimal();
			}
			
			Optional<Option> defCurr = model.getOptionsRepository().getByKey("currency.default");
			if (defCurr.isPresent() && defCurr.get().getValue() != null) {
				defaultCurrency = defCurr.get().getValue();
			}
    	},
    	() -> {
    		// nie jest wymagane
    	}, e -> {
    		// On failure the defaults stay zero and the empty string.
    		e.printStackTrace();
    		DialogUtils.error(e.getMessage(), "Błąd ładowania ustawień");
    	});
    }

	@Override
	public void onSave() throws Exception {
    	// usun puste wpisy
    	List<OrderItem> items = order.getItems().stream().filter(e -> !e.getCode().trim().isEmpty() || !e.getName().trim().isEmpty()).collect(Collectors.toList());
    	// The same list object is cleared and refilled rather than replaced, so anything holding
    	// order.getItems() still sees the current items.
    	order.getItems().clear();
    	order.getItems().addAll(items);
    	
    	loadToTable();
	}
	
	/**
	 * Ladowanie zamowienia (listy produktów) do tabeli
	 */
	private void loadToTable() {
		// Only references are copied, so cell edits change the order's items directly; adding or
		// removing rows needs another call.
		table.getItems().setAll(order.getItems());
	}
	
	/**
	 * Odswierzanie tabeli
	 */
	private void refreshTableItems() {
		// refresh re-runs the cell value factories. They build new properties from the current
		// getters, so edits made in code show only after this call.
		table.refresh();
	}
	
	/**
	 * Szukanie przedmiotu
	 */
	private void searchItem(boolean showNotFound) {
    	// The row is captured before the worker starts, so the result goes to the row that was
    	// selected at call time even if the selection moves.
    	OrderItem item = table.getSelectionModel().getSelectedItem();
    	// The lookup uses the row's current code; the returned Optional decides between filling
    	// the row and the not-found warning.
    	WorkerUtils.simpleWork(() -> model.getItemsRepository().getByCode(item.getCode()), ret -> {
    		if (ret.isPresent()) {
    			order.setChangedItems();
    			Item retItem = ret.get();
    			
    			// set item
    			item.setItem(retItem);
    			item.setName(retItem.getName());
    			item.setPrice(retItem.getPrice());
    			item.setVat(retItem.getVat());
    			
    			refreshTableItems();
    		} else if (showNotFound) {
        		DialogUtils.warning("Nie znaleziono towaru o podanym kodzie wewnętrznym", null);
    		}
    	}, e -> {
    		e.printStackTrace();
    		// The stack trace is always printed, but the dialog appears only for the button path.
    		if (showNotFound) { 
    			DialogUtils.error(e.getMessage(), "Błąd pobierania danych towaru");
    		}
    	});
	}
	
	/**
	 * Pobieranie wartosci VAT z tabeli, z cache
	 */
	private BigDecimal[] getVatValues() {
		// Configured rates are merged with each row's rate that no listed value equals by
		// compareTo, so 23 and 23.00 count as one; the result is sorted ascending. Example: rates
		// [0, 8, 23] and a row at 5 give [0, 5, 8, 23].
		if (vatCache == null) {
			List<BigDecimal> list = new ArrayList<>();
			list.addAll(vatValues);
			for (OrderItem oi : order.getItems()) {
				boolean found = false;
				
				for(BigDecimal value : list) {
					if (value.compareTo(oi.getVat()) == 0) {
						found = true;
						break;
					}
				}
				
				if (!found) {
					list.add(oi.getVat());
				}
			}
			
			Collections.sort(list);
			
			vatCache = list.toArray(new BigDecimal[list.size()]);
		}
		return vatCache;
	}

	private String[] getCurrencies() {
		if (currenciesCache == null) {
			List<String> list = new ArrayList<>();
			list.addAll(currencies);
			for (OrderItem oi : order.getItems()) {
				boolean found = false;
				
				for(String value : list) {
					// Currencies are matched case-insensitively, so a row's "eur" is not added
					// when "EUR" is configured. The later sort uses String's natural order, which
					// is case-sensitive.
					if (value.equalsIgnoreCase(oi.getCurrency())) {
						found = true;
						break;
					}
				}
				
				if (!found) {
					list.add(oi.getCurrency());
				}
			}
			
			Collections.sort(list);
			
			currenciesCache = list.toArray(new String[list.size()]);
		}
		return currenciesCache;
	}
}
