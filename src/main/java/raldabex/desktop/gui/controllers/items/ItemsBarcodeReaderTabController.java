/*
 * Backs the barcode reader tab: the constructor loads its layout, and of the button handlers only
 * the port refresh does work, listing serial ports through SerialUtils into the port combo box.
 */
package raldabex.desktop.gui.controllers.items;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import raldabex.desktop.gui.HidEventManager;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.serial.SerialUtils;

/**
 * Kontroler zakładki z obsługą czytnika kodów kreskowych.
 *
 */
public class ItemsBarcodeReaderTabController extends AbstractController {

	@FXML
	private TextField txtCode;

	@FXML
	private Label lblCurrent;

	@FXML
	private Button btnActivateHid;

	@FXML
	private Button btnConnect;

	@FXML
	private ComboBox<String> comboPort;

	@FXML
	private Button btnRefreshPorts;

	@FXML
	private TableColumn<?, ?> colAction;

	@FXML
	private TableColumn<?, ?> colCode;

	@FXML
	private TableColumn<?, ?> colDate;

	@FXML
	private TableColumn<?, ?> colItem;

	@FXML
	private TableView<?> table;
	
	@FXML
	private Button btnManual;

	/**
	 * Tworzy kontroler o podanym rodzicu i modelu.
	 * @param parent kontroler przodka
	 * @param model model repozytorium
	 * @param hidEventManager menadżer do obsługi HID
	 * @throws IOException
	 */
	public ItemsBarcodeReaderTabController(AbstractController parent, Model model, HidEventManager hidEventManager) throws IOException {
		super(parent, model);
		// Loads the barcode tab layout, whose controls and handlers are the @FXML fields and
		// methods of this class.
		loadFxml(Resources.FXML_ITEMS_BARCODE, null);
	}

	@FXML
	void btnManualClick(ActionEvent event) {
		
	}

	@FXML
	void btnActivateHidClick(ActionEvent event) {

	}

	@FXML
	void btnConnectClick(ActionEvent event) {

	}

	@FXML
	void btnRefreshPortsClick(ActionEvent event) {
		// Asks SerialUtils for the available port names each time the refresh button is pressed;
		// the result is a Set, so each name appears at most once.
		Set<String> ports = SerialUtils.listPorts();
		// setAll replaces the whole list, so ports gone since the last refresh disappear and an
		// empty set leaves the combo box with no choices.
		comboPort.getItems().setAll(ports);
	}

	@Override
	public void refresh(Object sender) {

	}

	public void initialize(URL location, ResourceBundle resources) {

	}
}
