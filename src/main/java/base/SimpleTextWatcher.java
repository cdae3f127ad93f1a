/*
 * Gives a TextWatcher that ignores all three edit events, so an anonymous subclass can override,
 * say, only afterTextChanged.
 */
package base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A text watcher whose methods do nothing, so a caller overrides only the events it needs.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
