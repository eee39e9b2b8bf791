/*
 * Runs a barcode-reader tab. Codes come from three sources: manual entry in the text field
 * confirmed with Enter, HID keystrokes that the HidEventManager routes to handle(), or serial
 * lines that arrive through onLine(). All of them end in onCodeEnter. That method sends the code,
 * together with the last successful response, to the order barcode repository on a background
 * worker. Successful responses become the current context and drive processBarcode, which
 * dispatches client actions to printing, plugin and status-change workers. Every result or error
 * row is pushed to the front of the responses deque, and the table is rebuilt from it. HID and
 * serial input lock each other out through bound disable properties, and refresh() loads the two
 * send-parcel options that processSendOrPrintBol reads.
 */
package raldabex.desktop.gui.controllers.orders;

import java.io.IOException;
import java.net.URL;
import java.time.Instant;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.HidEventManager;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.WorkerUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.gui.controllers.settings.SettingsPrintController;
import raldabex.desktop.json.ApiException;
import raldabex.desktop.model.Order;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.model.repository.OrderBarcodeRepository;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.serial.SerialConnection;
import raldabex.desktop.serial.SerialDataListener;
import raldabex.desktop.serial.SerialException;
import raldabex.desktop.serial.SerialUtils;
import raldabex.desktop.utils.DateReadableUtils;
import raldabex.desktop.utils.PrintUtils;

public class OrdersBarcodeReaderTabController
  extends AbstractController
  implements SerialDataListener, EventHandler<KeyEvent>
{
  /**
   * Shared between tabs; activation is refused while isHidUse() reports another holder, so one tab
   * cannot take over another's HID session.
   */
  private final HidEventManager hidEventManager;
  /**
   * Receives the order id, possibly null, when a scan's follow-up work ends; the callback itself
   * may be null and is checked before use.
   */
  private final Consumer<Long> onOrderProcessed;
  /**
   * Bound in initialize to disable the port combo, the connect button and the refresh button while
   * HID is active.
   */
  private BooleanProperty hidActivated = new SimpleBooleanProperty(false);
  /**
   * While true, the text field is editable and handle() ignores HID keystrokes, so scanner input
   * cannot mix with typed text.
   */
  private boolean isManualInput = false;
  private BooleanProperty isSerialConnected = new SimpleBooleanProperty(false);
  /**
   * Non-null only after a successful connect(); btnConnectClick uses it as the connect/disconnect
   * toggle.
   */
  private SerialConnection connection = null;
  /**
   * Collects HID characters until Enter arrives or the timeout in handle() resets it.
   */
  private final StringBuilder stringBuilderBarcode = new StringBuilder();
  /**
   * Epoch milliseconds of the last HID keystroke; its initial 0 makes the first keystroke always
   * start a fresh buffer.
   */
  private long lastEventTimestamp;
  /**
   * Newest first, because every add uses addFirst, and the table shows rows in this order.
   */
  private Deque<OrderBarcodeRepository.OrderBarcodeResponse> responses = new LinkedList<>();
  /**
   * Last non-error scan response; it is passed back to onScan as context and shown in lblCurrent,
   * and it is cleared by CLEAR or by autoreset.
   */
  private OrderBarcodeRepository.OrderBarcodeResponse lastResponse;
  /**
   * Null means no status change after a parcel is sent or a BOL is printed.
   */
  private Integer optionStatusIdAfterSendParcel = null;
  private boolean optionAutoresetAfterSendParcel = false;
  
  public OrdersBarcodeReaderTabController(AbstractController parent, Model model, HidEventManager hidEventManager, Consumer<Long> onOrderProcessed)
    throws IOException
  {
    super(parent, model);
    
    this.hidEventManager = hidEventManager;
    this.onOrderProcessed = onOrderProcessed;
    loadFxml(Resources.FXML_ORDERS_BARCODE, null);
  }
  
  @FXML
  private TextField txtCode;
  @FXML
  private Label lblCurrent;
  @FXML
  private Button btnManual;
  @FXML
  private Button btnActivateHid;
  @FXML
  private Button btnConnect;
  @FXML
  private ComboBox<String> comboPort;
  @FXML
  private Button btnRefreshPorts;
  @FXML
  private TableColumn<OrderBarcodeRepository.OrderBarcodeResponse, String> colAction;
  @FXML
  private TableColumn<OrderBarcodeRepository.OrderBarcodeResponse, String> colCode;
  @FXML
  private TableColumn<OrderBarcodeRepository.OrderBarcodeResponse, String> colDate;
  @FXML
  private TableColumn<OrderBarcodeRepository.OrderBarcodeResponse, String> colOrder;
  @FXML
  private TableView<OrderBarcodeRepository.OrderBarcodeResponse> table;
  
  /**
   * The event is unused, so the Enter handler can call this with null to leave manual mode.
   */
  @FXML
  void btnManualClick(ActionEvent event)
  {
    if (!this.isManualInput)
    {
      this.btnManual.setText("Anuluj ręczne wprowadzanie");
      this.isManualInput = true;
      // Clearing on entry removes any text echoed from HID input before the user types.
      this.txtCode.clear();
      this.txtCode.setEditable(true);
      this.txtCode.requestFocus();
    }
    else
    {
      this.btnManual.setText("Wprowadź kod ręcznie");
      this.isManualInput = false;
      this.txtCode.setEditable(false);
      this.txtCode.clear();
    }
  }
  
  @FXML
  void btnActivateHidClick(ActionEvent event)
  {
    if (!this.hidActivated.get())
    {
      // Another tab currently owns HID input.
      if (this.hidEventManager.isHidUse())
      {
        DialogUtils.warning("Dezaktywuj interfejs hid w innej zakładce, by kontynuować", "Inna zakładka została aktywowana");
        return;
      }
      this.btnActivateHid.setText("Dezaktywuj");
      this.hidEventManager.activateHid(this);
      this.hidActivated.set(true);
    }
    else
    {
      this.btnActivateHid.setText("Aktywuj");
      this.hidEventManager.deactivateHid(this);
      this.hidActivated.set(false);
    }
  }
  
  @FXML
  void btnConnectClick(ActionEvent event)
  {
    if (this.connection == null)
    {
      // Connecting needs a chosen port; the list is filled by btnRefreshPortsClick.
      if (this.comboPort.getSelectionModel().getSelectedItem() == null)
      {
        DialogUtils.error("Nie wybrano portu!", null);
        return;
      }
      connect();
    }
    else
    {
      disconnect();
    }
  }
  
  @FXML
  void btnRefreshPortsClick(ActionEvent event)
  {
    Set<String> ports = SerialUtils.listPorts();
    this.comboPort.getItems().setAll(ports);
  }
  
  public void initialize(URL location, ResourceBundle rb)
  {
    this.txtCode.setEditable(false);
    // Enter submits only in manual mode; in HID mode the field is read-only and only echoes the
    // buffer.
    this.txtCode.setOnKeyPressed((key) -> {
      if ((key.getCode() == KeyCode.ENTER) && (this.isManualInput))
      {
        onCodeEnter(this.txtCode.getText());
        // onCodeEnter works asynchronously, so the flag is unchanged here; the check makes sure
        // the toggle switches manual mode off and never back on.
        if (this.isManualInput) {
          btnManualClick(null);
        }
      }
    });
    // HID and serial exclude each other: HID disables the serial controls, and a serial connection
    // disables the HID button. Port refresh is blocked in both states.
    this.comboPort.disableProperty().bind(this.hidActivated);
    this.btnConnect.disableProperty().bind(this.hidActivated);
    this.btnRefreshPorts.disableProperty().bind(this.hidActivated.or(this.isSerialConnected));
    this.btnActivateHid.disableProperty().bind(this.isSerialConnected);
    this.table.setPlaceholder(new Label("Brak akcji czytnika"));
    this.table.setRowFactory((tv) -> new TableRow<OrderBarcodeRepository.OrderBarcodeResponse>()
    {
      public void updateItem(OrderBarcodeRepository.OrderBarcodeResponse item, boolean empty)
      {
        // Rows are reused, so the error class is removed before the new item is rendered;
        // otherwise it would stick to a reused row.
        getStyleClass().removeAll("barcode-error");
        super.updateItem(item, empty);
        if ((item != null) && (item.isError())) {
          getStyleClass().add("barcode-error");
        }
      }
    });
    this.colAction.setCellValueFactory((v) -> new SimpleStringProperty(v.getValue().getActionDesc()));
    this.colCode.setCellValueFactory((v) -> new SimpleStringProperty(v.getValue().getActionBarcode()));
    this.colDate.setCellValueFactory((v) -> new SimpleStringProperty(DateReadableUtils.dateTimeToString(v.getValue().getDate())));
    // Responses without an order id, such as error rows, show an empty cell.
    this.colOrder.setCellValueFactory((v) -> {
      if (v.getValue().getOrderId().isPresent()) {
        return new SimpleStringProperty(v.getValue().getOrderId().get().toString());
      }
      return new SimpleStringProperty("");
    });
  }
  
  public void refresh(Object sender)
  {
    // The two option loads are independent workers with no fixed completion order. Until they
    // finish, the field defaults apply, and an absent option keeps the previous value.
    WorkerUtils.simpleWork(() -> {
      return this.model.getOptionsRepository().getByKey("orders.statusid.after.sendparcel");
    }, (resp) -> {
      if (resp.isPresent()) {
        this.optionStatusIdAfterSendParcel = resp.get().getIntOrNullValue();
      }
    }, (e) -> {
      e.printStackTrace();
      DialogUtils.error(e.getMessage(), "Błąd pobierania danych");
    });
    WorkerUtils.simpleWork(() -> {
      return this.model.getOptionsRepository().getByKey("orders.autoreset.after.sendparcel");
    }, (resp) -> {
      if (resp.isPresent()) {
        this.optionAutoresetAfterSendParcel = resp.get().getBoolValue();
      }
    }, (e) -> {
      e.printStackTrace();
      DialogUtils.error(e.getMessage(), "Błąd pobierania danych");
    });
  }
  
  /**
   * Releases the serial port and HID, so the next main window can take them again.
   */
  @Override
  public void onClose()
  {
    if (this.connection != null) {
      disconnect();
    }
    if (this.hidActivated.get()) {
      this.hidEventManager.deactivateHid(this);
    }
  }
  
  private void connect()
  {
    String port = this.comboPort.getValue();
    // Assigned before connect() so that disconnect() in the catch block has a connection to close
    // and reset to null.
    this.connection = new SerialConnection(port);
    try
    {
      this.connection.connect();
      // The listener is registered only after the port opens, so onLine is not wired to a failed
      // connection.
      this.connection.addListener(this);
    }
    catch (SerialException e)
    {
      disconnect();
      e.printStackTrace();
      DialogUtils.error(e.getMessage(), "Błąd połączenia");
      return;
    }
    this.btnConnect.setText("Rozłącz");
    this.isSerialConnected.set(true);
  }
  
  private void disconnect()
  {
    this.connection.disconnect();
    this.connection = null;
    this.btnConnect.setText("Połącz");
    this.isSerialConnected.set(false);
  }
  
  private void refreshTable()
  {
    this.table.getItems().setAll(this.responses);
    if (this.lastResponse != null) {
      // lastResponse is only ever set from a non-error response, and the label shows that
      // response's order id.
      this.lblCurrent.setText("Aktualnie przetwarzane zamówienie numer: " + this.lastResponse.getOrderId().get().toString());
    } else {
      this.lblCurrent.setText("");
    }
  }
  
  private void onCodeEnter(String barcode)
  {
    // Blank input is dropped, for example Enter on an empty field or an HID Enter with an empty
    // buffer.
    if (barcode.length() == 0) {
      return;
    }
    WorkerUtils.simpleWork(() -> {
      // lastResponse is read when the worker runs, so the previous successful scan gives the
      // server its context.
      return this.model.getOrderBarcodeRepository().onScan(barcode, this.lastResponse);
    }, (resp) -> {
      // Error responses are listed but do not replace lastResponse, so a bad scan keeps the
      // current order context.
      if (!resp.isError())
      {
        this.lastResponse = resp;
        processBarcode(resp);
      }
      this.responses.addFirst(resp);
      refreshTable();
    }, (e) -> {
      e.printStackTrace();
      // A failed request becomes a local error row with code 0 that keeps the scanned barcode.
      this.responses.addFirst(new OrderBarcodeRepository.OrderBarcodeErrorResponse(0, e.getMessage(), barcode));
      refreshTable();
    });
  }
  
  private void processBarcode(OrderBarcodeRepository.OrderBarcodeResponse resp)
  {
    // The order id is taken now, so an autoreset before the work ends does not lose the callback.
    Long orderId = resp.getOrderId().orElse(null);
    Runnable afterEndOfWork = () -> {
      if (this.onOrderProcessed != null) {
        this.onOrderProcessed.accept(orderId);
      }
    };
    // Actions are matched case-insensitively through toUpperCase. For CLEAR or an unmatched value,
    // no branch calls afterEndOfWork, so onOrderProcessed is not notified.
    if (resp.getClientAction().isPresent())
    {
      String clientAction = resp.getClientAction().get().toUpperCase();
      if (clientAction.equals("CLEAR")) {
        this.lastResponse = null;
      }
      if (clientAction.equals("SEND_PARCEL")) {
        processSendOrPrintBol(resp, true, afterEndOfWork);
      }
      if (clientAction.equals("PRINT_BOL")) {
        processSendOrPrintBol(resp, false, afterEndOfWork);
      }
      if (clientAction.equals("PRINT_DOCUMENT")) {
        processPrintDocument(resp, afterEndOfWork);
      }
    }
    else
    {
      afterEndOfWork.run();
    }
  }
  
  /**
   * onlySend is true for SEND_PARCEL. For PRINT_BOL the preference decides: NONE returns with no
   * work, ONLY_SEND downgrades to sending without printing, and any other value prints.
   */
  private void processSendOrPrintBol(OrderBarcodeRepository.OrderBarcodeResponse resp, boolean onlySend, Runnable afterEndOfWork)
  {
    SettingsPrintController.BarcodeAfterPrintBolScan afterPrintBolScan = SettingsPrintController.BarcodeAfterPrintBolScan.byValue(this.model.getPreferences().getUserPreference(AppPreferences.UserPreference.PRINT_BOL_BARCODE));
    SettingsPrintController.BolOversizeSettings oversize = SettingsPrintController.BolOversizeSettings.byValue(this.model.getPreferences().getUserPreference(AppPreferences.UserPreference.PRINT_BOL_OVERSIZE));
    SettingsPrintController.PrintFormatSettings format = SettingsPrintController.PrintFormatSettings.byValue(this.model.getPreferences().getUserPreference(AppPreferences.UserPreference.PRINT_BOL_FORMAT));
    // A null from any byValue lookup means the preference has no matching setting, and an error
    // row is added instead.
    if ((afterPrintBolScan == null) || (oversize == null) || (format == null))
    {
      createError("Brak ustawień czytnika kodów i/lub wydruków w ustawieniach drukowania!", resp.getOrderId().orElse(null));
      return;
    }
    if (!onlySend)
    {
      if (afterPrintBolScan == SettingsPrintController.BarcodeAfterPrintBolScan.NONE) {
        return;
      }
      if (afterPrintBolScan == SettingsPrintController.BarcodeAfterPrintBolScan.ONLY_SEND) {
        onlySend = true;
      }
    }
    // An empty printer preference is treated as unset; a printer is required only when printing.
    String printer = Optional.of(this.model.getPreferences().getUserPreference(AppPreferences.UserPreference.PRINT_BOL_PRINTER, "")).filter((p) -> !p.isEmpty()).orElse(null);
    if ((!onlySend) && (printer == null))
    {
      createError("Brak ustawionej drukarki dla czytnika kodów!", resp.getOrderId().orElse(null));
      return;
    }
    // Effectively-final copy of onlySend so the worker lambda can capture it.
    boolean noPrint = onlySend;
    WorkerUtils.simpleWork(() -> {
      return this.model.getOrderPrintRepository().printBol(resp.getOrderId().get(), noPrint, format, oversize);
    }, (printResp) -> {
      // A returned PDF is printed with the configured format. Otherwise any additional plugin info
      // is listed as an error row. Neither case stops the status step.
      if (printResp.getPdf().isPresent()) {
        PrintUtils.printPdfFromBase64(printResp.getPdf().get(), printer, format, (e) -> {
          createError("Błąd drukowania: " + e.getMessage(), resp.getOrderId().orElse(null));
        });
      } else if (printResp.getAdditionalInfo().isPresent()) {
        createError("Info z pluginu: " + printResp.getAdditionalInfo().get(), resp.getOrderId().orElse(null));
      }
      if (this.optionStatusIdAfterSendParcel != null) {
        // The status change runs as its own worker; afterEndOfWork runs on both success and
        // failure, so the callback follows that step.
        WorkerUtils.simpleWork(() -> {
          this.model.getOrdersRepository().changeStatus(resp.getOrderId().get(), this.optionStatusIdAfterSendParcel);
        }, () -> afterEndOfWork.run(), (e) -> {
          createError("Błąd zmiany statusu zamówienia: " + e.getMessage(), resp.getOrderId().orElse(null));
          afterEndOfWork.run();
        });
      } else {
        afterEndOfWork.run();
      }
      // Autoreset runs right after the status worker is started, not after it ends.
      if (this.optionAutoresetAfterSendParcel)
      {
        // Clearing the context makes the next scan start without a current order, and refreshTable
        // empties the label.
        this.lastResponse = null;
        refreshTable();
      }
    }, (e) -> {
      createError(e.getMessage(), resp.getOrderId().orElse(null));
      afterEndOfWork.run();
    });
  }
  
  private void processPrintDocument(OrderBarcodeRepository.OrderBarcodeResponse resp, Runnable afterEndOfWork)
  {
    SettingsPrintController.BarcodeAfterPrintInvoiceScan afterPrintInvoiceScan = SettingsPrintController.BarcodeAfterPrintInvoiceScan.byValue(this.model.getPreferences().getUserPreference(AppPreferences.UserPreference.PRINT_INVOICE_BARCODE));
    if (afterPrintInvoiceScan == null)
    {
      createError("Brak ustawień czytnika kodów w ustawieniach drukowania!", resp.getOrderId().orElse(null));
      return;
    }
    boolean noPrint = false;
    boolean email = false;
    // NONE returns before any printer check or order lookup.
    if (afterPrintInvoiceScan == SettingsPrintController.BarcodeAfterPrintInvoiceScan.NONE) {
      return;
    }
    // The mapping is ONLY_NUMBER to no print, EMAIL to no print plus email, and any other value to
    // print. Only the print case needs a printer.
    if (afterPrintInvoiceScan == SettingsPrintController.BarcodeAfterPrintInvoiceScan.ONLY_NUMBER) {
      noPrint = true;
    } else if (afterPrintInvoiceScan == SettingsPrintController.BarcodeAfterPrintInvoiceScan.EMAIL) {
      noPrint = email = true;
    }
    String printer = Optional.of(this.model.getPreferences().getUserPreference(AppPreferences.UserPreference.PRINT_INVOICE_PRINTER, "")).filter((p) -> !p.isEmpty()).orElse(null);
    if ((!noPrint) && (printer == null))
    {
      createError("Brak ustawionej drukarki dla czytnika kodów!", resp.getOrderId().orElse(null));
      return;
    }
    Optional<Order> order;
    try
    {
      // This lookup runs directly on the calling thread, not in a worker; network or API failures
      // add an error row and stop processing.
      order = this.model.getOrdersRepository().getById(resp.getOrderId().get());
    }
    catch (NetworkException|ApiException e)
    {
      createError("Bład druku dokumentu: " + e.getMessage(), resp.getOrderId().orElse(null));
      return;
    }
    // The invoice worker runs only for orders with invoice data, while the plugin worker below
    // always runs. Each worker calls afterEndOfWork when it finishes.
    if (order.get().hasInvoiceData())
    {
      boolean noPrintFinal = noPrint;
      boolean emailFinal = email;
      WorkerUtils.simpleWork(() -> {
        return this.model.getOrderPrintRepository().printInvoice(resp.getOrderId().get(), noPrintFinal, emailFinal);
      }, (respPrint) -> {
        if ((respPrint.getPdf().isPresent()) && (!noPrintFinal)) {
          // Invoices always print on A4, independent of the BOL format preference.
          PrintUtils.printPdfFromBase64(respPrint.getPdf().get(), printer, SettingsPrintController.PrintFormatSettings.A4, (e1) -> {
            createError("Błąd drukowania: " + e1.getMessage(), resp.getOrderId().orElse(null));
          });
        }
        afterEndOfWork.run();
      }, (e1) -> {
        createError(e1.getMessage(), resp.getOrderId().orElse(null));
        afterEndOfWork.run();
      });
    }
    WorkerUtils.simpleWork(() -> {
      return getPlugins().getPluginsEvents().onOrderPrintDocument(order.get().getId());
    }, (ret) -> {
      // A non-empty plugin message is shown as an OK row. With no plugin result and no invoice
      // data, an error row is added instead.
      if (ret.isPresent())
      {
        if (!ret.get().isEmpty()) {
          createMsg(ret.get(), order.get().getId());
        }
      }
      else if (!order.get().hasInvoiceData()) {
        createError("Brak dokumentu do wydrukowania!", order.get().getId());
      }
      afterEndOfWork.run();
    }, (e1) -> {
      createError("(Plugin) błąd druku: " + e1.getMessage(), order.get().getId());
      afterEndOfWork.run();
    });
  }
  
  private void createError(String message, Long orderId)
  {
    // Local rows use code 0 and an empty barcode; the order id links the row to its order.
    OrderBarcodeRepository.OrderBarcodeErrorResponse err = new OrderBarcodeRepository.OrderBarcodeErrorResponse(0, message, "", orderId);
    this.responses.addFirst(err);
    refreshTable();
  }
  
  private void createMsg(String message, Long orderId)
  {
    OrderBarcodeRepository.OrderBarcodeResponse msg = OrderBarcodeRepository.OrderBarcodeResponse.createOkResponse(message, "", orderId);
    this.responses.addFirst(msg);
    refreshTable();
  }
  
  public void handle(KeyEvent evt)
  {
    // Keystrokes further apart than this (ms) start a new barcode
    long THRESHOLD = 1000L;
    // Keys are consumed only while this tab holds HID and manual mode is off.
    if ((this.hidActivated.get()) && (!this.isManualInput))
    {
      long now = Instant.now().toEpochMilli();
      // For example, a last keystroke at 5000 and the current one at 6200 give a gap of 1200 ms,
      // which is over 1000, so the buffer restarts and old characters do not prefix the new code.
      if (now - this.lastEventTimestamp > THRESHOLD) {
        this.stringBuilderBarcode.delete(0, this.stringBuilderBarcode.length());
      }
      this.lastEventTimestamp = now;
      // Only the first character of the key event's text is used.
      char ch = evt.getCharacter().charAt(0);
      if ((ch == '\n') || (ch == '\r'))
      {
        // trim strips surrounding whitespace before the code is submitted; the buffer and the echo
        // field are then reset for the next scan.
        onCodeEnter(this.stringBuilderBarcode.toString().trim());
        this.stringBuilderBarcode.delete(0, this.stringBuilderBarcode.length());
        this.txtCode.clear();
      }
      else
      {
        this.stringBuilderBarcode.append(ch);
        this.txtCode.setText(this.stringBuilderBarcode.toString());
      }
    }
  }
  
  public void onLine(String line)
  {
    // Each serial line is treated as one complete code, with no buffering or timeout.
    onCodeEnter(line);
  }
}
