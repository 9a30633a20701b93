/*
 * Makes premium sign-in go through a carrier auth library on that carrier's builds or devices. On
 * any other build or device it reports success at once. A separate method switches premium package
 * 15 on or off.
 */
package app.premium.config;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.registration2.LicenseManager;

import java.lang.reflect.Method;

public final class KddiAuthHelper {

    public static void startAuth(@Nullable Activity activity, @NonNull Runnable onSuccess, @NonNull Runnable onFailure, @Nullable Boolean inAppPurchasingEnabled, boolean isEmailInputEnabled) {
        if (!VersionCompatibilityUtils.isKddiBuild() && !VersionCompatibilityUtils.isKddiDevice()) {
            onSuccess.run();
            return;
        }
        try {
            // The library is reached by reflection, so it is needed only at runtime. If the class
            // or method is missing, or the call throws, the failure is reported as an assertion
            // and neither callback runs.
            Class clss = Class.forName("jp.upswell.upswausp.UPSWMethods");
            Method method = clss.getMethod("startKDDIAuth", Activity.class, Runnable.class, Runnable.class,
                    Boolean.class, boolean.class, boolean.class, boolean.class);

            // The first argument is null because the method is static. The three fixed booleans
            // fill the extra slots of the looked-up signature between the purchasing flag and the
            // email flag.
            method.invoke(null, activity, onSuccess, onFailure, inAppPurchasingEnabled, true, false,
                    isEmailInputEnabled);
        } catch (Throwable t) {
            Debug.reportAssertCauseWith(t, "UPSWTestMethods.getInstanceWithStartAlmlPremium not found");
        }
    }

    public static void setPremiumEnabled(boolean enabled) {
        // The package is changed only when the current premium state differs, so calling again
        // with the same value does nothing.
        if (LicenseManager.getInstance().isPremium() != enabled) {
            if (enabled)
                LicenseManager.getInstance().setPremiumPackage(15);
            else
                LicenseManager.getInstance().unsetPremiumPackage(15);
        }
    }

}
