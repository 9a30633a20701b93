package app.connect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.fenlerel.android.BaseApplication;

public class ThemeUtils {

    /**
     * The night mode used while nothing is saved: follow the system from API 29, else the battery
     * saver (the same split as the theme picker's third row).
     */
    public static final int defaultNightMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;

    /**
     * Holds the chosen night mode and the migration flag of the old theme preference.
     */
    public static final SharedPreferences prefs =
            BaseApplication.get().getSharedPreferences("theme_prefs", Context.MODE_PRIVATE);

    /**
     * Returns the resource id the theme attribute points to. The result is 0 when the attribute is
     * unresolved or resolves to a plain value.
     */
    public static int resolveAttributeId(Context context, int resId)
    {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(resId, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * The resource id the attribute points to in the given theme, 0 if it has none.
     */
    public static int resolveThemeAttr(Resources.Theme theme, int attr) {
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * The color value of a theme attribute (a color reference is resolved).
     */
    public static int resolveColor(Resources.Theme theme, int attr) {
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(attr, typedValue, true);
        if (typedValue.resourceId != 0)
            return theme.getResources().getColor(typedValue.resourceId, theme);
        return typedValue.data;
    }

    public static int getSavedNightMode() {
        return prefs.getInt("night_mode", defaultNightMode);
    }

    /**
     * Only stores the mode; callers apply it with AppCompatDelegate.setDefaultNightMode.
     */
    public static void saveNightMode(int nightMode) {
        prefs.edit().putInt("night_mode", nightMode).apply();
    }

    /**
     * True when the context shows the night (dark) resources.
     */
    public static boolean isDarkTheme(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isLightTheme(Context context) {
        return !isDarkTheme(context);
    }

    /**
     * A light navigation bar goes with the light theme.
     */
    public static boolean supportsLightNavBar(Context context) {
        return !isDarkTheme(context);
    }

    /**
     * Applies the saved night mode to the activity before its views are created.
     */
    public static void applyTheme(Activity activity) {
        if (activity instanceof AppCompatActivity)
            ((AppCompatActivity) activity).getDelegate().setLocalNightMode(getSavedNightMode());
    }
}
