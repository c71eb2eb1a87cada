/*
 * Drives UpdateClient.checkForUpdates against a local server offering /version and /download. A
 * temporary jar file's contents show whether an install happened. Each test reads the jar
 * afterwards to see if it was replaced. The phase messages passed to the callback are recorded in
 * phases so their order can be checked.
 */
package com.vainbot.update;

import static app.client.ui.TestSupport.address;
import static app.client.ui.TestSupport.reply;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.client.ui.TestSupport;
import app.client.ui.UpdateException;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateClientTest {
    @TempDir
    Path folder;
    private Path jar;
    private HttpServer server;
    private final List<String> phases = new ArrayList<>();

    @BeforeEach
    void runningJar() throws IOException {
        jar = Files.write(folder.resolve("vainbot.jar"), "running build".getBytes());
    }

    @AfterEach
    void stop() {
        // Tests that never call check leave server null, since JUnit builds a new instance for
        // each test.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * The running version is always 1.0.0. latest becomes the /version body and downloadStatus the
     * status that /download answers with.
     */
    private UpdateClient.Result check(String latest, int downloadStatus) throws Exception {
        server = TestSupport.serve(new AtomicReference<>(), Map.of(
                "/version", reply(200, latest),
                "/download", reply(downloadStatus, "new build")));
        return new UpdateClient(address(server), "1.0.0", jar).checkForUpdates(phases::add);
    }

    @Test
    void developmentBuildFetchesNothing() throws Exception {
        UpdateClient client = new UpdateClient(URI.create("http://localhost:9"), "dev", folder);
        // The result is expected to be DEVELOPMENT with no phase reported, even though nothing
        // listens at that address.
        assertEquals(UpdateClient.Result.DEVELOPMENT, client.checkForUpdates(phases::add));
        assertTrue(phases.isEmpty());
    }

    @Test
    void sameVersionIsUpToDate() throws Exception {
        // The trailing newline in the version body is still expected to count as the same version.
        assertEquals(UpdateClient.Result.UP_TO_DATE, check("1.0.0\n", 200));
        assertArrayEquals("running build".getBytes(), Files.readAllBytes(jar));
    }

    @Test
    void failedDownloadLeavesTheJarWhole() throws IOException {
        // A 500 from /download must raise UpdateException and leave the old bytes in place.
        assertThrows(UpdateException.class, () -> check("1.0.1", 500));
        assertArrayEquals("running build".getBytes(), Files.readAllBytes(jar));
    }

    @Test
    void unreachableServerFails() {
        UpdateClient client = new UpdateClient(URI.create("http://localhost:9"), "1.0.0", jar);
        assertThrows(UpdateException.class, () -> client.checkForUpdates(phases::add));
    }

    @Test
    void newerVersionReplacesTheJar() throws Exception {
        assertEquals(UpdateClient.Result.RESTART_REQUIRED, check("1.0.1", 200));
        assertArrayEquals("new build".getBytes(), Files.readAllBytes(jar));
        // Phases are expected in this order, with the new version taken from the /version reply.
        assertEquals(List.of("Contacting update server...", "Downloading VainBot 1.0.1...", "Installing update..."),
                phases);
    }
}
