/*
 * Pushes device, market, license and account tags into a tag sink cast to ConfigEditor, mostly
 * through putStatic. The values permille, screen width, density, license and login state arrive
 * already resolved by TagManager.pushChannelTags on the calling thread. The task then adds the
 * license tags through TagManager.pushLicenseTags and writes isTrial through TagManager.putValue.
 * Next it queues the date tags with TagManager.pushUserTags, and finally reports attribution data
 * to preferences.
 */
package app.tagmanager;

import android.os.Build;

import com.fenlerel.cfgmanager.ConfigLoader.ConfigEditor;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.LicenseManager;

import app.accounts.MarketUtils;
import analytics.AppsFlyerSetup;
import app.premium.promo.CustomNotificationPrefs;
import prefs.PrefsStore;
import app.util2.DialogUtils;

import java.util.Locale;

public final class DeviceInfoTask implements Runnable {
    public final TagSink sink;
    public final int permille;
    public final String smallestScreenWidthDp;
    public final String screenDensityDpi;
    public final LicenseManager license;
    public final boolean loggedIn;

    public DeviceInfoTask(TagSink sink, int permille, String smallestScreenWidthDp, String screenDensityDpi, LicenseManager license, boolean loggedIn) {
        this.sink = sink;
        this.permille = permille;
        this.smallestScreenWidthDp = smallestScreenWidthDp;
        this.screenDensityDpi = screenDensityDpi;
        this.license = license;
        this.loggedIn = loggedIn;
    }

    @Override
    public final void run() {
        TagSink sink = this.sink;
        int permille = this.permille;
        final String smallestScreenWidthDp = this.smallestScreenWidthDp;
        String screenDensityDpi = this.screenDensityDpi;
        final LicenseManager license = this.license;
        boolean loggedIn = this.loggedIn;

        ConfigEditor editor = (ConfigEditor) sink;
        // These constructor values may already carry flag overrides, so they are written here
        // unchanged.
        editor.putStatic("permille", permille);
        editor.putStatic("operator", DialogUtils.getOperatorName());
        editor.putStatic("deviceModel", Build.MODEL);
        // Manufacturer and brand are lower-cased with Locale.ENGLISH so the tag does not vary with
        // the device locale, while the model name is kept exactly as reported.
        editor.putStatic("deviceManufacturer", Build.MANUFACTURER.toLowerCase(Locale.ENGLISH));
        editor.putStatic("deviceBrand", Build.BRAND.toLowerCase(Locale.ENGLISH));
        editor.putStatic("deviceTrackOnlyAppOpened", Boolean.FALSE);
        editor.putStatic("smallestScreenWidthDp", smallestScreenWidthDp);
        editor.putStatic("screenDensityDpi", screenDensityDpi);
        editor.putStatic("marketName", MarketUtils.getMarket().name());
        editor.putStatic("isChromebook", DeviceUtils.isChromebook());
        TagManager.pushLicenseTags(editor);
        editor.putStatic("deviceOfferPremium", license.getMdpProvider().canUpgradeToPremium());
        editor.putStatic("customNotificationCheckPassed", CustomNotificationPrefs.isCustomNotificationPassed());
        editor.putStatic("loggedInMSConnect", loggedIn);
        editor.putStatic("highestLicenseLevel", MonetizationUtils.getHighestLicenseLevel());
        editor.putStatic("userInChat", PrefsStore.getPrefs("prefsUserInChat").getBoolean("userInChatKey", false));
        // Unlike the putStatic calls around it, this stores isTrial as a string through
        // ConfigLoader.setValue, via putValue, and calls Analytics.sendAbTestGroup again.
        TagManager.putValue("isTrial", license.isTrial2());
        TagManager.pushUserTags(editor);
        AppsFlyerSetup.reportAttributionToPrefs();
    }
}
