/*
 * Window that sets the same A/B/C sizes and weight on a set of orders chosen by id. initialize
 * loads the saved user sizes in the background, and choosing one copies its three dimensions into
 * the text fields. Save stays disabled until all four fields have text. Saving runs on a worker
 * thread: it parses the inputs once, then loads, changes and saves each order in turn, sending
 * progress to the UI thread. On success the parent is refreshed and the window closes. On failure
 * an error dialog appears and the window is enabled again.
 */
package raldabex.desktop.gui.controllers.orders;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;

import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.WorkerUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.gui.controllers.AbstractWindowController;
import raldabex.desktop.model.Order;
import raldabex.desktop.model.UserSize;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.utils.BigDecimalUtils;

public class OrderChangeSizesWndController extends AbstractWindowController {

	private final Collection<Long> orderIds;
	
	@FXML
	private Button btnSave;

	@FXML
	private Button btnSetUserSize;

	@FXML
	private ComboBox<UserSize> comboUserSize;

	@FXML
	private ProgressBar progress;

	@FXML
	private TextField txtSizeA;

	@FXML
	private TextField txtSizeB;

	@FXML
	private TextField txtSizeC;

	@FXML
	private TextField txtWeight;
	
	public OrderChangeSizesWndController(AbstractController parent, Model model, Collection<Long> orderIds) throws IOException {
		super(parent, model);
		this.orderIds = orderIds;
		// Loads the FXML and shows the window from the constructor, so initialize runs before the
		// constructor returns.
		loadFxmlAndShowWindow(Resources.FXML_WND_ORDER_CHANGE_SIZES, "Zmie\u0144 rozmiary i wag\u0119 przesy\u0142ki", null);
	}
	
	@FXML
    void btnSaveClick(ActionEvent event) {
		// The bar is hidden until the first save and shows progress from 0 up to 1 across the ids.
		progress.setVisible(true);
		setDisable(true);
		WorkerUtils.simpleWork(() -> {
			saveAll();
		}, () -> {
			setDisable(false);
			refreshParentAndClose();
		}, e -> {
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "B\u0142\u0105d zapisu");
			// The window stays open after an error, so the user can correct the input and save
			// again.
			setDisable(false);
		});
	}

	@FXML
    void btnSetUserSizeClick(ActionEvent event) {
		// The value is never null here, because initialize disables this button while nothing is
		// selected.
		UserSize userSize = comboUserSize.getValue();
		txtSizeA.setText(Short.toString(userSize.getSizeA()));
		txtSizeB.setText(Short.toString(userSize.getSizeB()));
		txtSizeC.setText(Short.toString(userSize.getSizeC()));
	}

	public void initialize(URL location, ResourceBundle resources) {
		progress.setVisible(false);
		btnSetUserSize.disableProperty().bind(comboUserSize.valueProperty().isNull());
		btnSave.disableProperty().bind(txtSizeA.textProperty().isEmpty()
				.or(txtSizeB.textProperty().isEmpty())
				.or(txtSizeC.textProperty().isEmpty())
				.or(txtWeight.textProperty().isEmpty()));
		loadData();
		
	}

	@Override
	public void refresh(Object sender) {
	}

	private void loadData() {
		setDisable(true);
		WorkerUtils.simpleWork(() -> {
			return model.getUserSizesRepository().getAll();
		}, sizes -> {
			comboUserSize.getItems().setAll(sizes);
			setDisable(false);
		}, e -> {
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "B\u0142\u0105d \u0142adowania danych");
			setDisable(false);
		});
	}
	
	private void saveAll() throws Exception {
		short sizeA, sizeB, sizeC;
		double weight;
		// All four values are parsed before any order is touched, so bad input changes nothing.
		// Short.parseShort accepts only -32768 to 32767, so "40000" also counts as "not a number".
		try {
			sizeA = Short.parseShort(txtSizeA.getText());
			sizeB = Short.parseShort(txtSizeB.getText());
			sizeC = Short.parseShort(txtSizeC.getText());
			weight = BigDecimalUtils.fromString(txtWeight.getText()).doubleValue();
		}
		catch (NumberFormatException e) {
			throw new Exception("Podane dane nie s\u0105 liczb\u0105!");
		}
		// current counts every id, including those that are skipped, so the fraction reflects the
		// position in orderIds. For example, the second of four ids gives 2/4 = 0.5.
		int current = 0;
		for (long id : orderIds) {
			current++;
			Optional<Order> order = model.getOrdersRepository().getById(id);
			// Ids with no matching order are skipped silently and do not update the bar.
			if (!order.isPresent())
				continue;
			order.get().setSizeA(sizeA);
			order.get().setSizeB(sizeB);
			order.get().setSizeC(sizeC);
			order.get().setWeight(weight);
			model.getOrdersRepository().save(order.get());
			setProgress(current, orderIds.size());
		}
	}
	
	/**
	 * Called from the worker thread, so the control is updated through Platform.runLater. The cast
	 * to double keeps 1/4 at 0.25 rather than integer 0.
	 */
	private void setProgress(int current, int max) {
		Platform.runLater(() -> {
			progress.setProgress((double)current / max);
		});
	}

}
