/*
 * Checks the save rule of SettingsPrintController against preferences kept in a temporary
 * preferences root, for a user with a unique login. With no print choices stored, refresh and
 * onSave fail with the configuration message. Once the five format and barcode choices are stored,
 * the save succeeds and leaves the bill of lading printer as an empty string.
 */
package raldabex.desktop.gui.controllers.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static raldabex.desktop.AppPreferences.UserPreference.*;
import static raldabex.desktop.FxTestUtils.fx;
import static raldabex.desktop.FxTestUtils.startFx;

import java.nio.file.Files;
import org.junit.jupiter.api.Test;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.model.User;
import raldabex.desktop.model.repository.Model;

/** The print tab's save rule: every choice is required, the scanner printers are not. */
class SettingsPrintControllerTest {

    @Test
    void saveNeedsEveryChoiceButNoPrinter() throws Exception {
        // Java preferences go to a fresh temp directory, and the nanoTime login keeps this user's
        // keys apart from any other user's keys.
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        User user = new User(1, "settings-" + System.nanoTime(), "", 1, "", "");
        AppPreferences p = new AppPreferences(() -> user);
        Model model = new Model("http://localhost/api", 1000, p);
        startFx();
        SettingsPrintController tab = fx(() -> new SettingsPrintController(null, model));
        Exception e = assertThrows(Exception.class, () -> fx(() -> {
            tab.refresh(null);
            tab.onSave();
            return null;
        }));
        assertEquals("Błędna konfiguracja drukowania. Należy ustawić wszystkie pola (poza drukarkami dla czytnika kodów)",
                e.getMessage());

        p.setUserPreference(PRINT_LABEL_FORMAT, "A4");
        p.setUserPreference(PRINT_BOL_FORMAT, "A6");
        p.setUserPreference(PRINT_BOL_OVERSIZE, "PRINT_A4");
        p.setUserPreference(PRINT_BOL_BARCODE, "PRINT");
        p.setUserPreference(PRINT_INVOICE_BARCODE, "EMAIL");
        // Refreshes again so the form takes up the newly stored choices before onSave checks them.
        fx(() -> {
            tab.refresh(null);
            tab.onSave();
            return null;
        });
        assertEquals("", p.getUserPreference(PRINT_BOL_PRINTER, null));
    }
}
