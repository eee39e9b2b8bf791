/*
 * Prints a fiscal receipt for one order and then records it as printed. print first runs checks
 * that return a user-facing message instead of printing: already printed, company invoice, empty
 * shipping name option, zero gross total. It then connects to the printer configured in user
 * preferences, verifies its identifier, and builds the receipt from the order lines and delivery
 * cost. An empty return string means success.
 */
package raldabex.desktop.plugins.fiscalprinter;

import java.math.BigDecimal;
import java.text.MessageFormat;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.json.ApiException;
import raldabex.desktop.model.Option;
import raldabex.desktop.model.Order;
import raldabex.desktop.model.OrderItem;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.plugin.PluginException;
import raldabex.desktop.plugins.fiscalprinter.comm.FiscalCommunication;
import raldabex.desktop.plugins.fiscalprinter.comm.FiscalCommunicationException;
import raldabex.desktop.plugins.fiscalprinter.comm.FiscalPrinterException;
import raldabex.desktop.plugins.fiscalprinter.comm.FiscalSocketConnection;
import raldabex.desktop.plugins.fiscalprinter.comm.data.DocumentItem;
import raldabex.desktop.plugins.fiscalprinter.comm.data.FiscalReceipt;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.FiscalDriver;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.FiscalPrinter;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.FiscalPrinterFactory;
import raldabex.desktop.plugins.fiscalprinter.model.FiscalPrinterModel;

public class FiscalReceiptPrinter {
  private final Order order;
  private final FiscalPrinterModel model;

  public FiscalReceiptPrinter(Order order, FiscalPrinterModel model) {
    this.order = order;
    this.model = model;
  }

  /**
   * Printable when there is no invoice data, or the invoice data has no company name; the get()
   * depends on hasInvoiceData being true only when that data is present.
   */
  public boolean isReceiptPrintable() {
    return !order.hasInvoiceData() || !order.getInvoiceData().get().getCompanyName().isPresent();
  }

  /**
   * Failed checks come back as messages, while bad settings or device errors are thrown; after a
   * thrown error setPrinted is never reached, so the status stays unprinted.
   */
  public String print() throws NetworkException, ApiException, PluginException {
    String s = checkCanPrint();
    if (!s.isEmpty()) {
      return s;
    }

    Option sendName = model.getModel().getOptionsRepository().getByKeyOrThrow(
        FiscalPrinterOption.RECEIPT_SEND_NAME.getKey());
    if (sendName.getValue().isEmpty()) {
      return "Brak nazwy dla pozycji wysyłek na paragonie. Zmień ją w ustawieniach w aplikacji na https://app.orderdesk.example/";
    }

    // compareTo rather than equals, so both 0 and 0.00 count as zero.
    if (order.getSumGross().compareTo(BigDecimal.ZERO) == 0) {
      return "Wartość zamówienia wynosi zero, nie można wydrukować paragonu";
    }

    try {
      printReceipt(sendName.getValue());
    } catch (FiscalCommunicationException | FiscalPrinterException e) {
      throw new PluginException(e.getMessage(), e);
    }

    setPrinted();

    return "";
  }

  private String checkCanPrint() throws NetworkException, ApiException {
    // The repository check runs first, so an already printed company order is reported as printed.
    final boolean canPrint = model.getFiscalPrinterRepository().checkCanPrint(order.getId());

    if (!canPrint) {
      return MessageFormat.format("Paragon do zamówienia {0,number,#} został już wydrukowany", order.getId());
    }

    if (!isReceiptPrintable()) {
      return MessageFormat.format(
          "Zamówienie {0,number,#} jest na firmę, nie można wydrukować do niego paragonu", order.getId());
    }

    return "";
  }

  private void setPrinted() throws NetworkException, ApiException {
    model.getFiscalPrinterRepository().setOrResetPrintStatus(order.getId(), false);
  }

  private void printReceipt(String sendName)
      throws PluginException, FiscalCommunicationException, FiscalPrinterException {
	  AppPreferences prefs = model.getModel().getPreferences();
    String host = prefs.getUserPreference(FiscalPrinterPreference.CONN_HOST);
    Integer port = prefs.getIntOrNullPreference(FiscalPrinterPreference.CONN_PORT);
    String driverStr = prefs.getUserPreference(FiscalPrinterPreference.CONN_DRIVER);
    String charsetStr = prefs.getUserPreference(FiscalPrinterPreference.CONN_CHARSET);
    String ident = prefs.getUserPreference(FiscalPrinterPreference.CONN_IDENT);

    FiscalDriver driver = FiscalDriver.byName(driverStr);
    FiscalPrinterFactory.FiscalCharset charset = FiscalPrinterFactory.FiscalCharset.byCharset(charsetStr);

    // A null driver or charset counts as invalid settings, and the method aborts before any
    // connection is opened.
    if (host.isEmpty() || port == null || ident.isEmpty() || driver == null || charset == null) {
      throw new PluginException("Błędne ustawienia drukarki fiskalnej!");
    }

    // Declared outside the try so the finally block can close whatever driver was created, even
    // when connect or printing fails.
    FiscalPrinter printer = null;

    try {
      FiscalCommunication comm = new FiscalSocketConnection(host, port);
      printer = FiscalPrinterFactory.getPrinterDriver(driver, comm, charset);

      printer.connect();
      String printerIdent = printer.getIdentifier();
      // Guards against printing on a different device listening at the configured host and port.
      if (!printerIdent.equals(ident)) {
        throw new PluginException(
            "Błędny identyfikator drukarki. Może jest podłączona inna drukarka fiskalna niż skonfigurowana");
      }

      FiscalReceipt receipt = new FiscalReceipt();

      // Invoice orders get an (F) prefix; for example, order 15 prints "(F)Zamówienie 15".
      if (order.hasInvoiceData()) {
        receipt.setAdditionalLine("(F)Zamówienie " + order.getId());
      } else {
        receipt.setAdditionalLine("Zamówienie " + order.getId());
      }

      for (final OrderItem e : order.getItems()) {
        String name = e.getCode() + " " + e.getName();
        BigDecimal price = e.getPrice();
        BigDecimal qty = new BigDecimal(e.getQuantity());
        BigDecimal vat = e.getVat();

        // Zero-priced lines are left off the receipt.
        if (price.compareTo(BigDecimal.ZERO) == 0) {
          continue;
        }

        DocumentItem item = new DocumentItem(name, price, qty, vat, true);
        receipt.addItem(item);
      }

      // Delivery becomes a single unit named by the shipping-name option, added only when its cost
      // is positive.
      if (order.getDeliveryCost().compareTo(BigDecimal.ZERO) > 0) {
        DocumentItem itemSend = new DocumentItem(sendName, order.getDeliveryCost(), BigDecimal.ONE, order.getDeliveryVat(),
            true);
        receipt.addItem(itemSend);
      }

      printer.printReceipt(receipt);
    } finally {
      // Close errors are logged and swallowed so they never replace an exception thrown by the
      // print itself.
      try {
        if (printer != null) {
          printer.close();
        }
      } catch (Exception e) {
        System.err.println("--- Błąd zakończenia połączenia z drukarką fiskalną!");
        e.printStackTrace();
      }
    }
  }
}
