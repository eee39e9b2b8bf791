/*
 * Starts the desktop app. It first checks a remote version file and may stop so the user can
 * download an update. It then reads the plugin list from a bundled properties file into the shared
 * plugins list, and finally launches the JavaFX application. The static props instance is loaded
 * when the class initialises, and the rest of the app reads it through Main.props. Launch errors
 * are reported both on stderr and in a Swing dialog, because JavaFX may not be usable at that
 * point.
 */
package raldabex.desktop;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.application.Application;

import javax.swing.JOptionPane;

import raldabex.desktop.gui.AppDesktop;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.plugin.PluginInfo;

public class Main {

    public static final AppProperties props =
            new AppProperties(Resources.PROPS_CONFIG);
    /**
     * Filled once in main before the JavaFX launch, so code running inside the application sees
     * the complete list.
     */
    public static final List<PluginInfo> plugins = new ArrayList<>();

    public static void main(String[] args) {
        System.out.println(props.getAppName() + " Dekstop v" + props.getAppVersion());

        // True means the user chose to update and the browser was opened, so the app exits without
        // starting.
        if (checkForUpdates())
            return;

        try {
            plugins.addAll(loadPluginData());
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Błąd ładowania pluginów: " + e.getMessage(), e);
        }

        try {
            // Blocks until the JavaFX application exits.
            Application.launch(AppDesktop.class, args);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            String warningText = "Nie można odnaleźć JavaFX! Możesz posiadać niepoprawną wersję maszyny wirtualnej Java!";

            System.err.println(warningText);
            JOptionPane.showMessageDialog(null, warningText, "ERROR", JOptionPane.ERROR_MESSAGE);
        } catch (UnsupportedClassVersionError e) {
            e.printStackTrace();
            String warningText = "Niepoprawna wersja JavaFX! Możesz posiadać niepoprawną wersję maszyny wirtualnej Java!";

            System.err.println(warningText);
            JOptionPane.showMessageDialog(null, warningText, "ERROR", JOptionPane.ERROR_MESSAGE);
        } catch (Throwable e) {
            e.printStackTrace();
            String warningText = "Błąd podczas uruchamiania! Możesz posiadać niepoprawną wersję maszyny wirtualnej Java!";

            System.err.println(warningText);
            JOptionPane.showMessageDialog(null, warningText, "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Any failure (no network, a bad URL, a browser that cannot be opened) is printed and treated
     * as no update, so startup continues.
     */
    private static boolean checkForUpdates() {
        try {
            URL urlVersion = new URL(props.getVersionFileUrl());
            Properties p = new Properties();
            try (InputStream in = urlVersion.openStream()) {
                p.load(in);
            }
            String ver = p.getProperty("version");
            // Versions are compared as text, ignoring case. Any difference, including an older
            // remote version, is offered as an update.
            if (props.getAppVersion().equalsIgnoreCase(ver))
                return false;
            String msg = "Dostępna jest nowa wersja aplikacji: " + ver +
                    " \nCzy chcesz zaktualizować?";
            int result = JOptionPane.showConfirmDialog(null, msg, "Aktualizacja",
                                                       JOptionPane.YES_NO_OPTION,
                                                       JOptionPane.QUESTION_MESSAGE);
            if (result != JOptionPane.YES_OPTION)
                return false;
            // The version file may name its own download link. Otherwise the configured or
            // built-in download URL is used.
            String downloadUrl = p.getProperty("download");
            if (downloadUrl == null)
                downloadUrl = props.getDownloadUrl();
            Desktop.getDesktop().browse(new URI(downloadUrl));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static List<PluginInfo> loadPluginData() throws IOException {
        Properties prop = new Properties();
        try (InputStream in = Main.class.getResourceAsStream(Resources.PROPS_PLUGINS)) {
            prop.load(in);
        }

        List<PluginInfo> pluginList = new ArrayList<>();

        // Plugin ids form a comma-separated list. Spaces around ids are trimmed, and empty
        // entries, such as one left by a trailing comma, are skipped.
        String[] pluginIds = prop.getProperty("plugins").split(",");
        for (String pluginId : pluginIds) {
            pluginId = pluginId.trim();
            if (pluginId.isEmpty())
                continue;
            // Each id's factory class is read from the key id.class, so id print reads
            // print.class.
            String factoryClass = prop.getProperty(pluginId + ".class");
            PluginInfo info = new PluginInfo(pluginId, factoryClass);
            pluginList.add(info);
        }

        return pluginList;
    }
}
