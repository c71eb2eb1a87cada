/*
 * Runs one update pass for the client jar. checkForUpdates returns DEVELOPMENT at once when the
 * path is not a regular file. Otherwise it reads the latest version text from /version and returns
 * UP_TO_DATE when that text equals the running version. If not, it downloads /download, moves the
 * download over the jar, starts a new JVM on it and returns RESTART_REQUIRED. Progress texts go to
 * the phases callback before each network or disk step, and every failure surfaces as an
 * UpdateException.
 */
package com.vainbot.update;

import app.client.ui.UpdateException;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Keeps the packaged client at the launcher server's latest version: compares versions, downloads
 * the newer jar over the running one and starts it again.
 */
public final class UpdateClient {

    public enum Result { DEVELOPMENT, UP_TO_DATE, RESTART_REQUIRED }

    /**
     * NORMAL follows redirects, except from HTTPS to HTTP, so a /download that points elsewhere
     * still returns the jar bytes.
     */
    private final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    private final URI server;
    private final String version;
    private final Path jar;

    /**
     * The jar is the file the client runs from; anything else, such as a classes folder, marks a
     * development build that is never updated.
     */
    public UpdateClient(URI server, String version, Path jar) {
        this.server = server;
        this.version = version;
        this.jar = jar;
    }

    public Result checkForUpdates(Consumer<String> phases) throws UpdateException {
        if (!Files.isRegularFile(jar)) {
            return Result.DEVELOPMENT;
        }
        phases.accept("Contacting update server...");
        // The body is decoded as UTF-8 and trimmed, so a trailing newline after the version does
        // not count as a difference.
        String latest = new String(fetch("/version", "Update server unreachable."), StandardCharsets.UTF_8).trim();
        if (latest.isEmpty()) {
            throw new UpdateException("The update server sent no version.", null);
        }
        // This is plain string equality, not an ordered comparison, so any other version is
        // downloaded, an older one included.
        if (latest.equals(version)) {
            return Result.UP_TO_DATE;
        }
        phases.accept("Downloading VainBot " + latest + "...");
        byte[] newJar = fetch("/download", "Update download failed.");
        phases.accept("Installing update...");
        try {
            // Written beside the jar first, so a failed write leaves the running jar whole.
            Path download = Files.createTempFile(jar.toAbsolutePath().getParent(), "update", ".jar");
            Files.write(download, newJar);
            // ATOMIC_MOVE replaces the jar in a single step. A file system that cannot do this
            // throws an IOException, which ends in "Update could not be installed."
            Files.move(download, jar, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            List<String> command = new ArrayList<>();
            command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
            // The new process gets this JVM's options, such as -D properties, so the restarted
            // client reads the same server settings.
            command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
            command.add("-jar");
            command.add(jar.toString());
            // The child shares this process's console through inheritIO. The method does not wait
            // for it and returns while it runs.
            new ProcessBuilder(command).inheritIO().start();
        } catch (IOException ex) {
            throw new UpdateException("Update could not be installed.", ex);
        }
        return Result.RESTART_REQUIRED;
    }

    private byte[] fetch(String path, String failure) throws UpdateException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(server + path))
                .timeout(Duration.ofSeconds(60))
                .build();
        try {
            HttpResponse<byte[]> response = http.send(request, HttpResponse.BodyHandlers.ofByteArray());
            // The message joins the failure text and the status, for example "Update download
            // failed. HTTP 404".
            if (response.statusCode() != 200) {
                throw new UpdateException(failure + " HTTP " + response.statusCode(), null);
            }
            return response.body();
        } catch (IOException ex) {
            throw new UpdateException(failure, ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new UpdateException(failure, ex);
        }
    }
}
