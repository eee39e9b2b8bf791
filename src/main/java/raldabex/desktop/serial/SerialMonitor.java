/*
 * Raw traffic hook: onRx gets single received bytes, onTx whole outgoing writes.
 */
package raldabex.desktop.serial;

public interface SerialMonitor {
	void onRx(byte b);
	void onTx(byte[] buffer);
}
