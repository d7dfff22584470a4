package app.typography;

/** Whether text appearances load their fonts synchronously; they load them asynchronously. */
public final class FontSupport {
    public static boolean shouldLoadSynchronously() {
        return false;
    }

    private FontSupport() {
    }
}
