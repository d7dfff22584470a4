package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message boxes shown by the screens.
 */
public class DialogUtils {

    /**
     * Shows a message with an OK button that closes it.
     *
     * @param context the screen showing the message
     * @param message text to show
     */
    public static void showMessage(Context context, String message) {
        // The context must be a showing Activity, because a dialog cannot be shown from the
        // application context.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Back and taps outside do nothing, so only OK closes the message.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
