/*
 * Runs a single login attempt off the event thread and applies the result to its LoginFrame.
 * doInBackground passes the entered code to the frame's loginClient. done, on the event thread,
 * either stores the session, saves the credentials and disposes the frame, or unlocks the form
 * with the failure message. Both char arrays are zeroed at the end of every outcome, so an
 * instance serves one attempt only.
 */
package app.client.ui;

import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

final class LoginWorker extends SwingWorker<LoginResult, Void> {
    private LoginFrame owner;
    private String username;
    private char[] enteredAuthCode;
    private char[] rememberedAuthCode;
    private boolean rememberUsername;
    private boolean rememberAuth;

    LoginWorker(LoginFrame owner, String username, char[] enteredAuthCode, char[] rememberedAuthCode,
                boolean rememberUsername, boolean rememberAuth) {
        this.owner = owner;
        this.username = username;
        this.enteredAuthCode = enteredAuthCode;
        this.rememberedAuthCode = rememberedAuthCode;
        this.rememberUsername = rememberUsername;
        this.rememberAuth = rememberAuth;
    }

    @Override
    protected LoginResult doInBackground() {
        return owner.loginClient.login(username, enteredAuthCode);
    }

    @Override
    protected void done() {
        try {
            // get rethrows any exception from login as an ExecutionException, and its cause's
            // message becomes the status text.
            owner.session = get();
            // The save is called before the finally block zeroes the arrays.
            CredentialStore.save(username, rememberedAuthCode, rememberUsername, rememberAuth);
            owner.dispose();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            owner.setBusy(false, "Login interrupted.");
        } catch (ExecutionException ex) {
            Throwable cause = ex.getCause();
            owner.setBusy(false, cause == null ? "Login failed." : cause.getMessage());
            owner.authCodeField.setText("");
            owner.authCodeField.requestFocusInWindow();
        } finally {
            // Wipe the credential buffers once the attempt is over.
            Arrays.fill(enteredAuthCode, '\0');
            Arrays.fill(rememberedAuthCode, '\0');
        }
    }
}
