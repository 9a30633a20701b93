package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlerel.android.BaseApplication;

/**
 * The app's default preferences file (the one Android names "<package>_preferences"), which holds
 * the first-run flow and backup sheet state.
 */
public final class AppPreferences {
    public static SharedPreferences getDefault() {
        Context context = BaseApplication.get();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences() {
        return getDefault();
    }
}
