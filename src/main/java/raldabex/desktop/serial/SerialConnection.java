/*
 * Opens a named serial port at 9600 baud, 8 data bits, 1 stop bit, no parity and no flow control,
 * then hands each received text line to the registered SerialDataListeners and copies every raw
 * byte in and out to the SerialMonitors. connect must succeed before send, because send writes to
 * the output stream that connect opens. Incoming data is handled on the port's event thread by the
 * inner listener. It reads bytes until CR, LF or end of stream, reports each byte to the monitors,
 * and passes the collected line to the listeners. A read failure sends null to the listeners and
 * disconnects.
 */
package raldabex.desktop.serial;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.TooManyListenersException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SerialConnection {
	/**
	 * Used both as the wait in milliseconds when opening the port and as the receive timeout.
	 */
	private static final int TIMEOUT = 1000; // 1s
	private static final int BAUD_RATE = 9600;
	
	private String portName;
	private SerialPort port;
	private PortEventListener listener;
	private Set<SerialDataListener> listeners;
	private Set<SerialMonitor> monitors;
	
	/**
	 * Set by connect and closed by disconnect; the inner listener keeps its own reference to the
	 * same input stream.
	 */
	private InputStream in;
	private OutputStream out;
	
	public SerialConnection(String portName) {
		this.portName = portName;
		// Copy-on-write, as the port's event thread reads them while listeners come and go.
		listeners = new CopyOnWriteArraySet<>();
		monitors = new CopyOnWriteArraySet<>();
	}

	public String getPortName() {
		return portName;
	}

	
	/**
	 * Fails with SerialException on a null, unknown or already owned port. If a step fails after
	 * the port is opened, the port is closed before the throw.
	 */
	public void connect() throws SerialException {
		if (portName == null) {
			throw new SerialException("Brak podanego portu do połączenia!");
		}
		
		CommPortIdentifier cpi;
		try {
			cpi = CommPortIdentifier.getPortIdentifier(portName); // may throw NoSuchPortException
		} catch (NoSuchPortException e) {
			throw new SerialException("Podany port nie istnieje!");
		}
		
		if (cpi == null) {
			throw new SerialException("Błąd połączenia - port nie istnieje!");
		}
		if (cpi.isCurrentlyOwned()) {
			throw new SerialException("Port jest w użyciu!");
		}
		
		CommPort cPort;
		try {
			// Waits up to TIMEOUT ms for the port to become free, registering this class's name as
			// the owner.
			cPort = cpi.open(this.getClass().getName(), TIMEOUT);
		} catch (PortInUseException e) {
			throw new SerialException("Port jest w użyciu!");
		}

		// The port field is not set yet, so disconnect would not close this port; it is closed
		// here before the throw.
		if (!(cPort instanceof SerialPort)) {
			cPort.close();
			throw new SerialException("Port nie jest portem szeregowym!");
		}

		port = (SerialPort)cPort;
		try {
			port.setSerialPortParams(BAUD_RATE, // baud rate
					SerialPort.DATABITS_8, // data bits
					SerialPort.STOPBITS_1, // stop bit
					SerialPort.PARITY_NONE);
			port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
			
			// A read on the input stream waits at most TIMEOUT ms for data.
			port.enableReceiveTimeout(TIMEOUT);
		} catch (UnsupportedCommOperationException e) {
			this.disconnect();
			throw new SerialException("Błąd operacji na porcie!");
		}
		
		try {
			in = port.getInputStream();
			out = port.getOutputStream();
		} catch (IOException e) {
			this.disconnect();
			throw new SerialException("Nie można otworzyć we/wy dla portu!");
		}
		
		listener = new PortEventListener(in);
		try {
			port.addEventListener(listener);
		} catch (TooManyListenersException e) {
			this.disconnect();
			throw new SerialException("Nie można dodać\u00a0listenera dla portu!");
		}
		// Without this the port raises no data-available events, so serialEvent would not run for
		// incoming bytes.
		port.notifyOnDataAvailable(true);
	}

	
	/**
	 * Each resource is null-checked, so this also works after a connect that failed partway
	 * through.
	 */
	public void disconnect() {
		try {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			// A failure closing the streams is only printed; the port is still released below.
			e.printStackTrace();
		}
		
		if (port != null) {
			port.removeEventListener();
			port.close();
		}
	}


	public void addListener(SerialDataListener l) {
		listeners.add(l);
	}
	public void removeListener(SerialDataListener l) {
		listeners.remove(l);
	}
	
	public void addMonitor(SerialMonitor m) {
		monitors.add(m);
	}
	public void removeMonitor(SerialMonitor m) {
		monitors.remove(m);
	}
	
	/**
	 * Monitors see the bytes before the write, so they see them even when the write then fails.
	 */
	public void send(byte[] b) throws SerialException {
		try {
			txMonitor(b);
			out.write(b);
		} catch (IOException e) {
			throw new SerialException("Błąd zapisu do portu " + portName);
		}
	}
	
	public void send(byte b) throws SerialException {
		try {
			// Monitors always take an array, so the single byte is wrapped in a one-element array.
			txMonitor(new byte[] { b });
			out.write(b);
		} catch (IOException e) {
			throw new SerialException("Błąd zapisu do portu " + portName);
		}
	}
	
	private void txMonitor(byte[] b) {
		for (SerialMonitor m : monitors) {
			m.onTx(b);
		}
	}
	
	private class PortEventListener implements SerialPortEventListener {
		private InputStream in;
		/**
		 * Kept between events, so capacity gained by doubling stays for later lines.
		 */
		private byte[] buffer = new byte[1024];
		
		PortEventListener(InputStream in) {
			this.in = in;
		}
		
		
		@Override
		public void serialEvent(SerialPortEvent event) {
			int len = 0;
			int data;
			
			try {
				while ((data = in.read()) > -1 ) {
					rxMonitor((byte)data);
					// The terminator reaches the monitors but is neither stored nor passed to the
					// listeners.
					if (data == '\r' || data == '\n') {
						break;
					}
					if (len == buffer.length) {
						// The buffer grows on the byte that would overflow it, for example from
						// 1024 to 2048 on the 1025th byte.
						buffer = Arrays.copyOf(buffer, len * 2);
					}
					buffer[len++] = (byte)data;
				}
				if (len > 0) {
		            // Decoded with the platform default charset, covering only the bytes of this
		            // line.
		            sendToListeners(new String(buffer, 0, len));
		        }
			} catch (IOException e) {
				e.printStackTrace();
				// Null tells the listeners that the connection broke.
				sendToListeners(null);
				SerialConnection.this.disconnect();
			}
		}
		
		
		private void sendToListeners(String line) {
			for (SerialDataListener l : listeners) {
				l.onLine(line);
			}
		}
		
		private void rxMonitor(byte b) {
			for (SerialMonitor m : monitors) {
				m.onRx(b);
			}		
		}
		
	}
}
