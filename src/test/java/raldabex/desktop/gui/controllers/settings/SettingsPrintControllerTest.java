package raldabex.desktop.gui.controllers.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static raldabex.desktop.AppPreferences.UserPreference.*;

import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import org.junit.jupiter.api.Test;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.model.User;
import raldabex.desktop.model.repository.Model;

/** The print tab's save rule: every choice is required, the scanner printers are not. */
class SettingsPrintControllerTest {

    private static void onFx(Callable c) throws Exception {
        try {
            Platform.startup(() -> {});
        } catch (IllegalStateException alreadyStarted) {
        }
        CompletableFuture<Void> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                c.call();
                done.complete(null);
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        done.get(10, TimeUnit.SECONDS);
    }

    interface Callable { void call() throws Exception; }

    @Test
    void saveNeedsEveryChoiceButNoPrinter() throws Exception {
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        User user = new User(1, "settings-" + System.nanoTime(), "", 1, "", "");
        AppPreferences p = new AppPreferences(() -> user);
        Model model = new Model("http://localhost/api", 1000, p);
        SettingsPrintController[] tab = new SettingsPrintController[1];
        onFx(() -> tab[0] = new SettingsPrintController(null, model));
        ExecutionException e = assertThrows(ExecutionException.class, () -> onFx(() -> {
            tab[0].refresh(null);
            tab[0].onSave();
        }));
        assertEquals("Błędna konfiguracja drukowania. Należy ustawić wszystkie pola (poza drukarkami dla czytnika kodów)",
                e.getCause().getMessage());

        p.setUserPreference(PRINT_LABEL_FORMAT, "A4");
        p.setUserPreference(PRINT_BOL_FORMAT, "A6");
        p.setUserPreference(PRINT_BOL_OVERSIZE, "PRINT_A4");
        p.setUserPreference(PRINT_BOL_BARCODE, "PRINT");
        p.setUserPreference(PRINT_INVOICE_BARCODE, "EMAIL");
        onFx(() -> {
            tab[0].refresh(null);
            tab[0].onSave();
        });
        assertEquals("", p.getUserPreference(PRINT_BOL_PRINTER, null));
    }
}
