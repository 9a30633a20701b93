package app.connect;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class ThemeUtils {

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
}
