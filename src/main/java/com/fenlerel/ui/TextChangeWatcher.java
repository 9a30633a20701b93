/*
 * Text watcher that keeps a TextChangeListener and, on each change, reads the text and requires
 * that listener to be non-null. The EditText argument is not stored. TextChangeListener declares
 * no methods.
 */
package com.fenlerel.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Objects;

public final class TextChangeWatcher implements TextWatcher {
    public final TextChangeListener listener;

    public TextChangeWatcher(final EditText editText, final TextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        //Not implemented
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        TextChangeListener listener = this.listener;
        s.toString();
        // A null listener throws NullPointerException on the first text change.
        Objects.requireNonNull(listener);
    }

    @Override
    public void afterTextChanged(Editable s) {
        //Not implemented
    }

    public interface TextChangeListener {
    }
}
