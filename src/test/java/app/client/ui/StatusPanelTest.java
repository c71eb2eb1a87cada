/*
 * Checks how StatusPanel.refresh renders a GameState into HTML labels and a details text area,
 * finding each component by walking the panel's tree with TestSupport.find. One case feeds
 * thirteen NPCs, thirteen items and a name containing markup. The other feeds an offline state
 * with a null name and empty lists.
 */
package app.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vainbot.core.GameItem;
import com.vainbot.core.GameNpc;
import com.vainbot.core.GameState;
import com.vainbot.core.Location;
import com.vainbot.core.ServerProfile;

import java.net.URI;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class StatusPanelTest {
    private final StatusPanel panel = new StatusPanel();
    private final ServerProfile server = new ServerProfile("local", URI.create("http://localhost:9"));
    private final Location here = new Location(1, 2, 0);

    /**
     * Matching ">name<" picks only a label that holds the name as a whole HTML element body, and
     * the whole label text is returned.
     */
    private String cell(String name) {
        return TestSupport.find(panel, JLabel.class, label -> label.getText().contains(">" + name + "<")).getText();
    }

    private String details() {
        return TestSupport.find(panel, JTextArea.class, area -> true).getText();
    }

    @Test
    void onlineStateListsAtMostTwelveNpcsAndItemsAndEscapesHtml() {
        // Indices 0 to 12 give thirteen entries, one more than the twelve the details list is
        // expected to show.
        List<GameNpc> npcs = IntStream.range(0, 13)
                .mapToObj(i -> new GameNpc(i, 100 + i, "npc" + i, List.of("Attack"), here)).toList();
        List<GameItem> items = IntStream.range(0, 13)
                .mapToObj(i -> new GameItem(i, 200 + i, 1, "item" + i, List.of("Drop"))).toList();
        panel.refresh(server, new GameState(true, 5, "<b>Al & Co</b>", 9, 10, here, npcs, items));

        assertTrue(cell("Connection").contains("online"));
        assertTrue(cell("Player").contains("&lt;b&gt;Al &amp; Co&lt;/b&gt;"));
        assertTrue(cell("Entities").contains("13 npcs / 13 items"));
        String text = details();
        assertTrue(text.contains("#11 id=111 npc11"));
        assertTrue(!text.contains("npc12") && !text.contains("item12"));
        assertTrue(text.contains("slot=11 id=211 x1 item11"));
    }

    @Test
    void offlineStateShowsOfflineAndDashes() {
        panel.refresh(server, new GameState(false, 0, null, 0, 0, here, List.of(), List.of()));

        assertTrue(cell("Connection").contains("offline"));
        assertTrue(cell("Player").contains(">-<"));
        // Empty lists are expected to leave exactly two lines that are a lone dash.
        assertEquals(2, details().lines().filter("-"::equals).count());
    }
}
