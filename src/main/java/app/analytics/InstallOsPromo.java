/*
 * Contract for a post-purchase promo: its layout, how it binds to a root view, and its CTA state.
 */
package app.analytics;

import android.view.View;

import androidx.annotation.LayoutRes;

import app.premium.GoPremiumContract;

public interface InstallOsPromo {
    @LayoutRes
    int getLayoutRes();

    void bind(View root, GoPremiumContract ui);

    boolean isCtaClicked();
}
