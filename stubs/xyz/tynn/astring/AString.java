// Stand-in for the AString library (not served here): a text that is resolved with a Context.
package xyz.tynn.astring;

import android.content.Context;

public interface AString {
    CharSequence invoke(Context context);
}
