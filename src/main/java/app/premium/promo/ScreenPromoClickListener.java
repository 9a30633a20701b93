package app.premium.promo;

import android.view.View;

import com.fenlerel.android.AppContext;

public final class ScreenPromoClickListener implements View.OnClickListener {
    /**
     * Stateless, so one shared instance serves every view.
     */
    public static final ScreenPromoClickListener INSTANCE = new ScreenPromoClickListener();

    @Override
    public final void onClick(View view) {
        AppContext.getApp().onPromoClicked(true, false, true);
    }
}
