/*
 * Shows a read-only block of text in its own modal window, built in code rather than from FXML,
 * with a button that saves the same text to a file the user picks. The constructor lays out the
 * nodes and opens the window last, which also sets the stage that owns the file dialog.
 */
package raldabex.desktop.gui.controllers;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.model.repository.Model;

public class TextStatusWindowController extends AbstractWindowController {

	private final String content;
	private final Label lblSaved = new Label();

	public TextStatusWindowController(AbstractController parent, Model model, String title, String content) throws IOException {
		super(parent, model);
		this.content = content;

		TextArea area = new TextArea(content);
		area.setEditable(false);
		// The text area takes all spare height.
		VBox.setVgrow(area, Priority.ALWAYS);
		getChildren().add(area);

		Button btnSave = new Button("Zapisz do pliku");
		btnSave.setOnAction(evt -> saveToFile());

		StackPane stackLabel = new StackPane(lblSaved);
		// The label's pane takes spare width, so the button sits at the right edge.
		HBox.setHgrow(stackLabel, Priority.ALWAYS);

		HBox saveHbox = new HBox(5);
		saveHbox.setPadding(new Insets(8));
		saveHbox.getChildren().addAll(stackLabel, btnSave);
		getChildren().add(saveHbox);
		
		setPrefSize(600, 480);
		showWindow(title);
	}
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void refresh(Object sender) {
	}
	
	private void saveToFile() {
		FileChooser chooser = new FileChooser();
		chooser.setTitle("Zapisz do pliku");
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Plik tekstowy *.txt", "*.txt"));
		// Returns null when the dialog is cancelled, and then nothing is written.
		File file = chooser.showSaveDialog(stage);
		
		if (file != null) {
			try {
				// Writes the text given to the constructor as UTF-8, creating the file or
				// replacing its contents.
				Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
				lblSaved.setText("Zapisano: " + file);
			} catch (IOException e) {
				e.printStackTrace();
				DialogUtils.error(e.getMessage(), "Błąd zapisu do pliku");
			}
		}
	}
}
