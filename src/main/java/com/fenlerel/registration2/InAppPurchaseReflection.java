/*
 * Loads purchase-related classes by name and calls into them through reflection, and reports
 * whether in-app purchase test mode is on. One path invokes a named static method that takes a
 * single IntResultCallback, and the other builds a PurchaseHandler through a constructor that
 * takes a GoPremiumActivity. Every reflective failure is passed to Debug.assertCause and
 * swallowed, so callers see either no callback or a null handler rather than an exception.
 */
package com.fenlerel.registration2;

import com.fenlerel.android.ui.Debug;

import app.connect.login.AppConfig;
import com.fenlerel.cfgmanager.ConfigLoader;
import prefs.PrefsStore;
import app.premium2.GoPremiumActivity;
import app.premium2.PurchaseHandler;

public final class InAppPurchaseReflection
{
    public interface TypeMarker<T>
    {
    }

    /**
     * The method must be public, static and take exactly one IntResultCallback parameter. A
     * missing class or method, or an exception thrown inside it, is caught as Throwable, so the
     * callback may never be called.
     */
    public static void invokeStaticMethod(String methodName, InAppPurchaseApi.IntResultCallback callback, String clazz)
    {
        try
        {
            Class.forName(clazz)
                    .getMethod(methodName, InAppPurchaseApi.IntResultCallback.class)
                    .invoke(null, callback);
        }
        catch (Throwable e)
        {
            Debug.assertCause(e);
        }
    }

    public static void invokeCheckIsPurchased(InAppPurchaseApi.IntResultCallback callback,
                                              String clazz)
    {
        invokeStaticMethod("checkIsPurchased", callback, clazz);
    }

    /**
     * Returns null if the class, the GoPremiumActivity constructor or the cast fails, so callers
     * must check for null.
     */
    public static PurchaseHandler createInstance(GoPremiumActivity activity, String purchaseHandlerClass)
    {
        PurchaseHandler instance = null;
        try
        {
            instance =
                    (PurchaseHandler) Class.forName(purchaseHandlerClass)
                            .getConstructor(GoPremiumActivity.class)
                            .newInstance(activity);
        }
        catch (Throwable e)
        {
            Debug.assertCause(e);
        }
        return instance;
    }

    public static boolean isIapTestMode()
    {
        // reads the config state before the value lookup
        int configState = ConfigLoader.storedVersion;
        // Test mode is on if the config string is "true" (Boolean.valueOf ignores case) or the
        // stored preference is set. The preference is read only when the config value is false.
        return Boolean.valueOf(AppConfig.getValue("iap.testMode", "false"))
                || PrefsStore.getPreferences("filebrowser_settings").getBoolean("iapTestMode", false);
    }
}
