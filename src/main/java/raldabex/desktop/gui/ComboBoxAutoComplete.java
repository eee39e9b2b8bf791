package raldabex.desktop.gui;

import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Typing on the combo selects the first item whose text starts with the letters typed so far.
 * Backspace removes the last letter; Escape and losing focus start over.
 */
public class ComboBoxAutoComplete<T> {
	private final ComboBox<T> cmb;
	private String filter = "";

	public ComboBoxAutoComplete(ComboBox<T> cmb) {
		this.cmb = cmb;
		cmb.addEventHandler(KeyEvent.KEY_TYPED, this::keyTyped);
		cmb.addEventHandler(KeyEvent.KEY_PRESSED, this::keyPressed);
		cmb.focusedProperty().addListener((obs, old, focused) -> filter = "");
	}

	private void keyPressed(KeyEvent e) {
		if (e.getCode() == KeyCode.BACK_SPACE && !filter.isEmpty()) {
			select(filter.substring(0, filter.length() - 1));
		} else if (e.getCode() == KeyCode.ESCAPE) {
			filter = "";
		}
	}

	private void keyTyped(KeyEvent e) {
		String ch = e.getCharacter();
		if (ch.isEmpty() || Character.isISOControl(ch.charAt(0))) {
			return;
		}
		select(filter + ch);
	}

	private void select(String text) {
		String lower = text.toLowerCase();
		for (T item : cmb.getItems()) {
			if (item != null && item.toString().toLowerCase().startsWith(lower)) {
				filter = text;
				cmb.getSelectionModel().select(item);
				return;
			}
		}
	}
}
