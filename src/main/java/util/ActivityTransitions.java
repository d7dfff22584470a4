package util;

import android.app.Activity;
import android.content.Context;

import com.galnofen.shrisairambus.R;

/**
 * Slide animations played when a screen opens another one or closes.
 */
public class ActivityTransitions {

    /**
     * Forward: the new screen slides in from the right. Does nothing when the context is not an
     * Activity.
     *
     * @param context the screen that started the next one
     */
    public static void applyTransition(Context context) {
        // A context that is not an Activity, such as the application, plays no animation and does
        // not throw.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Back: the previous screen slides in from the left while the closing one leaves to the right.
     *
     * @param activity the screen that finished
     */
    public static void applyExitTransition(Activity activity) {
        // Takes effect only when called right after startActivity or finish.
        activity.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
    }
}
