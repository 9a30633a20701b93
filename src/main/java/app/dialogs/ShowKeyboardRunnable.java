/*
 * Runnable that asks the input method manager to show the soft keyboard for the given view. The
 * flag passed is 1 whichever value show holds.
 */
package app.dialogs;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenlerel.android.BaseApplication;

public final class ShowKeyboardRunnable implements Runnable {
    public final boolean show;
    public final View view;

    public ShowKeyboardRunnable(final boolean show, final View view) {
        this.show = show;
        this.view = view;
    }

    @Override
    public final void run() {
        boolean show = this.show;
        ((InputMethodManager) BaseApplication.get().getSystemService("input_method")).showSoftInput(this.view, !show ? 1 : 1);
    }
}
