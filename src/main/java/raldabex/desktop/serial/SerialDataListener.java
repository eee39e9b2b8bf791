package raldabex.desktop.serial;

/**
 * line is null when a read fails, and the connection then closes.
 */
public interface SerialDataListener {

	/**
	 * Bufor ma już usunięty końcowy znak (\r lub \n).
	 * 
	 * @param line Linijka z portu szeregowego.
	 */
	void onLine(String line);
}
