package app.client.ui;

/**
 * What the running client knows of itself.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * The Implementation-Version of the packaged jar, or "dev" when the client runs from its
     * classes and there is no manifest to read.
     */
    public static String version() {
        String version = AppInfo.class.getPackage().getImplementationVersion();
        return version == null ? "dev" : version;
    }
}
