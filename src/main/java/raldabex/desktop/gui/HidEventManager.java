/*
 * Lets GUI code attach and detach key-typed handlers for HID input and ask whether HID input is
 * currently active.
 */
package raldabex.desktop.gui;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

public interface HidEventManager {

    void activateHid(EventHandler<KeyEvent> handler);

    void deactivateHid(EventHandler<KeyEvent> handler);

    boolean isHidUse();

}
