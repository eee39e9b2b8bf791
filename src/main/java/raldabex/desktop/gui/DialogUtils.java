/*
 * Shows JavaFX alert dialogs for errors, warnings, information and yes/no questions with a shared
 * look: always on top, brought to the front, carrying the app icon and tall enough for their text.
 * The overloads only fill in a default title and whether to block. yesno always blocks and returns
 * the user's choice.
 */
package raldabex.desktop.gui;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

public final class DialogUtils {

    private DialogUtils() {
        // util class
    }

    /**
     * Loaded once when the class initialises, from the icon.png resource found through
     * WindowUtils' class.
     */
    private static final Image ICON = new Image(WindowUtils.class.getResource("/icon.png").toExternalForm());

    private static void alert(String msg, String header, String title, Alert.AlertType type, boolean wait) {
        Alert alert = new Alert(type);
        alert.setTitle(title);
        alert.setHeaderText(header);
        alert.setContentText(msg);
        // Lets the dialog grow to its preferred height so long messages are not cut off.
        alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
        // The dialog pane's scene window is cast to Stage so the on-top flag and icon can be set.
        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.setAlwaysOnTop(true);
        stage.toFront();
        // The contains check keeps the icon from being added twice to the same stage.
        if (!stage.getIcons().contains(ICON))
            stage.getIcons().add(ICON);
        // With wait false, show returns at once and the caller continues while the dialog is open.
        if (wait)
            alert.showAndWait();
        else
            alert.show();
    }

    public static void error(String msg, String header, String title) {
        alert(msg, header, title, Alert.AlertType.ERROR, false);
    }

    public static void error(String msg, String header) {
        error(msg, header, "Błąd!");
    }

    public static void error(String msg, String header, String title, boolean wait) {
        alert(msg, header, title, Alert.AlertType.ERROR, wait);
    }

    public static void error(String msg, String header, boolean wait) {
        error(msg, header, "Błąd!", wait);
    }

    public static void warning(String msg, String header, String title) {
        alert(msg, header, title, Alert.AlertType.WARNING, false);
    }

    public static void warning(String msg, String header) {
        warning(msg, header, "Uwaga!");
    }

    public static void info(String msg, String header, String title) {
        alert(msg, header, title, Alert.AlertType.INFORMATION, false);
    }

    public static void info(String msg, String header) {
        info(msg, header, "Informacja");
    }

    public static boolean yesno(String msg, String header, String title) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle(title);
        alert.setHeaderText(header);
        alert.setContentText(msg);
        alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);

        // Custom yes and no buttons replace the default OK and Cancel buttons.
        ButtonType yes = new ButtonType("TAK", ButtonBar.ButtonData.YES);
        ButtonType no = new ButtonType("NIE", ButtonBar.ButtonData.NO);
        alert.getButtonTypes().setAll(yes, no);
        Button yesButton = (Button) alert.getDialogPane().lookupButton(yes);
        yesButton.setDefaultButton(false);
        Button noButton = (Button) alert.getDialogPane().lookupButton(no);
        // No is the default button, so pressing Enter without choosing answers no.
        noButton.setDefaultButton(true); // default

        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.setAlwaysOnTop(true);
        stage.toFront();
        if (!stage.getIcons().contains(ICON))
            stage.getIcons().add(ICON);
        Optional<ButtonType> btn = alert.showAndWait();
        
        // Any result other than the yes button, including closing the window, returns false.
        if (btn.isPresent() && btn.get() == yes) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean yesno(String msg, String header) {
        return yesno(msg, header, "Pytanie?");
    }
}
