package raldabex.desktop.utils;

import java.awt.Desktop;
import java.net.URI;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

public class GuiUtils {

	public static void copyToClipboard(String text, Consumer<? super Exception> onError) {
		try {
			ClipboardContent content = new ClipboardContent();
			content.putString(text);
			Clipboard.getSystemClipboard().setContent(content);
		} catch (Exception e) {
			e.printStackTrace();
			onError.accept(e);
		}
	}

	public static void openInBrowser(String url, Consumer<? super Exception> onError) {
		// AWT's GTK browse takes the GDK lock that the JavaFX thread holds, so it runs on its own thread.
		new Thread(() -> {
			try {
				Desktop.getDesktop().browse(new URI(url));
			} catch (Exception e) {
				e.printStackTrace();
				Platform.runLater(() -> onError.accept(e));
			}
		}).start();
	}
}
