package data;

import android.app.Activity;
import android.util.Log;

/**
 * Records that a screen was opened (written to the log).
 */
public class ActivityTracker {

    private static final String TAG = "ActivityTracker";

    public ActivityTracker(Activity activity) {
        // Logs only the simple class name, at debug level, once per construction.
        Log.d(TAG, "Opened " + activity.getClass().getSimpleName());
    }
}
