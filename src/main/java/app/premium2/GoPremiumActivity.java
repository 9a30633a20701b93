/*
 * Base activity for premium purchase screens. It registers a LicenseChangeReceiver in onCreate and
 * unregisters it in onDestroy, keeps the PremiumScreenShown and PremiumTapped tracking records
 * across recreation through the saved instance state, and answers license changes by passing a
 * result code to the GoPremiumMD subclass. Static launchers open the premium screen directly or
 * find the subscription screen by reflection, passing any failure to Debug.assertCause.
 */
package app.premium2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.files.ViewHooks;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.LicenseChangeReceiver;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.SerialNumber2MD;
import com.fenlerel.registration2.types.LicenseLevel;

import java.io.Serializable;
import java.util.Objects;

import app.core.BaseActivity;
import app.log.DebugLog;
import app.util2.AppUtils;

public abstract class GoPremiumActivity extends BaseActivity implements InAppPurchaseApi.IntResultCallback, LicenseChangeReceiver.LicenseListener {
    /**
     * Dereferences screenShown, so it must be set; onCreate ensures that with its fallback record.
     */
    public final void trackScreenShown() {
        screenShown.getScreen();
        Debug.checkAssert(true);
    }

    public LicenseChangeReceiver premiumHelper = null;
    /**
     * The license level when the screen opened, updated by onLicenseChanged so the next change is
     * compared against it.
     */
    public LicenseLevel licenseLevel;
    public boolean removeTaskOnFinish = false;

    @Nullable
    public PremiumScreenShown screenShown = null;
    @Nullable
    public PremiumTapped tapped = null;

    /**
     * Must be set before startGoPremium, which refuses to start without it.
     */
    public static ViewHooks app;

    /**
     * A null app makes requireNonNull throw before anything starts; that, like any failure while
     * setting the default screen or starting it, is passed to Debug.assertCause.
     */
    public static void startGoPremium(Context context, @NonNull final PremiumScreenShown screenShown) {
        if (!Debug.checkAssert(true))
            return;
        try {

            Objects.requireNonNull(app);
            //noinspection ConstantConditions
            screenShown.setScreen(SerialNumber2MD.getDefaultScreen());
            GoPremiumMD.Companion.startScreen(context, screenShown);
        } catch (Throwable t) {
            Debug.assertCause(t);
        }
    }

    /**
     * The subscription screen class is looked up by name at run time; if it or its start(Context,
     * PremiumScreenShown) method is absent, the exception goes to Debug.assertCause.
     */
    public static void startFcSubscriptions(Context context, PremiumScreenShown screenShown) {
        if (!Debug.checkAssert(false))
            return;
        try {
            Class.forName("com.fenlerel.files.GoPremium.GoPremiumFCSubscriptions")
                    .getMethod("start", Context.class, PremiumScreenShown.class)
                    .invoke(null, context, screenShown);
        } catch (Throwable t) {
            Debug.assertCause(t);
        }
    }

    /**
     * Same lookup as startFcSubscriptions, but using the start(Context, String) overload that
     * takes a source name.
     */
    public static void startFcSubscriptionsWithSource(Context context, @NonNull String sourceName) {
        if (!Debug.checkAssert(false))
            return;
        try {
            Class.forName("com.fenlerel.files.GoPremium.GoPremiumFCSubscriptions")
                    .getMethod("start", Context.class, String.class)
                    .invoke(null, context, sourceName);
        } catch (Throwable t) {
            Debug.assertCause(t);
        }
    }

    public abstract InAppPurchaseApi.PurchaseFlowListener getLicenseProvider();

    @Override
    public final void finish() {
        DebugLog.logLine(Log.DEBUG, "GoPremium",
                "activity.finish");
        // finishAndRemoveTask closes the whole task, not only this activity, as the launching
        // intent's extra requested.
        if (removeTaskOnFinish) {
            super.finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A registration failure is only logged and does not stop the screen from opening.
        try {
            premiumHelper = new LicenseChangeReceiver(GoPremiumActivity.this);
            premiumHelper.register();
        } catch (Throwable e) {
            Log.w("GoPremium", e);
        }

        licenseLevel = LicenseManager.getInstance().pricingPlan.licenseLevel;
        removeTaskOnFinish = getIntent().getBooleanExtra("remove_task_on_finish", false);
        // Screen info comes from the intent extra first; saved state, when present, overrides both
        // records, and a key missing there yields null.
        Serializable ex = getIntent().getSerializableExtra("premium_screen");
        if (ex instanceof PremiumScreenShown)
            screenShown = (PremiumScreenShown) ex;
        if (savedInstanceState != null) {
            try {
                screenShown = (PremiumScreenShown) savedInstanceState.getSerializable("premium_screen_shown");
            } catch (Throwable t) {
                Debug.assertCause(t);
            }
            try {
                tapped = (PremiumTapped) savedInstanceState.getSerializable("premium_tapped");
            } catch (Throwable t) {
                Debug.assertCause(t);
            }
        }

        if (screenShown == null) {
            // no screen info was passed or restored, so track a recovered screen
            screenShown = new PremiumScreenShown();
            screenShown.setScreen(PremiumTracking.Screen.RECOVERED);
            screenShown.setSource(PremiumTracking.Source.UNKNOWN);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Clearing the field after unregistering keeps a second call from unregistering again.
            if (premiumHelper != null) {
                premiumHelper.unregister();
                premiumHelper = null;
            }
        } catch (Throwable e) {
            Log.w("GoPremium", e);
        }
    }

    /**
     * Reads the same keys as onCreate; a failed cast is reported and leaves that field as it was.
     */
    @Override
    public final void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            screenShown = (PremiumScreenShown) savedInstanceState.getSerializable("premium_screen_shown");
        } catch (Throwable t) {
            Debug.assertCause(t);
        }
        try {
            tapped = (PremiumTapped) savedInstanceState.getSerializable("premium_tapped");
        } catch (Throwable t) {
            Debug.assertCause(t);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate and onRestoreInstanceState.
        outState.putSerializable("premium_screen_shown", screenShown);
        outState.putSerializable("premium_tapped", tapped);
    }

    @Override
    public final void onLicenseChanged(boolean isPremium, int strValueId) {
        // The parameters are not used; the state is read from LicenseManager. Only a premium
        // license acts: if its level equals licenseLevel the subclass gets result 7, otherwise 0,
        // and licenseLevel is then updated. Example: opened at level A, a purchase moving to B
        // gives 0, and a later callback still at B gives 7. The cast needs this activity to be a
        // GoPremiumMD; any failure is only logged.
        try {
            if (LicenseManager.getInstance() == null)
                return;

            if (LicenseManager.getInstance().isPremium()) {
                if (licenseLevel == LicenseManager.getInstance().pricingPlan.licenseLevel) {
                    ((GoPremiumMD) this).onResult(7);
                } else {
                    ((GoPremiumMD) this).onResult(0);
                }
                licenseLevel = LicenseManager.getInstance().pricingPlan.licenseLevel;
            }

        } catch (Throwable e) {
            Log.w("GoPremium", e);
        }
    }
}
