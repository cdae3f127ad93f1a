package app.feedback.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import quanovex.biz.twostrokemaintenance.R;

import kotlin.jvm.internal.Intrinsics;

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
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(message, "message");

    // The view is inflated without a parent because the dialog hosts it. The root's XML layout
    // params are therefore not applied.
    final View contentView = View.inflate(context, R.layout.progress_dialog, null);
    final TextView progressText = contentView.findViewById(R.id.progress_message);
    progressText.setText(message);

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setCancelable(false);
    builder.setView(contentView);

    return builder.create();
  }
}
