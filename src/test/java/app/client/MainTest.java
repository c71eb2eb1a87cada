/*
 * Runs the real startup on its own thread, because main blocks in the secondary loop until the
 * login window releases it, and presses Cancel from the event thread. The launcher property is
 * pointed at a local address before main reads it. The test passes when main returns within ten
 * seconds and no frame is left displayable, which means no main window was opened.
 */
package app.client;

import static app.client.ui.TestSupport.find;
import static app.client.ui.TestSupport.onEdt;
import static app.client.ui.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertFalse;

import app.client.ui.LoginFrame;

import java.awt.Frame;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void cancelOnTheLoginWindowEndsTheStartWithoutASession() throws Exception {
        System.setProperty("vainbot.launcher", "http://localhost:9");
        Thread start = new Thread(() -> {
            try {
                Main.main(new String[0]);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        start.start();
        waitUntil(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof LoginFrame && w.isShowing()));
        onEdt(() -> {
            LoginFrame login = (LoginFrame) Arrays.stream(Window.getWindows())
                    .filter(w -> w instanceof LoginFrame && w.isShowing()).findFirst().orElseThrow();
            find(login, JButton.class, button -> "Cancel".equals(button.getText())).doClick();
            return null;
        });
        start.join(10_000);
        assertFalse(start.isAlive());
        assertFalse(Arrays.stream(Frame.getFrames()).anyMatch(Window::isDisplayable));
    }
}
