package app.themeoverlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.facebook.R;

public final class ThemeOverlayUtils {

    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {com.fenlerel.soldatra.R.attr.materialThemeOverlay};

    /**
     * Wraps the given Context if there is a {@code materialThemeOverlay} attribute with a valid
     * theme.
     *
     * @param context      The context to wrap.
     * @param attrs        The attributes of the XML tag that is inflating the view
     * @param themeAttr    An attribute to look for within the given context's theme that points at
     *                     a style
     * @param defStyleRes  An optional fallback style resource if a style is not specified by
     *                     {@code
     *                     themeAttr} or within the context's theme
     * @return A themed context, or the given context if there is no materialThemeOverlay theme
     *         or it is already applied
     */
    @NonNull
    public static Context wrapWithThemeOverlay(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            @AttrRes int themeAttr,
            @StyleRes int defStyleRes) {
        // Resolution order is the tag's attrs, then the themeAttr style, then defStyleRes.
        TypedArray materialThemeOverlays =
                context.obtainStyledAttributes(attrs, overlayAttrs, themeAttr, defStyleRes);
        // 0 means no overlay was found, and the context is then returned unchanged.
        int themeOverlayResourceId = materialThemeOverlays.getResourceId(0, 0);
        materialThemeOverlays.recycle();

        // Avoids wrapping twice when the context already carries this exact overlay, such as a
        // view inflated inside an overlayed parent.
        boolean materialThemeOverlayAlreadyApplied =
                context instanceof ContextThemeWrapper
                        && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayResourceId;

        if (themeOverlayResourceId != 0 && !materialThemeOverlayAlreadyApplied) {
            ContextThemeWrapper themeOverlayedContext =
                    new ContextThemeWrapper(context, themeOverlayResourceId);
            // Read from the original context, not the overlayed one, so only a theme set on the
            // tag itself is picked up.
            TypedArray theme = context.obtainStyledAttributes(attrs, themeAttrs);
            int androidTheme = theme.getResourceId(0, 0);
            int appCompatTheme = theme.getResourceId(1, 0);
            theme.recycle();

            // If the tag sets both, android:theme wins. For example, androidTheme=0 with
            // appCompatTheme non-zero uses appCompatTheme.
            int actualTheme = (androidTheme != 0) ? androidTheme : appCompatTheme;
            // Re-apply a theme set explicitly on the tag on top of the overlay.
            if (actualTheme != 0) {
                // force=true lets the tag's theme override values the overlay already set.
                themeOverlayedContext.getTheme().applyStyle(actualTheme, true);
            }
            return themeOverlayedContext;
        }
        return context;
    }
}
