/*
 * Carries the printer's bytes over a TCP socket. connect opens the socket and keeps its input and
 * output streams in fields that recv, send and disconnect then use, so connect must be called
 * first. Every IOException is rethrown as FiscalCommunicationException with a Polish message,
 * except stream-close errors, which are only logged.
 */
package raldabex.desktop.plugins.fiscalprinter.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class FiscalSocketConnection implements FiscalCommunication
{
  private final String addr;
  private final int port;
  private Socket socket;
  private InputStream in;
  private OutputStream out;

  public FiscalSocketConnection(String addr, int port) {
    this.addr = addr;
    this.port = port;
  }

  @Override
  public void connect() throws FiscalCommunicationException {
    try {
      // The Socket constructor resolves the host and connects at once, blocking until it succeeds
      // or fails.
      socket = new Socket(addr, port);
      in = socket.getInputStream();
      out = socket.getOutputStream();
    } catch (UnknownHostException e) {
      throw new FiscalCommunicationException("Błędny adres drukarki fiskalnej - host nie znaleziony!", e);
    } catch (IOException e) {
      throw new FiscalCommunicationException("Błąd podczas tworzenia połączenia z drukarką fiskalną!", e);
    }
  }

  @Override
  public void disconnect() throws FiscalCommunicationException {
    // Stream close errors are only logged so that the socket close below still runs.
    try {
      in.close();
      out.close();
    } catch (IOException e) {
      System.err.println("Błąd zamykania in/out stream drukarki fiskalnej!");
      e.printStackTrace();
    }

    try {
      socket.close();
    } catch (IOException e) {
      throw new FiscalCommunicationException("Błąd zamykania połączenia z drukarką fiskalną!", e);
    }
  }

  @Override
  public byte recv() throws FiscalCommunicationException {
    int val;
    try {
      val = in.read();
      // A result of -1 means end of stream, that is, the printer closed the connection.
      if (val == -1)
        throw new FiscalCommunicationException("Połączenie z drukarką fiskalną zostało zakończone!");
    } catch (IOException e) {
      throw new FiscalCommunicationException("Błąd poczas odczytu z gniazda sieciowego drukarki fiskalnej!", e);
    }
    // val is in 0..255 here, and the cast turns 255, for example, into byte -1, matching signed
    // byte constants.
    return (byte) (val & 0xff);
  }

  @Override
  public void send(byte data) throws FiscalCommunicationException {
    try {
      out.write(data);
    } catch (IOException e) {
      throw new FiscalCommunicationException("Błąd podczas zapisu do gniazda sieciowego drukarki fiskalnej!", e);
    }
  }

  @Override
  public void send(byte[] data) throws FiscalCommunicationException {
    try {
      out.write(data);
    } catch (IOException e) {
      throw new FiscalCommunicationException("Błąd podczas zapisu do gniazda sieciowego drukarki fiskalnej!", e);
    }
  }
}
