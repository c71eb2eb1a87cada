package app.client.ui;

import java.util.prefs.Preferences;

/**
 * The username and auth code that the user chose to remember, kept in the user's preferences.
 */
final class CredentialStore {
    private static final Preferences prefs = Preferences.userNodeForPackage(CredentialStore.class);

    private CredentialStore() {
    }

    static boolean isRememberUsername() {
        return prefs.getBoolean("rememberUsername", false);
    }

    static boolean isRememberAuth() {
        return prefs.getBoolean("rememberAuth", false);
    }

    static String getUsername() {
        return prefs.get("username", "");
    }

    static String getAuthCode() {
        return prefs.get("authCode", "");
    }

    static void clearUsername() {
        prefs.remove("username");
    }

    static void clearAuthCode() {
        prefs.remove("authCode");
    }

    /**
     * Stores both flags, keeps each value whose flag is set and clears the others. The auth code
     * is copied, so the caller may wipe its array afterwards.
     */
    static void save(String username, char[] authCode, boolean rememberUsername, boolean rememberAuth) {
        prefs.putBoolean("rememberUsername", rememberUsername);
        prefs.putBoolean("rememberAuth", rememberAuth);
        if (rememberUsername) {
            prefs.put("username", username);
        } else {
            clearUsername();
        }
        if (rememberAuth) {
            prefs.put("authCode", new String(authCode));
        } else {
            clearAuthCode();
        }
    }
}
