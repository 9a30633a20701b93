package app.entries;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.fenlerel.MSBuildConfig;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import app.features.FeatureHost;

/**
 * Small helpers shared by the entries, the purchase flow and a few views: the application context
 * checks, flag tests of input sources, duration formatting, the styleable arrays of the custom
 * views and the signature check of Play purchases.
 */
public final class PurchaseUtils {

    public static final int[] progressAttrs = R.styleable.CircleProgress;
    public static final int[] alwaysWhiteAttrs = R.styleable.ImageViewThemed;
    public static final int[] menuAttrs = R.styleable.MSFloatingActionsMenu;
    public static final int[] fabAttrs = R.styleable.MSFloatingActionButton;

    /**
     * The feature host, set once by OverlayController.initialize.
     */
    public static FeatureHost fileSystem;

    private PurchaseUtils() {
    }

    /**
     * The application context; asserts that the application is already set up.
     */
    public static Context ensureAppContext() {
        Context context = BaseApplication.get();
        Debug.checkAssert(context != null);
        return context;
    }

    /**
     * The same check as ensureAppContext, for callers that must not go on without a context.
     */
    public static Context requireAppContext() {
        Context context = BaseApplication.get();
        if (context == null)
            throw new IllegalStateException("application context not set up");
        return context;
    }

    /**
     * Asserts that the feature host was set, i.e. that OverlayController.initialize ran.
     */
    public static void ensureInitialized() {
        ensureAppContext();
        Debug.checkAssert(fileSystem != null);
    }

    /**
     * The action of the broadcast sent when a sync of the account data has ended.
     */
    public static String getSyncCompleteAction() {
        return ensureAppContext().getPackageName() + ".sync.syncComplete";
    }

    /**
     * InputDevice.SOURCE_MOUSE (0x2002): all its bits are set in the sources.
     */
    public static boolean isFlag2002Set(int sources) {
        return (sources & 0x2002) == 0x2002;
    }

    public static boolean isFlag1000Set(int flags) {
        return (flags & 0x1000) != 0;
    }

    public static boolean isLowBitSet(int flags) {
        return (flags & 1) != 0;
    }

    /**
     * File manager features (local storage, the office app as default viewer) are offered by the
     * file apps, not by the office suite.
     */
    public static boolean isFmFeaturesEnabled() {
        return MSBuildConfig.IS_FC || MSBuildConfig.IS_MD;
    }

    /**
     * A duration in milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        long secs = seconds % 60;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * Checks the Play signature (SHA1withRSA) of a purchase against the app's Play licence key, the
     * string resource "google_play_public_key" (base64 X.509). Without that key, or with any
     * failure, the purchase does not verify.
     */
    public static boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
            return false;
        try {
            Context context = ensureAppContext();
            int id = context.getResources().getIdentifier("google_play_public_key", "string", context.getPackageName());
            String key = id != 0 ? context.getString(id) : null;
            if (TextUtils.isEmpty(key))
                return false;
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Debug.wtf(e);
            return false;
        }
    }
}
