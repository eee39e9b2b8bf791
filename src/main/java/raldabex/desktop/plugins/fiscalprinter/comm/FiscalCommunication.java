/*
 * Byte-level transport contract for a fiscal printer: connect, exchange single bytes, disconnect.
 */
package raldabex.desktop.plugins.fiscalprinter.comm;

public interface FiscalCommunication
{
  public void connect() throws FiscalCommunicationException;
  public void disconnect() throws FiscalCommunicationException;
  public byte recv() throws FiscalCommunicationException;
  public void send(byte data) throws FiscalCommunicationException;
  /**
   * The default loops over the single-byte send, making one call per byte.
   */
  default void send(byte[] data) throws FiscalCommunicationException
  {
    for (byte b : data)
      send(b);
  }
}
