/*
 * Window that gives one chosen status to a set of orders chosen by id. The available statuses are
 * loaded in the background when the window opens. Save is disabled until a status is picked.
 * Saving runs on a worker thread: it sets the status id on each order that is found, saves it and
 * reports progress. On success the parent is refreshed and the window closes. On failure an error
 * dialog appears and the window is enabled again.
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

import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.WorkerUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.gui.controllers.AbstractWindowController;
import raldabex.desktop.json.ApiException;
import raldabex.desktop.model.Order;
import raldabex.desktop.model.OrderStatus;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.network.NetworkException;

public class OrderChangeStatusWndController extends AbstractWindowController {

	private final Collection<Long> orderIds;
	
	@FXML
	private Button btnSave;

	@FXML
	private ComboBox<OrderStatus> comboStatus;

	@FXML
	private ProgressBar progress;
	
	public OrderChangeStatusWndController(AbstractController parent, Model model, Collection<Long> orderIds) throws IOException {
		super(parent, model);
		this.orderIds = orderIds;
		// The FXML is loaded here, so initialize, and with it loadData, runs during construction.
		loadFxmlAndShowWindow(Resources.FXML_WND_ORDER_CHANGE_STATUS, "Zmie\u0144 status zam\u00f3wienia", null);
	}
	
	@FXML
    void btnSaveClick(ActionEvent event) {
		// The progress bar becomes visible only once saving starts and is hidden again by
		// initialize.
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
			setDisable(false);
		});
	}

	public void initialize(URL location, ResourceBundle resources) {
		progress.setVisible(false);
		// This binding guarantees that saveAll always finds a selected status.
		btnSave.disableProperty().bind(comboStatus.valueProperty().isNull());
		loadData();
		
	}

	@Override
	public void refresh(Object sender) {
	}

	private void loadData() {
		setDisable(true);
		WorkerUtils.simpleWork(() -> {
			return model.getOrderStatusesRepository().getAll();
		}, statuses -> {
			comboStatus.getItems().setAll(statuses);
			setDisable(false);
		}, e -> {
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), "B\u0142\u0105d \u0142adowania danych");
			setDisable(false);
		});
	}
	
	private void saveAll() throws NetworkException, ApiException {
		// The status id is read once, before the loop, so every order gets the same value even if
		// the selection changes later.
		int orderStatusId = comboStatus.getValue().getId();
		int current = 0;
		for (long id : orderIds) {
			current++;
			Optional<Order> order = model.getOrdersRepository().getById(id);
			// Missing orders are skipped, and their position still counts in current.
			if (!order.isPresent())
				continue;
			order.get().setOrderStatusId(orderStatusId);
			model.getOrdersRepository().save(order.get());
			setProgress(current, orderIds.size());
		}
	}
	
	/**
	 * Runs on the FX thread because saveAll runs in a worker. The result goes from 1/n up to n/n =
	 * 1.0, in double division.
	 */
	private void setProgress(int current, int max) {
		Platform.runLater(() -> {
			progress.setProgress((double)current / max);
		});
	}

}
