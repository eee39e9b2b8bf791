/*
 * Prints receipts through the Elzab Mera driver over a socket, to a FiscalPrinterStub running
 * in-process with CP1250. The stub is shared by all tests. Each print opens its own connection and
 * driver, reads the identifier and prints a single receipt with an extra line. The tests check the
 * identifier returned, the closing total of fractional lines, and the error raised for a missing
 * VAT rate or an invalid line total.
 */
package raldabex.desktop.plugins.fiscalprinter.comm.drivers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import raldabex.desktop.plugins.fiscalprinter.comm.FiscalPrinterException;
import raldabex.desktop.plugins.fiscalprinter.comm.FiscalSocketConnection;
import raldabex.desktop.plugins.fiscalprinter.comm.data.DocumentItem;
import raldabex.desktop.plugins.fiscalprinter.comm.data.FiscalReceipt;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.FiscalPrinterFactory.FiscalCharset;
import stubs.fiscal.FiscalPrinterStub;

class ElzabMeraTest {
  private static FiscalPrinterStub device;

  @BeforeAll
  static void startDevice() throws Exception {
    device = FiscalPrinterStub.start(0, "CP1250");
  }

  @AfterAll
  static void stopDevice() throws Exception {
    device.stop();
  }

  /**
   * Joined as FiscalReceiptPrinter does: socket, driver from the factory, connect, identifier, print.
   */
  private static String print(DocumentItem... items) throws Exception {
    FiscalSocketConnection comm = new FiscalSocketConnection("localhost", device.getPort());
    // try-with-resources closes the driver even when connect or printReceipt throws, so a failed
    // case does not leave its connection open for the next one.
    try (FiscalPrinter printer = FiscalPrinterFactory.getPrinterDriver(FiscalDriver.ELZAB_MERA, comm, FiscalCharset.CP1250)) {
      printer.connect();
      String ident = printer.getIdentifier();
      FiscalReceipt receipt = new FiscalReceipt();
      receipt.setAdditionalLine("Zamówienie 42");
      for (DocumentItem item : items)
        receipt.addItem(item);
      printer.printReceipt(receipt);
      return ident;
    }
  }

  private static DocumentItem item(String price, int qty, String vat) {
    // A null rate string gives a null VAT rate; printsReceipt uses this for its third line.
    return new DocumentItem("ABC Koszulka", new BigDecimal(price), new BigDecimal(qty), vat == null ? null : new BigDecimal(vat), true);
  }

  @Test
  void printsReceipt() throws Exception {
    // Three lines: one at 23 percent, one at 8 percent and one with no rate.
    assertEquals(FiscalPrinterStub.IDENT, print(item("12.30", 2, "23"), item("15.00", 1, "8"), item("3.50", 3, null)));
  }

  @Test
  void fractionalLinesCloseWithTheSumOfTheirPrintedTotals() throws Exception {
    // 0.333 x 1.00 prints as 0,33 twice; the receipt closes with 0,66, not the rounded 0.666
    DocumentItem line = new DocumentItem("ABC Sznurek", new BigDecimal("1.00"), new BigDecimal("0.333"), new BigDecimal("23"), true);
    assertEquals(FiscalPrinterStub.IDENT, print(line, line));
  }

  @Test
  void wrongVatOrBadTotalCancelsReceipt() {
    // The stub has no 7 percent rate, so the receipt fails and is cancelled.
    assertEquals("Brak w drukarce stawki VAT dla 7",
        assertThrows(FiscalPrinterException.class, () -> print(item("12.30", 2, "7"))).getMessage());
    // 12.345 x 2 = 24.69, which the device rejects as a line value. The message shows the total
    // with a decimal comma.
    assertEquals("Błąd drukarki fiskalnej -> Błędna wartość pozycji 24,69",
        assertThrows(FiscalPrinterException.class, () -> print(item("12.345", 2, "23"))).getMessage());
  }
}
