/*
 * Checked exception for serial failures; its protected constructors limit creation to this package
 * and subclasses.
 */
package raldabex.desktop.serial;

public class SerialException extends Exception {
	private static final long serialVersionUID = 3292855169106414475L;

	protected SerialException(String message) {
		super(message);
	}
	protected SerialException(String message, Throwable inner) {
		super(message, inner);
	}
}
