/*
 * Reports how a price fetch went as a "get_price" analytics event, only when
 * FeatureFlags.getIapProvider returns 0. It also declares the Source values for premium screens.
 */
package com.fenlerel.monetization;

import analytics2.AnalyticsEvent;
import analytics2.Analytics;
import app.features.FeatureFlags;
import app.log.DebugLog;
import app.network.NetworkUtils;

public final class GoPremiumTracking {
    public static void logPriceResult(boolean success, long time) {
        if (FeatureFlags.getIapProvider() == 0) {
            AnalyticsEvent event = Analytics.createEvent("get_price");
            if (success) {
                String res;
                // Labels read time as milliseconds and each upper bound is exclusive. For example,
                // 1500 gives "1 - 2 sec" and 3000 gives "> 3 sec".
                if (time < 1000) {
                    res = "< 1 sec";
                } else if (time < 2000) {
                    res = "1 - 2 sec";
                } else if (time < 3000) {
                    res = "2 - 3 sec";
                } else {
                    res = "> 3 sec";
                }
                event.putParam("result", res);
            } else if (NetworkUtils.isNetworkOnline()) {
                event.putParam("result", "error");
            } else {
                event.putParam("result", "offline");
            }
            event.sendMsEvent();

            // Writes the same result to the debug log at level 4 as "get_price, result <value>".
            DebugLog.logLine(4, "GoPremiumTracking", event.eventName + ", " + "result" + " " + event.params.get("result"));
        }
    }

    public enum Source {
        GO_PREMIUM,
        GO_PERSONAL,
        GO_PREMIUM_WITH_TRIAL,
        GO_PERSONAL_WITH_TRIAL,
        GO_PREMIUM_SPLASH_FRESH,
        GO_PREMIUM_SPLASH_ADDITIONAL,
        GO_BUY_FONTS,
        ;
    }
}
