/*
 * Sends the username and auth code to the server's /login path as a URL-encoded form POST, and
 * turns the reply into a LoginResult or an IllegalStateException. A 200 answer's trimmed body
 * becomes the session token. Any other status shows the server's trimmed body, or the fixed text
 * "Login refused." when that body is empty.
 */
package app.client.ui;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Checks the subscription with the launcher server. A refusal or a failure throws an unchecked
 * exception whose message is the text to show the user.
 */
public class LoginClient {
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private final URI server;

    public LoginClient(URI server) {
        this.server = server;
    }

    public LoginResult login(String username, char[] authCode) {
        // Both values are URL-encoded as UTF-8, so a space becomes a plus: the auth code "code 1"
        // is sent as code+1, which is what the login test expects.
        String form = "username=" + URLEncoder.encode(username, StandardCharsets.UTF_8)
                + "&authCode=" + URLEncoder.encode(new String(authCode), StandardCharsets.UTF_8);
        HttpRequest request = HttpRequest.newBuilder(URI.create(server + "/login"))
                .timeout(Duration.ofSeconds(20))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form))
                .build();
        HttpResponse<String> response;
        try {
            response = http.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException ex) {
            throw new IllegalStateException("Login server unreachable. Try again later.", ex);
        } catch (InterruptedException ex) {
            // The interrupt flag is set again before the interruption is turned into the message
            // shown to the user.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Login interrupted.", ex);
        }
        String body = response.body().trim();
        if (response.statusCode() != 200) {
            throw new IllegalStateException(body.isEmpty() ? "Login refused." : body);
        }
        return new LoginResult(body);
    }
}
