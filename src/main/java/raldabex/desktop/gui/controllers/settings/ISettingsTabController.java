package raldabex.desktop.gui.controllers.settings;

/**
 * The settings window calls onSave on every tab in tab order, and the first exception stops the
 * remaining tabs.
 */
public interface ISettingsTabController {

    /**
     * Zapisuje ustawienia. Ma wyrzucić wyjątek jeśli nie można zapisać tzn. jest
     * błąd w ustawieniach.
     *
     * @throws Exception jak nie można zapisać
     */
    public void onSave() throws Exception;

    /**
     * Przeładowuje dane.
     *
     * @param sender kto wywołał
     */
    public void refresh(Object sender);
}
