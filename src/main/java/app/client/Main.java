package app.client;

import app.client.ui.AppInfo;
import app.client.ui.LoginClient;
import app.client.ui.LoginFrame;
import app.client.ui.MainWindow;
import com.formdev.flatlaf.FlatDarkLaf;
import com.vainbot.update.UpdateClient;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.net.URI;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

/**
 * Starts the client: the login window first, which also checks for updates, and the main window
 * once a login has given a session. Closing the login window without one ends the program.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        FlatDarkLaf.setup();
        URI launcher = URI.create(System.getProperty("vainbot.launcher", "https://launcher.example"));
        // The packaged jar, or the classes folder of a development run.
        Path codeSource = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        LoginClient loginClient = new LoginClient(launcher);
        UpdateClient updateClient = new UpdateClient(launcher, AppInfo.version(), codeSource);

        SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        LoginFrame[] login = new LoginFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            login[0] = new LoginFrame(loginClient, updateClient);
            login[0].secondaryLoop = loop;
            login[0].setVisible(true);
        });
        loop.enter();
        if (login[0].session != null) {
            MainWindow.main(args);
        }
    }
}
