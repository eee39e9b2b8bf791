/*
 * Lets the user save Base64-encoded content through a JavaFX save dialog. The folder of the last
 * chosen file is remembered across calls in a static field, and a {DATE} placeholder in the
 * suggested name becomes the local time.
 */
package raldabex.desktop.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.function.Consumer;

import javafx.stage.FileChooser;

public class DownloadUtils {
	private static final DateFormat DF_FILENAME = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
	
	/**
	 * Shared by all calls; it stays null until a file is chosen.
	 */
	private static File lastDir = null;
	
	public static void downloadBase64(String b64, String filename, String title, Consumer<? super Exception> onError) {
		if (title == null) {
			title = "Zapisz plik";
		}
		FileChooser chooser = new FileChooser();
		chooser.setTitle(title);
		if (lastDir != null) {
			chooser.setInitialDirectory(lastDir);
		}
		if (filename != null) {
			// For example, "report_{DATE}.pdf" becomes the name with the current local time as
			// yyyy-MM-dd_HH-mm-ss.
			filename = filename.replace("{DATE}", DF_FILENAME.format(new Date()));
			chooser.setInitialFileName(filename);
		}
		// Shown with no owner window; returns null when the user cancels, and then nothing is
		// written.
		File file = chooser.showSaveDialog(null);
		
		if (file != null) {
			lastDir = file.getParentFile();
			byte[] bytes = Base64.getDecoder().decode(b64);
			try (FileOutputStream fout = new FileOutputStream(file); ) {
				// Only an IOException from writing the file reaches onError.
				fout.write(bytes);
			} catch (IOException e) {
				e.printStackTrace();
				if (onError != null) {
					onError.accept(e);
				}
			}
		}
	}
}
