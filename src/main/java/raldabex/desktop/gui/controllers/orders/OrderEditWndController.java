/*
 * Runs the order editing window, with four tabs that all share one Order instance. A positive id
 * loads the order in the background and builds the tabs when it arrives; any other id builds a new
 * Order in initialize, and -1 also presets personal pickup. Saving calls onSave on each tab in
 * creation order. If any call throws, the save stops with an error dialog; otherwise the order is
 * sent to the orders repository, and on success the parent is refreshed and the window closes.
 */
package raldabex.desktop.gui.controllers.orders;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.WorkerUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.gui.controllers.AbstractWindowController;
import raldabex.desktop.model.Order;
import raldabex.desktop.model.OrderShippingMethod;
import raldabex.desktop.model.repository.Model;

/**
 * Okno edycji zamówienia
 */
public class OrderEditWndController extends AbstractWindowController {
	
	/**
	 * Fixed at construction. It decides between a new order and loading one, and it is passed to
	 * the general tab.
	 */
	private final long editId;
	/**
	 * Null until initialize creates an order or loadOrder delivers one; every tab gets this same
	 * object, so their edits add up in it.
	 */
	private Order order;
	/**
	 * Kept in creation order, and btnSaveClick calls onSave in that order.
	 */
	private final List<AbstractOrderEditTabController> tabsControllers = new ArrayList<>();

    @FXML // fx:id="tabs"
    private TabPane tabs; // Value injected by FXMLLoader

    /**
     * @param orderId Jeżeli 0 - tworzona jest nowa oferta, jeżeli -1 oferta stacjonarna
     */
    public OrderEditWndController(AbstractController parent, Model model, long orderId) throws IOException {
    	super(parent, model);
		this.editId = orderId;
		
		String title;
		// The title only tells new orders from edits; for example, id 42 gives the title with
		// "#42".
		if (orderId == 0) {
			title = "Utwórz zamówienie";
		} else if (orderId == -1) {
			title = "Utwórz zamówienie stacjonarne";
		} else {
			title = "Edycja zamówienia #"+orderId;
		}
    	loadFxmlAndShowWindow(Resources.FXML_WND_ORDER_EDIT, title, null);
    }

    @FXML
    void btnSaveClick(ActionEvent event) {
    	
    	// Poinformuj panel  o zapisaniu
    	try {
    		// Each tab writes or tidies its data in the shared order. The first exception skips
    		// the remaining tabs, and nothing is sent.
    		for(AbstractOrderEditTabController controller : tabsControllers) {
    			controller.onSave();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		DialogUtils.error(e.getMessage(), "Błąd zapisu");
    		return;
    	}
    	
    	// The window stays disabled while the save runs; both callbacks enable it again.
    	setDisable(true);
    	// wysylanie do serwera
    	WorkerUtils.simpleWork(() -> {
    				model.getOrdersRepository().save(order);
    			},
    			() -> {
    				setDisable(false);
    				refreshParentAndClose();
    			},
    			e -> {
    				e.printStackTrace();
    				DialogUtils.error(e.getMessage(), "Błąd zapisu");
    				setDisable(false);
    			});
    }
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    	// tworzy nowy pusty oferte
    	if (editId <= 0) {
    		order = new Order();
    		
    		if (editId == -1) {
    			order.setShippingMethod(OrderShippingMethod.PERSONAL_PICKUP);
    		}
    		
    		createTabs();
    	} else {
    		loadOrder();
    	}
    }
    
    @Override
    public void refresh(Object sender) {
    	// nie rób nic
    }
    
    /**
     * Tworzenie pojedynczej karty
     */
    private void createTab(AbstractOrderEditTabController controller, String name) throws IOException {
    	Tab newtab = new Tab(name);
		newtab.setClosable(false);
		// The tab controller itself is the tab's content node.
		newtab.setContent(controller);
    	
		tabs.getTabs().add(newtab);
		tabsControllers.add(controller);
    }
    
    /**
     * Tworzenie wszystkich kart pobranej (lub utworzonej) oferty
     */
    private void createTabs() {
    	try {
        	// If a constructor throws, the tabs already added stay and the later ones are never
        	// created; only the general tab gets editId.
        	createTab(new OrderEditGeneralController(this, model, order, editId), "Ogólne");
        	createTab(new OrderEditClientDataController(this, model, order), "Dane dostawy");
        	createTab(new OrderEditInvoiceController(this, model, order), "Faktura");
    		createTab(new OrderEditItemsController(this, model, order), "Towary w zamówieniu");
    	} catch (IOException e) {
    		e.printStackTrace();
    		DialogUtils.error(e.getMessage(), "Błąd tworzenia interfejsu");
    	}
    }
    
    /**
     * Pobieranie oferty do edycji
     */
    private void loadOrder() {
    	// Disabled until the load finishes, so nothing can be saved before tabs exist.
    	setDisable(true);
    	
    	// pobierz ofertę do edycji
    	WorkerUtils.simpleWork(() -> {
    		Optional<Order> byId = model.getOrdersRepository().getById(editId);
    		
    		if (!byId.isPresent()) {
    			// Turning a missing order into an exception routes it to the error callback, which
    			// leaves the window open with no tabs.
    			throw new Exception("Nie znaleziono zamówienia o podanym ID");
    		} else {
    			return byId.get();
    		}
    	}, res -> {
    		order = res;
        	setDisable(false);
    		createTabs();
    	}, e -> {
    		e.printStackTrace();
    		DialogUtils.error(e.getMessage(), "Błąd ładowania zamówienia do edycji");
    		setDisable(false);
    	});
    }
}
