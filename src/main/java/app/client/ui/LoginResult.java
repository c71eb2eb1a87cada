package app.client.ui;

/**
 * The session that a successful login returns: the token handed out by the launcher server.
 */
public final class LoginResult {
    public final String token;

    public LoginResult(String token) {
        this.token = token;
    }
}
