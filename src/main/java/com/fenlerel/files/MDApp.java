/*
 * Application class that wires app-wide behaviour into other classes' static fields. Most of that
 * work happens in initConfigLogging, after the base class's version. It configures logging,
 * analytics, notification channels, the night mode and the hooks for file opening, uploads, paste
 * and the premium screen. The static adInterstitial field is the state shared between methods:
 * initConfigLogging fills it by reflection, and onActivityResumed fires it on every resume.
 * onStartupComplete connects pending chat events to network state changes.
 */
package com.fenlerel.files;

import accounts.CloudUris;
import android.annotation.SuppressLint;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.fenlerel.libfilemng.vault.Vault;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.fenlerel.android.BaseSecureActivity;
import com.fenlerel.android.MSApp;
import com.fenlerel.android.NetworkStateController;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.fragments.collections.CollectionsUpdateListener;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteTask;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.HuaweiNotificationUtils;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.chat.pending.PendingEvent;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;
import com.fenlerel.content.SharedPrefsUtils;
import com.fenlerel.office.googleAnaliticsTracker.ReferrerReceiver;
import com.fenlerel.updatemanager.DirUpdateManager;

import java.lang.reflect.Constructor;
import java.util.Objects;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.LogManager;

import net.gotev.uploadservice.UploadService;

import account.ui.SignOutHelper;
import app.files.actions.LibraryUploadHandler;
import app.files.actions.PasteTaskFactory;
import app.ads.BannerCallback;
import app.ads.BannerMarker;
import analytics2.Analytics;
import app.analytics.Marker;
import app.analytics.NotificationHelper;
import app.convert.AutoConvertLauncher;
import app.chat.pending.PendingEventsNetworkListener;
import app.connect.login.FeatureFlags;
import debugging.DebugConfig;
import app.filebrowser.actions.FileOpener;
import app.connect.ThemeUtils;
import app.analytics2.AnalyticsHelper;
import hooks.AccountHooks;
import app.imageload.ImageViewActivity;
import app.log.DebugLog;
import navigation.FragmentFactory;
import app.prefs.PrefsCache;
import app.premium2.GoPremiumActivity;
import navigation2.UriFragmentFactory;
import analytics.AppsFlyerSetup;

public class MDApp extends MSApp {
    /**
     * isExpectedEdition compares the edition to this exact string, so any other value, including
     * null, is rejected.
     */
    private static final String X_VALUE = "200498841904736426495677415948152228366673109959200132306602501773873971127212820378161863967873255437385140762965754";
    /**
     * Null until initConfigLogging runs, and still null if the ad class is absent or its
     * construction throws.
     */
    public static BannerCallback adInterstitial;

    static {
        // Runs when the class is initialized, before any instance code, so SAX reader lookups that
        // go through the org.xml.sax.driver property use the xmlpull driver.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
    }

    @Override
    public void onStartupComplete() {
        // touches the pending events so that their class is initialized
        TreeSet<PendingEvent> pendingEvents = PendingEventsIntentService.pendingEvents;
        // Lets the pending-events listener react to later connectivity changes reported by
        // NetworkStateController.
        NetworkStateController.addCallback(PendingEventsNetworkListener.instance);
    }

    @Override
    public boolean isExpectedEdition(String edition) {
        return X_VALUE.equals(edition);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Reads the static field once, so the null check and the call use the same value.
        BannerCallback b2 = adInterstitial;
        if (b2 != null) {
            b2.onAction();
        }
        // The interstitial hook runs before the base class handles the resume.
        super.onActivityResumed(activity);
    }

    /**
     * Empty override, so the base class's setupComponents body does not run.
     */
    @Override
    public void setupComponents() {

    }


    @Override
    public Marker getAppComponent() {
        // Builds a new AnalyticsHelper on each call; nothing is cached.
        return new AnalyticsHelper();
    }

    /**
     * Order matters here: the base logging setup runs first, then analytics and ads, then the
     * theme, then the static hooks. Analytics.init follows OverlayController.initialize because
     * the analytics code reads FeatureFlags.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void initConfigLogging() {

        super.initConfigLogging();
        // StrictMode is enabled only when this debug flag is on. Violations are logged, and thread
        // violations also flash the screen.
        if (DebugFlags.FC_STRICT_MODE.on) {
            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build();
            StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyFlashScreen()
                    .penaltyLog().build();
            StrictMode.setVmPolicy(vmPolicy);
            StrictMode.setThreadPolicy(threadPolicy);
        }
        // Turns off the java.util.logging root logger, so loggers that inherit its level print
        // nothing.
        LogManager.getLogManager().getLogger("").setLevel(Level.OFF);
        // Analytics and the tag manager read FeatureFlags, whose host is the overlay controller.
        OverlayController.initialize();
        Analytics.init();

        ReferrerReceiver.init();

        AppsFlyerSetup.initAppsFlyer();
        HuaweiNotificationUtils.updateNotificationTokenIfNeeded();


        DebugLog.logLine(Log.DEBUG, "MSApp", "MSApp.onCreate()");
        NotificationHelper.createNotificationChannels();

        // Must run after the Context is ready, since this application is passed to the ad
        // constructor.
        adInterstitial = callbackSmartInterstitial();

        // Both callback fields point to the same ActivityCallbacks object.
        DebugConfig.callbacks = new ActivityCallbacks();
        DebugConfig.activityCallbacks = DebugConfig.callbacks;
        DebugConfig.lifecycleCallbacks = new LifecycleCallbacks();

        // The vault asks for its PIN again after the app was in the background.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(Vault.lifecycleObserver);

        // Images open in MDImageViewActivity, no fallback activity is set, and other files go to
        // the AutoConvertLauncher listener.
        FileOpener.imageViewerActivity = MDImageViewActivity.class;
        FileOpener.fallbackActivity = null;
        FileOpener.defaultListener = new AutoConvertLauncher();

        // Backup uploads retry after 1 minute, then after twice the last wait, at most 10 minutes.
        UploadService.backoffMultiplier = 2;
        UploadService.retryDelayMillis = 60000;
        // With these numbers the waits run 60000, 120000, 240000 and 480000 ms, then 960000 is
        // capped at 600000.
        UploadService.maxRetryDelayMillis = 600000;

        // touches the theme and monetization state so that their classes are initialized
        int defaultMode = ThemeUtils.defaultNightMode;
        boolean monetizationInitialized = MonetizationUtils.enabled;
        Integer nightMode;
        // Limited devices below API 24 always get light mode, skipping both the saved mode and the
        // migration.
        if (DeviceUtils.isLimitedDevice() && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            nightMode = AppCompatDelegate.MODE_NIGHT_NO;
        } else {
            SharedPreferences themePrefs = ThemeUtils.prefs;
            // The flag shows that the migration already ran, so the saved night mode is used as it
            // is.
            if (themePrefs.getBoolean("theme_preference_fc_changed_to_dark_mode", false)) {
                nightMode = ThemeUtils.getSavedNightMode();
            } else {
                // migrates the old theme preference to a night mode
                String oldTheme = PrefsCache.getValue("themePreference");
                // The old value is expected to be a decimal integer string; null means no old
                // preference was stored.
                Integer oldThemeValue = oldTheme != null ? Integer.valueOf(oldTheme) : null;
                int fallbackMode = ThemeUtils.defaultNightMode;
                int mode;
                // Mapping: "0" gives dark, "1" gives light, and a missing value or any other
                // number, for example "2", gives ThemeUtils.defaultNightMode.
                if (oldThemeValue == null) {
                    mode = fallbackMode;
                } else if (oldThemeValue.intValue() == 0) {
                    mode = AppCompatDelegate.MODE_NIGHT_YES;
                } else if (oldThemeValue.intValue() == 1) {
                    mode = AppCompatDelegate.MODE_NIGHT_NO;
                } else {
                    mode = fallbackMode;
                }
                // The flag is set together with the saved mode, so the next start takes the
                // saved-mode branch and the old preference is not read again.
                SharedPrefsUtils.putBoolean2(themePrefs, "theme_preference_fc_changed_to_dark_mode", true);
                ThemeUtils.saveNightMode(mode);
                nightMode = mode;
            }
        }
        // An explicit "themeIsLight" flag overrides the mode chosen above. "true", in any case,
        // gives light; any other string gives dark.
        String themeIsLight = FeatureFlags.getString("themeIsLight", null);
        AppCompatDelegate.setDefaultNightMode(themeIsLight != null
                ? (Boolean.parseBoolean(themeIsLight) ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES)
                : nightMode);

        // Lets FragmentFactory build fragments from URIs through UriFragmentFactory.
        FragmentFactory.extraFactory = new UriFragmentFactory();
        // Set, so that URIs handed over by other apps are checked before a secure activity runs.
        BaseSecureActivity.trustedCallerState = new Object();
        // Gives AccountMethods the app's account hooks.
        AccountMethods.hooks = new AccountHooks();
        // Set, so that the image viewer can share its entries.
        ImageViewActivity.sharedState = new Object();
        // String resource used as the default subtitle of the copy and move folder chooser.
        DirectoryChooserFragment.defaultSubtitle = R.string.soldatra_copy_and_move_subtitle;
        // Set, so that every folder fragment gets the drive's view delegate (MdBrivaRiaDelegate).
        BrivaRia.viewDelegateFactory = new BrivaRia.ViewDelegate.Factory() {
        };
        // UriOps reports to LibraryUploadHandler.
        UriOps.listener = new LibraryUploadHandler();

        // Receives the premium sign-out description string resource id.
        SignOutHelper.signOutCount = R.string.sign_out_description_ms_connect_premium_md;

        // Copy and paste go through BinTaskController, and PasteTask instances come from
        // PasteTaskFactory.
        PrivoViaManager.controller = new BinTaskController();
        PasteTask.provider = new PasteTaskFactory();
        // File changes in the drive (upload, delete, restore, empty bin) are announced on collectionsUri;
        // the Collections tab then recounts its tiles.
        DirUpdateManager.register(CollectionsUpdateListener.INSTANCE, CloudUris.collectionsUri);
        // GoPremiumActivity gets a ViewHooks instance.
        GoPremiumActivity.app = new ViewHooks();
    }

    /**
     * Loads the interstitial class by name and calls its (Context, BannerMarker) constructor with
     * this app and a null marker. A missing class is logged under "AdMediation". Any other
     * Throwable goes to Debug.assertCause. In both cases the result is null.
     */
    private BannerCallback callbackSmartInterstitial(){
        try {
            Class clazz = Class.forName("com.fenlerel.android.ads.SmartInterstitial");
            Constructor ctor = clazz.getConstructor(new Class[]{Context.class, BannerMarker.class});
            return (BannerCallback) ctor.newInstance(new Object[]{this, null});
        } catch (ClassNotFoundException e) {
            Log.e("AdMediation", "" + e);
        } catch (Throwable e) {
            Debug.assertCause(e);
        }
        return null;
    }
}
