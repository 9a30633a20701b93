/*
 * Acts as a Starter whose start only posts the before-start callback through DialogUtils and
 * ignores onAfterStart; each getInstance call builds a new object.
 */
package com.fenlerel.monetization;

import app.analytics.Starter;

import app.util2.DialogUtils;

public class AdNotificationChecker implements Starter {

    public static final boolean DEBUG_NOTIFICATION = false;
    public static final String TAG = "AdNotificationChecker";

    public static AdNotificationChecker getInstance() {
        return new AdNotificationChecker();
    }

    @Override
    public void start(Runnable onBeforeStart, Runnable onAfterStart) {
        DialogUtils.post(onBeforeStart);
    }

}
