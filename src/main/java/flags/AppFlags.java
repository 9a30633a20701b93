package flags;

import android.os.Looper;

/**
 * Thread checks of the app's code: whether the caller runs on the main (UI) thread.
 */
public final class AppFlags {
    private AppFlags() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
