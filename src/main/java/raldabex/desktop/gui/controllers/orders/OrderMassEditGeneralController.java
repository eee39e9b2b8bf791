/*
 * One tab of the mass order editor, where each field applies only when its checkbox is ticked.
 * initialize ties each control's enabled state to its checkbox and loads statuses, income sources
 * and VAT values in the background. onSave writes each ticked field into the shared JsonObject
 * under its own key. It throws an Exception with a user-facing message when a ticked field is
 * empty or cannot be parsed, and unticked fields add nothing.
 */
package raldabex.desktop.gui.controllers.orders;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.WorkerUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.model.IncomeSource;
import raldabex.desktop.model.OrderStatus;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.utils.BigDecimalUtils;

public class OrderMassEditGeneralController extends AbstractOrderMassEditTabController {

    @FXML // fx:id="chkDeliveryCost"
    private CheckBox chkDeliveryCost; // Value injected by FXMLLoader

    @FXML // fx:id="chkDeliveryVat"
    private CheckBox chkDeliveryVat; // Value injected by FXMLLoader

    @FXML // fx:id="chkIncomeSource"
    private CheckBox chkIncomeSource; // Value injected by FXMLLoader

    @FXML // fx:id="chkOrderStatus"
    private CheckBox chkOrderStatus; // Value injected by FXMLLoader

    @FXML // fx:id="comboDeliveryVat"
    private ComboBox<String> comboDeliveryVat; // Value injected by FXMLLoader

    @FXML // fx:id="comboIncomeSource"
    private ComboBox<IncomeSource> comboIncomeSource; // Value injected by FXMLLoader

    @FXML // fx:id="comboOrderStatus"
    private ComboBox<OrderStatus> comboOrderStatus; // Value injected by FXMLLoader

    @FXML // fx:id="txtDeliveryCost"
    private TextField txtDeliveryCost; // Value injected by FXMLLoader

	public OrderMassEditGeneralController(AbstractController parent, Model model) throws IOException {
		super(parent, model);
		loadFxml(Resources.FXML_ORDER_MASS_EDIT_GENERAL, null);
	}
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Bindy
		txtDeliveryCost.disableProperty().bind(chkDeliveryCost.selectedProperty().not());
		comboDeliveryVat.disableProperty().bind(chkDeliveryVat.selectedProperty().not());
		comboOrderStatus.disableProperty().bind(chkOrderStatus.selectedProperty().not());
		comboIncomeSource.disableProperty().bind(chkIncomeSource.selectedProperty().not());
		
		// Ładowanie danych
		setDisable(true);
		WorkerUtils.simpleWork(() -> {
			OrderStatus[] statuses = model.getOrderStatusesRepository().getAll();
			IncomeSource[] incomeSrc = model.getIncomeSourcesRepository().getAll();
			String[] vatValues = model.getOptionsRepository().getVatValuesAsString();
			
			// The controls are filled through Platform.runLater because they are touched from
			// inside the work lambda.
			Platform.runLater(() -> {
				comboOrderStatus.getItems().setAll(statuses);
				comboIncomeSource.getItems().setAll(incomeSrc);
				comboDeliveryVat.getItems().setAll(vatValues);
			});
		}, () -> setDisable(false), e -> { e.printStackTrace(); DialogUtils.error(e.getMessage(), "Błąd ładowania danych"); });
	}

	@Override
	public void onSave(JsonObject json) throws Exception {
		if (chkDeliveryCost.isSelected()) {
			try {
				// A NumberFormatException from parsing becomes an Exception with a readable
				// message, which the window shows as a save error.
				json.put("deliveryCost", BigDecimalUtils.fromString(txtDeliveryCost.getText()));
			} catch (NumberFormatException e) {
				throw new Exception("Koszt dostawy nie jest liczbą!");
			}
		}
		
		if (chkDeliveryVat.isSelected()) {
			if (comboDeliveryVat.getValue() == null) {
				throw new Exception("Nie wybrano stawki VAT");
			}
			
			// VAT values are listed as strings and turned back into numbers for the request.
			json.put("deliveryVat", BigDecimalUtils.fromString(comboDeliveryVat.getValue()));
		}
		
		if (chkOrderStatus.isSelected()) {
			if (comboOrderStatus.getValue() == null) {
				throw new Exception("Nie wybrano statusu zamówienia do zmiany!");
			}
			
			// Only the status id is sent, not the whole object; the income source below works the
			// same way.
			json.put("orderStatusId", comboOrderStatus.getValue().getId());
		}
		
		if (chkIncomeSource.isSelected()) {
			if (comboIncomeSource.getValue() == null) {
				throw new Exception("Nie wybrano źródła przychodu do zmiany!");
			}
			
			json.put("incomeSourceId", comboIncomeSource.getValue().getId());
		}
	}
	
}
