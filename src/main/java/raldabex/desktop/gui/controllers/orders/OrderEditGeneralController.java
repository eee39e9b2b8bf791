/*
 * Edits the general tab of an order: date and time, status, income source, delivery cost and VAT,
 * cash on delivery, comment, problem note, and parcel size and weight. The constructor loads the
 * FXML. Its initialize fills the fields from the order at once, then disables the tab while
 * WorkerUtils fetches the status, income source, VAT and user size lists. onSave validates the
 * inputs and writes them back into the order held by the base class.
 */
package raldabex.desktop.gui.controllers.orders;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.WorkerUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.model.IncomeSource;
import raldabex.desktop.model.Option;
import raldabex.desktop.model.Order;
import raldabex.desktop.model.OrderStatus;
import raldabex.desktop.model.UserSize;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.utils.BigDecimalUtils;

public class OrderEditGeneralController extends AbstractOrderEditTabController {
	/**
	 * Chooses defaults in initialize: 0 applies the new-order options, -1 the stationary-sale
	 * options, and any other value keeps the order's own status, income source and VAT.
	 */
	private final long editId;

	@FXML private CheckBox               chkCod;
	@FXML private CheckBox               chkProblem;
	@FXML private ComboBox<String>       comboDelivVat;
	@FXML private ComboBox<IncomeSource> comboIncomeSrc;
	@FXML private ComboBox<OrderStatus>  comboStatus;
	@FXML private DatePicker             dateOrder;
	@FXML private TextField              timeHour;
	@FXML private TextField              timeMinute;
	@FXML private TextArea               txtComment;
	@FXML private TextField              txtDelivCost;
	@FXML private TextArea               txtMessageToSeller;
	@FXML private TextArea               txtProblem;
	@FXML private TextField              txtSizeA;
	@FXML private TextField              txtSizeB;
	@FXML private TextField              txtSizeC;
	@FXML private TextField              txtWeight;
	@FXML private ComboBox<UserSize>     comboUserSize;
	@FXML private Button                 btnSetUserSize;

	public OrderEditGeneralController(AbstractController parent, Model model, Order order, long editId) throws IOException {
		super(parent, model, order);
		this.editId = editId;
		super.loadFxml(Resources.FXML_ORDER_EDIT_GENERAL, null);
	}

	@FXML
	void btnSetUserSizeClick(ActionEvent event) {
		UserSize userSize = comboUserSize.getValue();
		txtSizeA.setText(Short.toString(userSize.getSizeA()));
		txtSizeB.setText(Short.toString(userSize.getSizeB()));
		txtSizeC.setText(Short.toString(userSize.getSizeC()));
	}

	public void initialize(URL location, ResourceBundle resources) {
		// Keeps the problem text editable only while the problem box is ticked; onSave likewise
		// ignores the text when the box is unticked.
		txtProblem.disableProperty().bind(chkProblem.selectedProperty().not());
		btnSetUserSize.disableProperty().bind(comboUserSize.valueProperty().isNull());
		// Fields are filled from the order before the lookup lists arrive. The three combos that
		// need those lists are set later, in the runLater block.
		loadOrderData();
		setDisable(true);
		WorkerUtils.simpleWork(
			() -> {
				Map<Integer, OrderStatus>  statuses   = model.getOrderStatusesRepository().getAllAsMap();
				Map<Integer, IncomeSource> incomeSrc  = model.getIncomeSourcesRepository().getAllAsMap();
				String[]                   vatValues  = model.getOptionsRepository().getVatValuesAsString();
				UserSize[]                 userSizes  = model.getUserSizesRepository().getAll();
				// Defaults are written into the order before the combos below read its ids, so a
				// new or stationary order shows them. An option is used only if it exists and
				// holds a non-null value; otherwise the order's current value remains.
				if (editId == 0) {
					// nowe zamówienie
					Optional<Option> status = model.getOptionsRepository().getByKey("orders.def.status.id");
					if (status.isPresent() && status.get().getIntOrNullValue() != null)
						order.setOrderStatusId(status.get().getIntValue());
					Optional<Option> incomeSource = model.getOptionsRepository().getByKey("orders.def.incomesrc.id");
					if (incomeSource.isPresent() && incomeSource.get().getIntOrNullValue() != null)
						order.setIncomeSourceId(incomeSource.get().getIntValue());
					Optional<Option> vat = model.getOptionsRepository().getByKey("vat.def.order.deliv");
					if (vat.isPresent() && vat.get().getBigDecimalOrNull() != null)
						order.setDeliveryVat(vat.get().getBigDecimal());
				} else if (editId == -1) {
					// sprzedaż stacjonarna
					Optional<Option> status = model.getOptionsRepository().getByKey("orders.stationary.def.status.id");
					if (status.isPresent() && status.get().getIntOrNullValue() != null)
						order.setOrderStatusId(status.get().getIntValue());
					Optional<Option> incomeSource = model.getOptionsRepository().getByKey("orders.stationary.def.incomesrc.id");
					if (incomeSource.isPresent() && incomeSource.get().getIntOrNullValue() != null)
						order.setIncomeSourceId(incomeSource.get().getIntValue());
					Optional<Option> vat = model.getOptionsRepository().getByKey("vat.def.order.deliv.stationary");
					if (vat.isPresent() && vat.get().getBigDecimalOrNull() != null)
						order.setDeliveryVat(vat.get().getBigDecimal());
				}
				// Control changes are handed to the FX thread. Each combo is selected by looking
				// up the order's id in the fetched map. An id missing from the map gives null and
				// leaves no selection, which onSave then rejects.
				Platform.runLater(() -> {
					comboStatus.getItems().setAll(statuses.values());
					comboStatus.setValue(statuses.get(order.getOrderStatusId()));
					comboIncomeSrc.getItems().setAll(incomeSrc.values());
					comboIncomeSrc.setValue(incomeSrc.get(order.getIncomeSourceId()));
					comboDelivVat.getItems().setAll(vatValues);
					comboDelivVat.setValue(BigDecimalUtils.getString(order.getDeliveryVat()));
					comboUserSize.getItems().setAll(userSizes);
				});
			},
			() -> { setDisable(false); },
			e  -> { e.printStackTrace(); DialogUtils.error(e.getMessage(), "Błąd ładowania danych"); }
		);
	}
	
	@Override
	public void onSave() throws Exception {
		// An out-of-range hour or minute is thrown as NumberFormatException so it gets the same
		// message as a parse failure; for example, 24 or 60 is rejected and 23:59 is accepted.
		try {
			int hour   = Integer.parseInt(timeHour.getText());
			int minute = Integer.parseInt(timeMinute.getText());
			if (hour   < 0 || hour   > 23)
				throw new NumberFormatException();
			if (minute < 0 || minute > 59)
				throw new NumberFormatException();
			// The calendar starts from the existing order date, so fields not set below, such as
			// seconds and milliseconds, are kept.
			Calendar cal = Calendar.getInstance();
			cal.setTime(order.getOrderDate());
			cal.set(Calendar.YEAR,         dateOrder.getValue().getYear());
			// Calendar months are zero-based while LocalDate months start at 1, so month value 3
			// becomes Calendar month 2.
			cal.set(Calendar.MONTH,        dateOrder.getValue().getMonthValue() - 1);
			cal.set(Calendar.DAY_OF_MONTH, dateOrder.getValue().getDayOfMonth());
			cal.set(Calendar.HOUR_OF_DAY,  hour);
			cal.set(Calendar.MINUTE,       minute);
			order.setOrderDate(cal.getTime());
		} catch (NumberFormatException e) {
			throw new Exception("Data i godzina zamówienia nie są poprawne!");
		}
		// The date has already been written to the order by the time this check runs, so a failure
		// here leaves the new date in place.
		if ((comboIncomeSrc.getValue() == null) || (comboStatus.getValue() == null))
			throw new Exception("Nie wybrano źródła przychodu lub statusu zamówienia!");
		order.setOrderStatusId(comboStatus.getValue().getId());
		order.setIncomeSourceId(comboIncomeSrc.getValue().getId());
		order.setComment(txtComment.getText());
		// With the box unticked, the problem is cleared to null even if text remains in the
		// disabled field.
		if (chkProblem.isSelected())
			order.setProblem(txtProblem.getText());
		else
			order.setProblem(null);
		order.setCashOnDelivery(chkCod.isSelected());
		try {
			// A missing VAT choice is sent through the same catch so it reports the cost-or-VAT
			// message.
			if (comboDelivVat.getValue() == null)
				throw new NumberFormatException();
			order.setDeliveryCost(BigDecimalUtils.fromString(txtDelivCost.getText()));
			order.setDeliveryVat(BigDecimalUtils.fromString(comboDelivVat.getValue()));
		} catch (NumberFormatException e) {
			throw new NumberFormatException("Koszt dostawy lub VAT dostawy nie jest liczbą!");
		}
		try {
			order.setSizeA(Integer.parseInt(txtSizeA.getText()));
			order.setSizeB(Integer.parseInt(txtSizeB.getText()));
			order.setSizeC(Integer.parseInt(txtSizeC.getText()));
		} catch (NumberFormatException e) {
			throw new NumberFormatException("Rozmiar paczki nie jest liczbą całkowitą!");
		}
		try {
			order.setWeight(BigDecimalUtils.fromString(txtWeight.getText()).doubleValue());
		} catch (NumberFormatException e) {
			throw new NumberFormatException("Waga nie jest liczbą!");
		}
	}

	private void loadOrderData() {
		// Splits the stored date into the picker date and a two-digit hour and minute, so 9:05
		// shows as 09 and 05. The month is shifted back into LocalDate's 1-based range.
		Calendar cal = Calendar.getInstance();
		cal.setTime(order.getOrderDate());
		dateOrder.setValue(LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
		timeHour.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
		timeMinute.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
		txtMessageToSeller.setText(order.getMessageToSeller());
		txtComment.setText(order.getComment());
		// When there is no problem, only the checkbox is cleared; txtProblem keeps whatever text
		// it had.
		if (order.getProblem().isPresent()) {
			txtProblem.setText(order.getProblem().get());
			chkProblem.setSelected(true);
		} else {
			chkProblem.setSelected(false);
		}
		chkCod.setSelected(order.isCashOnDelivery());
		txtDelivCost.setText(BigDecimalUtils.getString(order.getDeliveryCost()));
		txtSizeA.setText(Short.toString(order.getSizeA()));
		txtSizeB.setText(Short.toString(order.getSizeB()));
		txtSizeC.setText(Short.toString(order.getSizeC()));
		// Shows three decimals with a comma separator, so 1.5 appears as 1,500.
		txtWeight.setText(String.format("%.3f", order.getWeight()).replace('.', ','));
	}
}
