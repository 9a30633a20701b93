package app.premium.promo;

import android.content.Intent;
import android.net.Uri;

/**
 * What is left of the no-op go-premium promotion: its base, com.fenlerel.office.monetization.GoPremiumPromotion,
 * exists in no version here and nothing created the promotion; the deep-link code only asks whether an intent
 * is a "screen" link.
 */
public final class NoOpGoPremiumPromotion {

    private NoOpGoPremiumPromotion() {
    }

    /**
     * False when the intent has no data. The host comparison ignores case.
     */
    public static boolean isScreenLink(Intent intent) {
        Uri uri = intent.getData();
        return uri != null && "screen".equalsIgnoreCase(uri.getHost());
    }
}
