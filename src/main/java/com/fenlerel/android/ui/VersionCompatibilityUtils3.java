/*
 * Reaches the soft keyboard and the screen through system services taken from the application
 * object. The input method manager toggles or hides the keyboard. The window manager's default
 * display gives the screen height.
 */
package com.fenlerel.android.ui;

import com.fenlerel.android.BaseApplication;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;


public class VersionCompatibilityUtils3 extends VersionCompatibilityUtils {

    @Override
    public final void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Zero for both flags toggles with no forced or implicit show options.
        imm.toggleSoftInput(0, 0);
    }

    @Override
    public final boolean hideSoftInput(View view) {
        // Without a view there is no window token to hide from, so false is returned.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS keeps open a keyboard that was shown with SHOW_FORCED.
            return imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public int getDisplayHeight() {
        WindowManager wm = (WindowManager) BaseApplication.get().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Height of the default display, in pixels.
        return display.getHeight();
    }
}
