// Stand-in for the fiscal printer device (not a real printer), for local runs and tests.
package stubs.fiscal;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx.Stx;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx.StxData;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx.StxElement;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx.StxFrame;
import raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx.StxHeader;

/**
 * Stand-in for the fiscal printer device, for local runs and tests. A plain TCP server on
 * 127.0.0.1 that speaks the client's StxFrame frames, one reply per request: FTR gives the VAT
 * table in RATES, XMR gives IDENT, and LOR, LIT, LAL and LCL (or its cancel form) build a receipt
 * that is written to stdout when closed. An unknown VAT symbol, a line total other than quantity
 * times unit price, or a closing total other than the sum of the lines is answered with an error
 * text in the reply's command-or-error field, which the driver raises as a printer error.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=stubs.fiscal.FiscalPrinterStub -Dexec.args=9100
 * Arguments: port (default fiscal.stub.port or 9100; 0 = any free port), then the charset set in
 * the client (default fiscal.stub.charset or CP1250).
 */
public class FiscalPrinterStub {
  public static final String IDENT = "00:11:22:33:44:55";
  private static final String[] RATES = { "A23,00", "B8,00", "C5,00", "D0,00", "E=", "F?", "G?" };

  private final ServerSocket server;
  private final String charset;

  private FiscalPrinterStub(int port, String charset) throws IOException {
    this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    this.charset = charset;
    new Thread(this::accept, "fiscal-stub").start();
  }

  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("fiscal.stub.port", "9100"));
    String charset = args.length > 1 ? args[1] : System.getProperty("fiscal.stub.charset", "CP1250");
    FiscalPrinterStub stub = start(port, charset);
    System.out.println("Fiscal printer stand-in on 127.0.0.1:" + stub.getPort() + " (" + charset + "), ident " + IDENT);
  }

  public static FiscalPrinterStub start(int port, String charset) throws IOException {
    return new FiscalPrinterStub(port, charset);
  }

  public int getPort() {
    return server.getLocalPort();
  }

  public void stop() throws IOException {
    server.close();
  }

  private void accept() {
    while (!server.isClosed()) {
      try {
        Socket s = server.accept();
        Thread t = new Thread(new Connection(s), "fiscal-stub-conn");
        t.setDaemon(true);
        t.start();
      } catch (IOException e) {
        // closed by stop()
      }
    }
  }

  /**
   * One client connection; the receipt is open from LOR until LCL.
   */
  private class Connection implements Runnable {
    private final Socket socket;
    private int commandId;
    private StringBuilder receipt;
    private BigDecimal sum;

    Connection(Socket socket) {
      this.socket = socket;
    }

    @Override
    public void run() {
      try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
        int b;
        while ((b = in.read()) != -1) {
          if (b != Stx.STX)
            continue;
          ByteArrayOutputStream body = new ByteArrayOutputStream();
          while ((b = in.read()) != Stx.ETX) {
            if (b == -1)
              return;
            body.write(b);
          }
          StxData reply;
          try {
            reply = handle(StxFrame.parse(body.toByteArray(), charset).getData());
          } catch (Exception e) {
            reply = new StxData("Błędna ramka: " + e);
          }
          if (!reply.getCommandOrError().isEmpty())
            System.err.println("FISCAL STUB: " + reply.getCommandOrError());
          out.write(new StxFrame(new StxHeader(++commandId), reply).getBytes(charset));
          out.flush();
        }
      } catch (Exception e) {
        System.err.println("FISCAL STUB: " + e);
      }
    }

    /**
     * A composite element with a single inner element reads back as text, the inner symbol then
     * its data: LAL "QAB<line>" gives Q "AB<line>", LCL gives R "A<total>" or, to cancel, R "B".
     */
    private StxData handle(StxData req) {
      String cmd = req.getCommandOrError();
      StxData ok = new StxData("");
      if (cmd.equals("FTR")) {
        StxElement table = new StxElement('T', Stx.RS);
        for (String r : RATES)
          table.addInnerElement(new StxElement(r.charAt(0), r.substring(1)));
        ok.addElement(table);
        return ok;
      }
      if (cmd.equals("XMR")) {
        ok.addElement(new StxElement('M', IDENT));
        return ok;
      }
      if (cmd.equals("LOR")) {
        if (receipt != null)
          return new StxData("Paragon jest już otwarty");
        receipt = new StringBuilder("----- PARAGON (stand-in drukarki fiskalnej) -----\n");
        sum = BigDecimal.ZERO;
        return ok;
      }
      if (!cmd.equals("LIT") && !cmd.equals("LAL") && !cmd.equals("LCL"))
        return new StxData("Nieznana komenda " + cmd);
      if (receipt == null)
        return new StxData("Brak otwartego paragonu");
      StxElement elem = req.getElements().get(0);
      if (cmd.equals("LIT")) {
        Map<Character, String> f = new HashMap<>();
        for (StxElement e : elem.getInnerElements())
          f.put(e.getSymbol(), e.getData());
        String vat = f.get('B');
        if (Arrays.stream(RATES).noneMatch(r -> !r.endsWith("?") && r.substring(0, 1).equals(vat)))
          return new StxData("Brak stawki VAT " + vat);
        BigDecimal line = number(f.get('E'));
        if (number(f.get('C')).multiply(number(f.get('D'))).setScale(2, RoundingMode.HALF_UP).compareTo(line) != 0)
          return new StxData("Błędna wartość pozycji " + f.get('E'));
        sum = sum.add(line);
        receipt.append(f.get('A')).append("\n    ").append(f.get('C')).append(" x ").append(f.get('D'))
            .append(" = ").append(f.get('E')).append(' ').append(vat).append('\n');
      } else if (cmd.equals("LAL")) {
        receipt.append(elem.getData().substring(2)).append('\n');
      } else if (elem.getData().equals("B")) {
        System.out.println(receipt.append("----- ANULOWANY -----"));
        receipt = null;
      } else {
        String total = elem.getData().substring(1);
        if (number(total).compareTo(sum) != 0)
          return new StxData("Błędna suma paragonu " + total);
        System.out.println(receipt.append("SUMA PLN ").append(total));
        receipt = null;
      }
      return ok;
    }

    private BigDecimal number(String s) {
      return new BigDecimal(s.replace(Stx.NUM_SEPARATOR, '.'));
    }
  }
}
