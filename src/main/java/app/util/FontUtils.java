/*
 * Loads TrueType fonts from the assets path "fonts/<name>.ttf" into one process-wide cache keyed
 * by name, and applies them to TextViews. applyTypeface goes through loadTypeface, so each name is
 * read from assets at most once. A failed load is remembered as null, which leaves the view's
 * typeface unchanged.
 */
package app.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

/**
 * Utility functions for handling fonts.
 */
@SuppressWarnings("WeakerAccess")
public final class FontUtils
{
    /**
     * Guarded by synchronizing on the map itself. A key mapped to null records a load that already
     * failed.
     */
    public static final SimpleArrayMap<String, Typeface> typefaceCache = new SimpleArrayMap<>();

    /**
     * Loads a typeface from the "fonts" assets folder, using a synchronized cache.
     */
    @Nullable
    public static Typeface loadTypeface(final Context context, final String typefaceName)
    {
        Typeface typeface;

        synchronized (typefaceCache) {
            // containsKey, rather than a null check on get, tells "never tried" apart from a
            // cached failure, so a missing font is not retried.
            if (!typefaceCache.containsKey(typefaceName)) {
                try {
                    // For example, the name "Roboto" loads "fonts/Roboto.ttf"; a missing asset
                    // surfaces as the RuntimeException caught below.
                    typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", typefaceName));
                    typefaceCache.put(typefaceName, typeface);
                } catch (final RuntimeException ex) {
                    // A missing font is cached as null...
                    typefaceCache.put(typefaceName, null);

                    // ...giving a null typeface
                    typeface = null;
                }
            } else {
                typeface = typefaceCache.get(typefaceName);
            }
        }

        return typeface;
    }

    public static void applyTypeface(final TextView textView, final String typefaceName)
    {
        final Context context = textView.getContext();

        @Nullable
        final Typeface typeface = loadTypeface(context, typefaceName);

        if (typeface != null) {
            // Adds subpixel positioning to the existing paint flags, only when the font loaded.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            textView.setTypeface(typeface);
        }
    }
}
