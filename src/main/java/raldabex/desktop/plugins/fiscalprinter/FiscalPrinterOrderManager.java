/*
 * Decides whether printing an order's document should also print a fiscal receipt, and prints it
 * when it should.
 */
package raldabex.desktop.plugins.fiscalprinter;

import java.util.Optional;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.json.ApiException;
import raldabex.desktop.model.Option;
import raldabex.desktop.model.Order;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.plugin.PluginException;
import raldabex.desktop.plugin.PluginOrderManager;
import raldabex.desktop.plugins.fiscalprinter.model.FiscalPrinterModel;

public class FiscalPrinterOrderManager implements PluginOrderManager {
  private final FiscalPrinterModel model;

  public FiscalPrinterOrderManager(FiscalPrinterModel model) {
    this.model = model;
  }

  @Override
  public Optional<String> onOrderPrintDocument(long orderId) throws PluginException, NetworkException, ApiException {
	  // Checks run from cheapest to costliest: the user preference, then the order lookup, then
	  // the shared option. An empty result means no receipt was attempted, while a present string
	  // is the printer's outcome message, empty on success.
	  AppPreferences prefs = model.getModel().getPreferences();
    if (!prefs.getBoolUserPreference(FiscalPrinterPreference.PRINT_RECEIPT_BARCODE_SCAN)) {
      return Optional.empty();
    }

    Optional<Order> order = model.getModel().getOrdersRepository().getById(orderId);

    if (!order.isPresent()) {
      throw new PluginException("Nie znaleziono zamówienia o podanym ID! Mogło zostać usunięte");
    }
    
    Option invoicePerson = model.getModel().getOptionsRepository().getByKeyOrThrow(
    		FiscalPrinterOption.PRINT_RECEIPT_INVOICE_PERSON.getKey());

    // Orders carrying invoice data are skipped unless the invoice-person option is on.
    if (!invoicePerson.getBoolValue() && order.get().hasInvoiceData()) {
      return Optional.empty();
    }

    FiscalReceiptPrinter printer = new FiscalReceiptPrinter(order.get(), model);

    // Company invoices never get a receipt, even with that option on.
    if (!printer.isReceiptPrintable()) {
      return Optional.empty();
    }

    return Optional.of(printer.print());
  }
}
