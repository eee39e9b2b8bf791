/*
 * Runs a window that edits many orders at once. Its tabs write the wanted changes into one
 * JsonObject, which massEditOrders sends to the server together with the order ids. The server's
 * reply, listing orders that failed, were not found or succeeded, is shown in a text window, and
 * then the parent is refreshed and this window closes. Only the general tab is created.
 */
package raldabex.desktop.gui.controllers.orders;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import raldabex.desktop.Tuple2;
import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.WorkerUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.gui.controllers.AbstractWindowController;
import raldabex.desktop.gui.controllers.TextStatusWindowController;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.model.repository.OrdersRepository;

public class OrderMassEditWndController extends AbstractWindowController {
	
	/**
	 * The ids are kept as given and sent unchanged with every save.
	 */
	private final Collection<Long> orderIds;
	private final List<AbstractOrderMassEditTabController> tabsControllers = new ArrayList<>();

    @FXML // fx:id="tabs"
    private TabPane tabs; // Value injected by FXMLLoader

    /**
     * @param orderIds Listy ID zamówień do edycji.
     */
    public OrderMassEditWndController(AbstractController parent, Model model, Collection<Long> orderIds) throws IOException {
    	super(parent, model);
		this.orderIds = orderIds;
		
    	loadFxmlAndShowWindow(Resources.FXML_WND_ORDER_MASS_EDIT, "Masowa edycja zamówień", null);
    }

    @FXML
    void btnSaveClick(ActionEvent event) {
    	// A fresh object is made on each click. If no box is ticked it stays empty and is still
    	// sent.
    	JsonObject json = new JsonObject();
    	
    	// Poinformuj panel  o zapisaniu
    	try {
    		for(AbstractOrderMassEditTabController controller : tabsControllers) {
    			// The first tab that throws aborts the save before anything is sent.
    			controller.onSave(json);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		DialogUtils.error(e.getMessage(), "Błąd zapisu");
    		return;
    	}
    	
    	setDisable(true);
    	// wysylanie do serwera
    	WorkerUtils.simpleWork(() -> model.getOrdersRepository().massEditOrders(orderIds, json),
    			ret -> {
    				// The report window opens before this window closes.
    				showAnswer(ret);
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
		createTabs();
    }
    
    @Override
    public void refresh(Object sender) {
    	// nie rób nic
    }
    
    /**
     * Tworzenie pojedynczej karty
     */
    private void createTab(AbstractOrderMassEditTabController controller, String name) throws IOException {
    	Tab newtab = new Tab(name);
		newtab.setClosable(false);
		newtab.setContent(controller);
    	
		tabs.getTabs().add(newtab);
		tabsControllers.add(controller);
    }
    
    /**
     * Tworzenie wszystkich kart
     */
    private void createTabs() {
    	try {
        	createTab(new OrderMassEditGeneralController(this, model), "Ogólne");
    	} catch (IOException e) {
    		e.printStackTrace();
    		DialogUtils.error(e.getMessage(), "Błąd tworzenia interfejsu");
    	}
    }
    
    /**
     * Pokazywanie otrzymanej odpowiedzi
     */
    private void showAnswer (OrdersRepository.OrderMassEditResponse response) {
    	// The report has sections for errors, orders not found and orders that succeeded, each
    	// written only if it is non-empty. Errors appear as "id: message" lines, and the other ids
    	// are joined with ", " including a trailing one; for example, ok [5, 7] gives "# OK #", a
    	// blank line, then "5, 7, ".
    	StringBuilder sb = new StringBuilder();
    	
    	if (response.getErr().size() > 0) {
	    	sb.append("# BŁĘDY #\n\n");
	    	for (Tuple2<Long,String> e : response.getErr()) {
	    		sb.append(e.getVal1()).append(": ").append(e.getVal2()).append('\n');
	    	}
	    	sb.append("\n\n\n");
    	}
    	
    	if (response.getNotFound().size() > 0) {
	    	sb.append("# NIE ZNALEZIONO ZAMÓWIEŃ #\n\n");
	    	for (Long e : response.getNotFound()) {
	    		sb.append(e).append(", ");
	    	}
	    	sb.append("\n\n\n");
    	}
    	
    	if (response.getOk().size() > 0) {
	    	sb.append("# OK #\n\n");
	    	for (Long e : response.getOk()) {
	    		sb.append(e).append(", ");
	    	}
	    	sb.append("\n\n\n");
    	}
    	
		try {
			// If building the report window fails, only an error dialog appears; the mass edit has
			// already completed by then.
			new TextStatusWindowController(this, model, "Masowa edycja zamówień", sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Błąd tworzenia interfejsu");
		}
    }
}
