package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import androidx.annotation.Nullable;

/**
 * Window setup shared by the app's custom dialogs.
 */
public final class WindowUtils {

    /**
     * The dialog's layout draws its own (rounded) background, so the window itself is transparent.
     */
    public static void styleWindow(@Nullable Window window) {
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private WindowUtils() {
    }
}
