/*
 * Static helpers that read the current orientation and width in dp from the resources'
 * configuration, and that show a one-button dialog.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;

import androidx.appcompat.app.AlertDialog;

public final class UiHelper {
    private UiHelper() {
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getScreenWidthDp(Context context) {
        // This is the width available in the current orientation, so it changes when the device
        // rotates.
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /**
     * Shows a dialog whose one button runs the listener.
     */
    public static void showDialog(Activity activity, String title, String message,
                                  DialogInterface.OnClickListener listener, String positiveText) {
        // The dialog stays cancelable by default, so back or a tap outside closes it without
        // running the listener.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, listener)
                .show();
    }
}
