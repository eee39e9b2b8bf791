/*
 * Edits an order's invoice data: whether an invoice is wanted, its optional number, the buyer as a
 * person or a company, and the address with country. initialize binds field enabling to the
 * checkboxes and radio buttons and fills the fields from existing invoice data. It then fetches
 * the country list through WorkerUtils and selects the stored country. onSave either clears the
 * order's invoice data, or creates it if needed and writes the fields back.
 */
package raldabex.desktop.gui.controllers.orders;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;

import raldabex.desktop.gui.ComboBoxAutoComplete;
import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.WorkerUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.model.Country;
import raldabex.desktop.model.Order;
import raldabex.desktop.model.OrderInvoice;
import raldabex.desktop.model.repository.GetterRespository;
import raldabex.desktop.model.repository.Model;

public class OrderEditInvoiceController extends AbstractOrderEditTabController {
	@FXML private CheckBox     chkInvoiceHasNumber;
	@FXML private CheckBox     chkIsInvoice;
	@FXML private ComboBox<Country>  comboCountry;
	@FXML private GridPane     gridPane;
	@FXML private RadioButton  radioCompany;
	@FXML private RadioButton  radioPerson;
	@FXML private ToggleGroup  toggleType;
	@FXML private TextField    txtAddr;
	@FXML private TextField    txtCity;
	@FXML private TextField    txtCompanyName;
	@FXML private TextField    txtCompanyTaxId;
	@FXML private TextField    txtInvoiceNumber;
	@FXML private TextField    txtPersonNameSurname;
	@FXML private TextField    txtPostCode;

	public OrderEditInvoiceController(AbstractController parent, Model model, Order order) throws IOException {
		super(parent, model, order);
		super.loadFxml(Resources.FXML_ORDER_EDIT_INVOICE, null);
	}

	public void initialize(URL location, ResourceBundle resources) {
		// Enabled fields follow the current choices: the whole grid follows the invoice box, the
		// number field follows its checkbox, and the person and company fields exclude each other
		// by radio button.
		gridPane.disableProperty().bind(chkIsInvoice.selectedProperty().not());
		txtInvoiceNumber.disableProperty().bind(chkInvoiceHasNumber.selectedProperty().not());
		txtPersonNameSurname.disableProperty().bind(radioCompany.selectedProperty());
		txtCompanyName.disableProperty().bind(radioPerson.selectedProperty());
		txtCompanyTaxId.disableProperty().bind(radioPerson.selectedProperty());
		loadOrderData();
		setDisable(true);
		WorkerUtils.simpleWork(
			() -> {
				Country[] countries = model.getGetterRespository().getAllCountries();
				Platform.runLater(() -> {
					comboCountry.getItems().setAll(countries);
					// The stored country code is matched against the fetched list. Autocomplete is
					// attached only after the items are set.
					if (order.hasInvoiceData())
						comboCountry.setValue(GetterRespository.getCountryByCode(order.getInvoiceData().get().getCountryCode(), countries));
					new ComboBoxAutoComplete<>(comboCountry);
				});
			},
			() -> { setDisable(false); },
			e  -> { e.printStackTrace(); DialogUtils.error(e.getMessage(), "Błąd ładowania danych"); }
		);
	}
	
	@Override
	public void onSave() throws Exception {
		// Unticking the invoice box discards any existing invoice data rather than keeping hidden
		// values.
		if (!chkIsInvoice.isSelected()) {
			order.clearInvoiceData();
			return;
		}
		OrderInvoice inv = order.getOrCreateInvoiceData();
		if (chkInvoiceHasNumber.isSelected()) {
			// A number made only of spaces counts as empty, but an accepted number is stored
			// untrimmed.
			if (txtInvoiceNumber.getText().trim().isEmpty()) {
				throw new Exception("Nie wprowadzono numeru faktury!");
			} else {
				inv.setInvoiceNumber(txtInvoiceNumber.getText());
			}
		} else {
			inv.setInvoiceNumber(null);
		}
		inv.setAddress(txtAddr.getText());
		inv.setPostCode(txtPostCode.getText());
		inv.setCity(txtCity.getText());
		// Address, post code and city have already been written to the invoice when this check
		// fails.
		if (comboCountry.getValue() == null)
			throw new Exception("Nie wybrano kraju!");
		inv.setCountryCode(comboCountry.getValue().getCode());
		// Only the chosen buyer type's fields are kept; the other type's fields are set to null,
		// so saved data holds a single buyer type.
		if (radioPerson.isSelected()) {
			inv.setNameSurname(txtPersonNameSurname.getText());
			inv.setCompanyName(null);
			inv.setCompanyTaxId(null);
		} else {
			inv.setNameSurname(null);
			inv.setCompanyName(txtCompanyName.getText());
			inv.setCompanyTaxId(txtCompanyTaxId.getText());
		}
	}

	private void loadOrderData() {
		// Without invoice data, the form keeps its FXML defaults.
		if (!order.hasInvoiceData())
			return;
		OrderInvoice inv = order.getInvoiceData().get();
		chkIsInvoice.setSelected(true);
		if (inv.getInvoiceNumber().isPresent()) {
			txtInvoiceNumber.setText(inv.getInvoiceNumber().get());
			chkInvoiceHasNumber.setSelected(true);
		} else {
			txtInvoiceNumber.clear();
			chkInvoiceHasNumber.setSelected(false);
		}
		// The buyer type is taken from whether a company name is present.
		if (inv.getCompanyName().isPresent()) {
			radioCompany.setSelected(true);
		} else {
			radioPerson.setSelected(true);
		}
		txtAddr.setText(inv.getAddress());
		txtCity.setText(inv.getCity());
		txtCompanyName.setText(inv.getCompanyName().orElse(""));
		txtCompanyTaxId.setText(inv.getCompanyTaxId().orElse(""));
		txtPersonNameSurname.setText(inv.getNameSurname().orElse(""));
		txtPostCode.setText(inv.getPostCode());
	}
}
