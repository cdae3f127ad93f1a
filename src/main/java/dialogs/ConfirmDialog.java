/*
 * Wraps an AlertDialog whose buttons forward to a ConfirmDialogListener. The message is a ready
 * string, while the title is a resource id.
 */
package dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks to confirm a deletion. OK confirms; Cancel, when shown, cancels.
 */
public final class ConfirmDialog {
    private final AlertDialog.Builder builder;

    public ConfirmDialog(Activity activity, int titleRes, String message, boolean showCancel,
                         boolean cancelable, ConfirmDialogListener listener) {
        builder = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onDeleteConfirmed());
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onDialogCancelled());
        }
    }

    public void show() {
        builder.show();
    }
}
