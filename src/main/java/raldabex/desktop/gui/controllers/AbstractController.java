/*
 * Base for controllers that are themselves VBox nodes loaded from FXML and linked into a parent
 * chain. Status and progress calls climb the chain until they reach a controller that overrides
 * them, such as MainController; with a null parent they are dropped.
 */
package raldabex.desktop.gui.controllers;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.scene.layout.VBox;

import raldabex.desktop.gui.WindowUtils;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.plugin.Plugins;

public abstract class AbstractController extends VBox implements Initializable {

	protected final AbstractController parent;
	protected final Model model;

	public AbstractController(AbstractController parent, Model model) {
		this.parent = parent;
		this.model = model;
	}

	/**
	 * Hook run when the window closes; it does nothing by default.
	 */
	public void onClose() {
	}

	public abstract void refresh(Object sender);

	protected void loadFxml(String fxmlFile, ResourceBundle bundle) throws IOException {
		WindowUtils.loadToController(this, fxmlFile, bundle);
	}

	public void setStatusLabel(String status) {
		if (parent != null) {
			parent.setStatusLabel(status);
		}
	}

	public void clearStatus() {
		if (parent != null) {
			parent.clearStatus();
		}
	}

	public void setStatus(String status, double percentage) {
		if (parent != null) {
			parent.setStatus(status, percentage);
		}
	}

	public void setProgress(double percentage) {
		if (parent != null) {
			parent.setProgress(percentage);
		}
	}

	/**
	 * Walks up to the controller that holds the plugins; MainController overrides this to return
	 * its own.
	 */
	public Plugins getPlugins() {
		return parent.getPlugins();
	}
}
