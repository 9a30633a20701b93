package app.premium;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

import com.fenlerel.soldatra.R;

import i4.d_2;
import i4.g_2;
import i4.h_2;
import i4.k_2;

/**
 * A drawable that is used to style the elements representing the
 * pages of the Premium Screens
 */
public final class PremiumPageBackground extends g_2 {
    public PremiumPageBackground(Context context) {
        super(createShape(context));

        int backgroundColor = R.color.ms_menuColor;
        // Read as a state list rather than a single color, so any per-state variants of the menu
        // color carry over to the page card.
        ColorStateList backgroundColorStateList = ContextCompat.getColorStateList(context, backgroundColor);

        p(backgroundColorStateList);
        r(ContextCompat.getColor(context, R.color.black));

        s();
    }

    private static k_2 createShape(Context context) {
        k_2.a_2 b = new k_2.a_2();

        // getDimension returns the resource already converted to pixels, as a float.
        float radius = context.getResources().getDimension(R.dimen.go_premium_page_corner_radius);
        // the same corner treatment on all four corners, then one radius for all of them
        d_2 ct = h_2.a(0);
        b.a = ct;
        k_2.a_2.b(ct);
        b.b = ct;
        k_2.a_2.b(ct);
        b.c = ct;
        k_2.a_2.b(ct);
        b.d = ct;
        k_2.a_2.b(ct);
        b.c(radius);

        return new k_2(b);
    }
}
