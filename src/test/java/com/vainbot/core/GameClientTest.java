/*
 * Runs GameClient against a local server that answers /state with a fixed JSON document and
 * /settings with two keys. It checks the parsed records, the order of the settings and the body
 * sent on save. After the server stops, the same client is expected to report a disconnected state
 * but throw when reading settings.
 */
package com.vainbot.core;

import static app.client.ui.TestSupport.address;
import static app.client.ui.TestSupport.reply;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import app.client.ui.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

public class GameClientTest {
    public static final String state = """
            {"connected": true, "tick": 7, "playerName": "Alice", "hitpoints": 9, "maxHitpoints": 10,
             "location": {"x": 1, "y": 2, "plane": 0},
             "npcs": [{"index": 1, "id": 5, "name": "Guard", "actions": ["Attack"], "location": {"x": 3, "y": 4, "plane": 0}}],
             "inventoryItems": [{"slot": 0, "id": 995, "quantity": 25, "name": "Coins", "actions": ["Drop"]}]}
            """;

    /**
     * Each request body lands in received, so after a save it holds exactly what the client sent.
     */
    public static HttpServer gameServer(AtomicReference<String> received) throws IOException {
        return TestSupport.serve(received, Map.of(
                "/state", reply(200, state),
                "/settings", reply(200, "{\"zeta\": \"true\", \"alpha\": \"3\"}")));
    }

    @Test
    void readsStateAndSettingsAndWritesSettings() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        HttpServer server = gameServer(received);
        GameClient client = new GameClient(new ServerProfile("test", address(server)));
        try {
            GameState read = client.state();
            assertEquals("Alice", read.playerName());
            assertEquals(new Location(1, 2, 0), read.location());
            assertEquals(new GameNpc(1, 5, "Guard", List.of("Attack"), new Location(3, 4, 0)), read.npcs().get(0));
            assertEquals(new GameItem(0, 995, 25, "Coins", List.of("Drop")), read.inventoryItems().get(0));
            // The server lists zeta before alpha, so this expects settings to keep the response
            // order rather than sort the keys.
            assertEquals(List.of("zeta", "alpha"), List.copyOf(client.settings().keySet()));
            client.saveSettings(Map.of("zeta", "false"));
            // The save is the last request, so received holds its body, and the expected JSON has
            // no spaces.
            assertEquals("{\"zeta\":\"false\"}", received.get());
        } finally {
            server.stop(0);
        }
        assertFalse(client.state().connected());
        assertThrows(IOException.class, client::settings);
    }
}
