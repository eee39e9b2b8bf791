/*
 * Gives a controller its own modal window: showWindow opens it with this node as content and keeps
 * the stage, which refreshParentAndClose needs, so showWindow must run first.
 */
package raldabex.desktop.gui.controllers;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.stage.Stage;

import raldabex.desktop.gui.WindowUtils;
import raldabex.desktop.model.repository.Model;

public abstract class AbstractWindowController extends AbstractController {

	protected Stage stage;

	public AbstractWindowController(AbstractController parent, Model model) throws IOException {
		super(parent, model);
	}

	protected void loadFxmlAndShowWindow(String fxmlFile, String title, ResourceBundle bundle)
			throws IOException {
		loadFxml(fxmlFile, bundle);
		showWindow(title);
	}

	protected void showWindow(String title) throws IOException {
		stage = WindowUtils.createWindow(title, this);
	}

	protected void refreshParentAndClose() {
		parent.refresh(this);
		stage.close();
	}

}
