/*
 * Passes a web address to whatever app views it. With no such app, startActivity throws
 * ActivityNotFoundException.
 */
package links;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class LinkOpener {
    private LinkOpener() {
    }

    /**
     * Opens the address in the browser.
     */
    public static void open(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
