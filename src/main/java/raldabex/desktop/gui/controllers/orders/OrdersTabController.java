/*
 * Runs the orders tab: a filter form, a paged table of OrderView rows, and actions on the selected
 * orders. refresh calls loadAllData, which fills the status, income-source, carrier and
 * carrier-method lookup maps and the filter combos, then calls search; search goes to the first
 * page and calls load, which builds an OrderSearchData from the form, asks the orders repository
 * for one page and fills the table. The cell value factories turn the ids in each row into text
 * through those maps, so the maps must be loaded before rows are shown. Selection changes drive
 * enableOrDisable. The action handlers pass getSelectedOrderIds to child windows or to the print
 * repository, with setDisable wrapped around each worker call.
 */
package raldabex.desktop.gui.controllers.orders;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Pagination;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.WorkerUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.gui.controllers.ShowPerPage;
import raldabex.desktop.gui.controllers.TextStatusWindowController;
import raldabex.desktop.gui.controllers.settings.SettingsPrintController;
import raldabex.desktop.model.Carrier;
import raldabex.desktop.model.CarrierMethod;
import raldabex.desktop.model.IncomeSource;
import raldabex.desktop.model.Order;
import raldabex.desktop.model.OrderInvoice;
import raldabex.desktop.model.OrderShippingMethod;
import raldabex.desktop.model.OrderStatus;
import raldabex.desktop.model.OrderView;
import raldabex.desktop.model.repository.CarriersRepository;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.model.repository.OrdersRepository;
import raldabex.desktop.plugin.PluginGuiException;
import raldabex.desktop.plugin.PluginsGui;
import raldabex.desktop.utils.BigDecimalUtils;
import raldabex.desktop.utils.DateReadableUtils;
import raldabex.desktop.utils.DownloadUtils;
import raldabex.desktop.utils.GuiUtils;
import raldabex.desktop.utils.PrintUtils;

public class OrdersTabController extends AbstractController
{
	/**
	 * Lookup maps keyed by id, replaced as a whole by loadAllData; the status, income-source and
	 * carrier columns read them for every cell they render.
	 */
	private Map<Integer, OrderStatus> orderStatuses = new HashMap<>();
	private Map<Integer, IncomeSource> incomeSources = new HashMap<>();
	private Map<Integer, Carrier> carriers = new HashMap<>();
	private Map<Integer, CarrierMethod> carrierMethods = new HashMap<>();
	/**
	 * Column descriptors from plugins, kept so that pluginOnOrdersLoaded can call each plugin's
	 * loaded-orders callback after every table load.
	 */
	private List<PluginsGui.PluginOrderColumnsInfo> columnInfo = new ArrayList<>();
	
	@FXML
	private FlowPane flowBtns;
	    
	@FXML
	private Button btnEdit, btnDel;
	
	@FXML
	private MenuItem btnChangeStatus, btnChangeSizes;

	@FXML
	private Button btnMassEdit;

	@FXML
	private MenuItem menuBarcodePrint;
	
	@FXML
	private MenuItem menuBarcodeDownload;
	
	@FXML
	private MenuItem menuBolPrint;
	
	@FXML
	private MenuItem menuBolDownload;
	
	@FXML
	private MenuItem menuBolSend;
	
	@FXML
	private MenuItem menuInvoiceEmail;
	
	@FXML
	private MenuItem menuInvoiceNumber;
	
	@FXML
	private MenuItem menuInvoicePrint;
	
	@FXML
	private MenuItem menuInvoiceDownload;
	
	@FXML
	private MenuItem menuLabelPrint;
	
	@FXML
	private MenuItem menuLabelDownload;
	
	@FXML
	private MenuItem menuClientDataCopy;
	
	@FXML
	private MenuItem menuClientDataOpen;

	@FXML
    private ChoiceBox<ShowPerPage> choicePerPage;
	
	@FXML
	private ComboBox<IncomeSource> comboIncomeSrc;

	@FXML
	private ComboBox<OrdersRepository.SearchOrderInvoiceType> comboInvoice;

    @FXML
    private ComboBox<OrdersRepository.SearchOrderOrder> comboSort;

    @FXML
    private ComboBox<OrderStatus> comboStatus;

    @FXML
    private DatePicker dateFrom, dateTo;

    @FXML
    private TextField txtBol, txtCity, txtEmail, txtNumber, txtTel;
    
    @FXML
    private Pagination pagination;
    
    @FXML
    private TableView<OrderView> table;
    
    @FXML
    private TableColumn<OrderView, String> colBol, colCarrier, colDate, colIncomeSrc, colInvoice, colItemsList, colSumGross;
    
    @FXML
    private TableColumn<OrderView, Number> colItemsQty, colNumber;
    
    @FXML
    private TableColumn<OrderView, String> colStatus;
	
	/**
	 * Calls super first so the inherited parent and model are set before the FXML for the tab is
	 * loaded.
	 */
	public OrdersTabController(AbstractController parent, Model model) throws IOException
	{
		super(parent, model);
		loadFxml(Resources.FXML_ORDERS_TAB, null);
	}
	
	@FXML
	void btnAddClick(ActionEvent event)
	{
		// The two add buttons pass the fixed values 0 and -1 to addEditWnd where the edit button
		// passes a selected order id; OrderEditWndController decides what each value means.
		addEditWnd(0L);
	}
	
	@FXML
	void btnAddStationaryClick(ActionEvent event)
	{
		addEditWnd(-1L);
	}
	
	@FXML
	void btnEditClick(ActionEvent event)
	{
		// Editing works only with a row selected; with none selected nothing happens, which also
		// covers a double-click on an empty table.
		OrderView item = table.getSelectionModel().getSelectedItem();
		if(item != null)
			addEditWnd(item.getId());
	}
	
	@FXML
	void btnDelClick(ActionEvent event)
	{
		Order order = table.getSelectionModel().getSelectedItem();
		// Deletion needs a yes/no confirmation. On success load reloads the current page with the
		// same filters, so the deleted row disappears.
		if(DialogUtils.yesno("Czy napewno chcesz usunąć zamówienie " + order.getId(), "Usuwanie zamówienia " + order.getId()))
		{
			setDisable(true);
			WorkerUtils.simpleWork(() -> {
				model.getOrdersRepository().delete(order.getId());
			},
			() -> {
				setDisable(false);
				load();
			},
			e -> {
				setDisable(false);
				e.printStackTrace();
				DialogUtils.error(e.getMessage(), "Błąd usuwania zamówienia");
			});
		}
	}
	
	@FXML
	void btnMassEditClick(ActionEvent event)
	{
		try
		{
			new OrderMassEditWndController(this, model, getSelectedOrderIds());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd tworzenia interfejsu");
		}
	}

	@FXML
	void btnChangeStatusClick(ActionEvent event)
	{
		try
		{
			new OrderChangeStatusWndController(this, model, getSelectedOrderIds());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd tworzenia interfejsu");
		}
	}

	@FXML
	void btnChangeSizesClick(ActionEvent event)
    {
        try
        {
            new OrderChangeSizesWndController(this, model, getSelectedOrderIds());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            DialogUtils.error(e.getMessage(), "Błąd tworzenia interfejsu");
        }
    }

	@FXML
	void btnClearClick(ActionEvent event)
	{
		clear();
	}

	@FXML
	void btnSearchClick(ActionEvent event)
	{
		search();
	}
	
	@FXML
    void menuBarcodePrintClick(ActionEvent event)
	{
		printOrDownloadBarcode(true, false);
    }

    @FXML
    void menuBarcodeDownloadClick(ActionEvent action)
    {
		printOrDownloadBarcode(false, true);
    }
    
    @FXML
    void menuBolPrintClick(ActionEvent event)
    {
		printOrDownloadBol(true, false);
    }

    @FXML
    void menuBolDownloadClick(ActionEvent action)
    {
		printOrDownloadBol(false, true);
    }
    
    @FXML
    void menuBolSendClick(ActionEvent event)
    {
		printOrDownloadBol(false, false);
    }
    
    @FXML
    void menuInvoiceEmailClick(ActionEvent event)
    {
		Order order = table.getSelectionModel().getSelectedItem();
		// A single order's invoice can be emailed only if the order already has invoice data;
		// otherwise a warning is shown and no request is made.
		if(!order.hasInvoiceData())
		{
			DialogUtils.warning("Brak danych do faktury, by wysłać ją na adres e-mail", null);
			return;
		}
		if(!DialogUtils.yesno("Czy chcesz wysłać fakturę na adres e-mail klienta?", "Faktura na email dla zamówienia " + order.getId()))
			return;
		
		setDisable(true);
		// The invoice number returned for the order is shown in the status label.
		// refreshSingleOrder then re-reads only that row instead of reloading the whole page.
		WorkerUtils.simpleWork(() -> model.getOrderPrintRepository().printInvoice(order.getId(), true, true),
		ret -> {
			setDisable(false);
			setStatusLabel("Wysłano fakturę na e-mail do zamówienia: " + order.getId() + ", numer faktury: " + ret.getInvoiceNumber());
			refreshSingleOrder(order.getId());
		},
		e -> {
			setDisable(false);
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd");
		});
    }
    
    @FXML
    void menuInvoiceNumberClick(ActionEvent event)
    {
		printOrDownloadInvoice(false, false);
    }

    @FXML
    void menuInvoicePrintClick(ActionEvent event)
    {
		printOrDownloadInvoice(true, false);
    }
    
    @FXML
    void menuInvoiceDownloadClick(ActionEvent event)
    {
		printOrDownloadInvoice(false, true);
    }
    
    @FXML
    void menuLabelPrintClick(ActionEvent event)
    {
		printOrDownloadLabel(true, false);
    }

    @FXML
    void menuLabelDownloadClick(ActionEvent event)
    {
		printOrDownloadLabel(false, true);
    }

    @FXML
    void menuClientDataCopyClick(ActionEvent event)
    {
		// Builds the buyer-info URL for the single selected row; the copy and open actions differ
		// only in what they do with that URL.
		String url = model.getOrdersRepository().getUrlForBuyerInfo(table.getSelectionModel().getSelectedItem());
		GuiUtils.copyToClipboard(url, e -> DialogUtils.error(e.getMessage(), "Błąd kopiowania adresu URL"));
    }

    @FXML
    void menuClientDataOpenClick(ActionEvent event)
    {
		String url = model.getOrdersRepository().getUrlForBuyerInfo(table.getSelectionModel().getSelectedItem());
		GuiUtils.openInBrowser(url, e -> DialogUtils.error(e.getMessage(), "Błąd otwierania adresu URL"));
    }

    public void initialize(URL location, ResourceBundle resources)
    {
    	// Fills the choice lists before clear runs, so clear's default values are ones the
    	// controls already hold.
    	choicePerPage.getItems().setAll(ShowPerPage.values());
    	comboSort.getItems().setAll(OrdersRepository.SearchOrderOrder.values());
        comboInvoice.getItems().setAll(OrdersRepository.SearchOrderInvoiceType.values());
    	clear();
    	
    	// Moving to another page reloads the table with the current filters, without going back to
    	// the first page the way search does.
    	pagination.currentPageIndexProperty().addListener(v -> load());
		
        table.setPlaceholder(new Label("Brak zamówień do wyświetlenia"));
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        
        colStatus.setCellFactory(column -> new TableCell<OrderView, String>()
		{
			@Override
			public void updateItem(String item, boolean empty)
			{
				super.updateItem(item, empty);
				// Clears the text and the style for empty cells and for cells with no row item, so
				// a recycled cell does not keep an old status colour.
				if(item == null || empty || getTableRow() == null || getTableRow().getItem() == null)
				{
					setText(null);
					setStyle("");
				}
				else
				{
					setText(item);
					OrderView ov = getTableRow().getItem();
					OrderStatus status = orderStatuses.get(ov.getOrderStatusId());
					// Sets the text colour and background of the status cell from the row's
					// OrderStatus, found by the row's status id.
					setStyle("-fx-text-fill: " + status.getTextColor() + "; -fx-background-color: " + status.getColorHtml());
				}
			}
		});
        
    	// A double-click anywhere on the table opens the edit window for the selected row, through
    	// the same path as the Edit button.
    	table.setOnMouseClicked(e ->
		{
			if(e.getClickCount() == 2)
				btnEditClick(null);
		});
		
		colNumber.setCellValueFactory(cellData -> new SimpleLongProperty(cellData.getValue().getId()));
		colStatus.setCellValueFactory(cellData -> new SimpleStringProperty(orderStatuses.get(cellData.getValue().getOrderStatusId()).getName()));
		colBol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getBillOfLading().orElse("")));
		// Starts as " - ". Personal pickup gives "ODBIÓR OSOBISTY". For example, a personal-pickup
		// order that also has a carrier method id shows that method's toString.
		colCarrier.setCellValueFactory(cellData -> {
			String s = " - ";
			if(cellData.getValue().getShippingMethod() == OrderShippingMethod.PERSONAL_PICKUP)
				s = "ODBIÓR OSOBISTY";
			// a carrier method, when set, takes precedence
			if(cellData.getValue().getCarrierMethodId().isPresent())
				s = carrierMethods.get(cellData.getValue().getCarrierMethodId().get()).toString();
			return new SimpleStringProperty(s);
		});
		colDate.setCellValueFactory(cellData -> new SimpleStringProperty(DateReadableUtils.dateTimeWithoutSecondToString(cellData.getValue().getOrderDate())));
		colIncomeSrc.setCellValueFactory(cellData -> new SimpleStringProperty(incomeSources.get(cellData.getValue().getIncomeSourceId()).getName()));
		// Builds the text from invoice flags. For example, a buyer name present, no invoice number
		// and an email sent give "[FIZ] [NIEWYSTAWIONA] [E-MAIL]". An order with no invoice data
		// shows an empty cell.
		colInvoice.setCellValueFactory(cellData -> {
			String s = "";
			if(cellData.getValue().hasInvoiceData())
			{
				OrderInvoice inv = cellData.getValue().getInvoiceData().get();
				if(inv.getNameSurname().isPresent())
					s += "[FIZ] ";
				if(inv.getInvoiceNumber().isPresent())
					s += inv.getInvoiceNumber().get();
				else
					s += "[NIEWYSTAWIONA]";
				if(inv.isInvoiceMailSent())
					s += " [E-MAIL]";
			}
			return new SimpleStringProperty(s);
		});
		colItemsList.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getItemCodesString()));
		// Rounds the gross sum to two decimals before turning it into text.
		colSumGross.setCellValueFactory(cellData -> new SimpleStringProperty(BigDecimalUtils.getString(BigDecimalUtils.round2(cellData.getValue().getSumGross()))));
		colItemsQty.setCellValueFactory(cellData -> new SimpleIntegerProperty(cellData.getValue().getItemsQuantity()));
		
		// Runs once before any selection exists, so every selection-dependent action starts
		// disabled.
		enableOrDisable();
		// Re-evaluates which actions are enabled on each change to the selected items.
		table.getSelectionModel().getSelectedItems().addListener(new InvalidationListener()
		{
			@Override
			public void invalidated(Observable observable)
			{
				enableOrDisable();
			}
		});

		try
		{
			// Plugins buttons
			List<Node> nodes = getPlugins().getPluginsGui().getNodeOrdersTab(this, table);
			// Each plugin node is inserted at index 0. For example, nodes [A, B] end up as B, A,
			// in front of the buttons from the FXML.
			for(Node node : nodes)
				flowBtns.getChildren().add(0, node);
		}
		catch(PluginGuiException e)
		{
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd ładowania przycisków pluginów!");
		}

		// Plugins table columns
		createPluginColumns();
    }
	
	@Override
	public void refresh(Object sender)
	{
		// A refresh reloads the lookup maps as well as the orders, so newly added statuses or
		// carriers can be resolved.
		loadAllData(true);
	}
	
	/**
	 * When runSearchAfter is true the search runs in the success callback, so the table is loaded
	 * only after the maps have been replaced.
	 */
	private void loadAllData(boolean runSearchAfter)
	{
    	setDisable(true);
    	WorkerUtils.simpleWork(() -> {
			orderStatuses = model.getOrderStatusesRepository().getAllAsMap();
			incomeSources = model.getIncomeSourcesRepository().getAllAsMap();
			carriers = model.getCarriersRepository().getAllAsMap();
            // Carrier methods are built from the carriers just loaded, so this step has to come
            // after the carriers assignment.
            carrierMethods = CarriersRepository.loadMethodsAsMap(carriers.values());
			
			// Platform.runLater queues the combo updates on the JavaFX application thread.
			Platform.runLater(() -> {
				comboStatus.getItems().setAll(orderStatuses.values());
				comboIncomeSrc.getItems().setAll(incomeSources.values());
			});
		},
    	() -> {
    		setDisable(false);
    		if(runSearchAfter)
    			search();
    	},
    	e -> {
    		setDisable(false);
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd ładowania danych");
		});
	}

	/**
	 * Resets the filters to their defaults: 100 per page, sorted by number, all other filters
	 * empty. No search is run; the user starts one with the Search button.
	 */
	private void clear()
	{
		choicePerPage.setValue(ShowPerPage.P100);
		comboSort.setValue(OrdersRepository.SearchOrderOrder.NUMBER);
		comboIncomeSrc.setValue(null);
		comboInvoice.setValue(null);
		comboStatus.setValue(null);
		dateFrom.setValue(null);
		dateTo.setValue(null);
		txtBol.clear();
		txtCity.clear();
		txtEmail.clear();
		txtNumber.clear();
		txtTel.clear();
	}
	
	/**
	 * Goes back to the first page before loading, so a new filter does not leave the view on a
	 * page that may not exist.
	 */
	private void search()
    {
		pagination.setCurrentPageIndex(0);
    	load();
    }
	
	/**
	 * The page index and all filters are read when the load runs. Empty text fields and null combo
	 * values are left out of the search data.
	 */
	public void load()
    {
    	setDisable(true);
    	WorkerUtils.simpleWork(() -> {
			// Pagination is zero-based and the repository page is one-based: index 0 asks for page
			// 1.
			int page = pagination.getCurrentPageIndex() + 1;
			OrdersRepository.OrderSearchData sd = new OrdersRepository.OrderSearchData(page, choicePerPage.getValue().getPerPage(), comboSort.getValue());
			
			if(!txtNumber.getText().isEmpty())
			{
				// A non-numeric order number is turned into a NumberFormatException with a
				// readable message, which the error callback shows.
				try { sd.setNumber(Long.parseLong(txtNumber.getText())); }
				catch(NumberFormatException e) { throw new NumberFormatException("Numer zamówienia nie jest liczbą!"); }
			}
			if(!txtCity.getText().isEmpty())
				sd.setCity(txtCity.getText());
			if(dateFrom.getValue() != null)
				sd.setDateFrom(dateFrom.getValue());
			if(dateTo.getValue() != null)
				sd.setDateTo(dateTo.getValue());
			if(comboStatus.getValue() != null)
				sd.setStatusId(comboStatus.getValue().getId());
			if(comboIncomeSrc.getValue() != null)
				sd.setIncomeSrcId(comboIncomeSrc.getValue().getId());
            if(comboInvoice.getValue() != null)
                sd.setInvoiceType(comboInvoice.getValue());
			if(!txtTel.getText().isEmpty())
				sd.setTel(txtTel.getText());
			if(!txtEmail.getText().isEmpty())
				sd.setEmail(txtEmail.getText());
			if(!txtBol.getText().isEmpty())
				sd.setBillOfLading(txtBol.getText());
			
			// The response holds the orders for one page, their ids and the total page count.
			OrdersRepository.OrderSearchResponse response = model.getOrdersRepository().search(sd);

			// Plugins additional data to columns
			pluginOnOrdersLoaded(response.getOrderIds());

			return response;
		},
		resp -> {
			// A result with 0 pages still gives a page count of 1, so the Pagination control keeps
			// one valid page.
			pagination.setPageCount(Math.max(1, resp.getPages()));
			table.getItems().setAll(resp.getOrders());
			setDisable(false);
		},
		e -> {
			setDisable(false);
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd ładowania danych towarów");
		});
    }

	/**
	 * Disables every action first, then enables by selection size: 0 selected leaves all disabled,
	 * 1 enables all, 2 or more enable only the bulk actions.
	 */
	private void enableOrDisable()
	{
		int itemsCount = table.getSelectionModel().getSelectedItems().size();
		btnEdit.setDisable(true);
		btnDel.setDisable(true);
		btnMassEdit.setDisable(true);
		btnChangeStatus.setDisable(true);
        btnChangeSizes.setDisable(true);
        menuBarcodePrint.setDisable(true);
		menuBarcodeDownload.setDisable(true);
		menuBolPrint.setDisable(true);
		menuBolDownload.setDisable(true);
		menuBolSend.setDisable(true);
		menuInvoiceEmail.setDisable(true);
		menuInvoiceNumber.setDisable(true);
		menuInvoicePrint.setDisable(true);
		menuInvoiceDownload.setDisable(true);
		menuLabelPrint.setDisable(true);
		menuLabelDownload.setDisable(true);
		menuClientDataCopy.setDisable(true);
		menuClientDataOpen.setDisable(true);
		// Edit, delete, invoice email and client-data actions act on one order, so they need
		// exactly one selected row.
		if(itemsCount == 1)
		{
			btnEdit.setDisable(false);
			btnDel.setDisable(false);
			menuInvoiceEmail.setDisable(false);
			menuClientDataCopy.setDisable(false);
			menuClientDataOpen.setDisable(false);
		}
		// These actions accept a list of ids, so any non-empty selection enables them.
		if(itemsCount >= 1)
		{
			btnMassEdit.setDisable(false);
			btnChangeStatus.setDisable(false);
            btnChangeSizes.setDisable(false);
            menuBarcodePrint.setDisable(false);
			menuBarcodeDownload.setDisable(false);
			menuBolPrint.setDisable(false);
			menuBolDownload.setDisable(false);
			menuBolSend.setDisable(false);
			menuInvoiceNumber.setDisable(false);
			menuInvoicePrint.setDisable(false);
			menuInvoiceDownload.setDisable(false);
			menuLabelPrint.setDisable(false);
			menuLabelDownload.setDisable(false);
		}
	}

	/**
	 * Opening the window is the whole job here; a failure to build it is only reported in a
	 * dialog.
	 */
	private void addEditWnd(long orderId)
	{
		try
		{
			new OrderEditWndController(this, model, orderId);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd otwierania okna");
		}
	}
	
	/**
	 * Ids come in the order of the selection model's selected-items list; the list is empty when
	 * nothing is selected.
	 */
	private List<Long> getSelectedOrderIds()
	{
    	ObservableList<OrderView> selectedItems = table.getSelectionModel().getSelectedItems();
        List<Long> list = new ArrayList<>();
        for (OrderView e : selectedItems)
            list.add(e.getId());
        return list;
	}
	
	private void showTextStatusWindow(String title, String content)
	{
		try 
		{
			// The status window is created with this controller's parent rather than with this.
			new TextStatusWindowController(parent, model, title, content);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd otwierania okna ze statusem");
		}
	}

	/**
	 * Replaces one row in place and keeps the page and the scroll position. A null id or an id not
	 * on the current page does nothing.
	 */
	public void refreshSingleOrder(Long orderId)
	{
    	if(orderId == null)
    		return;
    	
    	OrderView toRefresh = null;
    	for(OrderView item : table.getItems())
    	{
    		if(item.getId() == orderId)
    		{
    			toRefresh = item;
    			break;
    		}
    	}
    	if(toRefresh == null) // not found
    		return;
    	// The index is taken before the worker starts; the success callback writes the new row
    	// into that position.
    	final int index = table.getItems().indexOf(toRefresh);
    	
    	WorkerUtils.simpleWork(() -> {
    		Optional<OrderView> ov =  model.getOrdersRepository().getOrderViewById(orderId);

			// Plugins additional data to columns
			List<Long> ids = table.getItems().stream().map(o -> o.getId()).collect(Collectors.toList());
			// Plugins are told about every id on the page, not just the refreshed one.
			pluginOnOrdersLoaded(ids);

    		return ov;
		},
		resp -> {
			// If the repository returns no order for the id, the old row stays unchanged.
			if(resp.isPresent()  && index >= 0)
			{
				table.getItems().set(index, resp.get());
				table.refresh();
			}
		},
		e -> e.printStackTrace());
    }

	/**
	 * Appends each plugin's columns after the FXML columns and keeps the descriptors in columnInfo
	 * for the load callbacks.
	 */
	public void createPluginColumns()
	{
		try
		{
			List<PluginsGui.PluginOrderColumnsInfo> columns = getPlugins().getPluginsGui().getColumnsOrderTab();
			for(PluginsGui.PluginOrderColumnsInfo colInfo : columns)
				table.getColumns().addAll(colInfo.getColumns());
			columnInfo.addAll(columns);
		}
		catch(PluginGuiException e)
		{
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd wczytywania kolumn pluginów");
		}
	}

	/**
	 * Calls each registered plugin callback with the same id collection. With no plugin columns
	 * this does nothing.
	 */
	public void pluginOnOrdersLoaded(Collection<Long> orderIds)
	{
		for(PluginsGui.PluginOrderColumnsInfo colInfo : columnInfo)
			colInfo.getOnOrdersLoaded().accept(orderIds);
	}

	
	/**
	 * The barcode PDF is fetched even for download; printing always uses the A4 format, not a
	 * stored preference.
	 */
	private void printOrDownloadBarcode(boolean print, boolean download)
	{
		setDisable(true);
		WorkerUtils.simpleWork(() -> model.getOrderPrintRepository().printBarcodes(getSelectedOrderIds()),
		ret -> {
			setDisable(false);
			if(print)
			{
				PrintUtils.printPdfFromBase64(ret, null, SettingsPrintController.PrintFormatSettings.A4,
				e -> DialogUtils.error(e.getMessage(), "Błąd drukowania"));
			}
			else if(download)
			{
				// The file name keeps the literal "{DATE}" text when it is passed to
				// DownloadUtils.
				String fname = "barcodes_{DATE}.pdf";
				DownloadUtils.downloadBase64(ret, fname, "Zapisz kody kreskowe", e -> DialogUtils.error(e.getMessage(), "Błąd zapisu pliku"));
			}
		},
		e -> {
			setDisable(false);
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd");
		});
	}
	
	/**
	 * The flags pick the mode: (true,false) prints, (false,true) downloads, and (false,false) from
	 * the send action gives noPrint, so only the repository call, the status window and the reload
	 * happen.
	 */
	private void printOrDownloadBol(boolean print, boolean download)
	{
		final boolean noPrint = !print && !download;
		// get print settings
		SettingsPrintController.PrintFormatSettings format = SettingsPrintController.PrintFormatSettings.byValue(model.getPreferences().getUserPreference(AppPreferences.UserPreference.PRINT_BOL_FORMAT));
		SettingsPrintController.BolOversizeSettings oversize = SettingsPrintController.BolOversizeSettings.byValue(model.getPreferences().getUserPreference(AppPreferences.UserPreference.PRINT_BOL_OVERSIZE));
		// Missing BOL format or oversize preferences stop the action before the UI is disabled or
		// any request is sent.
		if(format == null || oversize == null)
		{
			DialogUtils.error("Brak ustawień drukowania. Zmień je w opcjach.", null);
			return;
		}
		
		setDisable(true);
		WorkerUtils.simpleWork(() -> model.getOrderPrintRepository().printBolMany(getSelectedOrderIds(), noPrint, format, oversize),
		ret -> {
			setDisable(false);
			// The status window shows the text form of the whole result for the selected orders.
			showTextStatusWindow("Status drukowania listów przewozowych", ret.toString());
			
			if(print)
			{
				PrintUtils.printPdfFromBase64(ret.getPdf().get(), null, format,
				e -> DialogUtils.error(e.getMessage(), "Błąd drukowania"));
			}
			else if(download)
			{
				String fname = "bol_{DATE}.pdf";
				DownloadUtils.downloadBase64(ret.getPdf().get(), fname, "Zapisz listy przewozowe", e -> DialogUtils.error(e.getMessage(), "Błąd zapisu pliku"));
			}
			
			// Reloads the page so new bill-of-lading numbers or statuses from the request appear
			// in the table.
			load(); // refresh data
		},
		e -> {
			setDisable(false);
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd");
		});
	}

	/**
	 * Same flag scheme as for bills of lading; the invoice-number action passes (false,false), so
	 * noPrint is true.
	 */
	private void printOrDownloadInvoice(boolean print, boolean download)
	{
		final boolean noPrint = !print && !download;
		setDisable(true);
		WorkerUtils.simpleWork(() -> model.getOrderPrintRepository().printInvoiceMany(getSelectedOrderIds(), noPrint),
		ret -> {
			setDisable(false);
			showTextStatusWindow("Status drukowania faktur", ret.toString());
			
			if(print)
			{
				PrintUtils.printPdfFromBase64(ret.getPdf().get(), null, SettingsPrintController.PrintFormatSettings.A4,
				e -> DialogUtils.error(e.getMessage(), "Błąd drukowania"));
			}
			else if(download)
			{
				String fname = "invoices_{DATE}.pdf";
				DownloadUtils.downloadBase64(ret.getPdf().get(), fname, "Zapisz faktury", e -> DialogUtils.error(e.getMessage(), "Błąd zapisu pliku"));
			}
			
			load(); // refresh data - ex. invoice number can be in response
		},
		e -> {
			setDisable(false);
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd");
		});
	}
	
	/**
	 * Labels have no noPrint mode, no status window and no reload, because the table shows no
	 * label data; the stored label format must be set first.
	 */
	private void printOrDownloadLabel(boolean print, boolean download)
	{
		SettingsPrintController.PrintFormatSettings format = SettingsPrintController.PrintFormatSettings.byValue(model.getPreferences().getUserPreference(AppPreferences.UserPreference.PRINT_LABEL_FORMAT));
		if(format == null)
		{
			DialogUtils.error("Brak ustawień drukowania. Zmień je w opcjach.", null);
			return;
		}
		
		setDisable(true);
		WorkerUtils.simpleWork(() -> model.getOrderPrintRepository().printLabelMany(getSelectedOrderIds(), format),
		ret -> {
			setDisable(false);
			if(print)
			{
				PrintUtils.printPdfFromBase64(ret.getPdf().get(), null, format,
				e -> DialogUtils.error(e.getMessage(), "Błąd drukowania"));
			}
			else if(download)
			{
				String fname = "labels_{DATE}.pdf";
				DownloadUtils.downloadBase64(ret.getPdf().get(), fname, "Zapisz etykiety tymczasowe", e -> DialogUtils.error(e.getMessage(), "Błąd zapisu pliku"));
			}
		},
		e -> {
			setDisable(false);
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd");
		});
	}
}
