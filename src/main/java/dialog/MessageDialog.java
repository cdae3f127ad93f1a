/*
 * Builds the dialog once in the constructor. Each show call makes a new dialog from the builder,
 * and OK, having no listener, just dismisses it.
 */
package dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * A message with an OK button.
 */
public final class MessageDialog {
    private final AlertDialog.Builder builder;

    public MessageDialog(Activity activity, int titleRes, int messageRes) {
        builder = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null);
    }

    public void show() {
        builder.show();
    }
}
