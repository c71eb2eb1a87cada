package app.client.ui;

/**
 * The update check could not finish: the server was unreachable, its answer was bad or the
 * download failed.
 */
public final class UpdateException extends Exception {

    public UpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
