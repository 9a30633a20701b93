/*
 * Works as a tag-manager reader and as a starter: start posts the onStart callback through
 * DialogUtils and reads the promotion log flag, and getInstance returns a new provider on every
 * call.
 */
package app.premium.promo;

import androidx.annotation.Nullable;

import app.analytics.Starter;
import app.tagmanager.GtmReader;
import app.util2.DialogUtils;
import com.fenlerel.debug.DebugFlags;

public class GoPremiumPromotionProvider extends GtmReader implements Starter {
    public static final String TAG = "GoPremiumPromotion";

    @Override
    public void start(Runnable onStart, Runnable onEnd) {
        DialogUtils.post(onStart);
        boolean on = DebugFlags.GO_PREMIUM_PROMOTION_LOGS.on;
    }

    @Nullable
    public static GoPremiumPromotionProvider getInstance(boolean regInitObj) {
        return new GoPremiumPromotionProvider();
    }
}
