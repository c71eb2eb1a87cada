/*
 * Drives LoginFrame on the event thread through TestSupport helpers. The launcher is played by a
 * local HttpServer, by an address where nothing answers, or by a LoginClient subclass. Each test
 * starts from an empty preferences node and ends by disposing every window. open always builds the
 * update client on the classes folder, so the check reports a development build and the form is
 * ready before a test acts.
 */
package app.client.ui;

import static app.client.ui.TestSupport.find;
import static app.client.ui.TestSupport.onEdt;
import static app.client.ui.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;
import com.vainbot.update.UpdateClient;

import java.awt.Desktop;
import java.awt.SecondaryLoop;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoginFrameTest {
    /**
     * The status text shown once the update check has ended as a development build; open waits for
     * this text.
     */
    private static final String ready = "Development build. Enter your credentials.";
    private LoginFrame frame;

    @BeforeEach
    void clearStore() throws Exception {
        // Clears the same preferences node that CredentialStore uses, so values remembered by an
        // earlier test or run cannot fill the form.
        Preferences.userNodeForPackage(CredentialStore.class).clear();
    }

    @AfterEach
    void close() throws Exception {
        onEdt(() -> {
            // Disposing every window, dialogs included, leaves the next test finding only its own
            // windows.
            Arrays.stream(Window.getWindows()).forEach(Window::dispose);
            return null;
        });
    }

    private LoginFrame open(LoginClient loginClient) throws Exception {
        // Run from the classes folder, the update check reports a development build at once.
        UpdateClient updates = new UpdateClient(URI.create("http://localhost:9"), "dev", Path.of("target/classes"));
        frame = onEdt(() -> {
            LoginFrame created = new LoginFrame(loginClient, updates);
            created.setVisible(true);
            return created;
        });
        waitUntil(() -> ready.equals(frame.statusLabel.getText()));
        return frame;
    }

    private void logIn(String username, String authCode) throws Exception {
        onEdt(() -> {
            // The first RoundedTextField found is taken as the username field. Clicking the root
            // pane's default button submits the form the way Enter would.
            find(frame, LoginFrame.RoundedTextField.class, field -> true).setText(username);
            frame.authCodeField.setText(authCode);
            frame.getRootPane().getDefaultButton().doClick();
            return null;
        });
    }

    private JCheckBox box(String text) {
        return find(frame, JCheckBox.class, box -> box.getText().equals(text));
    }

    @Test
    void refusedLoginShowsTheServersMessageAndUnlocksTheForm() throws Exception {
        AtomicReference<String> sent = new AtomicReference<>();
        // The local server records the request body into sent and answers /login with status 403
        // and this text.
        HttpServer server = TestSupport.serve(sent,
                Map.of("/login", TestSupport.reply(403, "No active subscription for bob.")));
        try {
            open(new LoginClient(TestSupport.address(server)));
            logIn("bob", "code 1");
            waitUntil(() -> frame.statusLabel.getText().equals("No active subscription for bob."));
            // The space in the auth code arrives URL-encoded as a plus.
            assertEquals("username=bob&authCode=code+1", sent.get());
            // After a refusal the frame stays open for another try, with the auth code field
            // emptied and the login button enabled again.
            assertEquals("", onEdt(() -> new String(frame.authCodeField.getPassword())));
            assertTrue(onEdt(() -> frame.getRootPane().getDefaultButton().isEnabled()));
            assertTrue(frame.isDisplayable());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void unreachableServerGivesAPlainMessage() throws Exception {
        // Nothing answers at this address, so LoginClient takes its IOException path and gives the
        // message checked below.
        open(new LoginClient(URI.create("http://localhost:9")));
        logIn("bob", "code");
        waitUntil(() -> frame.statusLabel.getText().equals("Login server unreachable. Try again later."));
    }

    @Test
    void successfulLoginSetsTheSessionAndStoresWhatTheBoxesSay() throws Exception {
        // Seeds stored values that the boxes chosen below must overwrite: the auth code is
        // remembered and the username is not.
        CredentialStore.save("old", "old-code".toCharArray(), false, true);
        // The subclass skips the network and builds the token from the username, so the session
        // check below is exact.
        open(new LoginClient(URI.create("http://localhost:9")) {
            @Override
            public LoginResult login(String username, char[] authCode) {
                return new LoginResult("token-" + username);
            }
        });
        AtomicBoolean released = new AtomicBoolean();
        // Replaces the loop that the frame releases on success; exit records that the release
        // happened.
        frame.secondaryLoop = new SecondaryLoop() {
            @Override
            public boolean enter() {
                return false;
            }

            @Override
            public boolean exit() {
                released.set(true);
                return true;
            }
        };
        onEdt(() -> {
            box("Remember username").setSelected(true);
            box("Remember auth").setSelected(false);
            return null;
        });
        logIn("bob", "secret");
        // A successful login disposes the frame, which is the point at which the session, the loop
        // release and the store are checked.
        waitUntil(() -> !frame.isDisplayable());
        assertEquals("token-bob", frame.session.token);
        assertTrue(released.get());
        assertTrue(CredentialStore.isRememberUsername());
        assertEquals("bob", CredentialStore.getUsername());
        assertFalse(CredentialStore.isRememberAuth());
        // With Remember auth cleared, save removed the stored code, so the getter falls back to
        // its empty default.
        assertEquals("", CredentialStore.getAuthCode());
    }

    @Test
    void storedValuesFillTheFormAndUncheckingClearsOneAtOnce() throws Exception {
        CredentialStore.save("bob", "secret".toCharArray(), true, true);
        open(new LoginClient(URI.create("http://localhost:9")));
        assertEquals("secret", onEdt(() -> new String(frame.authCodeField.getPassword())));
        assertEquals("bob", onEdt(() -> find(frame, LoginFrame.RoundedTextField.class, field -> true).getText()));
        onEdt(() -> {
            // Unchecking the box clears the stored code at once, without any login, and leaves the
            // stored username in place.
            box("Remember auth").doClick();
            return null;
        });
        assertEquals("", CredentialStore.getAuthCode());
        assertEquals("bob", CredentialStore.getUsername());
    }

    @Test
    void getAuthCodeShowsTheDashboardAddressWithoutABrowser() throws Exception {
        // Runs only where no browser can be opened, because in that case the button shows the
        // address in a dialog.
        assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        open(new LoginClient(URI.create("http://localhost:9")));
        JButton button = find(frame, JButton.class, b -> "Get Auth Code".equals(b.getText()));
        // Clicked through invokeLater rather than onEdt, because the modal message dialog would
        // block a waiting event-thread call until it is closed.
        SwingUtilities.invokeLater(button::doClick);
        waitUntil(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
        String message = onEdt(() -> {
            JDialog dialog = (JDialog) Arrays.stream(Window.getWindows())
                    .filter(w -> w instanceof JDialog && w.isShowing()).findFirst().orElseThrow();
            return String.valueOf(find(dialog, JOptionPane.class, pane -> true).getMessage());
        });
        assertEquals("Open https://launcher.example/dashboard to get your auth code.", message);
    }

    @Test
    void logoDrawsTheIconImage() {
        LogoPanel logo = new LogoPanel(42);
        logo.setSize(42, 42);
        BufferedImage painted = new BufferedImage(42, 42, BufferedImage.TYPE_INT_ARGB);
        logo.paint(painted.getGraphics());
        // Compares the logo's centre pixel, at 21 of 42, with the icon's pixel at 32,32, so the
        // check depends on the scaled icon putting those two points together.
        assertEquals(AppIcon.image().getRGB(32, 32), painted.getRGB(21, 21));
    }
}
