/*
 * Builds a PorterDuff color filter that tints a drawable with its tint list's color for the
 * drawable's current state, or returns null when there is no list or mode.
 */
package tint;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TintUtils {
  @Nullable
  public static PorterDuffColorFilter createTintFilter(
      final @NonNull Drawable drawable,
      final @Nullable android.content.res.ColorStateList tintList,
      final @Nullable android.graphics.PorterDuff.Mode tintMode) {
    if (tintList == null || tintMode == null) {
      return null;
    }

    // The color is fixed for the state at call time, so the filter must be rebuilt after the
    // drawable's state changes; states the list does not match fall back to transparent.
    final int color = tintList.getColorForState(drawable.getState(), Color.TRANSPARENT);

    return new PorterDuffColorFilter(color, tintMode);
  }

}
