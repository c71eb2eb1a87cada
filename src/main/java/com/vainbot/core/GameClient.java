/*
 * Wraps one game server's HTTP API. GET /state and GET /settings read JSON, and PUT /settings
 * writes the whole map as JSON. Every call is built by request, which adds a 5 second timeout and
 * a JSON content type. Every call is sent by send, which accepts only status 200 and turns any
 * other status into an IOException naming the server. state swallows these failures and returns a
 * shared offline state, while the settings calls pass them on to the caller.
 */
package com.vainbot.core;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Speaks JSON over HTTP with one game server: its live state, and its settings read and written
 * whole.
 */
public final class GameClient {
    /**
     * One shared value with zero counters, a zero location and empty lists, returned each time the
     * state cannot be read.
     */
    private static final GameState offline =
            new GameState(false, 0, null, 0, 0, new Location(0, 0, 0), List.of(), List.of());

    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(2)).build();
    private final ObjectMapper json = new ObjectMapper();
    private final ServerProfile server;

    public GameClient(ServerProfile server) {
        this.server = server;
    }

    public ServerProfile server() {
        return server;
    }

    /**
     * The current state, or an offline state with nothing in it when the server can't be reached
     * or answers badly.
     */
    public GameState state() {
        try {
            return json.readValue(send(request("/state").GET()), GameState.class);
        } catch (IOException ex) {
            return offline;
        }
    }

    public Map<String, String> settings() throws IOException {
        // The anonymous TypeReference subclass keeps the Map<String, String> type at run time, so
        // Jackson builds a map of strings.
        return json.readValue(send(request("/settings").GET()), new TypeReference<Map<String, String>>() { });
    }

    public void saveSettings(Map<String, String> settings) throws IOException {
        send(request("/settings").PUT(HttpRequest.BodyPublishers.ofByteArray(json.writeValueAsBytes(settings))));
    }

    private HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder(URI.create(server.address() + path))
                .timeout(Duration.ofSeconds(5))
                .header("Content-Type", "application/json");
    }

    private byte[] send(HttpRequest.Builder request) throws IOException {
        try {
            HttpResponse<byte[]> response = http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
            if (response.statusCode() != 200) {
                // Turning a non-200 answer into an IOException means callers handle a refusal the
                // same way as a network failure.
                throw new IOException(server.displayName() + " answered HTTP " + response.statusCode());
            }
            return response.body();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            // The interrupt flag stays set and the interruption is reported as an IOException,
            // which state() then turns into the offline state.
            throw new InterruptedIOException(ex.getMessage());
        }
    }
}
