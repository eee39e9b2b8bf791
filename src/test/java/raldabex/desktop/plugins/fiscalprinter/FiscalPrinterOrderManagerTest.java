/*
 * Starts a BackendServer and a FiscalPrinterStub on free ports, points the fiscal printer plugin's
 * preferences at the stub, and gets the plugin's order manager once for all tests. The tests call
 * onOrderPrintDocument with order ids. A printed receipt gives an empty string, a repeat call
 * gives a message, and a skipped order gives an empty Optional. Both servers are shared by all
 * tests, so the option one test adds to the server data stays in place for the tests after it.
 */
package raldabex.desktop.plugins.fiscalprinter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.model.User;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.plugin.PluginOrderManager;
import stubs.backend.BackendServer;
import stubs.fiscal.FiscalPrinterStub;

/**
 * The barcode-scan path (PRINT_DOCUMENT) against both stand-ins, started in-process.
 */
class FiscalPrinterOrderManagerTest {
  private static BackendServer backend;
  private static FiscalPrinterStub device;
  private static PluginOrderManager manager;

  @BeforeAll
  static void start() throws Exception {
    // Preferences go to a fresh temp directory, so the printer connection settings stored below
    // are kept apart from the user's own.
    System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
    backend = BackendServer.start(0);
    device = FiscalPrinterStub.start(0, "CP1250");
    AppPreferences p = new AppPreferences(() -> new User(1, "fiscal-test", "", 1, "", ""));
    Model model = new Model("http://localhost:" + backend.port() + "/api", 5000, p);
    model.setToken(model.getAuthRepository().loginUser("admin", "admin123", false));
    p.setUserPreference(FiscalPrinterPreference.CONN_HOST, "localhost");
    p.setUserPreference(FiscalPrinterPreference.CONN_PORT, String.valueOf(device.getPort()));
    p.setUserPreference(FiscalPrinterPreference.CONN_DRIVER, "Elzab Mera");
    p.setUserPreference(FiscalPrinterPreference.CONN_CHARSET, "CP1250");
    p.setUserPreference(FiscalPrinterPreference.CONN_IDENT, FiscalPrinterStub.IDENT);
    // Turns on receipt printing for the barcode-scan path that the tests drive.
    p.setUserPreference(FiscalPrinterPreference.PRINT_RECEIPT_BARCODE_SCAN, true);
    // getOrderManager returns an Optional, and get() fails the setup if the plugin has no order
    // manager.
    manager = new FiscalPrinterPluginFactory().createPlugin(model, null).getOrderManager().get();
  }

  @AfterAll
  static void stop() throws Exception {
    device.stop();
    backend.stop();
  }

  @Test
  void printsOnceThenReportsAlreadyPrinted() throws Exception {
    assertEquals(Optional.of(""), manager.onOrderPrintDocument(1001));
    // A second call for the same order returns a message instead of printing again.
    assertEquals("Paragon do zamówienia 1001 został już wydrukowany", manager.onOrderPrintDocument(1001).get());
  }

  @Test
  void invoiceOrdersNeedInvoicePersonOptionAndCompanyOnesAreSkipped() throws Exception {
    // Order 1003 is skipped until the server option is set to "1". Order 1002 stays skipped even
    // with the option set.
    assertEquals(Optional.empty(), manager.onOrderPrintDocument(1003));
    // The option is changed in the server's data while it runs, and the next call picks it up.
    backend.data.getJSONObject("options").put("fiscalprinter.receipt.invoice.person", "1");
    assertEquals(Optional.of(""), manager.onOrderPrintDocument(1003));
    assertEquals(Optional.empty(), manager.onOrderPrintDocument(1002));
  }
}
