/*
 * Holds a context, an analytics provider and a HashMap of instances that the GuardedBy annotation
 * says is accessed only while synchronized on this object.
 */
package app.firebase.registrar;

import android.content.Context;

import androidx.annotation.GuardedBy;
import androidx.annotation.VisibleForTesting;

import analytics.AnalyticsClient;
import providers.ServiceProvider;

import java.util.HashMap;

public final class FirebaseInstanceCache {
    public final ServiceProvider<AnalyticsClient> analyticsProvider;
    public final Context context;
    @GuardedBy("this")
    public final HashMap instances = new HashMap<>();

    /**
     * otherwise = 3 is VisibleForTesting.PACKAGE_PRIVATE, marking the constructor as meant to be
     * package-private outside tests.
     */
    @VisibleForTesting(otherwise = 3)
    public FirebaseInstanceCache(Context app, ServiceProvider<AnalyticsClient> analyticsProvider) {
        this.context = app;
        this.analyticsProvider = analyticsProvider;
    }
}
