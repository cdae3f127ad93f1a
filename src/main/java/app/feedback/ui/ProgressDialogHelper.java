package app.feedback.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import resources.LayoutIds;
import resources.ViewIds;

import runtime.Checks;

/**
 * Provides progress dialog creation.
 */
public final class ProgressDialogHelper {
  private ProgressDialogHelper() {
  }

  /**
   * Creates the progress dialog with given message.
   *
   * @param context the context.
   * @param message the progress message.
   * @return the dialog
   */
  public static AlertDialog createProgressDialog(Context context, String message) {
    // Both context and message are required.
    Checks.requireParameter(context, "context");
    Checks.requireParameter(message, "message");

    // The view is inflated without a parent because the dialog hosts it. The root's XML layout
    // params are therefore not applied.
    final View contentView = View.inflate(context, LayoutIds.progress_dialog, null);
    final TextView progressText = contentView.findViewById(ViewIds.progress_message);
    progressText.setText(message);

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.d(false);
    builder.s(contentView);

    return builder.a();
  }
}
