package app.premium.promo;

import com.fenlerel.android.BaseApplication;
import android.view.View;


public final class ScreenPromoClickListener implements View.OnClickListener {
    /**
     * Stateless, so one shared instance serves every view.
     */
    public static final ScreenPromoClickListener INSTANCE = new ScreenPromoClickListener();

    @Override
    public final void onClick(View view) {
        // The "Sign in" action of the signed-out snackbar: the sign-in dialog, as the other
        // signin_title snackbar actions open it (AccountSyncCallback).
        BaseApplication.getLoginInstance().showLogin(true, true, false);
    }
}
