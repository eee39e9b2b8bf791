/*
 * Tab that edits one order's client data, carrier method, bill of lading and shipping method.
 * initialize fills the text fields straight from the order and links the controls: the carrier
 * list sets the method list, the method's send type limits which shipping radios are enabled, and
 * personal pickup disables the address and carrier controls. Countries and carriers load in a
 * worker, and the combo boxes are then filled and preselected on the FX thread. onSave writes the
 * edited values back into the same order object and throws an Exception whose message the caller
 * can show.
 */
package raldabex.desktop.gui.controllers.orders;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

import raldabex.desktop.gui.ComboBoxAutoComplete;
import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.WorkerUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.model.Carrier;
import raldabex.desktop.model.CarrierMethod;
import raldabex.desktop.model.CarrierMethodSendType;
import raldabex.desktop.model.Country;
import raldabex.desktop.model.Order;
import raldabex.desktop.model.OrderClientData;
import raldabex.desktop.model.OrderShippingMethod;
import raldabex.desktop.model.repository.CarriersRepository;
import raldabex.desktop.model.repository.GetterRespository;
import raldabex.desktop.model.repository.Model;

public class OrderEditClientDataController extends AbstractOrderEditTabController {

	@FXML
	private Button btnPickupPointCheck;

	@FXML
	private Label lblPickupPointCheck;

	@FXML
	private ComboBox<Carrier> comboCarrier;

	@FXML
	private ComboBox<CarrierMethod> comboCarrierMethod;

	@FXML
	private ComboBox<Country> comboCountry;

	/**
	 * Groups the three shipping radios so that at most one is selected, and onSave reads the
	 * choice from it.
	 */
	@FXML
	private ToggleGroup toggleShippingMethod;

	@FXML
	private RadioButton radioAddress;

	@FXML
	private RadioButton radioPersonalPickup;

	@FXML
	private RadioButton radioPickupPoint;

	@FXML
	private TextField txtBuildNr;

	@FXML
	private TextField txtCity;

	@FXML
	private TextField txtCompanyName;

	@FXML
	private TextField txtEmail;

	@FXML
	private TextField txtNameSurname;

	@FXML
	private TextField txtPickupPoint;

	@FXML
	private TextField txtPostCode;

	@FXML
	private TextField txtStreet;

	@FXML
	private TextField txtTel;
	
	@FXML
	private TextField txtBol;

	public OrderEditClientDataController(AbstractController parent, Model model, Order order) throws IOException {
		super(parent, model, order);
		// Only loads the FXML into this node; the parent places the tab and calls onSave.
		loadFxml(Resources.FXML_ORDER_EDIT_CLIENT_DATA, null);		
	}

	@FXML
	void btnPickupPointCheckClick(ActionEvent event) {
		CarrierMethod cm = comboCarrierMethod.getValue();
		String pp = txtPickupPoint.getText();
		// Carrier method and pickup point are checked on the FX thread first, so empty input gets
		// a message and makes no request.
		if (cm == null) {
			lblPickupPointCheck.setText("Nie wybrano przewo\u017anika");
			return;
		}
		if (pp.isEmpty()) {
			lblPickupPointCheck.setText("Nie ustawiono punktu odbioru");
			return;
		}
		setDisable(true);
		WorkerUtils.simpleWork(() -> {
			return model.getOrdersRepository().checkPickupPoint(pp, cm);
		}, ret -> {
			// An empty Optional means the carrier cannot check pickup points, which is not the
			// same as false, an invalid point.
			if (ret.isPresent()) {
				if (ret.get())
					lblPickupPointCheck.setText("Poprawny punkt odbioru");
				else
					lblPickupPointCheck.setText("Punkt odbioru NIE JEST poprawny!");
			} else {
				lblPickupPointCheck.setText("Przewo\u017anik nie umo\u017cliwia sprawdzenia punktu odbioru");
			}
			setDisable(false);
		}, e -> {
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "Wyst\u0105pi\u0142 b\u0142\u0105d!");
			setDisable(false);
		});
	}
	
	public void initialize(URL location, ResourceBundle resources) {
		// Changing the carrier replaces the method list with that carrier's methods. Choosing the
		// null entry empties the list and clears the method.
		comboCarrier.valueProperty().addListener(obs -> {
			if (comboCarrier.getValue() == null) {
				comboCarrierMethod.getItems().clear();
				comboCarrierMethod.setValue(null);
				return;
			}
			comboCarrierMethod.getItems().setAll(comboCarrier.getValue().getMethods());			
		});
		comboCarrierMethod.valueProperty().addListener(obs -> {
			CarrierMethod val = comboCarrierMethod.getValue();
			// Both radios are enabled again first, so a restriction from the previous method does
			// not remain. Then ONLY_ADDRESS disables pickup point and ONLY_PICKUP_POINT disables
			// address.
			radioAddress.setDisable(false);
			radioPickupPoint.setDisable(false);
			if (val == null)
				return;
			if (val.getSendType() == CarrierMethodSendType.ONLY_ADDRESS) {
				radioPickupPoint.setDisable(true);
			} else if (val.getSendType() == CarrierMethodSendType.ONLY_PICKUP_POINT) {
				radioAddress.setDisable(true);
			}
		});
		
		BooleanProperty selAddr = radioAddress.selectedProperty();
		BooleanProperty selPersonalPick = radioPersonalPickup.selectedProperty(); 
		// The pickup point field and its check button are enabled only while neither personal
		// pickup nor address is selected, that is, with pickup point selected or no radio
		// selected.
		BooleanBinding notPickupPoint = selPersonalPick.or(selAddr);
		txtPickupPoint.disableProperty().bind(notPickupPoint);
		btnPickupPointCheck.disableProperty().bind(notPickupPoint);
		txtBuildNr.disableProperty().bind(selPersonalPick);
		txtCity.disableProperty().bind(selPersonalPick);
		txtCompanyName.disableProperty().bind(selPersonalPick);
		txtNameSurname.disableProperty().bind(selPersonalPick);
		txtPostCode.disableProperty().bind(selPersonalPick);
		txtStreet.disableProperty().bind(selPersonalPick);
		comboCountry.disableProperty().bind(selPersonalPick);
		comboCarrier.disableProperty().bind(selPersonalPick);
		// The method combo also stays disabled until a carrier is chosen.
		comboCarrierMethod.disableProperty().bind(selPersonalPick.or(comboCarrier.valueProperty().isNull()));
		
		// The text fields and radios are filled synchronously, before the combos, which wait for
		// the worker.
		loadOrderData();

		setDisable(true);
		WorkerUtils.simpleWork(() -> {
			Country[] countries = model.getGetterRespository().getAllCountries();
			Carrier[] carriers = model.getCarriersRepository().getAll();
			Map<Integer, CarrierMethod> carrierMethods = CarriersRepository.loadMethodsAsMap(Arrays.asList(carriers));
			
			// Ponieważ to jest wykonywane w workerze, musimy to wykonac
			// na watku głownym
			Platform.runLater(() -> {
				comboCountry.getItems().setAll(countries);
				comboCountry.setValue(
						GetterRespository.getCountryByCode(order.getClientData().getCountryCode(), countries));
				// The autocomplete helper is attached after the country items and value are set.
				new ComboBoxAutoComplete<Country>(comboCountry);
	
				comboCarrier.getItems().clear();
				// A null first entry lets the user pick no carrier, and the listener above then
				// clears the method.
				comboCarrier.getItems().add(null);
				comboCarrier.getItems().addAll(carriers);
				if (order.getCarrierMethodId().isPresent()) {
					CarrierMethod cm = carrierMethods.get(order.getCarrierMethodId().get());
					// The carrier is set first so that its listener fills the method list before
					// the method is selected. For example, a stored method id 7 maps through
					// carrierMethods to its method, then to its carrier.
					comboCarrier.setValue(cm.getCarrier());
					comboCarrierMethod.setValue(cm);
				}
			});
		}, () -> {
			setDisable(false);
		}, e -> {
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "B\u0142\u0105d \u0142adowania danych");
		});
		
	}

	@Override
	public void onSave() throws Exception {
		// cd is the order's own client data object, so each setter changes the order directly.
		OrderClientData cd = order.getClientData();
		cd.setBuildNr(txtBuildNr.getText());
		cd.setCity(txtCity.getText());
		cd.setCompanyName(txtCompanyName.getText());
		if (comboCountry.getValue() == null)
			throw new Exception("Nie wybrano kraju!");
		cd.setCountryCode(comboCountry.getValue().getCode());
		cd.setEmail(txtEmail.getText());
		cd.setNameSurname(txtNameSurname.getText());
		// A pickup point is kept only with the pickup point radio selected. Otherwise it is set to
		// null, even if the field still has text.
		if (radioPickupPoint.isSelected())
			cd.setPickupPoint(txtPickupPoint.getText());
		else
			cd.setPickupPoint(null);
		cd.setPostCode(txtPostCode.getText());
		cd.setStreet(txtStreet.getText());
		cd.setTel(txtTel.getText());
		if (comboCarrierMethod.getValue() == null)
			order.setCarrierMethodId(null);
		else
			order.setCarrierMethodId(comboCarrierMethod.getValue().getId());
		// Text that is only whitespace counts as empty and stores null. Other text is stored
		// untrimmed, so " AB1 " is saved with its spaces.
		if (txtBol.getText().trim().isEmpty()) {
			order.setBillOfLading(null);
		} else {
			order.setBillOfLading(txtBol.getText());			
		}

		// The selected toggle is compared by identity with the three radios. With none selected it
		// throws, after all the fields above have already been written.
		Toggle selectedToggle = toggleShippingMethod.getSelectedToggle();
		if (selectedToggle == radioAddress) {
			order.setShippingMethod(OrderShippingMethod.ADDRESS);	
		} else if (selectedToggle == radioPickupPoint) {
			order.setShippingMethod(OrderShippingMethod.PICKUP_POINT);	
		} else if (selectedToggle == radioPersonalPickup) {
			order.setShippingMethod(OrderShippingMethod.PERSONAL_PICKUP);	
		} else {
			throw new Exception("Nie wybrano sposobu dostawy (adres, punkt odbioru lub odbi\u00f3r osobisty)");
		}
	}

	private void loadOrderData() {
		OrderClientData cd = order.getClientData();
		txtBuildNr.setText(cd.getBuildNr());
		txtCity.setText(cd.getCity());
		txtCompanyName.setText(cd.getCompanyName());
		txtEmail.setText(cd.getEmail());
		txtNameSurname.setText(cd.getNameSurname());
		// Optional values from the order become "" here, because a text field cannot show an empty
		// Optional.
		txtPickupPoint.setText(cd.getPickupPoint().orElse(""));
		txtPostCode.setText(cd.getPostCode());
		txtStreet.setText(cd.getStreet());
		txtTel.setText(cd.getTel());
		txtBol.setText(order.getBillOfLading().orElse(""));
		
		// A shipping method outside these three leaves no radio selected, and onSave then throws
		// until the user picks one.
		if (order.getShippingMethod() == OrderShippingMethod.ADDRESS)
			toggleShippingMethod.selectToggle(radioAddress);
		else if (order.getShippingMethod() == OrderShippingMethod.PICKUP_POINT)
			toggleShippingMethod.selectToggle(radioPickupPoint);
		else if (order.getShippingMethod() == OrderShippingMethod.PERSONAL_PICKUP)
			toggleShippingMethod.selectToggle(radioPersonalPickup);
	}
}
