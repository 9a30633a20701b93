/*
 * Picks the app store that matches the build's edition and builds intents that open this app's
 * listing there. getMarket maps the edition type to one StoreMarket implementation on first use
 * and caches it in a static field. Each implementation knows its store's package names, URI scheme
 * and whether the store app is installed. getLaunchIntent searches the current market's package
 * names for an installed store app, and several markets use its result as the base for their open
 * intent.
 */
package app.accounts;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.features.FeatureFlags;
import app.util2.AppUtils;
import app.util2.DialogUtils;
import app.connect.login.AppConfig;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.files.OverlayController;

public final class MarketUtils {
    /**
     * Cached result of getMarket; it stays null until the first call and is never reset
     * afterwards.
     */
    public static StoreMarket market;

    /** Launch intent of an installed store app, or an empty intent if none is found. */
    public static Intent getLaunchIntent() {
        Intent intent = null;
        // NoMarket returns null here and MobimarketMarket returns an empty array; both skip the
        // loop and end with an empty intent.
        String[] packageNames = getMarket().getPackageNames();
        if (packageNames != null && packageNames.length > 0) {
            // Every installed package is looked up, so the last one in the list wins: with both
            // GoogleMarket package names installed, the second one's intent is returned. A later
            // installed package with no launch intent at all resets the result to null.
            for (String str : packageNames) {
                if (!TextUtils.isEmpty(str) && DialogUtils.isAppInstalled(str)) {
                    // A leanback launch intent is preferred, with the regular launcher intent as
                    // the fallback.
                    intent = BaseApplication.get().getPackageManager().getLeanbackLaunchIntentForPackage(str);
                    if (intent == null) {
                        intent = BaseApplication.get().getPackageManager().getLaunchIntentForPackage(str);
                    }
                }
            }
        }
        // An empty Intent is returned instead of null, so callers can set action and data on it
        // directly.
        if (intent == null) {
            return new Intent();
        }
        return intent;
    }

    public static StoreMarket getMarket() {
        if (market != null) {
            return market;
        }
        // The edition type is read only on the first call; after that, the cached market is
        // returned.
        int marketId = ((OverlayController) FeatureFlags.host).getOverlay().getEditionType();
        // Types 1 to 8 each select one market, with 8 giving DefaultMarket. Any other value,
        // including 0 or a negative one, selects NoMarket. Constructing a market probes the
        // installed packages, so this first call does package-manager lookups.
        if (marketId == 1) {
            market = new GoogleMarket();
        } else if (marketId == 2) {
            market = new SamsungMarket();
        } else if (marketId == 3) {
            market = new AmazonMarket();
        } else if (marketId == 4) {
            market = new MobimarketMarket();
        } else if (marketId == 5) {
            market = new BazaarMarket();
        } else if (marketId == 6) {
            market = new MobirooMarket();
        } else if (marketId == 7) {
            market = new HuaweiMarket();
        } else if (marketId == 8) {
            market = new DefaultMarket();
        } else {
            market = new NoMarket();
        }
        return market;
    }

    /**
     * isSupported matches isInstalled in most markets. MobimarketMarket reports installed but
     * unsupported, and NoMarket reports neither.
     */
    public interface StoreMarket {
        Intent createOpenIntent();

        String[] getPackageNames();

        String getScheme();

        boolean isInstalled();

        boolean isSupported();

        String name();
    }

    public static class GoogleMarket implements StoreMarket {

        /**
         * Static, so it is shared by every GoogleMarket and DefaultMarket instance and overwritten
         * by each new instance's constructor.
         */
        public static boolean installed;

        public static final String[] packageNames = {"com.android.vending", "com.google.market"};

        public GoogleMarket() {
            // True when the package lookup finds any of the listed names.
            installed = AppUtils.findInstalledPackage(packageNames) != null;
        }

        @Override
        public final Intent createOpenIntent() {
            Intent intent = MarketUtils.getLaunchIntent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(String.format("market://details?id=%s", new Object[]{BaseApplication.get().getPackageName()})));
            return intent;
        }

        @Override
        public final boolean isInstalled() {
            return installed;
        }

        @Override
        public final String getScheme() {
            return "market";
        }

        @Override
        public final String[] getPackageNames() {
            return packageNames;
        }

        @Override
        public final boolean isSupported() {
            return installed;
        }

        @Override
        public final String name() {
            return "MARKET_GOOGLE";
        }
    }

    /**
     * Inherits everything from GoogleMarket, including its shared installed flag and the
     * MARKET_GOOGLE name.
     */
    public static final class DefaultMarket extends GoogleMarket {
    }

    /**
     * Chosen for unknown edition types. It has no package names and no open intent, so both
     * createOpenIntent and getPackageNames return null.
     */
    public static final class NoMarket implements StoreMarket {
        @Override
        public final Intent createOpenIntent() {
            return null;
        }

        @Override
        public final String getScheme() {
            return "market";
        }

        @Override
        public final String[] getPackageNames() {
            return null;
        }

        @Override
        public final boolean isInstalled() {
            return false;
        }

        @Override
        public final boolean isSupported() {
            return false;
        }

        @Override
        public final String name() {
            return "NO_MARKET";
        }
    }

    public static final class SamsungMarket implements StoreMarket {

        public static boolean installed;

        public static final String[] packageNames = {"com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.una2"};

        public SamsungMarket() {
            installed = AppUtils.findInstalledPackage(packageNames) != null;
        }

        @Override
        public final Intent createOpenIntent() {
            // Unlike GoogleMarket, this builds a fresh intent instead of starting from the store
            // app's launch intent.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(String.format("samsungapps://ProductDetail/%s", new Object[]{BaseApplication.get().getPackageName()})));
            return intent;
        }

        @Override
        public final boolean isInstalled() {
            return installed;
        }

        @Override
        public final String getScheme() {
            return "samsungapps";
        }

        @Override
        public final String[] getPackageNames() {
            return packageNames;
        }

        @Override
        public final boolean isSupported() {
            return installed;
        }

        @Override
        public final String name() {
            return "MARKET_SAMSUNG";
        }
    }

    public static final class AmazonMarket implements StoreMarket {

        public static boolean installed;

        public static final String[] packageNames = {"com.amazon.venezia", "uk.amazon.mShop.android"};

        public AmazonMarket() {
            installed = AppUtils.findInstalledPackage(packageNames) != null;
        }

        @Override
        public final Intent createOpenIntent() {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(String.format("amzn://apps/android?p=%s", new Object[]{BaseApplication.get().getPackageName()})));
            return intent;
        }

        @Override
        public final boolean isInstalled() {
            return installed;
        }

        /**
         * Reports the market scheme, although its open intent uses the amzn scheme.
         */
        @Override
        public final String getScheme() {
            return "market";
        }

        @Override
        public final String[] getPackageNames() {
            return packageNames;
        }

        @Override
        public final boolean isSupported() {
            return installed;
        }

        @Override
        public final String name() {
            return "MARKET_AMAZON";
        }
    }

    public static final class MobimarketMarket implements StoreMarket {

        public static boolean installed;

        /**
         * Has no package names, so getLaunchIntent finds nothing and returns an empty intent for
         * this market.
         */
        public static final String[] packageNames = new String[0];

        static {
            // Runs once, when this class is first initialised.
            AppConfig.getWebServer();
        }

        public MobimarketMarket() {
            // Treated as installed without any package check, while isSupported still reports
            // false.
            installed = true;
        }

        @Override
        public final Intent createOpenIntent() {
            Intent intent = MarketUtils.getLaunchIntent();
            intent.setAction("android.intent.action.VIEW");
            BaseApplication.get().getPackageName();
            intent.setData(Uri.parse(""));
            return intent;
        }

        @Override
        public final boolean isInstalled() {
            return installed;
        }

        @Override
        public final String getScheme() {
            return "market";
        }

        @Override
        public final String[] getPackageNames() {
            return packageNames;
        }

        @Override
        public final boolean isSupported() {
            return false;
        }

        @Override
        public final String name() {
            return "MARKET_MOBIMARKET";
        }
    }

    public static final class BazaarMarket implements StoreMarket {

        public static boolean installed;

        public static final String[] packageNames = {"com.farsitel.bazaar"};

        public BazaarMarket() {
            installed = AppUtils.findInstalledPackage(packageNames) != null;
        }

        @Override
        public final Intent createOpenIntent() {
            // Starts from the intent AppUtils builds for the unformatted template URI, then
            // replaces its data with the formatted one. FLAG_ACTIVITY_NEW_TASK is added so the
            // intent can be started outside an activity context.
            Intent intent = AppUtils.intentForUri(Uri.parse("bazaar://details?id=%s"));
            intent.setAction("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(String.format("bazaar://details?id=%s", new Object[]{BaseApplication.get().getPackageName()})));
            return intent;
        }

        @Override
        public final boolean isInstalled() {
            return installed;
        }

        @Override
        public final String getScheme() {
            return "market";
        }

        @Override
        public final String[] getPackageNames() {
            return packageNames;
        }

        @Override
        public final boolean isSupported() {
            return installed;
        }

        @Override
        public final String name() {
            return "MARKET_CAFEBAZAAR";
        }
    }

    public static final class MobirooMarket implements StoreMarket {

        public static boolean installed;

        public static final String[] packageNames = {"com.mobiroo.xgen"};

        public MobirooMarket() {
            installed = AppUtils.findInstalledPackage(packageNames) != null;
        }

        @Override
        public final Intent createOpenIntent() {
            Intent intent = MarketUtils.getLaunchIntent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(String.format("mma://app?id=%s", new Object[]{BaseApplication.get().getPackageName()})));
            return intent;
        }

        @Override
        public final boolean isInstalled() {
            return installed;
        }

        @Override
        public final String getScheme() {
            return "market";
        }

        @Override
        public final String[] getPackageNames() {
            return packageNames;
        }

        @Override
        public final boolean isSupported() {
            return installed;
        }

        @Override
        public final String name() {
            return "MARKET_MOBIROO";
        }
    }

    public static final class HuaweiMarket implements StoreMarket {

        public static boolean installed;

        public static final String[] packageNames = {"com.huawei.appmarket"};

        public HuaweiMarket() {
            installed = AppUtils.findInstalledPackage(packageNames) != null;
        }

        @Override
        public final Intent createOpenIntent() {
            // Built directly as a VIEW intent on the appmarket details URI, with no launch-intent
            // lookup.
            return new Intent("android.intent.action.VIEW", Uri.parse(String.format("appmarket://details?id=%s", new Object[]{BaseApplication.get().getPackageName()})));
        }

        @Override
        public final boolean isInstalled() {
            return installed;
        }

        @Override
        public final String getScheme() {
            return "appmarket";
        }

        @Override
        public final String[] getPackageNames() {
            return packageNames;
        }

        @Override
        public final boolean isSupported() {
            return installed;
        }

        @Override
        public final String name() {
            return "MARKET_HUAWEI";
        }
    }
}
