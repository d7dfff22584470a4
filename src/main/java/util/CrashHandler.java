package util;

import android.content.Context;
import android.util.Log;

/**
 * Process-wide uncaught-exception handler: logs the crash under the name of the screen that
 * installed it, then hands the crash on to the handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    /**
     * Name of the screen that installed this handler
     */
    private final String screenName;

    /**
     * Handler in place before this one (not another CrashHandler, so a crash is logged once)
     */
    private final Thread.UncaughtExceptionHandler previousHandler;

    /**
     * The handler does not install itself; the caller must pass it to
     * Thread.setDefaultUncaughtExceptionHandler.
     */
    public CrashHandler(Context context, String screenName) {
        this.screenName = screenName;
        // If the current default is a CrashHandler, its predecessor is taken instead. Installing
        // one per screen then keeps a chain of one step.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof CrashHandler) {
            current = ((CrashHandler) current).previousHandler;
        }
        this.previousHandler = current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Crash in " + screenName + " on thread " + thread.getName(), throwable);
        // With no previous handler, logging is all that happens.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
