/*
 * Printer driver that speaks an STX-framed protocol over a FiscalCommunication. Each operation
 * builds an StxData command from nested StxElements. sendFrame numbers the command with an
 * incrementing id, sends it and blocks reading the single reply frame, turning a non-empty error
 * field into FiscalPrinterException. connect must run before printing, because it loads the
 * printer's VAT table into vatRates, which getTaxRateSymbol uses to map each item's rate to a
 * printer symbol. A receipt is printed as an open command, one item command per line, an optional
 * additional line and a close command carrying the total.
 */
package raldabex.desktop.plugins.fiscalprinter.comm.drivers;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import raldabex.desktop.plugins.fiscalprinter.comm.FiscalCommunication;
import raldabex.desktop.plugins.fiscalprinter.comm.FiscalCommunicationException;
import raldabex.desktop.plugins.fiscalprinter.comm.FiscalPrinterException;
import raldabex.desktop.plugins.fiscalprinter.comm.FiscalUtils;
import raldabex.desktop.plugins.fiscalprinter.comm.data.DocumentItem;
import raldabex.desktop.plugins.fiscalprinter.comm.data.FiscalDocument;
import raldabex.desktop.plugins.fiscalprinter.comm.data.FiscalInvoice;
import raldabex.desktop.plugins.fiscalprinter.comm.data.FiscalReceipt;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx.Stx;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx.StxCommand;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx.StxData;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx.StxElement;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx.StxFrame;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx.StxHeader;

class ElzabMera extends FiscalPrinter
{
  /**
   * Maps each rate text reported by the printer to its symbol character; getTaxRateSymbol builds
   * its lookup keys in the same text format, with "=" as the exempt key.
   */
  private final Map<String, String> vatRates = new HashMap<>();
  /**
   * Per-driver frame counter; because it is pre-incremented, the first frame sent carries 1.
   */
  private int commandId;

  /**
   * Factory held by FiscalDriver that creates a new driver on each call.
   */
  static class ElzabMeraFactory implements FiscalDriverFactory {
    @Override
    public FiscalPrinter getDriver(FiscalCommunication comm, String charset) {
      return new ElzabMera(comm, charset);
    }
  }

  public ElzabMera(FiscalCommunication comm, String charset) {
    super(comm, charset);
  }

  @Override
  public void connect() throws FiscalCommunicationException {
    // The transport comes up first, then the VAT table is read over it; a table-read failure is
    // rethrown as a communication error so that connect keeps its single checked exception.
    super.connect();
    try {
      loadTaxRates();
    } catch (FiscalPrinterException e) {
      throw new FiscalCommunicationException("Błąd oczytu stawek podatku VAT!", e);
    }
  }

  @Override
  public void printReceipt(FiscalReceipt receipt) throws FiscalCommunicationException, FiscalPrinterException {
    // The receipt is opened outside the try: if opening fails, there is no receipt to cancel.
    openReceipt();

    try {
      for (DocumentItem item : receipt.getItems()) {
        printDocumentItem(item);
      }

      if (receipt.getAdditionalLine() != null) {
        printAdditionalLine("--------", 'B');
        printAdditionalLine(receipt.getAdditionalLine(), 'B');
      }

      // A normal close sends the total computed from the items; see closeDocument.
      closeDocument(receipt, false);
    } catch (FiscalPrinterException | FiscalCommunicationException e) {
      System.err.println("FISCAL PRINTER: Błąd podczas drukowania paragonu! Anulowanie!");
      e.printStackTrace();
      System.err.println("--------------");

      // Cancels the open receipt before rethrowing; if the cancel fails too, its exception is
      // added to the original as suppressed.
      try {
        closeDocument(receipt, true);
      } catch (FiscalPrinterException | FiscalCommunicationException ce) {
        e.addSuppressed(ce);
      }
      throw e;
    }
  }

  @Override
  public void printInvoice(FiscalInvoice invoice) throws FiscalCommunicationException, FiscalPrinterException {
    throw new FiscalPrinterException("Not implemented!");
  }

  @Override
  public void printDailyReport() throws FiscalCommunicationException, FiscalPrinterException {
    throw new FiscalPrinterException("Not implemented!");
  }

  @Override
  public String getIdentifier() throws FiscalCommunicationException, FiscalPrinterException {
    // The printer's MAC address serves as its identifier.
    return getMacAddr();
  }

  private void openReceipt() throws FiscalCommunicationException, FiscalPrinterException {
    // The open command carries no elements, only the command itself.
    StxData data = new StxData(StxCommand.SALE_OPEN_RECEIPT);

    sendFrame(data);
  }

  private void printDocumentItem(DocumentItem item) throws FiscalCommunicationException, FiscalPrinterException {
    String itemName = item.getName();
    // Names over 64 characters are cut to their first 64; the limit counts chars, not encoded
    // bytes.
    if (itemName.length() > 64) {
      itemName = itemName.substring(0, 64);
    }

    // Container G, built with Stx.RS, nests the fields: A is the name, B the rate symbol, C the
    // quantity to three decimals, and D and E the unit gross price and line gross total, each to
    // two decimals.
    StxElement itemElem = new StxElement('G', Stx.RS);
    itemElem.addInnerElement(new StxElement('A', itemName));
    // Throws before any frame is sent if the printer has no matching rate; printReceipt then
    // cancels the receipt.
    itemElem.addInnerElement(new StxElement('B', getTaxRateSymbol(item.getVatOrZw())));
    itemElem.addInnerElement(new StxElement('C', FiscalUtils.getString(item.getQty(), Stx.NUM_SEPARATOR, 3)));
    // Always the gross unit price, so a net-priced item sends the value derived in DocumentItem.
    itemElem.addInnerElement(new StxElement('D', FiscalUtils.getString(item.getPriceGross(), Stx.NUM_SEPARATOR, 2)));
    // Rounded per line: qty 1.5 at 2.99 gives 4.485, sent as "4,48". The closing total adds these
    // rounded line totals.
    itemElem.addInnerElement(new StxElement('E', FiscalUtils.getString(item.getSumGross(), Stx.NUM_SEPARATOR, 2)));

    StxData data = new StxData(StxCommand.SALE_ITEM);
    data.addElement(itemElem);

    sendFrame(data);
  }

  private void printAdditionalLine(String line, char type) throws FiscalCommunicationException, FiscalPrinterException {
    // Nested as Q (Stx.RS), then A (Stx.US), then the line under the caller's type letter.
    StxElement addLine = new StxElement('A', Stx.US);
    addLine.addInnerElement(new StxElement(type, line));

    StxElement addLineContainer = new StxElement('Q', Stx.RS);
    addLineContainer.addInnerElement(addLine);

    StxData data = new StxData(StxCommand.SALE_ADDITIONAL_LINE);
    data.addElement(addLineContainer);

    sendFrame(data);
  }

  private void closeDocument(FiscalDocument doc, boolean isCancel) throws FiscalCommunicationException, FiscalPrinterException {
    StxElement elem;
    // A cancel sends element B with empty data instead of a total and never reads the items.
    if (isCancel) {
      elem = new StxElement('B', "");
    } else {
      // Rounding each line first, 4.485 and 1.005 give 4.48 + 1.00 = 5.48, whereas rounding the
      // raw sum 5.490 would give 5.49, which disagrees with the item lines.
      BigDecimal sum = BigDecimal.ZERO;
      for (DocumentItem item : doc.getItems()) {
        sum = sum.add(FiscalUtils.round(item.getSumGross()));
      }
      String gross = FiscalUtils.getString(sum, Stx.NUM_SEPARATOR, 2);
      elem = new StxElement('A', gross);
    }

    StxElement close = new StxElement('R', Stx.RS);
    close.addInnerElement(elem);

    StxData data = new StxData(StxCommand.SALE_CLOSE);
    data.addElement(close);

    sendFrame(data);
  }

  private String getMacAddr() throws FiscalCommunicationException, FiscalPrinterException {
    StxData data = new StxData(StxCommand.READ_MAC_ADDR);

    StxFrame frame = sendFrame(data);

    // The MAC address is the data of the first reply element; an empty reply is an error.
    if (frame.getData().getElements().size() == 0) {
      throw new FiscalPrinterException("Błąd odczytu adresu MAC drukarki!");
    } else {
      return frame.getData().getElements().get(0).getData();
    }
  }

  /**
   * Reads the rate table from the inner elements of the first reply element: each inner symbol is
   * the printer's rate letter and its data is the rate text.
   */
  private void loadTaxRates() throws FiscalCommunicationException, FiscalPrinterException {
    StxData data = new StxData(StxCommand.FISCAL_TAX_RATES);

    StxFrame frame = sendFrame(data);

    List<StxElement> elems = frame.getData().getElements();
    if (elems.size() < 1) {
      throw new FiscalPrinterException("Błędna ramka - nie można odczytać stawek podatku VAT!");
    }

    List<StxElement> vatElems = elems.get(0).getInnerElements();
    for (StxElement rate : vatElems) {
      char symbol = rate.getSymbol();
      String val = rate.getData();
      // Entries whose data is "?" are not added, so no item can be mapped to them.
      if (val.equals("?"))
        continue;
      // If two symbols report the same rate text, the later one replaces the earlier.
      vatRates.put(val, Character.toString(symbol));
    }
  }

  private String getTaxRateSymbol(BigDecimal tax) throws FiscalPrinterException {
    // The key is the rate at scale 2 with NUM_SEPARATOR between the whole and decimal parts, and
    // null looks up "=". setScale(2) without a rounding mode throws ArithmeticException for rates
    // that need rounding, such as 8.125.
    String key = tax != null
      ? tax.setScale(2).toString().replace('.', Stx.NUM_SEPARATOR)
      : "=";
    String val = vatRates.get(key);
    if (val == null) {
      throw new FiscalPrinterException("Brak w drukarce stawki VAT dla " + tax);
    } else {
      return val;
    }
  }

  private StxFrame sendFrame(StxData data) throws FiscalCommunicationException, FiscalPrinterException {
    // Send and receive are strictly paired: each request waits for its one reply before returning.
    StxFrame frame = new StxFrame(new StxHeader(++commandId), data);
    comm.send(frame.getBytes(charset));
    return readFrame();
  }

  private StxFrame readFrame() throws FiscalCommunicationException, FiscalPrinterException {
    // The reply starts with an STX byte and runs until ETX; only the bytes in between reach the
    // parser.
    byte recv = comm.recv();
    if (recv != Stx.STX) {
      throw new FiscalCommunicationException("Błędny bajt startu odpowiedzi!");
    }
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    do {
      // Blocks until ETX arrives; a closed connection surfaces as the exception thrown by recv.
      recv = comm.recv();
      if (recv != Stx.ETX)
        bout.write(recv);
    } while (recv != Stx.ETX);

    try {
      // Pauses 100 ms after every reply, so consecutive commands are spaced at least that far
      // apart; an interrupt is only logged.
      Thread.sleep(100);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    StxFrame f = StxFrame.parse(bout.toByteArray(), charset);
    // Every parsed reply is printed to standard output.
    System.out.println(f);
    // An empty command-or-error field means success; any other text becomes the exception message.
    if (!f.getData().getCommandOrError().isEmpty()) {
      throw new FiscalPrinterException("Błąd drukarki fiskalnej -> " + f.getData().getCommandOrError());
    }

    return f;
  }
}
