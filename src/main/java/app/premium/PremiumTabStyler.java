/*
 * Restyles tabs as their selection changes. A selected tab gets bold text, the primary colour, the
 * active icon and the active icon size; an unselected tab gets the default typeface, the caption
 * colour and the inactive icon and size. Reselecting a tab changes nothing.
 */
package app.premium;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.fenlerel.soldatra.R;

public final class PremiumTabStyler implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        styleTab(tab, true);
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {
        styleTab(tab, false);
    }

    @Override
    public void onTabReselected(final TabLayout.Tab tab) {
    }

    /**
     * Needs a tab whose custom view holds android.R.id.text1 and android.R.id.icon. Without them,
     * a lookup returns null and the following call throws.
     */
    @SuppressWarnings("ConstantConditions")
    public void styleTab(final TabLayout.Tab tab, final boolean active) {
        final Typeface typeface = active ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        final int colorRes = active ? R.color.ms_primaryColor : R.color.ms_captionColor;
        final int iconRes = active ? R.drawable.go_premium_tab_icon_active : R.drawable.go_premium_tab_icon_inactive;
        final int iconSizeRes = active ? R.dimen.go_premium_tab_icon_active_size : R.dimen.go_premium_tab_icon_inactive_size;
        View customView = tab.getCustomView();

        TextView textView = (TextView) customView.findViewById(android.R.id.text1);

        Context context = textView.getContext();
        textView.setTypeface(typeface);
        textView.setTextColor(ContextCompat.getColor(context, colorRes));
        // The icon is set first, then the width of the custom view's icon is set to the chosen
        // dimension in pixels.
        tab.setIcon(iconRes);
        View icon = tab.getCustomView().findViewById(android.R.id.icon);
        icon.getLayoutParams().width = context.getResources().getDimensionPixelSize(iconSizeRes);
    }
}
