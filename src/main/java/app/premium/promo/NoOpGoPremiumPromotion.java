package app.premium.promo;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.office.monetization.GoPremiumPromotion;

public final class NoOpGoPremiumPromotion extends GoPremiumPromotion {
    @Deprecated
    public NoOpGoPremiumPromotion(String name) {
        super(null);
        _name = name;
    }

    /**
     * False when the intent has no data. The host comparison ignores case.
     */
    public static boolean isScreenLink(Intent intent) {
        Uri uri = intent.getData();
        return uri != null && "screen".equalsIgnoreCase(uri.getHost());
    }

    @Override
    public final void initWithTagManager() {
        _enabled = true;
        _title = "";
        _message = "";
    }

    @Override
    public final PremiumTracking.Screen getPremiumScreen() {
        return null;
    }

    @Override
    public final void startGoPremiumActivity(@NonNull PremiumScreenShown screenShown) {
        Debug.assertNow();
    }

    @Override
    public final void startGoPremiumActivity(@NonNull String src) {
        Debug.assertNow();
    }

    @Override
    public final void refresh() {
    }
}
