/*
 * Runs a MainWindow against the local game server from GameClientTest and checks both directions:
 * state and settings arriving, and a check-box edit being saved. Row 0 holds a true/false setting,
 * read back as Boolean.TRUE, and row 1 holds a plain value that stays text.
 */
package app.client.ui;

import static app.client.ui.TestSupport.onEdt;
import static app.client.ui.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.vainbot.core.GameClient;
import com.vainbot.core.GameClientTest;
import com.vainbot.core.ServerProfile;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class MainWindowTest {

    @Test
    void showsTheGameStateAndSavesSettingEdits() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        HttpServer server = GameClientTest.gameServer(received);
        MainWindow window = onEdt(() -> new MainWindow(new GameClient(new ServerProfile("test", TestSupport.address(server)))));
        try {
            JTextArea details = TestSupport.find(window.statusPanel, JTextArea.class, area -> true);
            waitUntil(() -> details.getText().contains("player=Alice"));
            waitUntil(() -> window.settings.getRowCount() == 2);
            assertEquals(Boolean.TRUE, onEdt(() -> window.settingsTable.getValueAt(0, 1)));
            assertEquals("3", onEdt(() -> window.settingsTable.getValueAt(1, 1)));
            onEdt(() -> {
                window.settingsTable.setValueAt(Boolean.FALSE, 0, 1);
                return null;
            });
            // The saved body carries every key, not just the edited one, in the order the settings
            // were loaded, with the cleared box stored as the text false.
            waitUntil(() -> "{\"zeta\":\"false\",\"alpha\":\"3\"}".equals(received.get()));
        } finally {
            server.stop(0);
            onEdt(() -> {
                window.dispose();
                return null;
            });
        }
    }
}
