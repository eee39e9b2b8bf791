/*
 * Runs the JavaFX side of the app as a cycle between a login window and a main window on two
 * stages. start builds the shared Model from the API URL, the timeout and preferences keyed by the
 * current user, then shows login on the primary stage. A successful login stores the token, loads
 * the server's installed plugins and opens a maximised main window. Logout or closing the main
 * window tears down plugins, token and stage in a set order and may return to login. The class
 * also serves as the HID manager, attaching key-typed filters to the main stage.
 */
package raldabex.desktop.gui;

import java.awt.SplashScreen;
import java.io.IOException;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.Main;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.gui.controllers.LoginController;
import raldabex.desktop.gui.controllers.MainController;
import raldabex.desktop.json.ApiException;
import raldabex.desktop.model.Token;
import raldabex.desktop.model.User;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.model.repository.PluginsRepository;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.plugin.PluginLoadException;
import raldabex.desktop.plugin.Plugins;

public class AppDesktop extends Application implements HidEventManager {

    private Model model;
    private Plugins plugins;
    /**
     * Holds the logged-in session. It is null while the login window is shown, and then
     * getCurrentUser returns null to the preferences.
     */
    private Token currentToken;
    private Stage loginStage;
    private Stage mainStage;
    /**
     * Reflects only the last activate or deactivate call; it does not count attached handlers.
     */
    private boolean isHidActivated = false;

    @Override
    public void start(Stage primaryStage) {
        this.model = new Model(Main.props.getApiUrl(),
                               Main.props.getApiTimeout(),
                               new AppPreferences(() -> getCurrentUser()));

        // Closes the AWT splash before the first JavaFX window is shown.
        hideSplashScreen();

        loginStage = primaryStage;
        loginStage.setResizable(false);
        showLogin();
    }

    private User getCurrentUser() {
        if (currentToken == null)
            return null;
        return currentToken.getUser();
    }

    private void logout(boolean delToken) {
        logout(delToken, true);
    }

    private void logout(boolean delToken, boolean showLogin) {
        // Reads currentToken, so this must run before the token is cleared further down.
        String token = model.getPreferences()
                .getAuthToken(getCurrentUser().getLogin());
        // The token is revoked on the server when the caller asks for it, or when no token is
        // stored locally for this login. Server errors are only logged, so logout still completes.
        if (delToken || token.isEmpty()) {
            model.getPreferences().setAuthToken(getCurrentUser().getLogin(),
                                                "");
            try {
                model.getAuthRepository().removeToken(currentToken.getToken());
            } catch (NetworkException | ApiException e) {
                System.err.println("Error when deleting token from server!");
                e.printStackTrace();
            }
        }
        // The main window's tabs release what they hold (serial port, HID) before it closes.
        ((AbstractController) mainStage.getScene().getRoot()).onClose();
        // Plugins are deinitialised after the controller's onClose and before the model's token is
        // cleared.
        plugins.deinit();
        plugins = null;
        model.clearToken();
        currentToken = null;
        mainStage.close();
        mainStage = null;
        if (showLogin)
            showLogin();
    }

    private void login(Token token) {
        this.currentToken = token;
        model.setToken(token);

        // Plugin errors only show a dialog, and the main window is still opened afterwards.
        try {
            loadPlugins();
        } catch (NetworkException | ApiException | PluginLoadException e) {
            e.printStackTrace();
            DialogUtils.error(e.getMessage(), "Błąd ładowania pluginów!");
        }

        mainStage = new Stage();

        AbstractController controller;
        try {
            controller = new MainController(model, this::logout, this::closeMainWindow, this, plugins);
            WindowUtils.setToStage(controller, mainStage);
        } catch (IOException e) {
            e.printStackTrace();
            DialogUtils.error(e.getMessage(), "Błąd ładowania okna głównego!",
                              true);
            return;
        }

        loginStage.hide();

        // The user's stored theme, defaulting to MODENA, is applied only after login; showLogin
        // resets the theme to MODENA.
        setUserAgentStylesheet(model.getPreferences().getUserPreference(
                AppPreferences.UserPreference.APP_THEME, "MODENA"));

        mainStage.setTitle(Main.props.getAppNameAndVersion());
        mainStage.setMaximized(true);
        // Closing the window logs out without revoking the token and without showing login again.
        mainStage.setOnCloseRequest((evt) -> closeMainWindow());
        mainStage.show();

        // Refresh runs only after the window is shown.
        controller.refresh(this);
    }

    private void closeMainWindow() {
        logout(false, false);
    }

    private void showLogin() {
        setUserAgentStylesheet("MODENA");
        try {
            // Passes login as the success callback and reloadLogin as the callback that hides and
            // rebuilds this window.
            AbstractController controller = new LoginController(model, this::login, this::reloadLogin);
            WindowUtils.setToStage(controller, loginStage);
        } catch (IOException e) {
            e.printStackTrace();
            DialogUtils.error(e.getMessage(), "Błąd ładowania okna logowania!",
                              true);
            return;
        }

        loginStage.setTitle(Main.props.getAppNameAndVersion());
        loginStage.show();
    }

    private void reloadLogin() {
        loginStage.hide();
        showLogin();
    }

    private static void hideSplashScreen() {
        try {
            SplashScreen splash = SplashScreen.getSplashScreen();
            if (splash != null) {
                splash.close();
            }
        } catch (Throwable e) {
            System.err.println("Error when closing splash screen");
            e.printStackTrace();
        }
    }

    private void loadPlugins() throws NetworkException, ApiException, PluginLoadException {
        this.plugins = new Plugins(Main.plugins, model);
        // Loads each plugin id the server reports as installed. The first failure stops the loop
        // and is handled in login.
        PluginsRepository.ApiPluginInfo[] installedPlugins = model.getPluginsRepository().getInstalledPlugins();
        for (PluginsRepository.ApiPluginInfo plugin : installedPlugins) {
            plugins.loadPlugin(plugin.getId());
        }
    }

    @Override
    public void activateHid(EventHandler<KeyEvent> handler) {
        isHidActivated = true;
        // Event filters on the stage receive each typed key before the focused control does.
        mainStage.addEventFilter(KeyEvent.KEY_TYPED, handler);
    }

    @Override
    public void deactivateHid(EventHandler<KeyEvent> handler) {
        isHidActivated = false;
        mainStage.removeEventFilter(KeyEvent.KEY_TYPED, handler);
    }

    @Override
    public boolean isHidUse() {
        return isHidActivated;
    }
}
