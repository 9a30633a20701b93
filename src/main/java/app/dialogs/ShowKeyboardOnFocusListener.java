/*
 * On every focus change, whether gaining or losing focus, posts a ShowKeyboardRunnable for the
 * view to the main handler with a 200 ms delay.
 */
package app.dialogs;

import android.view.View;

import com.fenlerel.android.BaseApplication;

public final class ShowKeyboardOnFocusListener implements View.OnFocusChangeListener {

    @Override
    public final void onFocusChange(final View view, boolean hasFocus) {
        BaseApplication.mainHandler.postDelayed(new ShowKeyboardRunnable(hasFocus, view), 200);
    }
}
