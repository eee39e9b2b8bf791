/*
 * Static helpers that turn an FXML file into a node rooted on its own controller and show that
 * node in a styled modal window. createWindow goes through setToStage, so each window it opens
 * gets the same stylesheet and the shared icon.
 */
package raldabex.desktop.gui;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;

public final class WindowUtils {
	
	private WindowUtils() {
	}
	
	/**
	 * Loaded once when the class initializes and shared by every stage.
	 */
	private static final Image ICON;
	
	static {
		ICON = new Image(WindowUtils.class.getResource("/icon.png").toExternalForm());
	}
	
	public static void loadToController(Object o, String fxmlPath, ResourceBundle bundle) throws IOException {
		FXMLLoader fxmlLoader = getLoader(fxmlPath, bundle);
		fxmlLoader.setRoot(o);
		fxmlLoader.setController(o);
		fxmlLoader.load();
	}
	
	public static Stage createWindow(String title, Parent gui) throws IOException {
		Stage stage = new Stage();
		stage.setTitle(title);
		// Blocks input to the application's other windows; show() below still returns at once.
		stage.initModality(Modality.APPLICATION_MODAL);
		setToStage(gui, stage);
		stage.show();
		return stage;
	}
	
	public static void setToStage(Parent gui, Stage stage) throws IOException {
		Scene scene = new Scene(gui);
		stage.setScene(scene);
		try {
			scene.getStylesheets().add(WindowUtils.class.getResource(Resources.CSS_STYLE).toURI().toString());
		} catch (URISyntaxException e) {
			throw new IOException("Błąd ładowania stylów CSS!", e);
		}
		// Guards against a second copy of the icon when the same stage is passed in again.
		if (!stage.getIcons().contains(ICON)) {
			stage.getIcons().add(ICON);
		}
	}
	
	private static FXMLLoader getLoader(String fxmlPath, ResourceBundle bundle) {
		FXMLLoader loader = new FXMLLoader(WindowUtils.class.getResource(fxmlPath));
		loader.setResources(bundle);
		return loader;
	}
}
