/*
 * Applies managed app restrictions to licensing and answers whether features are restricted.
 * applyRestrictions reads the platform's restrictions, lets a 'testRestrictions' JSON flag replace
 * them, and, once the license manager is initialized, notifies the feature host and calls into the
 * license manager when an ACE premium license or a non-empty restriction set is present.
 * isProxyRestricted reports a feature restricted while an ACE premium license is seen, storing
 * that in the 'proxyRestrictions' preferences and a synchronized in-memory cache so later checks
 * without a license manager can still answer true.
 */
package app.accounts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.registration2.LicenseManager;

import java.util.Iterator;
import java.util.WeakHashMap;

import org.json.JSONObject;

import app.log.DebugLog;
import app.connect.login.FeatureFlags;

public final class RestrictionsHelper
{
    public static final WeakHashMap<Activity, RestrictionsReceiver> dialogsByActivity = new WeakHashMap<>();

    /**
     * Null means not loaded yet; getProxyPremiumWithAce fills it from preferences on first use.
     */
    public static Boolean proxyPremiumCache = null; // true once a premium license with ACE was seen

    @TargetApi(21)
    public static void applyRestrictions()
    {
        BaseBundle restrictions = null;

        RestrictionsManager mgr = null;

        Context appContext = BaseApplication.get();
        // A null restrictions manager leaves the system restrictions null.
        mgr = (RestrictionsManager) appContext.getSystemService(Context.RESTRICTIONS_SERVICE);
        if (mgr != null)
        {
            restrictions = mgr.getApplicationRestrictions();
        }
        String testRestrictionsString = FeatureFlags.getString("testRestrictions", null);
        // A 'testRestrictions' flag value, when set, replaces the system restrictions entirely,
        // even if its JSON fails to parse and leaves the bundle empty or partly filled.
        Bundle testRestrictionsBundle = testRestrictionsString == null ? null : new Bundle();
        if (testRestrictionsBundle != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(testRestrictionsString);
                Iterator it = jsonObject.keys();
                while (it.hasNext())
                {
                    String key = (String) it.next();
                    // Only 'productKey' is read as a string; every other key goes through
                    // getBoolean, and the first value it rejects stops parsing while keeping the
                    // keys already copied.
                    if ("productKey".equals(key))
                    {
                        testRestrictionsBundle.putString(key, jsonObject.getString(key));
                    }
                    else
                    {
                        testRestrictionsBundle.putBoolean(key, jsonObject.getBoolean(key));
                    }
                }
            }
            catch (Throwable th)
            {
            }
        }
        if (testRestrictionsBundle != null)
        {
            restrictions = testRestrictionsBundle;
        }
        // Before licensing is initialized nothing is applied; a later call, such as the one
        // RestrictionsReceiver makes on each broadcast, can still apply them.
        if (!LicenseManager.isInitialized())
        {
            return;
        }
        boolean activeProxy = LicenseManager.getInstance().isPremiumWithAce();
        // Acts when an ACE premium license is active or the restrictions carry at least one key;
        // otherwise it only logs.
        if (activeProxy || !(restrictions == null || restrictions.isEmpty()))
        {
            // the feature host takes the new restrictions (its hook does nothing in this app)
            app.features.FeatureFlags.checkHost();
            restrictions = null;
            String productKey = restrictions != null ? restrictions.getString("productKey") : null;
            String str = "Restrictions";
            if (!TextUtils.isEmpty(productKey))
            {
                DebugLog.logLine(5, str, "ProductKey detected null");
                LicenseManager lm = LicenseManager.getInstance();
                lm.activateWithCode(null, lm.getForcedDeviceId());
                return;
            }
            LicenseManager.getInstance().unsetPremiumPackage(2);
            return;
        }
        DebugLog.logLine(5, "Restrictions", "do not check licence - not isPremiumWithACE and no restrictions");
    }

    /**
     * Shows an alert with the access-denied text and an OK button that only closes it; any failure
     * while showing it is passed to Debug.assertCause.
     */
    public static void showAccessDeniedDialog(Activity activity)
    {
        try
        {
            (new AlertDialog.Builder(activity))
                    .setMessage(R.string.restrictions_access_denied)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {})
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
        catch (Throwable e)
        {
            Debug.assertCause(e);
        }
    }

    /**
     * @param feature - feature identifier
     * @return true if the feature is restricted
     */
    public static boolean isProxyRestricted(final String feature)
    {
        // Restricted means an ACE premium license, either seen now or stored on an earlier run.
        // Every restricted answer is also reported to the feature host.
        LicenseManager licm = LicenseManager.getInstance();

        // Without a license manager, rely on the stored proxy flag.
        if (licm == null)
        {
            if (getProxyPremiumWithAce())
            {
                app.features.FeatureFlags.checkHost();
                DebugLog.logLine(3, "Restrictions", feature + ": isRestricted=true");
                return true;
            }
        }

        // With a premium license with ACE, store the proxy flag.
        if (licm != null && licm.isPremiumWithAce())
        {
            // Persisting the flag lets a later call answer true even when
            // LicenseManager.getInstance returns null.
            setProxyPremiumWithAce();
            app.features.FeatureFlags.checkHost();
            DebugLog.logLine(3, "Restrictions", feature + ": isRestricted=true");
            return true;
        }
        DebugLog.logLine(3, "Restrictions", feature + ": isRestricted=false");
        return false;
    }


    // Getter/setter of the stored proxy flag.

    private static synchronized boolean getProxyPremiumWithAce()
    {
        // The first call loads the 'ace' flag from the 'proxyRestrictions' preferences, default
        // false; later calls return the cached value, and synchronized keeps loading and setting
        // from interleaving.
        DebugLog.logLine(3, "Restrictions", "checkProxyPremiumWithACE");
        if (proxyPremiumCache != null)
        {
            return proxyPremiumCache;
        }
        Context app = BaseApplication.get();
        SharedPreferences preferences = app.getSharedPreferences("proxyRestrictions", Context.MODE_PRIVATE);
        proxyPremiumCache = preferences.getBoolean("ace", false);
        return proxyPremiumCache;
    }

    private static synchronized void setProxyPremiumWithAce()
    {
        DebugLog.logLine(3, "Restrictions", "setProxyPremiumWithACE");
        // Writes only when the cache is unloaded or false, so repeated restricted checks skip the
        // preference write; nothing in this class sets the flag back to false.
        if (proxyPremiumCache == null || !proxyPremiumCache)
        {
            Context app = BaseApplication.get();
            SharedPreferences preferences = app.getSharedPreferences("proxyRestrictions", Context.MODE_PRIVATE);
            preferences.edit().putBoolean("ace", true).apply();
            proxyPremiumCache = true;
        }
    }
}
