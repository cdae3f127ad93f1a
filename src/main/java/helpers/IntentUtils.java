/*
 * Static helpers that leave the app through intents, to the store page or an email draft, and that
 * show HTML text with links the user can follow.
 */
package helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

public final class IntentUtils {
  private IntentUtils() {
  }

  /**
   * Opens the app's page in the store app, or on the store's web site when no store app is there.
   */
  public static void openStoreListing(Activity activity, String appPackage) {
    try {
      // When no app handles the market scheme, startActivity throws ActivityNotFoundException, and
      // the catch opens the web page instead.
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
    } catch (ActivityNotFoundException e) {
      activity.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
    }
  }

  public static void sendEmail(Activity activity, String[] addresses, String subject) {
    // ACTION_SENDTO with bare mailto: data narrows the choice to email apps, while recipients and
    // subject travel as extras. There is no fallback here, so with no such app startActivity
    // throws ActivityNotFoundException.
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    intent.putExtra(Intent.EXTRA_EMAIL, addresses);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    activity.startActivity(intent);
  }

  /**
   * Sets the text and lets its links be followed.
   */
  public static void setText(TextView view, CharSequence text) {
    view.setText(text);
    // Without LinkMovementMethod, link spans are drawn but taps on them do nothing.
    view.setMovementMethod(LinkMovementMethod.getInstance());
  }

  public static CharSequence fromHtml(String html) {
    // Legacy mode puts a blank line between block elements, such as paragraphs.
    return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
  }
}
