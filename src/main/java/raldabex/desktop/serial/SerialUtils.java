/*
 * Lists serial port names through RXTX's CommPortIdentifier, skipping other port types; the names
 * go into a TreeSet, so they come back sorted and without duplicates.
 */
package raldabex.desktop.serial;

import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

import gnu.io.CommPortIdentifier;

public class SerialUtils {

	/**
	 * Names of the serial ports that RXTX sees, sorted.
	 */
	public static Set<String> listPorts() {
		Set<String> ports = new TreeSet<>();
		Enumeration<?> ids = CommPortIdentifier.getPortIdentifiers();
		while (ids.hasMoreElements()) {
			CommPortIdentifier id = (CommPortIdentifier) ids.nextElement();
			if (id.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				ports.add(id.getName());
			}
		}
		return ports;
	}
}
