/*
 * Keeps the licence state of the whole app in one instance that initialize builds and getInstance
 * hands out. The state is read from a private file, falling back to copies on storage volumes and
 * a legacy serial database. It is written by writeLicenseStream in a versioned field order that
 * readLicenseStream must mirror. recheckPremium confirms premium with the store helpers and,
 * through PremiumQueryCallback, with the feature query, ending in setPremiumPurchased or
 * unsetPremiumPurchase. licenseReloading and the queued runnables hold work until
 * ReloadFinishedRunnable ends a reload, and notifyLicenseChanged broadcasts every change.
 */
package com.fenlerel.registration2;

import activation.ActivationThread;
import activation.LicenseCallback;
import analytics.AppsFlyerSetup;
import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.accounts.PaymentLog;
import app.analytics.PersonalPromoNotifications;
import app.concurrent.VoidTask;
import app.connect.login.AppConfig;
import app.connect.login.FeatureFlags;
import app.core.StoreLinks;
import app.log.DebugLog;
import app.premium.config.InAppConfig;
import app.premium.config.SaveSerialNumbersTask;
import app.premium.config.TooManyDevicesRunnable;
import app.premium.config.UnsetPurchaseTask;
import app.premium2.PremiumPurchaseUtils;
import app.remote.ApiClient;
import app.tagmanager.TagManager;
import app.util.IoUtils;
import app.util2.AppUtils;
import app.util2.DialogUtils;
import com.facebook.appevents.AppEventsLogger;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.PerfLog;
import com.fenlerel.android.ui.DateFormatUtils;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.client.connect.SavePaymentsCallback;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.fc_common.backup.BackupAction;
import com.fenlerel.files.OverlayController;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.googleAnaliticsTracker.ReferrerReceiver;
import com.fenlerel.registration.AndroidSerialNumber;
import com.fenlerel.registration.SerialMixer;
import com.fenlerel.registration.SerialNumber;
import com.fenlerel.registration2.types.LicenseLevel;
import com.fenlerel.registration2.types.PricingPlan;
import com.fenlerel.soldatra.R;
import connectcore.ConnectUser;
import core.LongHolder;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import licensing.SerialNumberFeatures;
import org.json.JSONObject;
import prefs.PrefsStore;
import storage.StorageVolumeManager;
import subscription.notification.SubscriptionNotifications;

/**
 * The licence of the app: premium, trial and the pricing plan, loaded from the encrypted licence file and
 * rechecked with the store and the maker's server. ProductConfig below is the edition's product config
 * (app.features.FeatureFlags).
 */
public final class LicenseManager implements ILogin.LoginStateListener, LicenseChangeReceiver.LicenseListener {
    /**
     * Assigned by initialize before loading starts. The load runs inside this object's monitor, so
     * synchronized methods called meanwhile wait until the state is filled.
     */
    public static LicenseManager instance;
    // The payments debug dialog can set a test premium (type 12), so it is offered only in a debuggable
    // build; no flag turns it on in a release build.
    public static final boolean paymentsDebugEnabled = isDebugBuild();
    public static String invalidIdValue = "invalid_id";
    public static String paymentInfoPrefsName = "payment_info_preferences";
    public static String premiumExpiresKey = "ms_connect_premium_expires_on";
    public static String savedIapsPrefsName = "saved_iaps_preferences";
    public static String savedPaymentsPrefsName = "saved_payments_preferences";
    public static String savedOneOffsPrefsName = "saved_payments_preferences_oneoffs";
    /**
     * idPrefix and spaceValue build the saved-payment key in SetPremiumPurchasedTask as prefix,
     * space, id, space, origin. Example: id 42 with origin X gives "id_ 42 X".
     */
    public static String idPrefix = "id_";
    public static String spaceValue = " ";
    public static String premiumTypeKey = "ms_connect_premium_type";
    /**
     * Written as the code string after a non-zero activation type and after a non-zero premium
     * activation type; readLicenseStream reads these strings and discards them.
     */
    public static String defaultCode = "code_default";
    /**
     * Minimum gap between rechecks in milliseconds: one day (86400000), or 3000 when the
     * debugRecheckPeriod flag is on. It is fixed when the class loads.
     */
    public static final long recheckPeriod = FeatureFlags.isEnabled("debugRecheckPeriod") ? 3000L : 86400000L;
    /**
     * True from the start of a reload, purchase or code activation until a ReloadFinishedRunnable
     * runs. While it is true, reloadLicenseWithOptions returns at once and runWhenReloadFinished
     * queues its work.
     */
    public static volatile boolean licenseReloading = false;
    /**
     * Set by purchaseInApp to a batch that clears this field when it runs. While it is set,
     * recheckLicense appends its callback to the batch instead of starting a server query of its
     * own.
     */
    public static volatile RunnableBatch pendingBatch = null;
    /**
     * Work queued by runWhenReloadFinished during a reload; ReloadFinishedRunnable posts each item
     * to the main thread and empties the list.
     */
    public static volatile ArrayList<Runnable> pendingAfterReloadRunnables = new ArrayList<>();
    public static volatile boolean userLoggedIn = false;
    /**
     * Premium end day taken from ExtraData.premiumDays. It is stored in the file only after a
     * non-zero premiumActivationType.
     */
    public int premiumLastDay;
    /**
     * A dot followed by the URL-safe SHA-1 Base64 of the package name, set by initCiphers. It
     * names the folder that holds the licence copy on each storage volume.
     */
    public String storageFolderName;
    /**
     * Key for the three AES ciphers from initCiphers. writeCipher encrypts the private file and
     * readCipher decrypts it. A null cipher means the data is read or written unencrypted.
     */
    public SecretKeySpec secretKey;
    public Cipher writeCipher;
    public Cipher spareCipher;
    public Cipher readCipher;
    /**
     * Hashed device id, written first in the licence file. After a load, null means the load
     * failed, because readLicenseStream clears it on any read error. saveToFile writes nothing
     * while it is null.
     */
    public String deviceId;
    /**
     * App version recorded in the file. When the current app version is higher, readLicenseStream
     * recomputes firstDay and stores the newer version.
     */
    public int lastDbVersion;
    public String defaultDeviceId;
    /**
     * Trial start as days since the epoch, or -1 once getTrialDaysRemaining has found the trial
     * used up.
     */
    public int firstDay;
    public String installerPackage;
    public String referrer;
    /**
     * Registration state for the legacy serial, preload, key and code activations. Premium is
     * tracked separately in premium and premiumActivationType.
     */
    public boolean registered;
    public volatile boolean premium;
    public boolean premiumWithAce;
    public boolean fontPurchased;
    /**
     * activationType is the kind of registration, for example 3 for the legacy serial, 4 for the
     * old activation, 5 for preload and 2 for key. premiumActivationType is the source of premium.
     * getActivationTypeName names both, and 0 means none.
     */
    public int activationType;
    public int premiumActivationType;
    @NonNull
    public ExtraData extraData = new ExtraData();
    /**
     * Format version of the licence file. writeLicenseStream always writes 19, and
     * readLicenseStream reads only the field groups up to the version it finds. A value below 1
     * makes initialize regenerate the device id.
     */
    public int savedDbVersion = 19;
    /**
     * When a freshly computed id differs from the stored one while a key activation (type 2) is
     * registered, the new id waits in pendingDeviceId. getEffectiveDeviceId prefers the waiting
     * id, and activateWithCode passes the stored one as the previous id.
     */
    public boolean regenerateDeviceId = false;
    public String pendingDeviceId = null;
    /**
     * Time of the last recheck in milliseconds. isTimeForRecheck compares it with recheckPeriod,
     * and scheduleRecheck backdates it.
     */
    public long lastCheckTime = 0L;
    public long fontPurchaseTime = 0L;
    public String oldTypeDeviceId = null;
    /**
     * Set once the fonts purchase state has been looked at, on a private-file load with storage
     * usable, on a storage scan, or by updateFontpackState.
     */
    public volatile boolean fontsCheckedFlag = false;
    /**
     * Preferences holding the saved premium expiry, the validity source and the one-time error
     * flags.
     */
    public SharedPreferences paymentPrefs = PrefsStore.getPrefs(LicenseManager.paymentInfoPrefsName);
    @NonNull
    public volatile PricingPlan pricingPlan = new PricingPlan();
    /**
     * The running storage-copy task. saveToFile cancels it before starting a new one, so only the
     * newest state is copied.
     */
    public SaveSerialNumbersTask saveTask = null;
    /**
     * Built lazily by getMdpProvider. It supplies the maximum tier for the debug test plan in
     * setPremiumPurchased.
     */
    public SerialNumberFeatures mdpProvider = null;
    /**
     * Set once the MsConfig test activation stops the licence reloads that BaseActivity.onResume
     * runs after the storage permission was granted.
     */
    public boolean reloadAfterPermissionStopped = false;
    /**
     * Trial length in days, given by the overlay's trial period in getInstance. getTrialDaysLeft
     * counts down from it.
     */
    public int trialDays;

    public LicenseManager(int trialDays) {
        this.trialDays = trialDays;
    }

    /**
     * Below API 23 this is always true, because permissions are then granted at install. Otherwise
     * it needs write or media storage permission. It gates the storage-volume copies and is the
     * default of CheckOptions.restartAllowed.
     */
    public static boolean canUseFeatures() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        return BaseApplication.hasWriteStoragePermission() || BaseApplication.hasMediaStoragePermission();
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    /**
     * Builds the single instance and fills its state in a fixed order. First the ciphers, then the
     * private file or the storage copies, then the .activated marker with the legacy serial, then
     * the legacy serial database, and fresh defaults when none of these loads. After that it
     * settles the device id, applies free-trial and bundled-code activation, saves, reloads and
     * checks the fonts app. A second call does nothing once instance is set.
     */
    public static void initialize(int trialDays) {
        if (instance == null) {
            LicenseManager newSerial = new LicenseManager(trialDays);
            instance = newSerial;
            synchronized (newSerial) {
                boolean loadedFromFile;
                CheckOptions checkOptions = new CheckOptions();
                newSerial.initCiphers();
                loadedFromFile = newSerial.loadLicenseState(checkOptions);
                if (!loadedFromFile) {
                    boolean hasRunBefore = true;
                    try {
                        // Only whether the .activated marker exists matters; its content is not
                        // read. When it is missing, the legacy serial is not consulted in this
                        // step.
                        FileInputStream aS = BaseApplication.get().openFileInput(".activated");
                        aS.close();
                    } catch (FileNotFoundException fex) {
                        hasRunBefore = false;
                    } catch (IOException iex) {
                    }

                    if (!hasRunBefore) {
                        loadedFromFile = false;
                    } else {
                        // If a legacy serial exists, the install counts as registered with
                        // activation type 4 (OLD_ACTIVATION) and as loaded.
                        AndroidSerialNumber aSerial = new AndroidSerialNumber();
                        aSerial.initSeed((short) newSerial.trialDays);
                        if (aSerial.serial != null) {
                            newSerial.registered = true;
                            newSerial.activationType = 4;
                            loadedFromFile = true;
                        }
                    }
                }
                // Last fallback is the legacy serial database. That method deletes the legacy
                // files after reading them.
                if (!loadedFromFile) {
                    loadedFromFile = newSerial.loadFromLegacySerial();
                }
                // A loaded state resets the overlay's cached state. A fresh install instead takes
                // the installer package from the system.
                if (loadedFromFile) {
                    ((OverlayController) app.features.FeatureFlags.host).getOverlay().resetCachedState();
                } else {
                    newSerial.installerPackage = AppUtils.getInstallerPackageName();
                    DebugLog.logLine(3, "Installer", "init - SystemUtils.getInstallerPackageName()");
                }

                newSerial.loadReferrer(loadedFromFile);

                // Nothing was loaded, so a fresh state starts with a new device id and a firstDay
                // from the install time. savedDbVersion 19 marks the current format, so the id is
                // not regenerated below.
                if (!loadedFromFile) {
                    newSerial.deviceId = newSerial.computeDeviceId();
                    newSerial.firstDay = newSerial.computeFirstDay();
                    newSerial.registered = false;
                    newSerial.premium = false;
                    newSerial.fontPurchased = false;
                    newSerial.premiumWithAce = false;
                    newSerial.activationType = 0;
                    newSerial.savedDbVersion = 19;
                    newSerial.oldTypeDeviceId = (String) AndroidSerialNumber.fetchDeviceId().first;
                    newSerial.defaultDeviceId = AppUtils.normalizeDeviceId(null);
                } else {
                    if (newSerial.deviceId == null) {
                        newSerial.deviceId = newSerial.computeDeviceId();
                        newSerial.savedDbVersion = 19;
                    }
                    if (newSerial.oldTypeDeviceId == null) {
                        newSerial.oldTypeDeviceId = (String) AndroidSerialNumber.fetchDeviceId().first;
                    }
                    if (TextUtils.isEmpty(newSerial.defaultDeviceId)) {
                        newSerial.defaultDeviceId = AppUtils.normalizeDeviceId(null);
                    }
                }
                // Files older than format 1 have no regenerate flag, so the id is recomputed. An
                // equal id clears the request. A different id replaces the stored one at once,
                // unless a key activation (type 2) is registered, in which case it waits in
                // pendingDeviceId for the next activation.
                if (newSerial.savedDbVersion < 1) {
                    newSerial.regenerateDeviceId = true;
                }
                if (newSerial.regenerateDeviceId) {
                    newSerial.pendingDeviceId = newSerial.computeDeviceId();
                    if (newSerial.pendingDeviceId.equals(newSerial.deviceId)) {
                        newSerial.regenerateDeviceId = false;
                        newSerial.pendingDeviceId = null;
                    } else if (!newSerial.registered || newSerial.activationType != 2) {
                        newSerial.deviceId = newSerial.pendingDeviceId;
                        newSerial.regenerateDeviceId = false;
                        newSerial.pendingDeviceId = null;
                    }
                }
                // Builds whose enable_free_trial resource is true register as a preload, type 5,
                // which also skips the bundled-code search below.
                if (!newSerial.registered) {
                    boolean preloaded = BaseApplication.get().getResources().getBoolean(R.bool.enable_free_trial);
                    if (preloaded) {
                        Log.w("OfficeSuite", "Enabled free trial.");
                        newSerial.activationType = 5;
                        newSerial.registered = true;
                    }
                }
                // An unregistered, non-premium install looks for a bundled licence code: first the
                // License_code string resource, then license_code, then the /Resources/key
                // classpath file. The local named deviceId holds that code.
                if (!newSerial.registered && !newSerial.premium) {
                    String deviceId = null;
                    String base64Code = BaseApplication.get().getResources().getString(R.string.License_code);
                    if (TextUtils.isEmpty(base64Code)) {
                        base64Code = BaseApplication.get().getResources().getString(R.string.license_code);
                    }
                    if (!TextUtils.isEmpty(base64Code)) {
                        deviceId = base64Code;
                    } else {
                        // a preloaded code of 13 digits may be bundled as a resource
                        InputStream is = null;
                        StringBuilder codeBuilder = new StringBuilder(13);
                        try {
                            is = LicenseManager.class.getResourceAsStream("/Resources/key");

                            if (is != null) {
                                int val;
                                int remaining = 13;
                                // Reads at most 13 bytes and stops at the first non-digit; only
                                // exactly 13 digits count. End of file reads as -1, below '0', so
                                // "12345" followed by end of file stops at the sixth read and
                                // yields no code.
                                while (remaining-- > 0) {
                                    val = is.read();
                                    if ((val < '0') || (val > '9')) {
                                        break;
                                    }
                                    codeBuilder.append((char) val);
                                }

                                if (codeBuilder.length() == 13) {
                                    deviceId = codeBuilder.toString();
                                }
                            }
                        } catch (Throwable e) {
                            // ignore
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } catch (Throwable e) {
                                // ignore
                            }
                        }
                    }
                    // The code goes to an ActivationThread together with the effective device id.
                    // That call sets licenseReloading, so the reload a few lines below is skipped.
                    if (!TextUtils.isEmpty(deviceId)) {
                        Log.w("FileCommander", "Preloaded code detected.");
                        newSerial.activateWithCode(deviceId, newSerial.getEffectiveDeviceId());
                    }
                }
                // Saved before the reload because reloadLicenseWithOptions reads the private file
                // back. Without this save, a fresh install would read a missing file.
                newSerial.saveToFile(checkOptions);
                newSerial.reloadLicenseWithOptions(false, checkOptions);
                String installerPackageNameSaved = newSerial.installerPackage;
                DialogUtils.putDebugValue("installer-saved", installerPackageNameSaved);
                String installerPackageNameCurrent = AppUtils.getInstallerPackageName();
                DialogUtils.putDebugValue("installer-current", installerPackageNameCurrent);
                // Runs last, so the fonts check sees the reloaded state.
                newSerial.checkFontsAppAndNotify(checkOptions);
            }
            StoreLinks.initLinks();
            BaseApplication.mainHandler.post(com.facebook.appevents.e.g);
            Analytics.setUserProperty("license_level", LicenseManager.getInstance().pricingPlan.licenseLevel.name());
        }
    }

    /**
     * Always goes to the debug log; it also goes to the system log while payment logging is on.
     */
    public static void logLicense(String category, String msg) {
        DebugLog.logLine(3, category, msg);
        if (PaymentLog.INSTANCE.logging) {
            Log.println(3, category, msg);
        }
    }

    /**
     * Asks the server for features unless the check can end early. With no login instance, or with
     * type 11 premium and a logged-in user, the callback runs at once. While a purchase batch is
     * pending, the callback joins that batch. Otherwise a GetFeaturesTask runs the query and the
     * callback becomes its onDone, and with no login callbacks the callback runs at once.
     */
    public static void recheckLicense(LicenseManager manager, @Nullable Runnable completedCallback, CheckOptions options) {
        synchronized (manager) {
            ILogin login = BaseApplication.getLoginInstance();

            if (login == null) {
                logLicense("Licenses", "recheckLicense login is null");

                if (completedCallback != null) {
                    completedCallback.run();
                }
                return;
            }

            if (manager.isMsConnectPremium() && login.isLoggedIn()) {
                if (completedCallback != null) {
                    completedCallback.run();
                }
                return;
            }

            // The batch lock keeps this add apart from RunnableBatch.run, which holds the same
            // lock while it runs the list.
            if (pendingBatch != null) {
                RunnableBatch batch = pendingBatch;

                synchronized (batch) {
                    if (completedCallback != null) {
                        batch.runnables.add(completedCallback);
                    }
                }
            } else {
                logLicense("Licenses", "IAP check found no premium -> try to start MSConnect check");

                ILogin.LoginCallbacks loginOperator = login.getCallbacks();

                if (loginOperator != null) {
                    logLicense("Licenses", "start MSConnect check");
                    new GetFeaturesTask(manager, loginOperator, options, completedCallback).executeOnExecutor(AppUtils.taskExecutor);
                } else {
                    logLicense("Licenses", "recheckLicense PaymentOperator is null");

                    if (completedCallback != null) {
                        completedCallback.run();
                    }
                }
            }
        }//end synchronized (manager)
    }//end recheckLicense

    /**
     * Starts each task on the shared task executor in list order; this method does not wait for
     * any of them.
     */
    public static void runTasks(LicenseManager manager, List<VoidTask> taskList) {
        for (VoidTask task : taskList) {
            task.executeOnExecutor(AppUtils.taskExecutor);
        }
    }

    /**
     * Returns a growable list holding the app's own package name, or an empty one when
     * excludeOwnPackage is true. SetPremiumPurchasedTask then appends in-app item ids to it.
     */
    public static List<String> getPackageList(LicenseManager manager, boolean excludeOwnPackage) {
        ArrayList<String> packageNames = new ArrayList<>(1);
        if (!excludeOwnPackage) {
            packageNames.add(BaseApplication.get().getPackageName());
        }
        return packageNames;
    }

    /**
     * Calls UserFontScanner.onLicenseChanged by reflection; if the class or method cannot be found
     * or the call throws, nothing happens.
     */
    public static void notifyFontsLicenseChanged(LicenseManager licenseManager) {
        try {
            Class<?> fontScannerClass = Class.forName("com.fenlerel.office.fonts.UserFontScanner");
            Method fontScannerMethod = fontScannerClass.getMethod("onLicenseChanged");
            fontScannerMethod.invoke(null);
        } catch (Exception ex) {
        }
    }

    /**
     * Writes an empty string in place of null, so the fields after it keep their positions. The
     * reader then gets "" back, not null.
     */
    public static void safeWriteUTF2(DataOutputStream data, String s) throws IOException {
        String operation = "safeWriteUTF";
        if (s != null) {
            data.writeUTF(s);
            operation += "(s!=null) - data.writeUTF(s)";
        } else {
            data.writeUTF("");
            operation += "(s==null) - data.writeUTF(empty)";
        }
        DebugLog.logLine(3, "Installer", operation);
    }

    /**
     * Initializes lazily with the overlay's trial period. The class lock makes two first callers
     * of this method create only one instance.
     */
    @NonNull
    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            int trialDays = ((OverlayController) app.features.FeatureFlags.host).getOverlay().getTrialPeriod();

            LicenseManager.initialize(trialDays);
        }
        return instance;
    }

    // used to load the premium type saved with the last MS Connect check
    public static Payments.FeaturesResult.ValiditySource readSavedValiditySource() {
        SharedPreferences paymentPrefs = PrefsStore.getPrefs(LicenseManager.paymentInfoPrefsName);
        String savedPremium = paymentPrefs.getString(LicenseManager.premiumTypeKey, "");
        try {
            // An empty value means nothing was saved and gives null. A saved name that valueOf
            // does not know throws, is reported, and also gives null.
            return !TextUtils.isEmpty(savedPremium) ? Payments.FeaturesResult.ValiditySource.valueOf(savedPremium) : null;
        } catch (Throwable ex) {
            Debug.assertCause(ex);
            return null;
        }
    }

    /**
     * Math.abs makes a clock set back trigger a recheck too. With lastCheckTime two days ahead and
     * a one-day period, the gap of 172800000 is above the period.
     */
    public final boolean isTimeForRecheck() {
        DebugLog.logLine(-1, "SerialNumber2", "isTimeForRecheck: force:false conditions: " + (Math.abs(System.currentTimeMillis() - lastCheckTime) > recheckPeriod));

        return Math.abs(System.currentTimeMillis() - lastCheckTime) > recheckPeriod;
    }

    /**
     * Trial means premium is blocked for this edition and the plan came from the package name. In
     * a debug build with the MsConfig override, the isTrial setting decides, with this computed
     * value as its default.
     */
    public final boolean isTrial2() {
        PricingPlan.Origin packageNameOrigin = PricingPlan.Origin.packageName;
        if (isMsConfigOverride()) {
            return Boolean.parseBoolean(FeatureFlags.getString("isTrial",
                    String.valueOf(app.features.FeatureFlags.isPremiumBlocked() && packageNameOrigin.equals(pricingPlan.origin))));
        }
        return app.features.FeatureFlags.isPremiumBlocked() && packageNameOrigin.equals(pricingPlan.origin);
    }

    /**
     * The broadcast is built in a task on DialogUtils.serialExecutor, so premium and the plan hash
     * are read when the task runs, not when it is queued. Receivers, this class's onLicenseChanged
     * among them, compare these values with their own.
     */
    public final void notifyLicenseChanged() {
        logLicense("Licenses", "trigger onLicenseChanged !!!");
        new VoidTask() {
            @Override
            public final void doInBackground() {
                boolean newLicense = isPremium();
                int pricingPlanHash = getPricingPlanHash();

                DebugLog.logLine(3, "Licenses", "sendBroadcast newLicense");
                Intent intent = new Intent(LicenseChangeReceiver.LICENSE_CHANGED_ACTION);
                intent.putExtra(LicenseChangeReceiver.LICENSE_TYPE_EXTRA, newLicense);
                intent.putExtra(LicenseChangeReceiver.PRICING_PLAN_FINGERPRINT_EXTRA, pricingPlanHash);

                BroadcastHelper.localBroadcastManager.sendBroadcast(intent);

                BaseApplication.mainHandler.post(BackupAction.promoAction);

                Analytics.setUserProperty("license_level", LicenseManager.getInstance().pricingPlan.licenseLevel.name());
                notifyFontsLicenseChanged(LicenseManager.this);
                PersonalPromoNotifications.cancelPromoNotification();
            }
        }.executeOnExecutor(DialogUtils.serialExecutor);
    }

    /**
     * A debug MsConfig override replaces the file with the test premium. Otherwise the private
     * file is tried, and the storage-volume copies only when it fails. A private-file load marks
     * fonts as checked when restart is allowed, or without options when storage is usable. Returns
     * whether a device id was obtained.
     */
    public final synchronized boolean loadLicenseState(@Nullable CheckOptions checkOptions) {
        boolean loadFromDB = false;

        if (isMsConfigOverride()) {
            loadFromDB = this.toggleTestPremium();
        }

        if (!loadFromDB) {
            loadFromDB = loadFromDatabase();
        }

        if (loadFromDB) {
            if (checkOptions != null ? checkOptions.restartAllowed : LicenseManager.canUseFeatures()) {
                fontsCheckedFlag = true;
            }
        } else {
            loadFromDB = loadFromAnyFile();
        }

        logLicenseDump(true);
        return loadFromDB;
    }

    /**
     * Success means deviceId is non-null afterwards, since readLicenseStream clears it on any read
     * error. A missing file leaves deviceId as it was before the call.
     */
    public final synchronized boolean loadFromDatabase() {
        try {
            FileInputStream openFileInput = BaseApplication.get().openFileInput(".mssnDatabase2");
            readLicenseStream(openFileInput, false);
        } catch (FileNotFoundException ex) {
            // ignore
        }
        return deviceId != null;
    }

    /**
     * Reads fields in exactly the order writeLicenseStream writes them. Each group after the first
     * is read only when savedDbVersion reaches the version that added it, so older files load with
     * defaults. Any exception clears deviceId, which callers take as a failed load. Premium is
     * then derived from the stored flag, the login state and the package-name plan, and a change
     * is broadcast. fromAnyFile is true for storage-volume copies.
     */
    public final void readLicenseStream(FileInputStream fInput, boolean fromAnyFile) {
        DataInputStream dataInput = null;

        InputStream input = fInput;

        try {
            try {
                // If the cipher cannot be initialized, the stream is read without decryption.
                if (readCipher != null) {
                    try {
                        readCipher.init(Cipher.DECRYPT_MODE, secretKey);
                        input = new CipherInputStream(fInput, readCipher);
                    } catch (Throwable ignored) {
                    }
                }

                dataInput = new DataInputStream(input);
                this.deviceId = dataInput.readUTF();
                this.firstDay = dataInput.readInt();
                this.registered = dataInput.readBoolean();
                this.activationType = dataInput.readInt();
                // The code string that follows a non-zero type is read and discarded.
                if (this.activationType != 0) {
                    dataInput.readUTF();
                }
                this.lastDbVersion = 0;
                boolean noNewVersions = true;
                // Very old files end before this int, so the read throws here. noNewVersions then
                // skips the savedDbVersion read, which leaves it 0 and every later group unread.
                try {
                    this.lastDbVersion = dataInput.readInt();
                    noNewVersions = false;
                } catch (Throwable e) {
                }
                // on app version upgrade the first day is recomputed
                int lastAppVersion = DialogUtils.getLastAppVersion();
                // Example: a stored version of 5 with app version 7 recomputes firstDay from the
                // install time and stores 7.
                if (this.lastDbVersion < lastAppVersion) {
                    this.firstDay = computeFirstDay();
                    this.lastDbVersion = lastAppVersion;
                }

                this.savedDbVersion = 0;
                if (!noNewVersions) {
                    try {
                        this.savedDbVersion = dataInput.readInt();
                    } catch (Throwable e) {
                    }
                }
                // Format 1 added the regenerate flag and the last check time; format 2 added the
                // old-type device id, which older files fetch from the legacy serial.
                if (this.savedDbVersion >= 1) {
                    this.regenerateDeviceId = dataInput.readBoolean();
                    this.lastCheckTime = dataInput.readLong();
                }
                if (this.savedDbVersion >= 2) {
                    this.oldTypeDeviceId = dataInput.readUTF();
                } else {
                    this.oldTypeDeviceId = (String) AndroidSerialNumber.fetchDeviceId().first;
                }
                boolean tempPremium = false;
                int tempActivationType = 0;
                // Format 3 added the premium flag and its activation type. Both are held in
                // temporaries and applied only after more fields are read.
                if (this.savedDbVersion >= 3) {
                    tempPremium = dataInput.readBoolean();
                    tempActivationType = dataInput.readInt();
                }
                // activation type 15 read from an external file is dropped
                final int magicActivationType = 15;
                // Only a copy read from a storage volume drops type 15; a type 15 in the private
                // file is kept. The drop also resets the plan to the default below when premium is
                // off.
                boolean truncateToFirstLaunch = tempActivationType == magicActivationType && fromAnyFile;

                if (truncateToFirstLaunch) {
                    tempActivationType = 0;
                }
                this.premiumLastDay = 0;
                // The code string and the premium end day exist only after a non-zero premium
                // type, the same condition the writer uses.
                if (this.savedDbVersion >= 4) {
                    if (tempActivationType != 0) {
                        dataInput.readUTF();
                        this.premiumLastDay = dataInput.readInt();
                    }
                }

                if (this.savedDbVersion >= 6) {
                    this.fontPurchased = dataInput.readBoolean();
                    this.fontPurchaseTime = dataInput.readLong();
                } else {
                    this.fontPurchased = false;
                }

                // Format 7 added one flag that is read and discarded; the writer always writes
                // false there.
                if (this.savedDbVersion >= 7) {
                    dataInput.readBoolean();
                }

                if (this.savedDbVersion >= 8) {
                    this.premiumWithAce = dataInput.readBoolean();
                } else {
                    this.premiumWithAce = false;
                }

                // Format 9 added two boolean-and-long pairs, this one and the one after the
                // premium step. Both are read and discarded, matching the two written as false and
                // 0.
                if (this.savedDbVersion >= 9) {
                    dataInput.readBoolean();
                    dataInput.readLong();
                }

                if (this.savedDbVersion >= 10) {
                    this.defaultDeviceId = AppUtils.normalizeDeviceId(dataInput.readUTF());
                } else {
                    this.defaultDeviceId = AppUtils.normalizeDeviceId(null);
                }

                boolean somethingChanged = false;
                boolean premiumFlagChanged = false;

                // Applied only from format 3 on. A stored type 11 premium is dropped when nobody
                // is logged in, and a zero type forces premium off. premiumFlagChanged records a
                // flip for the broadcast at the end.
                if (this.savedDbVersion >= 3) {
                    this.premiumActivationType = tempActivationType;
                    if (tempActivationType == 11 && !BaseApplication.getLoginInstance().isLoggedIn()) {
                        DebugLog.logLine(3, "Licenses", "user is not logged in, removing premium");
                        this.premiumActivationType = 0;
                        somethingChanged = true;
                    }
                    if (this.premiumActivationType == 0) {
                        tempPremium = false;
                    }
                    if (premium != tempPremium) {
                        premium = tempPremium;
                        premiumFlagChanged = true;
                    }
                }

                if (this.savedDbVersion >= 9) {
                    dataInput.readBoolean();
                    dataInput.readLong();
                }

                if (this.savedDbVersion >= 11) {
                    this.extraData.extraString = dataInput.readUTF();
                } else {
                    this.extraData.extraString = null;
                }

                HashMap<String, String> features = new HashMap<>();
                String planName = null;

                // Format 12 added the features as a JSON object string and the plan name. Invalid
                // JSON leaves the features empty but keeps the rest of the file.
                if (this.savedDbVersion >= 12) {

                    String featuresString = dataInput.readUTF();
                    planName = dataInput.readUTF();

                    try {
                        JSONObject jFeatures = new JSONObject(featuresString);
                        Iterator<String> featureKeys = jFeatures.keys();
                        while (featureKeys.hasNext()) {
                            String key = featureKeys.next();
                            features.put(key, jFeatures.getString(key));
                        }
                    } catch (Throwable e) {
                    }
                }
                if (this.savedDbVersion >= 13) {
                    String db_installer_package = dataInput.readUTF();
                    // A stored installer replaces the current value unless the current value is
                    // fileman_sony_uc.
                    if (!TextUtils.isEmpty(db_installer_package) && !"fileman_sony_uc".equals(installerPackage)) {
                        installerPackage = db_installer_package;
                    }
                    DebugLog.logLine(3, "Installer", "loadFromFile - data.readUTF()");
                } else {
                    installerPackage = AppUtils.getInstallerPackageName();
                    DebugLog.logLine(3, "Installer", "SystemUtils.getInstallerPackageName()");
                }
                String pricingPlanLevel;
                String pricingPlanOrigin;
                // Files before format 14 get the edition's level name when premium, or free
                // otherwise, with origin iap.
                if (savedDbVersion >= 14) {
                    pricingPlanLevel = dataInput.readUTF();
                    pricingPlanOrigin = dataInput.readUTF();
                } else {
                    pricingPlanLevel = premium
                            ? app.features.FeatureFlags.getLicenseLevelName()
                            : "free";

                    pricingPlanOrigin = "iap";
                }

                // Taken after the format-3 step, so premiumFlagChanged covers that step and this
                // value covers the overlay step below.
                boolean oldPremium = this.premium;

                if (savedDbVersion >= 15) {
                    dataInput.readBoolean();
                }
                if (this.savedDbVersion >= 16) {
                    String refer = dataInput.readUTF();
                    if (!TextUtils.isEmpty(refer)) {
                        this.referrer = refer;
                    }
                    DebugLog.logLine(3, "Referrer", "loadFromFile - data.readUTF()");
                } else {
                    this.referrer = ReferrerReceiver.getReferrer();
                    DebugLog.logLine(3, "Referrer", "ReferrerReceiver.getReferrer()");
                }

                // Fields that an older format lacks keep the values of the plan already in memory.
                long driveStorageSize = this.pricingPlan.storage;
                if (this.savedDbVersion >= 17) {
                    driveStorageSize = dataInput.readLong();
                    DebugLog.logLine(3, "Drive Storage Size", "loadFromFile - data.readUTF()");
                }
                long retentionPeriodMs = this.pricingPlan.retentionPeriod;
                long dailyDownloadQuota = this.pricingPlan.dailyDownloadQuota;
                long binPurgePeriod = this.pricingPlan.binPurgePeriod;
                Long fileSizeLimit = this.pricingPlan.uploadFileSizeLimit;
                int storageTier = this.pricingPlan.storageTier;
                String storageTitle = this.pricingPlan.storageTitle;

                if (savedDbVersion >= 18) {
                    retentionPeriodMs = dataInput.readLong();
                    DebugLog.logLine(3, "Retention Period Ms", "loadFromFile - data.readLong()");
                    dailyDownloadQuota = dataInput.readLong();
                    DebugLog.logLine(3, "Daily Download Quota", "loadFromFile - data.readLong()");
                    binPurgePeriod = dataInput.readLong();
                    DebugLog.logLine(3, "Bin Purge Period", "loadFromFile - data.readLong()");
                    storageTier = dataInput.readInt();
                    DebugLog.logLine(3, "Storage Tier", "loadFromFile - data.readInt()");
                    storageTitle = dataInput.readUTF();
                    DebugLog.logLine(3, "Short title", "loadFromFile - data.readUTF()");
                }

                if (savedDbVersion >= 19) {
                    Long newFileSizeLimit = dataInput.readLong();
                    // -100 marks a missing limit
                    if (newFileSizeLimit == -100L) {
                        fileSizeLimit = null;
                    } else {
                        fileSizeLimit = newFileSizeLimit;
                    }
                    DebugLog.logLine(3, "Upload file size limit", "loadFromFile - data.readLong()");
                }

                LicenseLevel pricingPlanLicenseLevel = LicenseLevel.fromName(pricingPlanLevel);
                PricingPlan.Origin pricingPlanOriginObj;

                // Origin names are matched ignoring case; any other text, an empty one included,
                // counts as iap.
                if ("packageName".equalsIgnoreCase(pricingPlanOrigin)) {
                    pricingPlanOriginObj = PricingPlan.Origin.packageName;
                } else if ("MsConnect".equalsIgnoreCase(pricingPlanOrigin)) {
                    pricingPlanOriginObj = PricingPlan.Origin.MsConnect;
                } else {
                    pricingPlanOriginObj = PricingPlan.Origin.iap;
                }

                PricingPlan filePlan =
                        new PricingPlan(planName, pricingPlanLicenseLevel, features,
                                driveStorageSize, retentionPeriodMs, dailyDownloadQuota,
                                binPurgePeriod, fileSizeLimit, storageTier, storageTitle,
                                pricingPlanOriginObj);
                // Without premium, a dropped type 15 or a type 11 removed for lack of login
                // discards the stored plan for a default one.
                if (!premium && (truncateToFirstLaunch || somethingChanged)) {
                    filePlan = new PricingPlan();
                }

                DebugLog.logLine(
                        3,
                        "Licenses",
                        "loadFromFile - TCCmn.forcedPremium()" + app.features.FeatureFlags.isLicenseValid());
                DebugLog.logLine(3, "Licenses", "loadFromFile - filePlan: " + filePlan);
                // When the edition's licence is valid, a package-name plan is built. It replaces
                // the file plan when the file plan has no premium, or when the file plan is a
                // package-name plan whose level differs from it. Premium and type 18 then follow
                // the package-name plan. Without a valid licence, a type-18 premium is removed.
                if (app.features.FeatureFlags.isLicenseValid()) {
                    PricingPlan overlayPlan = new PricingPlan();

                    boolean isTrial2 = isTrial2();
                    DebugLog.logLine(3, "Licenses", "loadFromFile - isTrial()" + isTrial2);
                    boolean isExpired2 = isExpired2();
                    DebugLog.logLine(3, "Licenses", "loadFromFile - isExpired()" + isExpired2);

                    // Only a trial that is also expired keeps the default plan without the
                    // package-name origin.
                    if (!isTrial2 || !isExpired2) {
                        overlayPlan = overlayPlan.withOrigin(PricingPlan.Origin.packageName);
                    }
                    DebugLog.logLine(3, "Licenses", "loadFromFile - filePlan.isPremium()" + filePlan.isMdpAEnabled());
                    DebugLog.logLine(
                            3,
                            "Licenses",
                            "loadFromFile - filePlan.getOrigin()" + filePlan.origin.toString());

                    if (!filePlan.isMdpAEnabled()
                            || PricingPlan.Origin.packageName.equals(filePlan.origin)
                            && filePlan.licenseLevel != overlayPlan.licenseLevel) {
                        premium = overlayPlan.isMdpAEnabled();
                        premiumActivationType = premium ? 18 : 0;
                        filePlan = overlayPlan;
                    }
                } else {
                    if (premium && premiumActivationType == 18) {
                        premium = false;
                        premiumActivationType = 0;
                        filePlan = new PricingPlan();
                    }
                }
                // The file plan goes through mergeWith with the plan in memory. A resulting plan
                // with premium turns the premium flag on even when the stored flags said off.
                this.pricingPlan = this.pricingPlan.mergeWith(filePlan);
                DebugLog.logLine(
                        3,
                        "Licenses",
                        "loadFromFile - targetConfigPricingPlan "
                                + "- _pricingPlan@" + this.pricingPlan.hashCode());
                DebugLog.logLine(
                        3,
                        "Licenses",
                        "loadFromFile - _pricingPlan" + this.pricingPlan.toString());

                if (this.pricingPlan.isMdpAEnabled() && !premium) {
                    premium = true;
                }

                // A broadcast follows when premium changed in either step.
                if (oldPremium != premium || premiumFlagChanged) {
                    notifyLicenseChanged();
                }
            } catch (Throwable e) {
                // A null deviceId is how callers learn that the read failed.
                deviceId = null;
                if (Debug.debugLogging) {
                    Log.println(3, "SerialNumber2", Log.getStackTraceString(e));
                }
            }
        } finally {
            // Closes the data stream, then the cipher stream when one wraps the file, then the
            // file itself; errors on closing are ignored.
            if (dataInput != null) {
                try {
                    dataInput.close();
                } catch (IOException e) {
                }
            }
            if (input != fInput) {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (fInput != null) {
                try {
                    fInput.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Applies the MsConfig test activation. A free test level unsets the type-12 premium with the
     * edition's level and test features. Any other level sets a type-12 premium with a
     * package-name plan, marking key activation when premiumWithAce is set. Both show a toast.
     * Returns true whenever the override is active, so loadLicenseState then skips the file.
     */
    public final synchronized boolean toggleTestPremium() {
        boolean result = false;

        if (!isMsConfigOverride())
            return false;

        LicenseLevel testActivationLevel = AppConfig.getTestActivationLevel(null);
        if (testActivationLevel == LicenseLevel.free) {
            PricingPlan plan = new PricingPlan(getLicenseLevelName(), LicenseLevel.fromName(app.features.FeatureFlags.getLicenseLevelName()), app.features.FeatureFlags.getTestActivationFeatures(), 0L, 0L, 0L, 0L, null, 0, null, PricingPlan.Origin.iap);
            unsetPremium(12, plan, null);

            Toast.makeText(BaseApplication.get(), "Test premium unset", Toast.LENGTH_SHORT).show();
        } else {
            ExtraData extraData = new ExtraData();
            extraData.activatedByKey = FeatureFlags.isSet("premiumWithAce");
            LicenseLevel testActivationLevel2 = LicenseLevel.fromName(app.features.FeatureFlags.getLicenseLevelName());
            HashMap<String, String> testActivationFeatures2 = app.features.FeatureFlags.getTestActivationFeatures();
            setPremiumPurchased(12, extraData, null, PricingPlan.create(testActivationLevel2, testActivationFeatures2, PricingPlan.Origin.packageName, 1));

            Toast.makeText(BaseApplication.get(), "Test premium set", Toast.LENGTH_SHORT).show();
        }
        result = true;

        return result;
    }

    /**
     * Turns the legacy serial database into this state. It finds or adds the record for product 4,
     * version 3.0, restarts the record's day when it lies outside the trial window, and checks the
     * stored code. A valid code means registered with type 3. The legacy files are deleted
     * afterwards. Returns false only when no legacy serial exists.
     */
    public final boolean loadFromLegacySerial() {
        AndroidSerialNumber aSerial = new AndroidSerialNumber();
        aSerial.initSeed((short) trialDays);

        if (aSerial.serial != null) {
            synchronized (aSerial) {
                aSerial.productId = 4;
                aSerial.productVersion = 3;
                aSerial.productSubVersion = 0;
                aSerial.activated = false;
                int recordIndex = aSerial.findRecord((short) 4, (short) 3, (short) 0);
                boolean recordAdded;
                if (recordIndex == -1) {
                    recordIndex = aSerial.addRecord();
                    recordAdded = true;
                } else {
                    recordAdded = false;
                }
                SerialNumber.Entry record = aSerial.entries.elementAt(recordIndex);
                try {
                    aSerial.getSerial();
                } catch (AndroidSerialNumber.CannotGetIMEIException e) {
                }
                int currentDay = aSerial.currentDay;
                int startDay = record.value;
                // restart the period when the current day lies outside of it
                if (currentDay < startDay || startDay + aSerial.trialPeriod < currentDay) {
                    // Example: start day 100 and a 30-day period. Day 131 or day 99 resets the
                    // record, while day 130 keeps it.
                    record.value = 1;
                    aSerial.saveDatabase();
                }
                if (recordAdded) {
                    aSerial.saveDatabase();
                }
            }
            synchronized (aSerial) {
                LongHolder productId = new LongHolder();
                LongHolder productVersion = new LongHolder();
                LongHolder productSubVersion = new LongHolder();
                LongHolder featureMask = new LongHolder();
                LongHolder day = new LongHolder();
                int recordIndex = aSerial.findRecord(aSerial.productId, aSerial.productVersion, aSerial.productSubVersion);
                if (recordIndex != -1) {
                    // Decodes the record's code against the serial. Activation needs the same
                    // product and version, an equal or newer sub-version, at least one shared
                    // feature bit and a valid day.
                    SerialMixer.decode(aSerial.entries.elementAt(recordIndex).code, aSerial.getSerial(), productId, productVersion, productSubVersion, featureMask, day);
                    if (aSerial.productId == productId.value && aSerial.productVersion == productVersion.value
                            && aSerial.productSubVersion <= productSubVersion.value
                            && (aSerial.featureMask & featureMask.value) != 0L
                            && aSerial.isValidDay((int) day.value)) {
                        aSerial.activated = true;
                    }
                }
            }
            boolean activated;
            synchronized (aSerial) {
                activated = aSerial.activated;
            }

            // The legacy result replaces the registration, and firstDay restarts from the install
            // time.
            if (activated) {
                registered = true;
                activationType = 3;
            } else {
                activationType = 0;
                registered = false;
            }
            firstDay = computeFirstDay();
            oldTypeDeviceId = aSerial.getSerial();

            // Deleting both legacy files stops later starts from reading the old database again.
            try {
                AndroidSerialNumber.getDatabaseFile().delete();
                BaseApplication.get().deleteFile(".mssnDatabase");
            } catch (Throwable e) {
                // ignore
            }

            return true;
        }
        return false;
    }

    /**
     * Tries the licence copy on each storage volume in scan order and stops at the first read that
     * leaves a device id. Copies are read with fromAnyFile true, which drops a stored type 15.
     */
    public final synchronized boolean loadFromAnyFile() {
        if (LicenseManager.canUseFeatures()) {
            fontsCheckedFlag = true;
        }

        List<String> folders = StorageVolumeManager.scanVolumes();

        for (String folder : folders) {
            File licenceFile = getLicenseFile(folder);
            if (licenceFile.exists()) {
                try {
                    readLicenseStream(new FileInputStream(licenceFile), true);
                } catch (FileNotFoundException ex) {
                    // ignore
                }
            }
            if (deviceId != null) {
                break;
            }
        }

        return deviceId != null;
    }

    /**
     * With the flag, a preference records that the premium-unavailable dialog is due; the
     * broadcast is sent either way.
     */
    public final void showMsConnectUnavailable(boolean shouldShowToast) {
        if (shouldShowToast) {
            SharedPreferences.Editor editor = PrefsStore.getPrefs("filebrowser_settings").edit();
            editor.putBoolean("showMSConnectPremiumNotAvailableDialog", true);
            editor.apply();
        }
        notifyLicenseChanged();
    }

    /**
     * Marks a reload as running, so reloads requested meanwhile are skipped, then forces a
     * recheck. The ReloadFinishedRunnable inside recheckPremium clears the mark.
     */
    public final synchronized void onUserLoggedIn(@Nullable String name) {
        userLoggedIn = true;
        licenseReloading = true;
        logLicense("Licenses", "user is logged in");
        recheckPremium(true, null, null);
    }

    /**
     * Called on logout. A type 11 premium removes its saved activation entry and reloads once any
     * running reload ends. In both cases the one-time error flags are cleared so they can show
     * again.
     */
    public final void clearActivation() {
        if (isMsConnectPremium()) {
            PrefsStore.removeKey(PrefsStore.getPrefs(savedIapsPrefsName), "MS_CONNECT_ACTIVATION");
            runWhenReloadFinished(new Runnable() {
                @Override
                public final void run() {
                    reloadLicense(true);
                    PrefsStore.removeKeys(PrefsStore.getPrefs(paymentInfoPrefsName), new String[]{"PAYMENT_ERROR_PAYMENT_ALREADY_EXISTS_FOR_ANOTHER_USER_SHOWN", "PAYMENT_ERROR_TOO_MANY_DEVICES"});
                }
            });
        } else {
            PrefsStore.removeKeys(PrefsStore.getPrefs(paymentInfoPrefsName), new String[]{"PAYMENT_ERROR_PAYMENT_ALREADY_EXISTS_FOR_ANOTHER_USER_SHOWN", "PAYMENT_ERROR_TOO_MANY_DEVICES"});
        }
    }

    /**
     * If neither version check of the separate fonts app reports it installed, or the reflection
     * fails, the fontpack purchase is checked on the background executor.
     */
    public final void checkFontsAppAndNotify(CheckOptions checkOptions) {
        boolean fontsAppInstalled = false;
        try {
            Class<?> fontsManagerClass = Class.forName("com.fenlerel.office.fonts.FontsManager");
            Method isInstalledV3 = fontsManagerClass.getMethod("isFontsAppInstalledV3");
            Method isInstalledV4 = fontsManagerClass.getMethod("isFontsAppInstalledV4");
            if ((Boolean) isInstalledV3.invoke(null) || (Boolean) isInstalledV4.invoke(null)) {
                fontsAppInstalled = true;
            }
        } catch (Exception ex) {
        }
        if (!fontsAppInstalled) {
            AppUtils.executor.execute(new CheckFontpackPurchasedRunnable(checkOptions));
        }
    }

    /**
     * Chooses a recheck by state. With premium and a due or forced check, each store type is
     * checked with its store. Type 0 goes through the default store and then the server. Type 11
     * and type 18 go through the store, then the server when the store answer is neither 0 nor 7.
     * Registered without premium, only type 15 is checked. With neither, the store is checked
     * first and the server after it, unless premium has appeared.
     */
    public final void recheckPremium(boolean force, @Nullable Runnable c, CheckOptions c1) {
        logLicense("Licenses", "Reckeck license premium: " + premium
                + " type "
                + getActivationTypeName(premiumActivationType)
                + " ignoreTimersForPremium:" + force);

        // The wrapper clears licenseReloading and posts the queued work before c runs, so
        // finishing a check also ends the reload.
        final Runnable finalC = new ReloadFinishedRunnable(c);
        final CheckOptions finalC2 = c1;
        if (premium) {
            if (force || isTimeForRecheck()) {
                // Each store type passes its own number to handlePurchaseForStore: 0 for type 6, 1
                // for 7, 3 for 8, 4 for 9, 8 for 15 and 10 for 19.
                if (premiumActivationType == 6) {
                    PremiumPurchaseUtils.handlePurchaseForStore(new PurchaseResultCallback(finalC, finalC2), 0);
                } else if (premiumActivationType == 7) {
                    PremiumPurchaseUtils.handlePurchaseForStore(new PurchaseResultCallback(finalC, finalC2), 1);
                } else if (premiumActivationType == 8) {
                    PremiumPurchaseUtils.handlePurchaseForStore(new PurchaseResultCallback(finalC, finalC2), 3);
                } else if (premiumActivationType == 9) {
                    PremiumPurchaseUtils.handlePurchaseForStore(new PurchaseResultCallback(finalC, finalC2), 4);
                } else if (premiumActivationType == 15) {
                    PremiumPurchaseUtils.handlePurchaseForStore(new PurchaseResultCallback(finalC, finalC2), 8);
                } else if (premiumActivationType == 19) {
                    PremiumPurchaseUtils.handlePurchaseForStore(new PurchaseResultCallback(finalC, finalC2), 10);
                } else if (premiumActivationType == 0) {
                    InAppPurchaseApi.IntResultCallback callback =
                            new PurchaseResultCallback(new Runnable() {
                                @Override
                                public final void run() {
                                    // The type is read again after the store answer. If the store
                                    // answer set a premium type, the server check is skipped.
                                    if (premiumActivationType == 0) {
                                        recheckLicense(LicenseManager.this, finalC, finalC2);
                                    } else {
                                        DialogUtils.runNow(finalC);
                                    }
                                }
                            },
                            finalC2);
                    PremiumPurchaseUtils.handleStorePurchase(callback);
                } else if (isMsConnectPremium() || (premiumActivationType == 18)) {
                    final Runnable recheckLicenseRunnable = new RecheckLicenseRunnable(finalC2, finalC);
                    PremiumPurchaseUtils.handleStorePurchase(new InAppPurchaseApi.IntResultCallback() {
                        @Override
                        public final void onResult(int responseCode) {
                            // A store code other than 0 or 7 sends the check to the server. With 0
                            // or 7, c is only queued behind the running reload.
                            if (responseCode != 0 && responseCode != 7) {
                                recheckLicenseRunnable.run();
                            } else if (c != null) {
                                runWhenReloadFinished(c);
                            }
                        }
                    });
                } else {
                    finalC.run();
                }
            } else {
                finalC.run();
            }
        } else if (registered) {
            if (premiumActivationType == 15) {
                PremiumPurchaseUtils.handlePurchaseForStore(
                        new InAppPurchaseApi.IntResultCallback() {
                            @Override
                            public final void onResult(int resultCode) {
                                // A type-15 answer other than 7 removes the registration and
                                // saves. The change is broadcast only when a registration existed.
                                if (resultCode != 7) {
                                    boolean notify = (activationType != 0);
                                    activationType = 0;
                                    registered = false;
                                    saveToFile(finalC2);
                                    if (notify) {
                                        notifyLicenseChanged();
                                    }
                                }
                                finalC.run();
                            }
                        }, 8);
            } else {
                finalC.run();
            }
        } else {
            // Neither premium nor registered: unless forced, nothing is checked within the recheck
            // period.
            if (!force && !isTimeForRecheck()) {
                logLicense("Licenses", "Reckeck license premium no need ");
                finalC.run();
            } else {
                logLicense("Licenses", "Reckeck license premium no need start IAP check");
                InAppPurchaseApi.IntResultCallback callback = new PurchaseResultCallback(
                        new Runnable() {
                            @Override
                            public final void run() {
                                Runnable dispatchRunnable = new com.airbnb.lottie.a_2(finalC, 12);
                                // a premium license found meanwhile makes the server check unnecessary
                                if (isPremium()) {
                                    dispatchRunnable.run();
                                } else {
                                    recheckLicense(LicenseManager.this, dispatchRunnable, finalC2);
                                }
                            }
                        }, finalC2);
                PremiumPurchaseUtils.handleStorePurchase(callback);
            }
        }
    }

    public final synchronized void reloadLicense(boolean force) {
        reloadLicenseWithOptions(force, null);
    }

    /**
     * Skipped under a debug MsConfig override and while another reload runs. Otherwise it marks
     * the reload, reads the file again and rechecks. The mark is cleared by the
     * ReloadFinishedRunnable that recheckPremium wraps around the debug runnable.
     */
    public final synchronized void reloadLicenseWithOptions(boolean force, CheckOptions options) {
        if (isMsConfigOverride()) {
            logLicense("Licenses", "reload license skipped, MsConfig overrides it");
            return;
        }
        if (licenseReloading) {
            logLicense("Licenses", "reload license skipped");
            return;
        }

        logLicense("Licenses", "reloadingLicenseFinished started");
        licenseReloading = true;

        loadLicenseState(options);

        recheckPremium(force, new LicenseCheckDebugRunnable(), options);
    }

    /**
     * Days left is trialDays minus the days elapsed since firstDay, and can go negative. It is 0
     * when firstDay is -1 or lies in the future. Example: trialDays 7 with firstDay 19000 gives 4
     * on day 19003 and -3 on day 19010.
     */
    public final synchronized int getTrialDaysLeft() {
        int currentDay = (int) (System.currentTimeMillis() / 86400000L); // days since epoch
        return (firstDay >= 0 && currentDay >= firstDay) ? trialDays - (currentDay - firstDay) : 0;
    }

    /**
     * Without a reload running, the work is posted to the main thread at once; otherwise it waits
     * until ReloadFinishedRunnable posts the list.
     */
    public final synchronized void runWhenReloadFinished(@NonNull Runnable runnable) {
        if (!licenseReloading) {
            BaseApplication.mainHandler.postDelayed(runnable, 0L);
        } else {
            pendingAfterReloadRunnables.add(runnable);
        }
    }

    /**
     * SHA-1 of the ASCII bytes, encoded as Base64 with the URL-safe alphabet and no line breaks.
     * The result contains no slash, so it can name a folder.
     */
    public final String sha1Base64(String inputString) {
        MessageDigest msdDigest;

        try {
            msdDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            Log.e("myapp", "Error initializing SHA1 message digest");
            msdDigest = null;
        }
        try {
            msdDigest.update(inputString.getBytes("ASCII"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(msdDigest.digest(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Marks a reload as running and starts an ActivationThread for the code. When a device id is
     * waiting to replace the stored one, the stored id goes along as the previous one. Completion
     * reaches CallbackHolder, whose forced recheck ends with the ReloadFinishedRunnable that
     * clears the mark.
     */
    public final synchronized void activateWithCode(String code, String effectiveDeviceId) {
        licenseReloading = true;
        String previousDeviceId = null;
        ReloadFinishedRunnable finishedRunnable = new ReloadFinishedRunnable(null);
        CallbackHolder callback = new CallbackHolder(finishedRunnable);
        if (pendingDeviceId != null) {
            previousDeviceId = deviceId;
        }
        new ActivationThread(callback, code, previousDeviceId, effectiveDeviceId).start();
    }

    public final synchronized void saveLicense() {
        saveToFile(null);
    }

    /**
     * Writes the encrypted private file first. Then, when restart is allowed or no options are
     * given, a new SaveSerialNumbersTask copies the state and replaces any running one. Nothing is
     * written while deviceId is null.
     */
    public final synchronized void saveToFile(CheckOptions options) {
        if (deviceId == null) {
            return;
        }
        try {
            FileOutputStream fOutput = BaseApplication.get().openFileOutput(".mssnDatabase2", Context.MODE_PRIVATE);
            writeLicenseStream(fOutput, writeCipher);
        } catch (FileNotFoundException | NullPointerException ignored) {
        }

        // With restart not allowed, only the private file is written and the storage copies are
        // left as they are.
        if (options != null && !options.restartAllowed) {
            return;
        }

        // Cancelling first keeps an older copy task from running after a newer state.
        if (saveTask != null) {
            saveTask.cancel(true);
        }

        saveTask = new SaveSerialNumbersTask(this);
        logLicense("SerialNumber2", "Async save start:" + saveTask);
        saveTask.executeOnExecutor(AppUtils.taskExecutor);
    }

    /**
     * Clamps the result to zero. The first time it finds the trial used up, it sets firstDay to -1
     * and saves, so later calls return 0 at once. A firstDay in the future takes the same path,
     * since getTrialDaysLeft then returns 0. Example: firstDay 19000 and trialDays 7 on day 19010
     * give -3, which becomes 0, and firstDay becomes -1.
     */
    public final synchronized int getTrialDaysRemaining() {
        int daysLeft = getTrialDaysLeft();
        if (daysLeft < 0) {
            daysLeft = 0;
        }

        // once the trial is used up the first day is marked as exhausted and saved
        if ((daysLeft == 0) && (firstDay != -1)) {
            firstDay = -1;
            saveLicense();
        }

        return daysLeft;
    }

    /**
     * Writes fields in the order readLicenseStream reads them and always declares format 19. Slots
     * the reader discards are written as false, 0 or the code placeholder, which keeps later
     * fields in place. Errors are logged in debug and swallowed, and the stream is closed quietly
     * in every case.
     */
    public final void writeLicenseStream(FileOutputStream fOutput, Cipher cipher) {
        DataOutputStream dataOutput = null;
        OutputStream output = fOutput;

        // If the cipher cannot be initialized, the data is written without encryption.
        if (cipher != null) {
            try {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                output = new CipherOutputStream(fOutput, cipher);
            } catch (Throwable e) {
            }
        }

        try {
            logLicenseDump(false);

            dataOutput = new DataOutputStream(output);
            dataOutput.writeUTF(this.deviceId);
            dataOutput.writeInt(this.firstDay);
            dataOutput.writeBoolean(this.registered);
            dataOutput.writeInt(this.activationType);
            if (this.activationType != 0) {
                dataOutput.writeUTF(defaultCode);
            }
            // The reader takes the format version from the int that follows lastDbVersion.
            dataOutput.writeInt(this.lastDbVersion);
            dataOutput.writeInt(19);
            dataOutput.writeBoolean(regenerateDeviceId);
            dataOutput.writeLong(lastCheckTime);
            dataOutput.writeUTF(oldTypeDeviceId);
            dataOutput.writeBoolean(this.premium);
            dataOutput.writeInt(this.premiumActivationType);
            if (this.premiumActivationType != 0) {
                safeWriteUTF2(dataOutput, defaultCode);
                dataOutput.writeInt(premiumLastDay);
            }
            dataOutput.writeBoolean(fontPurchased);
            dataOutput.writeLong(fontPurchaseTime);
            dataOutput.writeBoolean(false);
            dataOutput.writeBoolean(premiumWithAce);
            dataOutput.writeBoolean(false);
            dataOutput.writeLong(0L);
            dataOutput.writeUTF(defaultDeviceId);
            dataOutput.writeBoolean(false);
            dataOutput.writeLong(0L);
            // A null extra string is written as "" by safeWriteUTF2, so it reads back as "".
            safeWriteUTF2(dataOutput, ExtraData.extraStringOf(this.extraData));
            HashMap<String, String> features = this.pricingPlan.features;
            JSONObject jFeatures = new JSONObject(features);
            String featuresString = jFeatures.toString();
            safeWriteUTF2(dataOutput, featuresString);
            String planName = this.pricingPlan.name;
            safeWriteUTF2(dataOutput, planName);
            safeWriteUTF2(dataOutput, installerPackage);
            String pricingPlanLevel = this.pricingPlan.licenseLevel.name();
            safeWriteUTF2(dataOutput, pricingPlanLevel);
            String pricingPlanOrigin = this.pricingPlan.origin.name();
            safeWriteUTF2(dataOutput, pricingPlanOrigin);
            dataOutput.writeBoolean(false);
            safeWriteUTF2(dataOutput, referrer);
            long driveStorageSize = this.pricingPlan.storage;
            // The storage size defaults only in the written value; the plan in memory keeps its
            // non-positive size until the file is read again.
            if (driveStorageSize <= 0) {
                BaseApplication.get().setupComponents();
                LicenseLevel level = this.pricingPlan.licenseLevel;
                if (!(level instanceof LicenseLevel)) {
                    Debug.assertNowWith("Please pass LicenseLevel object");
                    driveStorageSize = 0;
                } else {
                    // default sizes: 20 GB, 15 GB for the first level, 50 GB for the second
                    driveStorageSize = 21474836480L;
                    // Partner and preinstalled builds keep 20 GB for every level.
                    if (!VersionCompatibilityUtils.isPartnerBuild() && !VersionCompatibilityUtils.isPreinstalledBuild()) {
                        int ordinal = level.ordinal();
                        if (ordinal == 1) {
                            driveStorageSize = 16106127360L;
                        } else if (ordinal == 2) {
                            driveStorageSize = 53687091200L;
                        }
                    }
                }
            }
            dataOutput.writeLong(driveStorageSize);

            long retentionPeriodMs = this.pricingPlan.retentionPeriod;
            // Negative limits are written as 0, the same as none.
            if (retentionPeriodMs <= 0) {
                retentionPeriodMs = 0;
            }
            dataOutput.writeLong(retentionPeriodMs);

            long dailyDownloadQuota = this.pricingPlan.dailyDownloadQuota;
            if (dailyDownloadQuota <= 0) {
                dailyDownloadQuota = 0;
            }
            dataOutput.writeLong(dailyDownloadQuota);

            long binPurgePeriod = this.pricingPlan.binPurgePeriod;
            if (binPurgePeriod <= 0) {
                binPurgePeriod = 0;
            }
            dataOutput.writeLong(binPurgePeriod);

            int storageTier = this.pricingPlan.storageTier;
            if (storageTier <= 0) {
                storageTier = 0;
            }
            dataOutput.writeInt(storageTier);

            String storageTitle = this.pricingPlan.storageTitle;
            safeWriteUTF2(dataOutput, storageTitle);
            Long fileSizeLimit = this.pricingPlan.uploadFileSizeLimit;
            // A null limit is written as -100, which readLicenseStream turns back into null.
            if (fileSizeLimit != null) {
                dataOutput.writeLong(fileSizeLimit);
            } else {
                dataOutput.writeLong(-100L);
            }
        } catch (Throwable e) {
            if (Debug.debugLogging) {
                Log.println(3, "SerialNumber2", Log.getStackTraceString(e));
            }
        } finally {
            IoUtils.closeQuietly(dataOutput);
        }
    }

    /**
     * Builds one multi-line dump and logs it as a single entry, only in debuggable builds. The
     * flag labels it after load or after save.
     */
    public final void logLicenseDump(boolean opLabel) {
        if (isDebugBuild()) {
            String log = "Serial dump after " + (opLabel ? "load" : "save") + " start ";
            String seperator = "=============================";
            log += seperator + "\n";
            SimpleDateFormat dataFmt = (SimpleDateFormat) DateFormatUtils.dateTimeFormat.get();
            log += "deviceId: " + this.deviceId + "\n";
            log += "firstDay: " + dataFmt.format(new Date(this.firstDay)) + "\n";
            log += "registered: " + this.registered + "\n";
            log += "activationType: " + this.activationType + "\n";
            log += "lastAppVersion: " + this.lastDbVersion + "\n";
            log += "LAST_DB_VERSION: " + 19 + "\n";
            log += "regenDeviceId: " + this.regenerateDeviceId + "\n";
            log += "lastCheckTime: " + dataFmt.format(new Date(this.lastCheckTime)) + "\n";
            log += "oldTypeDeviceId: " + this.oldTypeDeviceId + "\n";
            log += "premium: " + this.premium + "\n";
            log += "premium_keyApp: " + "false" + "\n";
            log += "premiumActivationType: " + this.premiumActivationType + "\n";
            log += "premiumLastDay: " + dataFmt.format(new Date(this.premiumLastDay)) + "\n";
            log += "fontPurchased: " + this.fontPurchased + "\n";
            log += "premiumWithACE: " + this.premiumWithAce + "\n";
            log += "premiumExtraString: " + ExtraData.extraStringOf(this.extraData) + "\n";
            log += "installerPackageName: " + this.installerPackage + "\n";
            log += "pricingPlan: " + this.pricingPlan + "\n";
            log += "referrerString: " + this.referrer + "\n";
            log += "driveStorageSize: " + this.pricingPlan.storage + "\n";
            log += "retentionPeriodMs: " + this.pricingPlan.retentionPeriod + "\n";
            log += "dailyDownloadQuota: " + this.pricingPlan.dailyDownloadQuota + "\n";
            log += "binPurgePeriod: " + this.pricingPlan.binPurgePeriod + "\n";
            log += "storageTier: " + this.pricingPlan.storageTier + "\n";
            log += "storageTitle: " + this.pricingPlan.storageTitle + "\n";
            log += "Serial dump end ";
            log += seperator + "\n";
            logLicense("SerialNumber2", log);
        }
    }

    /**
     * Sets premium with a plan whose origin is the package name.
     */
    public final synchronized void setPremiumPackage(int type) {
        PricingPlan plan = PricingPlan.createForOrigin(PricingPlan.Origin.packageName);
        setPremiumPurchased(type, null, null, plan);
    }

    /**
     * Turns premium on with a plan chosen by the type. A type that needs a server response uses
     * the given plan and saves its level as the highest. Other types get a default plan per
     * origin: MsConnect for 11, package name for 18, test features for 12, iap for the rest. Then
     * extra data is applied, the state saved, and a broadcast sent only when premium, the type or
     * the plan features changed.
     */
    public final synchronized void setPremiumPurchased(int premiumAtivationType, @Nullable ExtraData extraData, CheckOptions options, @NonNull PricingPlan plan) {
        final int finalReqPlanId = premiumAtivationType;

        logLicense("Licenses", "setPremiumPurchased " +
                "FINAL " +
                "premiumActivationType = " + getActivationTypeName(finalReqPlanId) +
                " extraData: " + ExtraData.extraStringOf(extraData)
        );

        final PricingPlan finalPricingPlan = this.pricingPlan;
        // Captured before premium is forced on, so the first switch to premium always counts as a
        // change.
        boolean premiumChanged = !(premium);

        if (!needsMsConnectResponse(finalReqPlanId)) {
            if (finalReqPlanId == 11) {
                pricingPlan = PricingPlan.createForOrigin(PricingPlan.Origin.MsConnect);
                DebugLog.logLine(3, "Licenses", "setPremiumPurchased - _pricingPlan@" + this.pricingPlan.hashCode());
            } else if (finalReqPlanId == 18) {
                pricingPlan = PricingPlan.createForOrigin(PricingPlan.Origin.packageName);
                DebugLog.logLine(3, "Licenses", "setPremiumPurchased - _pricingPlan@" + this.pricingPlan.hashCode());
            } else if (finalReqPlanId == 12) {
                int mdpBuiltInFlag = getMdpProvider().getMaxTier();
                pricingPlan = PricingPlan.create(LicenseLevel.fromName(app.features.FeatureFlags.getLicenseLevelName()), app.features.FeatureFlags.getTestActivationFeatures(), PricingPlan.Origin.iap, mdpBuiltInFlag);
                DebugLog.logLine(3, "Licenses", "setPremiumPurchased - _pricingPlan@" + this.pricingPlan.hashCode());
            } else {
                pricingPlan = PricingPlan.createForOrigin(PricingPlan.Origin.iap);
                DebugLog.logLine(3, "Licenses", "setPremiumPurchased - _pricingPlan@" + this.pricingPlan.hashCode());
            }
        } else {
            pricingPlan = plan;
            DebugLog.logLine(3, "Licenses", "setPremiumPurchased - _pricingPlan@" + this.pricingPlan.hashCode());
            MonetizationUtils.saveHighestLicenseLevel(this.pricingPlan.licenseLevel);
        }

        premium = true;

        ExtraData dbExtraData = this.extraData;
        if (extraData != null) {
            // A new extra string only fills an empty one; a different existing one trips the
            // assertion and is then overwritten.
            if ((!TextUtils.isEmpty(extraData.extraString)) && (!extraData.extraString.equals(dbExtraData.extraString))) {
                Debug.checkAssert(TextUtils.isEmpty(dbExtraData.extraString));
                dbExtraData.extraString = extraData.extraString;
            }
        }

        if (extraData != null) {
            // Key activation sets activationType to 2 (KEY_ACTIVATION) and leaves registered as it
            // is.
            if (extraData.activatedByKey) {
                this.premiumWithAce = true;
                this.activationType = 2;
            }
            if (extraData.premiumDays > 0) {
                premiumLastDay = extraData.premiumDays;
            }
        }
        // Compared against the plan captured before the switch, so a plan with the same features
        // does not cause a broadcast on its own.
        boolean pricingPlanChanged = !(this.pricingPlan.hasSameFeatures(finalPricingPlan));
        boolean changed =
                premiumChanged
                        || (this.premiumActivationType != finalReqPlanId)
                        || pricingPlanChanged;
        this.premiumActivationType = finalReqPlanId;

        if (isDebugBuild()) {
            new Exception("setPremiumPurchased").printStackTrace();

            logLicense("Licenses", "setPremiumPurchased type: " + getActivationTypeName(finalReqPlanId));
        }

        saveToFile(options);
        if (changed) {
            notifyLicenseChanged();
        }

        // While payment logging is on, a toast reports each purchase state that was set.
        if (PaymentLog.INSTANCE.logging) {
            try {
                logLicense("Licenses", "setPremiumPurchased showToast");
                BaseApplication.mainHandler.post(new LicenseCheckFinishedToast());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * The AES key is the 16-byte MD5 digest of a fixed string; if MD5 is unavailable, the string's
     * raw bytes are used. The ciphers use the provider's default AES mode. storageFolderName is
     * set here as well, so this must run before getLicenseFile.
     */
    public final void initCiphers() {
        storageFolderName = "." + sha1Base64(BaseApplication.get().getPackageName());
        byte[] keyBytes = "LICENSE_STORE_KEY_PLACEHOLDER".getBytes();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(keyBytes);
            SecretKeySpec key = new SecretKeySpec(digest, "AES");
            keyBytes = key.getEncoded();
        } catch (Throwable ignored) {
        }

        secretKey = new SecretKeySpec(keyBytes, "AES");

        try {
            writeCipher = Cipher.getInstance("AES");
            readCipher = Cipher.getInstance("AES");
            spareCipher = Cipher.getInstance("AES");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
        }
    }

    /**
     * Logs the overlay and starts the in-app purchase flow without extra data.
     */
    public final synchronized void setPremiumPurchasedWithInApp(int premiumActivationType, List<Payments.PaymentIn> inapps) {
        logLicense("Licenses", "overlay is " + ((OverlayController) app.features.FeatureFlags.host).getOverlay().getOverlayName() + " setPremiumPurchasedWithInApp");
        purchaseInApp(premiumActivationType, inapps, null);
    }

    /**
     * Picks the first available source: the default id when DialogUtils asks for it, the Android
     * id, AppUtils.normalizeDeviceId(null), the hardware serial, then a random UUID. On API 26 and
     * later, the serial is read only with phone-state permission. The default-id case returns
     * unhashed, and every other id is hashed unless it equals invalid_id.
     */
    @SuppressLint("MissingPermission")
    public final String computeDeviceId() {
        if (DialogUtils.shouldUseDefaultDeviceId()) {
            return AppUtils.normalizeDeviceId(null);
        }
        String id = AppUtils.getAndroidId();
        if (id == null) {
            // the id kept for this installation
            id = AppUtils.normalizeDeviceId(null);
        }
        if (id == null) {
            String serial = null;
            if (Build.VERSION.SDK_INT >= 26) {
                if (BaseApplication.get().checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                    serial = Build.getSerial();
                }
            } else {
                serial = Build.SERIAL;
            }
            id = serial;
        }
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        // Example: an id equal to invalid_id is returned as is; any other id becomes its
        // 28-character Base64 SHA-1.
        return !id.equals(invalidIdValue) ? sha1Base64(id) : id;
    }

    /**
     * Starts a purchase reload by setting licenseReloading and a pendingBatch that recheckLicense
     * calls join. The batch runs after ReloadFinishedRunnable clears the mark. With in-apps and a
     * login, a SetPremiumPurchasedTask saves them and may query features. Without a login, the
     * reload finishes at once.
     */
    public final synchronized void purchaseInApp(int premiumActivationType, List<Payments.PaymentIn> inapps, ExtraData extraData) {
        licenseReloading = true;
        pendingBatch = new RunnableBatch() {
            @Override
            public final void run() {
                pendingBatch = null;
                super.run();
            }
        };
        ReloadFinishedRunnable finishedRunnable = new ReloadFinishedRunnable(pendingBatch);
        ILogin login = BaseApplication.getLoginInstance();

        boolean needsMsConnectResponse = needsMsConnectResponse(premiumActivationType);

        logLicense("Licenses", "setPremiumPurchasedWithInApp " +
                "premiumActivationType = " + LicenseManager.getActivationTypeName(premiumActivationType) +
                " premiumActivationNeedsMSConnectResponse: " + needsMsConnectResponse);

        if (inapps != null && login != null) {
            SetPremiumPurchasedTask setPremiumPurchasedTask = new SetPremiumPurchasedTask(login, inapps, premiumActivationType, needsMsConnectResponse, finishedRunnable, extraData);
            setPremiumPurchasedTask.executeOnExecutor(AppUtils.taskExecutor);
        } else if (login == null) {
            logLicense("Licenses", "setPremiumPurchasedWithInApp login is null");
            finishedRunnable.run();
        }

        // Premium is set right away with an iap plan when no server answer is needed or nobody can
        // send the query.
        if (!needsMsConnectResponse || login == null) {
            setPremiumPurchased(premiumActivationType, extraData, null, PricingPlan.createForOrigin(PricingPlan.Origin.iap));
        }
    }

    /**
     * A referrer loaded from the file is kept; otherwise the one from ReferrerReceiver is used.
     */
    public final void loadReferrer(boolean loadedFromFile) {
        if (!loadedFromFile || referrer == null) {
            referrer = ReferrerReceiver.getReferrer();
            DebugLog.logLine(3, "Referrer", "init - ReferrerReceiver.getReferrer()");
        }
    }

    /**
     * Day number (days since the epoch) of the first install, or of now when the install time is
     * 0. Example: an install at 1700000000000 ms gives day 19675.
     */
    public final int computeFirstDay() {
        long firstInstallTime = AppUtils.getFirstInstallTime();
        if (firstInstallTime != 0) {
            return (int) (firstInstallTime / 86400000L);
        }
        return (int) (System.currentTimeMillis() / 86400000L);
    }

    public final boolean isMsConfigOverride() {
        // The test activation of the MsConfig sets or unsets a test premium; no setting may pass
        // the licence check, so it counts only in a debuggable build.
        if (!isDebugBuild()) {
            return false;
        }
        // Either a test activation level or test activation features from the MsConfig turns the
        // override on.
        return AppConfig.getTestActivationLevel(null) != null
                || FeatureFlags.getString("testActivationFeatures", null) != null;
    }

    /**
     * Receives the change broadcast. When premium and the plan fingerprint match this instance,
     * for example on this instance's own broadcast, nothing happens. Otherwise a forced reload
     * runs on the serial executor, and the font scanner is told.
     */
    @Override
    public final synchronized void onLicenseChanged(boolean newPremium, int pricingPlanHash) {
        if (isPremium() == newPremium && pricingPlanHash == getPricingPlanHash()) {
            logLicense("Licenses", "onLicenseChanged license skipped - same license");
        } else {
            new VoidTask() {
                @Override
                public final void doInBackground() {
                    reloadLicense(true);
                    notifyFontsLicenseChanged(LicenseManager.this);
                }
            }.executeOnExecutor(DialogUtils.serialExecutor);
        }
    }

    /**
     * Drops the saved expiry and validity source, then unsets type 11 with feature transition
     * allowed, so the given plan replaces the current one.
     */
    public final void unsetMsConnectPremium(boolean shouldShowToast, PricingPlan resultPlan, CheckOptions options) {
        PrefsStore.removeKeys(paymentPrefs, premiumExpiresKey, premiumTypeKey);

        unsetPremiumPurchase(11, resultPlan, shouldShowToast, options, true);
    }

    /**
     * A device id waiting to replace the stored one takes precedence.
     */
    public final synchronized String getEffectiveDeviceId() {
        if (pendingDeviceId != null) {
            return pendingDeviceId;
        }
        return deviceId;
    }

    /**
     * Created by reflection on the first call. A failure is reported and leaves the field null, so
     * a later call tries again.
     */
    @NonNull
    public final synchronized SerialNumberFeatures getMdpProvider() {
        if (mdpProvider == null) {
            try {
                mdpProvider = (SerialNumberFeatures) SerialNumber2MD.class.getConstructor().newInstance();
            } catch (Throwable e) {
                e.printStackTrace();
                Debug.assertCause(e);
            }
        }
        return mdpProvider;
    }

    /**
     * Always shows the unavailable notice and does not allow feature transition, so a plan that
     * still has premium is merged rather than replaced.
     */
    public final synchronized void unsetPremium(int activationType, PricingPlan pricingPlan, CheckOptions options) {
        unsetPremiumPurchase(activationType, pricingPlan, true, options, false);
    }

    @NonNull
    public final String getLicenseLevelName() {
        return this.pricingPlan.licenseLevel.name();
    }

    /**
     * First case: premium is on and the type matches (or either is 0, or -1 is passed), or a
     * package-name premium with trial days left. Premium, the saved in-apps and the extra data are
     * cleared, and the given plan is set; a valid licence re-marks it package-name and may restore
     * type 18. A premium flip then forces a recheck. Otherwise a different plan hash updates the
     * plan, and only key data changes are saved.
     */
    public final synchronized void unsetPremiumPurchase(int type, PricingPlan pricingPlan, boolean shouldShowToast, CheckOptions options, boolean allowFeatureTransition) {
        boolean changedData = false;

        // Type 2 (key) also wipes the key registration; changedData records whether any of these
        // fields was actually set.
        if (type == 2) {
            changedData |= premiumWithAce;
            changedData |= this.activationType != 0;
            changedData |= premiumLastDay != 0;
            changedData |= this.registered;

            premiumWithAce = false;
            this.activationType = 0;
            premiumLastDay = 0;
            this.registered = false;
        }

        boolean notify = premium;
        int daysLeft = getTrialDaysLeft();
        boolean customDataChanged = type == -1 || premiumActivationType == type || premiumActivationType == 0 || type == 0;
        // With a valid licence and trial days left, a package-name premium is cleared even when
        // the type does not match.
        final boolean premiumPackageCase = app.features.FeatureFlags.isPremiumBlocked() && app.features.FeatureFlags.isLicenseValid() && daysLeft > 0
                && premiumActivationType == 18;
        if (premium && (customDataChanged || premiumPackageCase)) {
            if (isDebugBuild()) {
                new Exception("unsetPremiumPurchase").printStackTrace();

                logLicense("Licenses", "unsetPremiumPurchase type: " + getActivationTypeName(type));
            }

            final int premiumActivationTypeOld = premiumActivationType;
            PrefsStore.clear(PrefsStore.getPrefs(savedIapsPrefsName));

            premium = false;
            premiumActivationType = 0;
            extraData = new ExtraData();
            this.pricingPlan = pricingPlan;

            if (app.features.FeatureFlags.isLicenseValid()) {
                this.pricingPlan = this.pricingPlan.withOrigin(PricingPlan.Origin.packageName);
                if (this.pricingPlan.isMdpAEnabled()) {
                    DebugLog.logLine(3, "Licenses", "unsetPremiumPurchase - _pricingPlan.isPremium()" + this.pricingPlan.isMdpAEnabled());
                    premium = this.pricingPlan.isMdpAEnabled();
                    premiumActivationType = 18;
                }
            }
            DebugLog.logLine(3, "Licenses", "unsetPremiumPurchase - _pricingPlan@" + this.pricingPlan.hashCode());

            saveToFile(options);

            // a lost premium state is confirmed by a recheck before notifying
            if (notify != premium) {
                recheckPremium(true, new Runnable() {
                    @Override
                    public final void run() {
                        if (!isPremium()) {
                            showMsConnectUnavailable(shouldShowToast);
                        } else if (premiumActivationTypeOld != premiumActivationType) {
                            notifyLicenseChanged();
                        }
                    }
                }, options);
            }
        } else if (this.pricingPlan.getCachedHash() != pricingPlan.getCachedHash()) {
            logLicense("Licenses", "unsetPremiumPurchase different pricing plans: " + this.pricingPlan.toString() + " vs " + pricingPlan);
            // featuresChanged starts true when a plan without premium still has some feature set
            // to yes.
            boolean featuresChanged = !this.pricingPlan.isMdpAEnabled() && this.pricingPlan.features.values().contains("yes");
            if (this.pricingPlan.isMdpAEnabled() && !allowFeatureTransition) {
                this.pricingPlan = this.pricingPlan.mergeWith(pricingPlan);
                logLicense("Licenses", "unsetPremiumPurchase merged: " + this.pricingPlan.toString());
            } else {
                logLicense("Licenses", "unsetPremiumPurchase pricingPlan:" + pricingPlan.toString());
                this.pricingPlan = pricingPlan;
                // Replacing without feature transition always counts as a change, so premium is
                // dropped below if the new plan lacks it.
                featuresChanged |= !allowFeatureTransition;
            }

            // When the plan has lost premium and something was on, premium is cleared and a forced
            // recheck decides between the notice and a broadcast; otherwise only the new plan is
            // saved.
            if ((premiumActivationType > 0 || premium || featuresChanged) && !this.pricingPlan.isMdpAEnabled()) {
                logLicense("Licenses", "unsetPremiumPurchase was _premiumActivationType = " + premiumActivationType + " _premium = " + premium);
                final int unsetPremiumActivationType = premiumActivationType;
                final boolean isPremiumOld = premium || premiumActivationType > 0;

                premiumActivationType = 0;
                premium = false;
                recheckPremium(true, new Runnable() {
                    @Override
                    public final void run() {
                        if (!isPremium() && isPremiumOld) {
                            showMsConnectUnavailable(shouldShowToast);
                        } else if (unsetPremiumActivationType != premiumActivationType) {
                            notifyLicenseChanged();
                        }
                    }
                }, options);

            } else {
                saveToFile(options);
            }
        } else if (changedData) {
            saveToFile(options);
        }
    }

    /**
     * Asks the server to unset the purchase when logged in. The local unset with a default plan
     * runs in every case.
     */
    public final synchronized void unsetPremiumPurchaseWithInApp(int premiumActivationType) {
        ILogin login = BaseApplication.getLoginInstance();

        if (login != null) {
            UnsetPurchaseTask task = new UnsetPurchaseTask(login, premiumActivationType);
            task.executeOnExecutor(AppUtils.taskExecutor);
        } else {
            logLicense("Licenses", "unsetPremiumPurchaseWithInApp login is null");
        }

        unsetPremium(premiumActivationType, new PricingPlan(), null);
    }

    /**
     * Path of the copy on one volume: the folder, a slash added only when missing,
     * storageFolderName, then .nomedia. Example: "/storage/X" with folder ".abc" gives
     * "/storage/X/.abc/.nomedia".
     */
    public final File getLicenseFile(String folderPath) {
        String fileName = folderPath + (!folderPath.endsWith("/") ? "/" : "") +
                storageFolderName + "/.nomedia";
        return new File(fileName);
    }

    /**
     * Every value without a case, 0 included, yields NO_ACTIVATION.
     */
    public static String getActivationTypeName(int activationType) {
        String result;

        switch (activationType) {
            case 1:
                result = "EMAIL_ACTIVATION";
                break;
            case 2:
                result = "KEY_ACTIVATION";
                break;
            case 3:
                result = "OLD_REG_ACTIVATION";
                break;
            case 4:
                result = "OLD_ACTIVATION";
                break;
            case 5:
                result = "PRELOAD_ACTIVATION";
                break;
            case 6:
                result = "PLAY_IAP_ACTIVATION";
                break;
            case 7:
                result = "SAMSUNG_IAP_ACTIVATION";
                break;
            case 8:
                result = "AMAZON_IAP_ACTIVATION";
                break;
            case 9:
                result = "NOKIA_IAP_ACTIVATION";
                break;
            case 10:
                result = "FORTUMO_NOOK_IAP_ACTIVATION";
                break;
            case 11:
                result = "MS_CONNECT_ACTIVATION";
                break;
            case 15:
                result = "KDDI_ACTIVATION";
                break;
            case 18:
                result = "PACKAGE_NAME_ACTIVATION";
                break;
            case 12:
                result = "DEBUG_TEST_ACTIVATION";
                break;
            case 19:
                result = "HUAWEI_IAP_ACTIVATION";
                break;
            default:
                result = "NO_ACTIVATION";
                break;
        }
        return result;
    }

    @NonNull
    public static LicenseManager instance() {
        return getInstance();
    }

    /**
     * Calling it can mark the trial as used up and save, through getTrialDaysRemaining.
     */
    public final synchronized boolean isExpired2() {
        return !registered && (getTrialDaysRemaining() == 0) && isTrial2();
    }

    public final boolean isMsConnectPremium() {
        return premiumActivationType == 11;
    }

    /**
     * Reads the volatile flag without the lock, so it does not wait for a synchronized load or
     * save to finish.
     */
    public final boolean isPremium() {
        return premium;
    }

    public final synchronized boolean isPremiumWithAce() {
        return this.premiumWithAce;
    }

    @Override
    public final void onNameChanged(String name) {
    }

    @Override
    public final void onLogout() {
        // Logging out clears a type 11 activation and the one-time payment error flags.
        clearActivation();
    }

    @Override
    public final void onLoginStart() {
    }

    @Override
    public final void onLoginFinish() {
    }

    @Override
    public final void onLoginCancel() {
    }

    @Override
    public final void onSessionExpired() {
    }

    /**
     * The signed-in callback (AppHost dispatches the loggedIn event, with its tag, here).
     */
    @Override
    public final void onTokenChanged(String accountId) {
        onUserLoggedIn(accountId);
    }

    /**
     * These types take their plan from the server answer: key, 6, 8, 11, 18 and 19. The
     * testRestrictionsProductKeyValid flag makes every type use a local default plan instead.
     */
    public final boolean needsMsConnectResponse(int premiumActivationType) {
        if (FeatureFlags.isSet("testRestrictionsProductKeyValid")) {
            return false;
        }
        return premiumActivationType == 2
                || premiumActivationType == 6
                || premiumActivationType == 8
                || premiumActivationType == 11
                || premiumActivationType == 18
                || premiumActivationType == 19;
    }


    /**
     * Once any running reload ends, lastCheckTime is backdated by one period and saved.
     * isTimeForRecheck is then true a moment later, so the next recheck runs.
     */
    public final void scheduleRecheck() {
        runWhenReloadFinished(new Runnable() {
            @Override
            public final void run() {
                synchronized (LicenseManager.this) {
                    lastCheckTime = System.currentTimeMillis() - recheckPeriod;
                    saveToFile(null);
                }
            }
        });
    }

    public final void unsetPremiumPackage(int activationType) {
        unsetPremium(activationType, new PricingPlan(), null);
    }


    @Nullable
    public final String getFeature(String feature) {
        return pricingPlan.getFeature(feature);
    }

    public final int getPricingPlanHash() {
        return pricingPlan.getCachedHash();
    }

    public final String getForcedDeviceId() {
        return FeatureFlags.getString("forcedDeviceId", this.defaultDeviceId);
    }

    /**
     * Only the value "yes", in any case, enables a feature; a missing feature gives false.
     */
    public final boolean isFeatureEnabled(String feature) {
        return "yes".equalsIgnoreCase(getFeature(feature));
    }


    /**
     * Runs the collected runnables in order. run and the adder in recheckLicense both lock the
     * batch, so the list is not changed mid-run.
     */
    public class RunnableBatch implements Runnable {
        public ArrayList<Runnable> runnables = new ArrayList<>();

        @Override
        public synchronized void run() {
            for (Runnable runnable : runnables) {
                runnable.run();
            }
        }
    }//end class LicenseManager.RunnableBatch

    /**
     * Ends a reload. Under the manager lock it clears licenseReloading and posts every queued
     * runnable to the main thread; then it runs its own callback outside the lock.
     */
    public final class ReloadFinishedRunnable implements Runnable {
        public Runnable callback;

        public ReloadFinishedRunnable(Runnable c) {
            callback = c;
        }

        @Override
        public final void run() {
            synchronized (LicenseManager.this) {
                licenseReloading = false;

                Iterator<Runnable> iterator = pendingAfterReloadRunnables.iterator();
                while (iterator.hasNext()) {
                    BaseApplication.mainHandler.post(iterator.next());
                    iterator.remove();
                }
            }

            Runnable c = callback;
            if (c != null) {
                c.run();
            }

            logLicense("Licenses", "reloadingLicenseFinished finished");
        }
    }//end class LicenseManager.ReloadFinishedRunnable

    /**
     * Turns the server feature answer into setPremiumPurchased or an unset. activationType is the
     * type the query was started for. fromRecheck marks a periodic type-11 recheck, which
     * refreshes lastCheckTime and changes the error and logout handling.
     */
    public final class PremiumQueryCallback implements ILogin.LoginCallbacks.BulkFeatureCallback {
        public final boolean hasUnownedInApps;
        @Nullable
        public final List<Payments.PaymentIn> inApps;
        public final ExtraData extraData;
        public final int activationType;
        public final boolean fromRecheck;
        public final Runnable onDone;
        public final CheckOptions options;

        /**
         * hasUnownedInApps is true when at least one passed in-app is not a fonts SKU; an empty or
         * null list gives false.
         */
        public PremiumQueryCallback(int activationType, List<Payments.PaymentIn> inApps, boolean fromRecheck, CheckOptions options, Runnable onDone, ExtraData extraData) {
            boolean anyNewInApps = false;

            if ((inApps != null) && (inApps.size() > 0)) {
                for (Payments.PaymentIn inApp : inApps) {
                    if (!InAppConfig.isFontsSku(inApp.getInAppItemId())) {
                        anyNewInApps = true;
                        break;
                    }
                }
            }
            hasUnownedInApps = anyNewInApps;
            this.inApps = inApps;

            this.extraData = extraData;
            this.activationType = activationType;
            this.fromRecheck = fromRecheck;
            this.onDone = onDone;
            this.options = options;
        }

        /**
         * Applies a result by type. Type 11 stores the validity source, the expiry and an
         * activation record, then sets premium. Any other non-zero type sets premium. Type 0
         * unsets: a type-11 query through unsetMsConnectPremium, after posting the
         * too-many-devices notice; others through unsetPremiumPurchase. personal becomes whether
         * the unavailable notice is shown.
         */
        public final void queryFinished2(
                int premiumActivationType,
                boolean personal,
                boolean tooManyDevices,
                Date expires,
                PricingPlan resultPlan,
                Payments.FeaturesResult.ValiditySource premiumType) {
            if (premiumActivationType == 11) {
                logLicense("Licenses", PremiumQueryCallback.this.toString() + " queryFinished() setMsConnectPremiumPurchased expires: " + expires);

                synchronized (LicenseManager.this) {
                    // Null values leave the earlier saved expiry or validity source in place.
                    if (premiumType != null) {
                        PrefsStore.putString(paymentPrefs, premiumTypeKey, premiumType.toString());
                    }
                    if (expires != null) {
                        PrefsStore.putLong(paymentPrefs, premiumExpiresKey, expires.getTime());
                    }
                    PrefsStore.putPrefsString(savedIapsPrefsName, "MS_CONNECT_ACTIVATION", "MS_CONNECT_ACTIVATION expires=" + expires + " plan=" + resultPlan.toString());
                    setPremiumPurchased(11, extraData, options, resultPlan);
                }
            } else if (premiumActivationType != 0) {
                logLicense("Licenses", PremiumQueryCallback.this.toString()
                        + " queryFinished() setPremiumPurchased premiumActivationType: " + premiumActivationType
                        + " extraData: " + ExtraData.extraStringOf(extraData));
                setPremiumPurchased(premiumActivationType, extraData, options, resultPlan);
            } else {
                if (activationType == 11) {
                    logLicense("Licenses", PremiumQueryCallback.this.toString() + " queryFinished() unsetMsConnectPremiumPurchase expires: " + expires);

                    if (tooManyDevices) {
                        BaseApplication.mainHandler.post(new TooManyDevicesRunnable());
                    }

                    unsetMsConnectPremium(personal, resultPlan, options);
                } else {
                    // a debug test activation is kept
                    if (LicenseManager.this.premiumActivationType == 12) {
                        return;
                    }
                    logLicense("Licenses", PremiumQueryCallback.this.toString() + " queryFinished() unsetPremiumPurchase premiumActivationType: " + premiumActivationType);
                    unsetPremiumPurchase(premiumActivationType, resultPlan, personal, options, true);
                }
            }
        }

        /**
         * On a failed query, a plan with MsConnect origin becomes a default plan when nobody is
         * logged in or the profile could not load. Non-fonts in-apps then keep premium with the
         * current plan as iap. A valid licence with a package-name plan keeps type 18. A type-11
         * query unsets when rechecking or once the saved expiry has passed. A client error caused
         * by I/O schedules a recheck, and onDone runs last.
         */
        @Override
        public final void onError(ApiException apiException) {
            final ApiException finalApiException = apiException;

            LicenseAnalytics.logFeatures(null, ApiException.getErrorCode(finalApiException));

            logLicense("Licenses", PremiumQueryCallback.this.toString() + " onError: " + finalApiException.toString());

            ILogin login = BaseApplication.getLoginInstance();

            PricingPlan currentPlan = pricingPlan;
            if ((!login.isLoggedIn() || ApiException.getErrorCode(finalApiException) == ApiErrorCode.couldNotLoadProfile)
                    && currentPlan.origin == PricingPlan.Origin.MsConnect) {
                currentPlan = new PricingPlan();
            }
            final PricingPlan finalCurrentPlan = currentPlan;

            if (hasUnownedInApps) {
                logLicense("Licenses", PremiumQueryCallback.this.toString()
                        + " onError setPremium");

                queryFinished2(activationType, false, false, null, finalCurrentPlan
                        .withOrigin(PricingPlan.Origin.iap), null);
            } else if (app.features.FeatureFlags.isLicenseValid()
                    && (PricingPlan.Origin.packageName.equals(finalCurrentPlan.origin))) {
                queryFinished2(18, false, false, null, finalCurrentPlan, null);
            } else if (activationType == 11) {
                if ((!login.isLoggedIn() || ApiException.getErrorCode(finalApiException) == ApiErrorCode.couldNotLoadProfile) && fromRecheck) {
                    queryFinished2(0, false, false, null, finalCurrentPlan, null);
                } else {
                    final long nowD = Calendar.getInstance().getTimeInMillis();
                    long registerD = paymentPrefs.getLong(premiumExpiresKey, -1L);
                    // An expiry of -1 means none is saved and keeps premium. For example, a saved
                    // expiry that lies one day in the past unsets premium and shows the notice.
                    if (registerD <= nowD && registerD != -1L) {
                        unsetMsConnectPremium(true, new PricingPlan(), options);
                    }
                }
            } else {
                logLicense("Licenses", PremiumQueryCallback.this.toString() + " onError unsetPremium");
                queryFinished2(0, true, false, null, finalCurrentPlan, null);
            }
            logLicense("SerialNumber2", finalApiException.toString());
            if ((ApiException.getErrorCode(finalApiException) == ApiErrorCode.clientError) && (finalApiException.getCause() instanceof IOException)) {
                scheduleRecheck();
            }
            if (onDone != null) {
                onDone.run();
            }
        }

        /**
         * Builds the plan from the user part of the answer and returns its end time in
         * milliseconds. That is the expiry, or Long.MAX_VALUE for premium without expiry, or -1
         * without premium or without a user. The MDP-A feature equal to "yes" decides between set
         * and unset. The set type follows the plan origin: 11 for MsConnect, 18 for package name,
         * otherwise the query's type. onDone runs before the return.
         */
        @Override
        public final long getFeatureResult(Payments.BulkFeatureResult results) {
            logLicense("Licenses", PremiumQueryCallback.this.toString() + " onSuccess: " + results.toString());

            long validTo;

            ArrayList<LicenseAnalytics.FeatureEntry> entries = new ArrayList<>();

            PricingPlan userPlan = new PricingPlan();
            PricingPlan resultPlan;
            Payments.FeaturesResult user = results.getUser();

            boolean personal;
            boolean tooManyDevices;
            Date expires;
            Payments.FeaturesResult.ValiditySource premiumType;
            if (user != null) {
                resultPlan = new PricingPlan(user, PricingPlan.Origin.MsConnect);
                entries.add(new LicenseAnalytics.FeatureEntry(resultPlan));

                logLicense("Licenses", PremiumQueryCallback.this.toString() + " userPlan:" + resultPlan.toString());
                if (resultPlan.isMdpAEnabled()) {
                    if (fromRecheck) {
                        synchronized (LicenseManager.this) {
                            lastCheckTime = System.currentTimeMillis();
                        }
                    }
                    expires = user.getExpires();
                    // A premium plan without an expiry counts as valid forever.
                    validTo = expires != null ? expires.getTime() : Long.MAX_VALUE;
                    premiumType = user.getValiditySource();
                    logLicense("Licenses", PremiumQueryCallback.this.toString() + " user premiumType:" + premiumType);
                } else {
                    validTo = -1L;
                    expires = null;
                    premiumType = null;
                }

                Payments.FeaturesResult.Status status = user.getStatus();
                if (Payments.FeaturesResult.Status.tooManyDevices.equals(status)) {
                    personal = false;
                    tooManyDevices = true;
                } else {
                    // personal is false only for a too-many-devices status, or for a status of
                    // "no" outside a recheck.
                    personal = !Payments.FeaturesResult.Status.no.equals(status) || fromRecheck;
                    tooManyDevices = false;
                }
            } else {
                // Without a user in the answer, a debug MsConfig override merges the test level
                // and features into the default plan.
                if (isMsConfigOverride()) {
                    LicenseLevel testActivationLevel =
                            LicenseLevel.fromName(app.features.FeatureFlags.getLicenseLevelName());
                    HashMap<String, String> testActivationFeatures = app.features.FeatureFlags.getTestActivationFeatures();
                    resultPlan = userPlan.mergeWith(new PricingPlan(LicenseManager.this.getLicenseLevelName(), testActivationLevel, testActivationFeatures, 0L, 0L, 0L, 0L, null, 0, null, PricingPlan.Origin.iap));
                } else {
                    resultPlan = userPlan;
                }
                logLicense("Licenses", PremiumQueryCallback.this.toString() + " userPlan: user is null");
                validTo = -1L;
                expires = null;
                premiumType = null;
                personal = true;
                tooManyDevices = false;
            }

            logLicense("Licenses", PremiumQueryCallback.this.toString() + " resultPlan: " + resultPlan.toString());
            results.getInapps();

            if ("yes".equals(resultPlan.getFeature("MDP-A"))) {
                logLicense("Licenses", PremiumQueryCallback.this.toString() + " onSuccess setPremium");
                if (PricingPlan.Origin.MsConnect.equals(resultPlan.origin)) {
                    queryFinished2(11, false, false, expires, resultPlan, premiumType);
                } else if (PricingPlan.Origin.packageName.equals(resultPlan.origin)) {
                    queryFinished2(18, false, false, expires, resultPlan, premiumType);
                } else {
                    queryFinished2(activationType, false, false, expires, resultPlan, premiumType);
                }

                LicenseAnalytics.logFeatures(entries, null);

                if (11 == activationType) {
                    // A type-11 query that grants premium records the premium type used by
                    // subscription notifications.
                    PrefsStore.putString(SubscriptionNotifications.prefs, "premium_type", "SUBKEY_ABOUT_TO_EXPIRE");
                }
            } else {
                logLicense("Licenses", PremiumQueryCallback.this.toString() + " onSuccess unsetPremium");
                if (!BaseApplication.getLoginInstance().isLoggedIn() && fromRecheck) {
                    personal = false;
                }
                queryFinished2(0, personal, tooManyDevices, expires, resultPlan, premiumType);
            }

            if (onDone != null) {
                onDone.run();
            }
            if (validTo == -1L) {
                logLicense("Licenses", PremiumQueryCallback.this.toString() + " validTo is not set");
            } else {
                logLicense("Licenses", PremiumQueryCallback.this.toString() + " validTo is " + new Date(validTo));
            }

            return validTo;
        }
    }//end class LicenseManager.PremiumQueryCallback

    public final class PurchaseResultCallback implements InAppPurchaseApi.IntResultCallback {
        public Runnable callback;

        public CheckOptions options;

        public PurchaseResultCallback(@Nullable Runnable c, CheckOptions checkOptions) {
            callback = c;
            options = checkOptions;
        }

        /**
         * Whatever the store answered, the check time is recorded and saved on the main thread,
         * then the callback runs; the response code is not examined.
         */
        @Override
        public final void onResult(int PURCHASE_RESPONSE) {
            BaseApplication.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (LicenseManager.this) {
                        lastCheckTime = System.currentTimeMillis();
                        getOwner().saveToFile(options);
                    }

                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        }

        final LicenseManager getOwner() {
            return LicenseManager.this;
        }
    }//end class LicenseManager.PurchaseResultCallback

    /**
     * restartAllowed takes canUseFeatures at creation. When false, saveToFile writes only the
     * private file and loadLicenseState does not mark fonts as checked.
     */
    public static final class CheckOptions {
        public boolean restartAllowed = LicenseManager.canUseFeatures();
    }//end class LicenseManager.CheckOptions

    /**
     * Connects ActivationThread's completion to a forced recheck; callback is the
     * ReloadFinishedRunnable created in activateWithCode.
     */
    public final class CallbackHolder implements LicenseCallback {
        public Runnable callback;

        public CallbackHolder(@Nullable Runnable c) {
            callback = c;
        }

        @Override
        public void onActivationFinished() {
            // whatever the code gave comes with the server's features
            recheckPremium(true, callback, null);
        }
    }//end class LicenseManager.CallbackHolder

    /**
     * The int constructor means a key activation with a premium end day; the no-argument one means
     * neither.
     */
    public static final class ExtraData {
        public String extraString;
        public boolean activatedByKey;
        public int premiumDays;

        public ExtraData(int premiumDays) {
            this.premiumDays = premiumDays;
            this.activatedByKey = true;
        }

        public ExtraData() {
            activatedByKey = false;
            premiumDays = 0;
        }

        public static String extraStringOf(ExtraData extraData) {
            return (extraData == null) ? null : (extraData.extraString);
        }
    }//class LicenseManager.ExtraData

    /**
     * A debug build is a debuggable one (its manifest says so); no setting makes one.
     */
    public static boolean isDebugBuild() {
        try {
            return (BaseApplication.get().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * After the font pack's purchase state has changed: keep it and tell the font scanner.
     */
    public final synchronized void updateFontpackState(CheckOptions checkOptions) {
        fontsCheckedFlag = true;
        saveToFile(checkOptions);
        notifyFontsLicenseChanged(this);
    }

    /**
     * A purchase of this device is saved already for another account: tell the user once.
     */
    public final void showPaymentOwnedByAnotherUser(String anotherUser) {
        if (paymentPrefs.getBoolean("PAYMENT_ERROR_PAYMENT_ALREADY_EXISTS_FOR_ANOTHER_USER_SHOWN", false)) {
            return;
        }
        // The flag is set before the toast, so the toast shows once until clearActivation removes
        // the flag.
        PrefsStore.putBoolean(paymentPrefs, "PAYMENT_ERROR_PAYMENT_ALREADY_EXISTS_FOR_ANOTHER_USER_SHOWN", true);
        Toast.makeText(BaseApplication.get(), BaseApplication.get().getString(R.string.payment_already_exists_for_another_user, anotherUser), Toast.LENGTH_LONG).show();
    }


    /**
     * reloadLicenseWithOptions passes this as the end of each reload; it toasts only while
     * SERIAL_NUMBER_2_LOGS is on.
     */
    public static final class LicenseCheckDebugRunnable implements Runnable {
        @Override
        public void run() {
            if (DebugFlags.SERIAL_NUMBER_2_LOGS.on) {
                BaseApplication.mainHandler.post(new ToastRunnable());
            }
        }

        public static final class ToastRunnable implements Runnable {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.get(), "License check: finished!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posted by setPremiumPurchased while payment logging is on.
     */
    public static final class LicenseCheckFinishedToast implements Runnable {
        @Override
        public void run() {
            Toast.makeText(BaseApplication.get(), "License check finished!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the store payments to the server. When fetchFeatures is set, it also asks for the
     * features of the package list plus each paid item, and that answer sets premium. Without
     * fetchFeatures, onFinished runs right away. listener is the ExtraData passed on to the
     * feature callback.
     */
    public final class SetPremiumPurchasedTask extends VoidTask {
        public final ILogin login;
        public final List<Payments.PaymentIn> payments;
        public final int activationType;
        public final boolean fetchFeatures;
        public final Runnable onFinished;
        public final ExtraData listener;

        public SetPremiumPurchasedTask(ILogin login, List<Payments.PaymentIn> payments, int activationType,
                boolean fetchFeatures, Runnable onFinished, ExtraData listener) {
            this.login = login;
            this.payments = payments;
            this.activationType = activationType;
            this.fetchFeatures = fetchFeatures;
            this.onFinished = onFinished;
            this.listener = listener;
        }

        @Override
        public void doInBackground() {
            ILogin.LoginCallbacks operator = login.getCallbacks();
            if (operator != null) {
                // Both per-account stores are keyed by the account id. Payments without an end
                // date go to the one-offs store, the others to the payments store.
                SharedPreferences paymentsPrefs = PrefsStore.open(savedPaymentsPrefsName + login.getAccountId());
                SharedPreferences oneOffsPrefs = PrefsStore.open(savedOneOffsPrefsName + login.getAccountId());
                SharedPreferences iapsPrefs = PrefsStore.openDefault(savedIapsPrefsName);
                Map<String, ?> oneOffs = oneOffsPrefs.getAll();
                Map<String, ?> savedPayments = paymentsPrefs.getAll();
                Map<String, ?> savedIaps = iapsPrefs.getAll();

                // features beyond the default ones are needed only for non-fonts purchases
                boolean hasNonFontsPayment = false;
                if (payments != null && payments.size() > 0) {
                    for (Payments.PaymentIn payment : payments) {
                        if (!InAppConfig.isFontsSku(payment.getInAppItemId())) {
                            hasNonFontsPayment = true;
                            break;
                        }
                    }
                }
                // With any non-fonts payment, the own package is left out of the query. Example:
                // only a fonts payment gives the own package plus that item id.
                List<String> packageList = getPackageList(LicenseManager.this, hasNonFontsPayment);
                ArrayList<Pair<Payments.PaymentIn, ILogin.LoginCallbacks.AccountCallback>> paymentCallbacks = new ArrayList<>();
                ArrayList<VoidTask> saveTasks = new ArrayList<>();
                ArrayList<VoidTask> featureTasks = new ArrayList<>();
                for (Payments.PaymentIn payment : payments) {
                    logLicense("Licenses", "setPremiumPurchasedWithInApp premiumActivationType = "
                            + getActivationTypeName(activationType) + " for " + login.getAccountId()
                            + " payment: " + payment);
                    SharedPreferences prefs = payment.getValidTo() == null ? oneOffsPrefs : paymentsPrefs;
                    if (payment.getId() != null && payment.getInAppItemId() != null) {
                        // Removing the key from the loaded maps spares it from the cleanup after
                        // the loop; the saved-iaps store only ever gains keys here.
                        String key = idPrefix + spaceValue + payment.getId() + spaceValue + payment.getOrigin();
                        if (oneOffs != null) {
                            oneOffs.remove(key);
                        }
                        if (savedPayments != null) {
                            savedPayments.remove(key);
                        }
                        if (savedIaps != null && !savedIaps.containsKey(key)) {
                            PrefsStore.putString(iapsPrefs, key, payment.toString());
                        }
                        // The key above uses the payment's own origin; only after it is built is
                        // the origin replaced by the type name sent to the server.
                        payment.setOrigin(getActivationTypeName(activationType));
                        SavePaymentHandler callback = new SavePaymentHandler(payment, prefs, key);
                        logLicense("Licenses", "setPremiumPurchasedWithInApp premiumActivationType = "
                                + getActivationTypeName(activationType) + " payment: " + payment
                                + " savePayment callback:" + callback.toString());
                        paymentCallbacks.add(new Pair<>(payment, callback));
                    }
                    if (fetchFeatures) {
                        packageList.add(payment.getInAppItemId());
                    }
                }
                // Payments without an id or an item id are not saved, but their item ids still
                // join the feature query.
                if (paymentCallbacks.size() > 0) {
                    saveTasks.add(new SavePaymentsTask(operator, paymentCallbacks));
                }
                if (fetchFeatures) {
                    featureTasks.add(new GetFeaturesAfterPurchaseTask(operator, packageList));
                } else {
                    onFinished.run();
                }
                // entries left in the maps belong to payments that are no longer reported
                if (oneOffs != null) {
                    for (String key : oneOffs.keySet()) {
                        PrefsStore.remove(paymentsPrefs, key);
                    }
                }
                if (savedPayments != null) {
                    for (String key : savedPayments.keySet()) {
                        PrefsStore.remove(paymentsPrefs, key);
                    }
                }
                runTasks(LicenseManager.this, saveTasks);
                runTasks(LicenseManager.this, featureTasks);
            } else {
                onFinished.run();
                logLicense("Licenses", "setPremiumPurchasedWithInApp operator is null");
                // Without login callbacks the reload ends at once, and types that need a server
                // answer get premium locally with an iap plan.
                if (needsMsConnectResponse(activationType)) {
                    setPremiumPurchased(activationType, listener, null, PricingPlan.createForOrigin(PricingPlan.Origin.iap));
                }
            }
        }

        /**
         * Logs each outcome of saving one payment; every outcome except an error marks the key
         * true in its store.
         */
        public final class SavePaymentHandler implements ILogin.LoginCallbacks.AccountCallback {
            public final Payments.PaymentIn payment;
            public final SharedPreferences prefs;
            public final String key;

            public SavePaymentHandler(Payments.PaymentIn payment, SharedPreferences prefs, String key) {
                this.payment = payment;
                this.prefs = prefs;
                this.key = key;
            }

            @Override
            public void onError(ApiException e) {
                logLicense("Licenses", toString() + " savePayment onError id:" + payment.getId() + " code:" + e);
                LicenseAnalytics.logSave(payment.getId(), false, null, ApiException.getErrorCode(e));
            }

            // the payment exists already for this user
            @Override
            public void onLoginReady() {
                logLicense("Licenses", toString() + " savePayment onAlreadyExists id:" + payment.getId());
                LicenseAnalytics.logSave(payment.getId(), true, null, null);
                if (prefs != null) {
                    PrefsStore.putBoolean(prefs, key, true);
                }
            }

            @Override
            public void onSuccess() {
                logLicense("Licenses", toString() + " savePayment onSuccess: id:" + payment.getId() + "_" + payment.getOrigin());
                LicenseAnalytics.logSave(payment.getId(), false, null, null);
                String promotionName = (String) payment.getPayload().get("promotion_name");
                // An app event is logged only for an original or a promoted purchase. Item ids
                // with .extended., .japanese or .extended_japanese count as fonts, and the rest
                // split by whether the cached price has a free trial.
                if (Boolean.valueOf((String) payment.getPayload().get("originalPurchase")) || !TextUtils.isEmpty(promotionName)) {
                    String inAppItemId = payment.getInAppItemId();
                    boolean isFonts = inAppItemId.contains(".extended.") || inAppItemId.contains(".japanese")
                            || inAppItemId.contains(".extended_japanese");
                    InAppPurchaseApi.Price price = GooglePlayInAppPurchases.getPriceFromCache2(inAppItemId);
                    boolean hasFreeTrial = price != null && price.getFreeTrialPeriod() != null;
                    String promotion = TextUtils.isEmpty(promotionName) || promotionName == null ? "null" : promotionName;
                    String orderId = payment.getId();
                    AppEventsLogger logger = AppEventsLogger.newLogger(BaseApplication.get());
                    Bundle bundle = new Bundle();
                    bundle.putString("product_id", inAppItemId);
                    bundle.putString("promotion_name", promotion);
                    bundle.putString("ab_test_group", TagManager.getStringOrDefault("ab_test_group", "null"));
                    bundle.putString("order_id", orderId);
                    bundle.putString("app_name", BaseApplication.get().getResources().getString(R.string.app_name));
                    bundle.putString("af_status", AppsFlyerSetup.prefs.getString("af_status", "null"));
                    bundle.putString("af_media_source", AppsFlyerSetup.prefs.getString("media_source", "null"));
                    bundle.putString("af_campaign", AppsFlyerSetup.prefs.getString("campaign", "null"));
                    bundle.putString("af_keywords", AppsFlyerSetup.prefs.getString("af_keywords", "null"));
                    logger.logEvent(isFonts ? "purchase_fonts"
                            : hasFreeTrial ? "purchase_premium_with_trial" : "purchase_premium_no_trial", bundle);
                }
                if (prefs != null) {
                    PrefsStore.putBoolean(prefs, key, true);
                }
            }

            // the payment belongs to another user
            @Override
            public void onAccountError(String anotherUser) {
                logLicense("Licenses", toString() + " savePayment onAlreadyExistsAnotherUser id:" + payment.getId()
                        + " anotherUser:" + anotherUser);
                LicenseAnalytics.logSave(payment.getId(), true, anotherUser, null);
                if (prefs != null) {
                    PrefsStore.putBoolean(prefs, key, true);
                }
                // With no other user named, an analytics event is sent. Otherwise a logged-in user
                // sees the one-time toast, except for fonts items.
                if (TextUtils.isEmpty(anotherUser)) {
                    String id = payment.getId();
                    AnalyticsEvent event = Analytics.createEvent("paymentAlreadyExistsForAnotherUserNull");
                    event.putParam("gpa", id);
                    event.putParam("account", LicenseAnalytics.getAccount());
                    event.sendMsEvent();
                } else if (login.getAccountId() != null && !InAppConfig.isFontsSku(payment.getInAppItemId())) {
                    BaseApplication.mainHandler.post(() -> showPaymentOwnedByAnotherUser(anotherUser));
                }
            }
        }

        /**
         * The answer goes to a PremiumQueryCallback that carries the payments, so a non-fonts item
         * keeps premium even when the query fails.
         */
        public final class GetFeaturesAfterPurchaseTask extends VoidTask {
            public final ILogin.LoginCallbacks operator;
            public final List<String> packageList;

            public GetFeaturesAfterPurchaseTask(ILogin.LoginCallbacks operator, List<String> packageList) {
                this.operator = operator;
                this.packageList = packageList;
            }

            @Override
            public void doInBackground() {
                PremiumQueryCallback callback = new PremiumQueryCallback(activationType, payments, false, null,
                        onFinished, listener);
                logLicense("Licenses", "executing setPremiumPurchasedWithInApp premiumActivationType = "
                        + getActivationTypeName(activationType) + " account: " + login.getAccountId()
                        + " getFeatures callback:" + callback.toString());
                ((ConnectManager) operator).getBulkFeatures(packageList, callback, false);
            }
        }
    }

    /**
     * Sends all payments in one request and hands the single result to SavePaymentsCallback for
     * every pair.
     */
    public static final class SavePaymentsTask extends VoidTask {
        public final ILogin.LoginCallbacks operator;
        public final List<Pair<Payments.PaymentIn, ILogin.LoginCallbacks.AccountCallback>> payments;

        public SavePaymentsTask(ILogin.LoginCallbacks operator,
                List<Pair<Payments.PaymentIn, ILogin.LoginCallbacks.AccountCallback>> payments) {
            this.operator = operator;
            this.payments = payments;
        }

        @Override
        public void doInBackground() {
            logLicense("Licenses", "executing savePaymentsSync...");
            ConnectManager connect = (ConnectManager) operator;
            PerfLog.start();
            // Without a current user, each payment fails with couldNotLoadProfile, unless the
            // saveAnonPayments tag allows an anonymous request.
            if (connect.currentUser == null) {
                if (!TagManager.getBoolean("saveAnonPayments", false)) {
                    DebugLog.logLine(3, "Licenses", "savePayment user is null");
                    for (Pair<Payments.PaymentIn, ILogin.LoginCallbacks.AccountCallback> pair : payments) {
                        pair.second.onError(new ApiException(ApiErrorCode.couldNotLoadProfile));
                    }
                    return;
                }
            }
            ConnectUser user = connect.currentUser;
            ApiClient client;
            if (user == null) {
                client = connect.createRequest();
            } else {
                client = user.platform;
            }
            ArrayList<Payments.PaymentIn> paymentList = new ArrayList<>(payments.size());
            for (Pair<Payments.PaymentIn, ILogin.LoginCallbacks.AccountCallback> pair : payments) {
                paymentList.add(pair.first);
            }
            PerfLog.mark("start query");
            SavePaymentsCallback callback = new SavePaymentsCallback(connect, payments);
            // This call only records the request on the client. createCall().executeSync(true) below
            // sends it, so the two must stay in this order.
            client.getService(Payments.class).savePayments(paymentList);
            callback.onResult(client.createCall().executeSync(true));
        }
    }

    public final class CheckFontpackPurchasedRunnable implements Runnable {
        public final CheckOptions checkOptions;

        public CheckFontpackPurchasedRunnable(CheckOptions checkOptions) {
            this.checkOptions = checkOptions;
        }

        @Override
        public void run() {
            // 3: Amazon in-app provider
            if (app.features.FeatureFlags.getIapProvider() == 3) {
                // Asked at most once per recheck period, measured from the last answer, which
                // updates fontPurchaseTime.
                if (Math.abs(System.currentTimeMillis() - fontPurchaseTime) > recheckPeriod) {
                    InAppPurchaseReflection.invokeStaticMethod("checkIsFontpackPurchased", new AmazonInAppCallback(),
                            "com.fenlerel.registration2.AmazonInApp");
                }
            }
        }

        public final class AmazonInAppCallback implements InAppPurchaseApi.IntResultCallback {
            @Override
            public void onResult(int status) {
                synchronized (LicenseManager.this) {
                    // Only status 7 counts as purchased. Any answer updates the time, saves and
                    // tells the font scanner.
                    fontPurchased = status == 7;
                    fontPurchaseTime = System.currentTimeMillis();
                    updateFontpackState(checkOptions);
                }
            }
        }
    }

    /**
     * Runs the type-11 server recheck with fromRecheck true. Without a login or its callbacks,
     * type 11 premium is unset and the check finishes at once.
     */
    public final class RecheckLicenseRunnable implements Runnable {
        public final CheckOptions checkOptions;
        public final Runnable onLicenseCheckFinished;

        public RecheckLicenseRunnable(CheckOptions checkOptions, Runnable onLicenseCheckFinished) {
            this.checkOptions = checkOptions;
            this.onLicenseCheckFinished = onLicenseCheckFinished;
        }

        @Override
        public void run() {
            ILogin login = BaseApplication.getLoginInstance();
            if (login != null) {
                ILogin.LoginCallbacks op = login.getCallbacks();
                if (op != null) {
                    new RecheckLicenseTask(op).executeOnExecutor(AppUtils.executor, new Void[0]);
                } else {
                    logLicense("Licenses", "recheckLicense _premiumActivationType == "
                            + getActivationTypeName(premiumActivationType) + " PaymentOperator is null");
                    unsetPremium(11, new PricingPlan(), checkOptions);
                    onLicenseCheckFinished.run();
                }
            } else {
                logLicense("Licenses", "recheckLicense _premiumActivationType == "
                        + getActivationTypeName(premiumActivationType) + " login is null");
                unsetPremium(11, new PricingPlan(), checkOptions);
                onLicenseCheckFinished.run();
            }
        }

        /**
         * Queries the own package only; the answer is handled as a recheck of type 11, and
         * onLicenseCheckFinished runs as onDone.
         */
        public final class RecheckLicenseTask extends VoidTask {
            public final ILogin.LoginCallbacks operator;

            public RecheckLicenseTask(ILogin.LoginCallbacks operator) {
                this.operator = operator;
            }

            @Override
            public void doInBackground() {
                List<String> packageList = getPackageList(LicenseManager.this, false);
                PremiumQueryCallback callback = new PremiumQueryCallback(11, null, true, checkOptions,
                        onLicenseCheckFinished, null);
                ((ConnectManager) operator).getBulkFeatures(packageList, callback, false);
            }
        }
    }
}
