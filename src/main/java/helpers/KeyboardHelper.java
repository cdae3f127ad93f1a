/*
 * Exposes one shared instance that asks the system's input method service to show or hide the soft
 * keyboard for a given view.
 */
package helpers;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view.
 */
public final class KeyboardHelper {
  public static final KeyboardHelper INSTANCE = new KeyboardHelper();

  private KeyboardHelper() {
  }

  public void show(Context context, View view) {
    // SHOW_IMPLICIT makes this a request the system may decline.
    inputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }

  public void hide(Context context, View view) {
    // Hiding goes by the view's window token, so the view must be attached to a window.
    inputMethodManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  private static InputMethodManager inputMethodManager(Context context) {
    return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
  }
}
