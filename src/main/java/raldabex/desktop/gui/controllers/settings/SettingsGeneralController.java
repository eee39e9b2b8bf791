/*
 * Lets the user pick one of the built-in JavaFX themes, applying and storing each change as soon
 * as it is made, so saving and refreshing this tab have nothing to do.
 */
package raldabex.desktop.gui.controllers.settings;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.model.repository.Model;

public class SettingsGeneralController extends AbstractSettingsTabController {

    @FXML
    private ChoiceBox<String> choiceTheme;

    public SettingsGeneralController(AbstractController parent, Model model) throws IOException {
        super(parent, model);
        loadFxml(Resources.FXML_SETTINGS_GENERAL, null);
    }

    /**
     * There is nothing to check or write here, because the theme listener set up in initialize has
     * already stored the choice.
     */
    @Override
    public void onSave() throws Exception {
        // zapis na bieżąco, nie ma potrzeby dodatkowo zapisywać
    }

    @Override
    public void refresh(Object sender) {
        // nie ma co przeładowywać
    }

    /**
     * Fills the list with JavaFX's built-in stylesheet names and selects the stored theme, with
     * MODENA passed as the fallback. Only after that does it attach the listener, so setting the
     * first value neither reapplies the theme nor rewrites the preference.
     */
    public void initialize(URL location, ResourceBundle resources) {
        choiceTheme.getItems().setAll(
                "MODENA",
                "CASPIAN");
        choiceTheme.setValue(model.getPreferences().getUserPreference(AppPreferences.UserPreference.APP_THEME, "MODENA"));
        choiceTheme.valueProperty().addListener((obs, oldVal, newVal) -> {
            Application.setUserAgentStylesheet(newVal);
            model.getPreferences().setUserPreference(AppPreferences.UserPreference.APP_THEME, newVal);
        });
    }
}
