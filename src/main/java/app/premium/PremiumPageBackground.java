package app.premium;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

import com.fenlerel.soldatra.R;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * A drawable that is used to style the elements representing the
 * pages of the Premium Screens
 */
public final class PremiumPageBackground extends MaterialShapeDrawable {
    public PremiumPageBackground(Context context) {
        super(createShape(context));

        int backgroundColor = R.color.ms_menuColor;
        // Read as a state list rather than a single color, so any per-state variants of the menu
        // color carry over to the page card.
        ColorStateList backgroundColorStateList = ContextCompat.getColorStateList(context, backgroundColor);

        setFillColor(backgroundColorStateList);
        setShadowColor(ContextCompat.getColor(context, R.color.black));

        setShadowCompatibilityMode(SHADOW_COMPAT_MODE_ALWAYS);
    }

    private static ShapeAppearanceModel createShape(Context context) {
        ShapeAppearanceModel.Builder b = new ShapeAppearanceModel.Builder();

        // getDimension returns the resource already converted to pixels, as a float.
        float radius = context.getResources().getDimension(R.dimen.go_premium_page_corner_radius);
        // the same corner treatment on all four corners, then one radius for all of them
        CornerTreatment ct = new RoundedCornerTreatment();
        b.setTopLeftCorner(ct);
        b.setTopRightCorner(ct);
        b.setBottomRightCorner(ct);
        b.setBottomLeftCorner(ct);
        b.setAllCornerSizes(radius);

        return b.build();
    }
}
