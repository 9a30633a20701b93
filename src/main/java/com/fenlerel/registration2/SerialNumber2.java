/*
 * Keeps the app's license state in one process-wide instance, loaded at construction from a test
 * override, an encrypted internal database file or encrypted copies on storage volumes, then
 * rechecked against store purchases or the MS Connect feature service. Results return through
 * MsConnectCallback and purchase listeners into setPremiumPurchased or unsetPremiumPurchase, which
 * update premium, the activation type and _pricingPlan, save, and notify listeners. The reloading
 * flag and pendingRunnables form a gate: while a reload runs, runWhenLoaded queues actions, and
 * ReloadRunnable releases them. loadFromStream must read fields in the order writeLicenseStream
 * writes them.
 */
package com.fenlerel.registration2;

import com.fenlerel.android.BaseApplication;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.TimeSettings;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.content.SharedPrefsUtils;
import com.fenlerel.debug_logging.DebugLogger;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.LicenseChangeHandler;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.GoPremium.InAppPurchaseUtils;
import com.fenlerel.office.analytics.Analytics2;
import com.fenlerel.office.googleAnaliticsTracker.ReferrerReceiver;
import com.fenlerel.office.util.SystemUtils;
import com.fenlerel.office.util.UiUtils;
import com.fenlerel.registration2.types.LicenseLevel;
import com.fenlerel.registration2.types.PricingPlan;
import app.concurrent.VoidTask;
import app.util.FileUtils2;
import com.fenlerel.util.StreamUtils;
import com.fenlerel.util.sdenv.SdEnvironment;

import app.background.BackgroundTask;
import app.billing.DeferredAction;
import app.tasks.CallbackRunnable;
import app.connect2.ConfigOverrides;
import app.connect2.ConnectConfig;
import app.converter.DispatchRunnable;
import app.converter.MultiActionRunnable;
import app.converter.SwitchRunnable;
import app.drive.DriveStorageDefaults;
import app.helpers.DeferredRunnable;
import app.market.StoreLinks;
import app.misc.ExtensionSupplier;
import app.premium.PremiumFeatureGate;
import app.runtime.ThreadTag;
import app.subscription.SubscriptionNotifications;
import app.tagmanager.TagManager;
import app.target.TargetConfig;
import app.tasks.OptionsTaskRunnable;
import app.tasks.TaskRunnable2;
import app.text.StringConcat;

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
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SerialNumber2 implements ILogin.LoginListener, LicenseChangeReceiver.LicenseChangeListener {

    public static final String INVALID_ID = "invalid_id";

    /**
     * Set only by getInstance, after the constructor returns.
     */
    public static SerialNumber2 instance;

    public static final String PAYMENT_PREFS_NAME = "payment_info_preferences";
    public static final String PREMIUM_EXPIRES_KEY = "ms_connect_premium_expires_on";
    public static final String IAP_PREFS_NAME = "saved_iaps_preferences";
    public static final String PAYMENTS_PREFS_NAME = "saved_payments_preferences";
    public static final String PAYMENTS_ONEOFFS_PREFS_NAME = "saved_payments_preferences_oneoffs";
    public static final String ID_PREFIX = "id_";
    public static final String SPACE = " ";
    public static final String PREMIUM_TYPE_KEY = "ms_connect_premium_type";
    public static final String DEFAULT_CODE_KEY = "code_default";
    /**
     * Copied once from ConfigOverrides.overridesLoaded at class load; loadFromStream keeps a
     * stored TEST activation only when it is true.
     */
    public static final boolean forcedPremium = ConfigOverrides.overridesLoaded;
    /**
     * Minimum gap between rechecks used by isRecheckDue: 86,400,000 ms (one day), or 3,000 ms when
     * the debug override is on.
     */
    public static final long recheckPeriodMs = ConfigOverrides.getBoolean("debugRecheckPeriod") ? 3 * 1000 : 24 * 60 * 60 * 1000;
    /**
     * Actions queued by runWhenLoaded while a reload runs; ReloadRunnable.run posts each to the
     * main thread and empties the list while holding the instance lock.
     */
    public static final ArrayList<Runnable> pendingRunnables = new ArrayList<>();
    /**
     * Set before the first construction, so a reentrant getInstance call from inside the
     * constructor fails instead of building a second instance.
     */
    public static boolean creating;
    public static PremiumFeatureGate featureProvider = null;
    /**
     * True from the start of a reload, login recheck, code redemption or purchase check until a
     * ReloadRunnable runs; reloadLicenseWith skips while it is set and runWhenLoaded queues
     * instead of posting.
     */
    public static volatile boolean reloading;
    /**
     * Created by setPremiumPurchasedWithInAppFlow; while it is non-null, checkMsConnectLicense
     * appends its completion here instead of starting its own MS Connect query.
     */
    public static volatile ClearCachedNumberRunnable pendingQueue;
    public static volatile boolean loggedIn;

    /** current license database format version */
    private static final int LAST_DB_VERSION = 19;

    @NonNull
    public ExtraData extraData = new ExtraData();

    /**
     * premium and the two activation types below are what the load, save and purchase paths keep
     * in step; premiumActivationType records which source granted premium.
     */
    public volatile boolean premium;
    public volatile boolean premiumWithAce;

    /**
     * Trial length in days, used by getRemainingDays.
     */
    public final int recheckDaysLimit = TargetConfig.provider.get().getTrialDays();

    @NonNull
    public PremiumType premiumActivationType = PremiumType.NONE;

    /**
     * Stored only next to a non-NONE premiumActivationType; setPremiumPurchased takes it from
     * ExtraData.lastDay when that is positive.
     */
    public int premiumLastDay;
    public int lastAppVersion;
    @NonNull
    public PremiumType activationType = PremiumType.NONE;
    public int dbVersion = LAST_DB_VERSION;

    /**
     * Null means no license was loaded: loadFromStream clears it on any read error, the loaders
     * test it to report success, and saveToFile writes nothing while it is null.
     */
    public String deviceId;
    /**
     * Day number since the epoch (milliseconds divided by 86,400,000) when the trial began;
     * getRemainingDaysClamped sets it to -1 once the trial runs out.
     */
    public int firstDay;
    public boolean registered;
    /**
     * Millisecond time of the last premium MS Connect answer on a timed recheck; compared with the
     * current time in isRecheckDue.
     */
    public long lastCheckTime;
    /**
     * Set by loadLicense and loadFromFiles when options or storage permission allow writing copies
     * to storage volumes.
     */
    public volatile boolean canSaveToStorage;

    /**
     * Holds the MS Connect validity source and expiry that notifyQueryFinished writes and that
     * onError and isKeyValiditySource read back.
     */
    public final SharedPreferences prefs = SharedPrefsUtils.getSharedPreferences(PAYMENT_PREFS_NAME);

    @NonNull
    public volatile PricingPlan _pricingPlan = new PricingPlan();

    /**
     * Directory name under each storage volume root where getLicenseFile places the license copy.
     */
    public final String deviceIdSalt;

    /**
     * Shared by the ciphers; every init call re-keys its cipher with this key before a stream is
     * opened.
     */
    public final SecretKeySpec aesKey;
    public final Cipher encryptCipher;
    public final Cipher decryptCipher;
    public final Cipher saveCipher;

    public String installerPackageName;
    public String referrerString;

    public String debugDeviceId;

    /**
     * Last storage-copy save started by saveToFile; cancelled when a newer save starts so the
     * older one is interrupted.
     */
    public SaveLicenseFilesTask asyncSaveTask;

    /**
     * Builds the crypto objects first because loadLicense reads through decryptCipher, then loads
     * stored state, fills defaults for a fresh install, applies a free-trial flag or a preloaded
     * code, saves, and starts a recheck. One options object is shared so every step sees the same
     * permission snapshot.
     */
    public SerialNumber2() {
        LicenseOptions options = new LicenseOptions();

        deviceIdSalt = ExtensionSupplier.concat(".", sha1Base64("com.fenlerel.soldatra"));

        // The key is the MD5 digest of these bytes, 16 bytes, which suits AES-128; if the digest
        // throws, the raw bytes are kept instead.
        byte[] aesKeyBytes = "soif re0398u snf483sf".getBytes();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(aesKeyBytes);
            aesKeyBytes = new SecretKeySpec(digest, "AES").getEncoded();
        } catch (Throwable e) {
            // keep the raw key bytes
        }
        aesKey = new SecretKeySpec(aesKeyBytes, "AES");

        Cipher encryptCipher = null;
        Cipher decryptCipher = null;
        Cipher saveCipher = null;
        // If getInstance throws, the cipher being created and any later ones stay null, and the
        // stream code skips encryption for a null cipher.
        try {
            encryptCipher = Cipher.getInstance("AES");
            decryptCipher = Cipher.getInstance("AES");
            saveCipher = Cipher.getInstance("AES");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            Debug.handleAssrt(null, e, false, true);
        }
        this.encryptCipher = encryptCipher;
        this.decryptCipher = decryptCipher;
        this.saveCipher = saveCipher;

        // True when a test activation applied or a stored license decoded to a non-null deviceId.
        boolean loadedFromFile = loadLicense(options);

        if (!loadedFromFile) {
            installerPackageName = SystemUtils.getInstallerPackageName();
            DebugLogger.log("Installer", "init - SystemUtils.getInstallerPackageName()");
        }

        // Also re-queried when a loaded license carried no referrer.
        if (!loadedFromFile || (referrerString == null)) {
            referrerString = ReferrerReceiver.Companion.getReferrer();
            DebugLogger.log("Referrer", "init - ReferrerReceiver.getReferrer()");
        }

        if (!loadedFromFile) {
            deviceId = generateDeviceId(null);
            long installTime = SystemUtils.getFirstInstallTime();
            // Trial days count from install: an install time of 1,728,000,000,000 ms gives day
            // 20,000; the current time is used when the install time is unknown (0).
            if (installTime != 0)
                firstDay = (int) (installTime / (24 * 3600 * 1000));
            else
                firstDay = (int) (System.currentTimeMillis() / (24 * 3600 * 1000));
            registered = false;
            premium = false;
            premiumWithAce = false;
            activationType = PremiumType.NONE;
            dbVersion = LAST_DB_VERSION;

            debugDeviceId = SystemUtils.getDeviceId(null);
        } else {
            // A test activation returns true without reading any file, so deviceId can still be
            // null here and is generated, with the format version set to current.
            if (deviceId == null) {
                deviceId = generateDeviceId(null);
                dbVersion = LAST_DB_VERSION;
            }

            if (TextUtils.isEmpty(debugDeviceId))
                debugDeviceId = SystemUtils.getDeviceId(null);
        }

        // A build resource can grant the free trial; marking registered also skips the
        // preloaded-code lookup below.
        if (!registered && BaseApplication.get().getResources().getBoolean(R.bool.enable_option_free_trial)) {
            DebugLogger.log("MobiOffice", "Enabled free trial.");
            activationType = PremiumType.PRELOAD;
            registered = true;
        }

        // Codes are looked up in order: default code resource, MS Connect default code resource,
        // then the bundled key resource; the first non-empty one is redeemed on a background
        // thread.
        if (!registered && !premium) {
            String code = BaseApplication.getStringById(R.string.activation_default_code);
            if (TextUtils.isEmpty(code))
                code = BaseApplication.getStringById(R.string.activation_default_code_connect);
            if (TextUtils.isEmpty(code))
                code = readEmbeddedActivationCode();

            if (!TextUtils.isEmpty(code)) {
                DebugLogger.log("FileCommander", "Preloaded code detected.");
                String deviceId;
                synchronized (this) {
                    deviceId = this.deviceId;
                }
                redeemCode(code, deviceId);
            }
        }

        // Persists the freshly generated deviceId and firstDay before the recheck starts.
        saveToFile(options);

        // Loads the license a second time and runs a recheck as a reload, so runWhenLoaded calls
        // made during start-up wait for it; skipped under a test activation.
        reloadLicenseWith(false, options);

        UiUtils.setCustomKey("installer-saved", installerPackageName);

        String installer = SystemUtils.getInstallerPackageName();
        if (installer != null) {
            UiUtils.setCustomKey("installer-current", installer);
        }

        BaseApplication.mainHandler.post(new MultiActionRunnable(this, 16));
    }

    public static void log(String s, @Nullable Throwable e) {
        DebugLogger.log("Licenses", s, e);
    }

    /** Reads a 13-digit activation code bundled as the "/Resources/key" resource. */
    private String readEmbeddedActivationCode() {
        // Reads at most 13 bytes and stops at the first non-digit; end of stream returns -1, which
        // also fails the digit test. Only exactly 13 digits count: "12345" followed by a newline
        // gives length 5 and null.
        InputStream in = null;
        String code = null;
        try {
            in = this.getClass().getResourceAsStream("/Resources/key");
            if (in != null) {
                StringBuilder sb = new StringBuilder(13);
                for (int i = 0; i < 13; i++) {
                    int ch = in.read();
                    if (ch < '0' || ch > '9')
                        break;
                    sb.append((char) ch);
                }
                if (sb.length() == 13)
                    code = sb.toString();
            }
        } catch (Throwable t) {
            // no embedded code
        }
        // Closed outside the first try so the stream is released even when reading threw.
        try {
            if (in != null)
                in.close();
        } catch (Throwable t) {
            // ignored
        }
        return code;
    }

    /**
     * Answers by PremiumType ordinal, so adding or reordering enum constants changes which types
     * need an MS Connect response; the test override turns the check off for all types.
     */
    public static boolean needsMsConnectResponse(@NonNull PremiumType premiumType) {
        if (ConfigOverrides.getBooleanOr("testRestrictionsProductKeyValid", false))
            return false;

        // activation types whose plan is obtained from MS Connect
        int ordinal = premiumType.ordinal();
        return ordinal == 1 || ordinal == 3 || ordinal == 5 || ordinal == 7 || ordinal == 10 || ordinal == 11;
    }

    /**
     * Null is stored as an empty string so the field sequence stays aligned for loadFromStream,
     * which then reads "" back, never null.
     */
    public static void safeWriteUTF(@NonNull DataOutputStream data, @Nullable String s) throws IOException {
        if (s != null) {
            data.writeUTF(s);
            DebugLogger.log("Installer", "safeWriteUTF(s!=null) - data.writeUTF(s)");
        } else {
            data.writeUTF("");
            DebugLogger.log("Installer", "safeWriteUTF(s==null) - data.writeUTF(empty)");
        }
    }

    /**
     * True when either the connect config or the override supplies a test activation; loadLicense
     * and reloadLicenseWith then skip stored files and server checks.
     */
    public static boolean hasTestActivation() {
        return ConnectConfig.resolveTestActivation(null) != null
                || ConfigOverrides.getOverride("testActivationFeatures", null) != null;
    }

    /**
     * includePrimary false gives a one-entry list holding the fixed package account; true gives an
     * empty list. The list is what getBulkFeatures is queried with.
     */
    public static ArrayList<String> buildAccountList(SerialNumber2 licenseManager, boolean includePrimary) {
        final ArrayList<String> accounts = new ArrayList<>(1);
        if (!includePrimary)
            accounts.add("com.fenlerel.soldatra");
        return accounts;
    }

    /**
     * Returns the SHA-1 of the ASCII bytes as URL-safe Base64 without line breaks: the 20 digest
     * bytes become 28 characters including one padding character.
     */
    public static String sha1Base64(String text) {
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // ignored
        }

        try {
            md.update(text.getBytes("ASCII"));
        } catch (UnsupportedEncodingException e) {
            // ignored
        }

        byte[] raw = md.digest();
        return Base64.encodeToString(raw, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Copies every top-level key of a JSON object as a string; a parse or read error stops
     * quietly, leaving the entries already added. Reads back what saveMapFast writes.
     */
    public static void loadMapFast(String jsonString, HashMap<String, String> map) {
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * All-or-nothing variant: entries reach the map only after the whole string parses.
     */
    public static void loadMapSlow(String jsonString, HashMap<String, String> map) {
        try {
            HashMap<String, String> m = app.util.FileUtils2.getJsonMapper2().readValue(jsonString, HashMap.class);
            map.putAll(m);
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Logs each shared-preferences file sorted by name; newlines become a block character so each
     * file is one log entry. Errors are logged, not thrown.
     */
    public static void dumpPrefsDebug() {
        if (!DebugLogger.enabled)
            return;

        try {
            File dir = new File(BaseApplication.get().getDataDir(), "shared_prefs");
            File[] arr = dir.listFiles();
            if (arr == null) {
                DebugLogger.log("debugPrefs", "arr==null !?");
                return;
            }

            Arrays.sort(arr);

            DebugLogger.log("debugPrefs", "arr.length == " + arr.length);
            for (int i = 0; i < arr.length; i++) {
                File f = arr[i];

                String data = FileUtils2.readFileAsString(f);
                data = data.replace('\n', '\u2588');

                DebugLogger.log("debugPrefs", "[" + i + "/" + arr.length + "] " + f.getName() + "\n" + data);
            }
        } catch (Throwable t) {
            DebugLogger.log("debugPrefs", t);
        }
        DebugLogger.log("debugPrefs", "done");
    }

    /**
     * Precedence: the system device ID when that mode is on, else the given ID, else a random UUID
     * hashed with sha1Base64. loadFromStream passes the stored ID, so it survives unless the
     * system mode is on.
     */
    public static String generateDeviceId(String curId) {
        if (UiUtils.usesSystemDeviceId()) {
            return SystemUtils.getDeviceId(null);
        }

        if (curId != null)
            return curId;

        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        if (!uuidStr.equals(INVALID_ID))
            uuidStr = sha1Base64(uuidStr);
        return uuidStr;
    }

    /**
     * Synchronized on the class, so concurrent first calls build one instance; a reentrant call
     * from inside the constructor finds creating set and instance still null, and fails.
     */
    @NonNull
    public synchronized static SerialNumber2 getInstance() {
        if (instance != null)
            return instance;
        if (creating) {
            Debug.handleAssrt(null, null, false, true);
            throw new AssertionError();
        }
        creating = true;
        instance = new SerialNumber2();
        StoreLinks.initUrls();

        Analytics2.updateLicenseInfo();
        return instance;
    }

    /**
     * Caches a reflectively built SerialNumber2MD; on failure it reports and returns the field
     * unchanged.
     */
    @NonNull
    public synchronized static PremiumFeatureGate getFeatureProvider() {
        if (featureProvider != null)
            return featureProvider;

        try {
            Constructor<?> featureConstructor = SerialNumber2MD.class.getConstructor();
            featureProvider = (PremiumFeatureGate) featureConstructor.newInstance();
        } catch (Throwable e) {
            Debug.reportNonFatalAssrt();
        }
        return featureProvider;
    }

    /**
     * Serialises with org.json; loadMapFast reads the result back.
     */
    public static String saveMapFast(Map<String, String> map) {
        JSONObject jsonObj = new JSONObject(map);
        String saved = jsonObj.toString();
        return saved;
    }

    /**
     * Returns null when the mapper throws, so callers get a null string on failure.
     */
    public static String saveMapSlow(Map<String, String> map) {
        try {
            String ret = app.util.FileUtils2.getJsonMapper2().writeValueAsString(map);
            return ret;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * True with either storage permission; LicenseOptions snapshots this value as allowCheck.
     */
    public static boolean isFeatureOverride() {
        return BaseApplication.hasMediaStoragePermission() || BaseApplication.hasWriteStoragePermission();
    }

    /** Checks whether the stored MS Connect validity source is a product key. */
    public static boolean isKeyValiditySource() {
        String typeName = SharedPrefsUtils.getSharedPreferences(PAYMENT_PREFS_NAME).getString(PREMIUM_TYPE_KEY, "");
        Payments.FeaturesResult.ValiditySource premiumType = null;
        try {
            if (!TextUtils.isEmpty(typeName))
                premiumType = Payments.FeaturesResult.ValiditySource.valueOf(typeName);
        } catch (Throwable exc) {
            Debug.wtf(exc);
        }
        return Payments.FeaturesResult.ValiditySource.key == premiumType;
    }

    /**
     * A trial means ads are enabled and the plan came from the package-name origin; under a test
     * activation the "isTrial" override replaces that answer, defaulting to the same expression.
     */
    public final boolean isTrialActive() {
        if (hasTestActivation()) {
            // if test activation, then override
            return ConfigOverrides.getBooleanOr("isTrial", TargetConfig.isAdsEnabled() &&
                            PricingPlan.Origin.packageName.equals(_pricingPlan.origin));
        } else {
            return TargetConfig.isAdsEnabled() &&
                    PricingPlan.Origin.packageName.equals(_pricingPlan.origin);
        }
    }

    /**
     * The work runs on the UI executor, so callers holding the instance lock return before
     * listeners run.
     */
    public final void notifyLicenseChanged() {
        log("trigger onLicenseChanged !!!", null);

        new VoidTask() {
            @Override
            public final void doInBackground() {
                BaseApplication.mainHandler.post(new SwitchRunnable(this, 18));
                Analytics2.updateLicenseInfo();

                try {
                    // Called by reflection, so a build without the font scanner just skips this
                    // step.
                    Class clazz = Class.forName("com.fenlerel.office.fonts.UserFontScanner");
                    Method m = clazz.getMethod("onLicenseChanged");
                    m.invoke(null);
                } catch (Exception e) {
                    // the font scanner may be missing
                }

                LicenseChangeHandler.handle();
            }
        }.executeOnExecutor(UiUtils.executor);
    }

    /**
     * Sources in priority order: test activation, internal database, copies on storage volumes.
     * The storage flag is set here only for the first two, as loadFromFiles sets it itself; null
     * options fall back to the live permission check.
     */
    public final synchronized boolean loadLicense(@Nullable LicenseOptions options) {
        boolean ret = applyTestActivation();
        if (!ret)
            ret = loadFromDatabase();

        if (!ret) // fall back to the copies on storage volumes
            ret = loadFromFiles();
        else if ((options != null) ? options.allowCheck : isFeatureOverride())
            canSaveToStorage = true;

        log("load finished, ok:" + ret, null);

        dumpLicenseState();

        return ret;
    }

    /**
     * Success is judged by deviceId because loadFromStream sets it to null on any read error; a
     * missing file leaves the earlier value in place.
     */
    public final synchronized boolean loadFromDatabase() {
        try {
            loadFromStream(BaseApplication.get().openFileInput(".mssnDatabase2"), false);
        } catch (FileNotFoundException e) {
            // ignore
        }

        return deviceId != null;
    }

    /**
     * Reads a versioned record in writeLicenseStream's field order; each dbVersion guard lets
     * older files load, with missing fields taking defaults or the current plan's values. restored
     * marks a copy from a storage volume. Any exception clears deviceId so callers see a failed
     * load.
     */
    public final void loadFromStream(FileInputStream originalStream, boolean restored) {

        InputStream in = originalStream;
        DataInputStream data = null;
        try {
            Cipher decryptCipher = this.decryptCipher;
            if (decryptCipher != null) {
                try {
                    // If the cipher cannot be initialised the raw stream is read, so an
                    // unencrypted file still loads.
                    decryptCipher.init(Cipher.DECRYPT_MODE, this.aesKey);

                    in = new CipherInputStream(originalStream, this.decryptCipher);
                } catch (Throwable t) {
                    in = originalStream;
                }
            }

            data = new DataInputStream(in);

            deviceId = data.readUTF();
            // The stored ID is kept unless the system-device-ID mode is on, which replaces it.
            deviceId = generateDeviceId(deviceId);
            firstDay = data.readInt();
            registered = data.readBoolean();
            activationType = PremiumType.readFrom(data);
            if (activationType != PremiumType.NONE) {
                String dbActivationCode = data.readUTF();
            }

            // Files that end after the activation fields throw here; the flag then keeps dbVersion
            // at 0 so no later field is read.
            boolean lastAppVersionAndDbVersionNotExist;
            lastAppVersion = 0;
            try {
                lastAppVersion = data.readInt();
                lastAppVersionAndDbVersionNotExist = false;
            } catch (Throwable t) {
                lastAppVersionAndDbVersionNotExist = true;
            }
            // Files from before app version 10010 get the trial start recomputed from the install
            // time, and the version is raised so this happens once.
            if (lastAppVersion < 10010) {
                long installTime = SystemUtils.getFirstInstallTime();
                if (installTime != 0)
                    firstDay = (int) (installTime / (24 * 3600 * 1000));
                else
                    firstDay = (int) (System.currentTimeMillis() / (24 * 3600 * 1000));
                lastAppVersion = 10010;
            }

            dbVersion = 0;
            if (!lastAppVersionAndDbVersionNotExist) {
                try {
                    dbVersion = data.readInt();
                } catch (Throwable t) {
                    // no version stored
                }
            }
            // The boolean before lastCheckTime is read only to keep the stream aligned, like the
            // version-2 string and the other discarded locals below.
            if (dbVersion >= 1) {
                boolean enableNewsletter = data.readBoolean();
                lastCheckTime = data.readLong();
            }
            if (dbVersion >= 2) {
                String message1 = data.readUTF();
            }

            boolean isPremium = false;
            PremiumType premiumActivationType = PremiumType.NONE;
            boolean forcedPremiumFlag = false;
            boolean premiumActivationNeedsMSConnectResponse = false;
            if (dbVersion >= 3) {
                isPremium = data.readBoolean();
                premiumActivationType = PremiumType.readFrom(data);
				// A PremiumType.KDDI activation from a storage-volume copy is not restored; it is
				// dropped and marked as needing an MS Connect response.
				if (premiumActivationType == PremiumType.KDDI && restored) {
					premiumActivationType = PremiumType.NONE;
					premiumActivationNeedsMSConnectResponse = true; // remove possible settings
				}

                // A stored TEST activation survives only while forcedPremium is set; otherwise it
                // is dropped and the plan is reset further down.
                if (premiumActivationType == PremiumType.TEST && !forcedPremium) {
                    premiumActivationType = PremiumType.NONE;
                    forcedPremiumFlag = true;
                }
            }

            premiumLastDay = 0;
            // The code and last day exist only for a non-NONE type, and the code string is
            // discarded.
            if ((dbVersion >= 4) && (premiumActivationType != PremiumType.NONE)) {
                String dbPremiumActivationCode = data.readUTF();
                premiumLastDay = data.readInt();
            }

            if (dbVersion >= 6) {
                boolean premiumTried = data.readBoolean();
                long premiumTriedTime = data.readLong();
            }

            if (dbVersion >= 7) {
                boolean showGoPremiumPopup = data.readBoolean();
            }

            if (dbVersion >= 8) {
                premiumWithAce = data.readBoolean();
            } else {
                premiumWithAce = false;
            }

            if (dbVersion >= 9) {
                boolean forcedPremiumBackup = data.readBoolean();
                long LastBackupTime = data.readLong();
            }

            // Versions before 10 stored no debug ID, so it is taken from the system.
            if (dbVersion >= 10) {
                debugDeviceId = data.readUTF();
                debugDeviceId = SystemUtils.getDeviceId(debugDeviceId);
            } else {
                debugDeviceId = SystemUtils.getDeviceId(null);
            }

            boolean notify = false;
            // Premium is finalised here for version 3 and later: an MS Connect activation without
            // a logged-in user is dropped, and any NONE type forces isPremium false. notify
            // records whether premium changed.
            if (dbVersion >= 3) {
                this.premiumActivationType = premiumActivationType;
                try {
                    // The tag is set for the login check and removed in finally so the
                    // thread-local does not outlive this call.
                    ThreadTag tag = new ThreadTag(premiumWithAce, getDebugDeviceId());
                    ThreadTag.current.set(tag);

                    if (this.premiumActivationType == PremiumType.MS_CONNECT) {
                        if (!BaseApplication.getLoginInstance().isLoggedIn()) {
                            log("user is not logged in, removing premium", null);
                            if (Debug.testMode)
                                BaseApplication.showLongToast("REMOVED MSC PREMIUM");
                            SerialNumber2.dumpPrefsDebug();
                            this.premiumActivationType = PremiumType.NONE;
                            premiumActivationNeedsMSConnectResponse = true;
                        }
                    }
                }
                finally {
                    ThreadTag.current.remove();
                }
                if (this.premiumActivationType == PremiumType.NONE) { // also for MS_CONNECT
                    isPremium = false;
                }

                if (premium != isPremium) {
                    premium = isPremium;
                    notify = true;
                }
            }

            // Second pair of version-9 fields, written after debugDeviceId; read and discarded.
            if (dbVersion >= 9) {
                boolean premiumRequestFailedBackup = data.readBoolean();
                long premiumFailLastBackupTime = data.readLong();
            }

            if (dbVersion >= 11) {
                extraData.extraString = data.readUTF();
            } else {
                extraData.extraString = null;
            }

            // From version 12 the features JSON comes first, then the plan name written from
            // _pricingPlan.name; unreadable JSON leaves the map partly filled.
            HashMap<String, String> map = new HashMap<String, String>();
            String premiumFeatures = null;
            if (dbVersion >= 12) {
                String features = data.readUTF();
                premiumFeatures = data.readUTF();
                SerialNumber2.loadMapFast(features, map);
            }

            // A stored installer replaces the current one unless it is empty or the current value
            // is the one exempted here; older files take the system installer.
            if (dbVersion >= 13) {
                String tmpInstaller = data.readUTF();
                if (!TextUtils.isEmpty(tmpInstaller) && !"fileman_sony_uc".equals(installerPackageName))
                    installerPackageName = tmpInstaller;
                DebugLogger.log("Installer", "loadFromFile - data.readUTF()");
            } else {
                installerPackageName = SystemUtils.getInstallerPackageName();
                DebugLogger.log("Installer", "SystemUtils.getInstallerPackageName()");
            }

            // Origin defaults to iap for files before version 14, and the level then follows
            // premium as read so far.
            String premiumOrigin = PricingPlan.Origin.iap.name();
            String premiumPlanName;
            if (dbVersion >= 14) {
                premiumPlanName = data.readUTF();
                premiumOrigin = data.readUTF();
            } else {
                premiumPlanName = premium ? TargetConfig.getLicenseLevelName() : "free";
            }

            boolean oldPremium = premium;
            if (dbVersion >= 15) {
                boolean testPremium = data.readBoolean();
            }

            if (dbVersion >= 16) {
                String tmpReferrer = data.readUTF();
                if (!TextUtils.isEmpty(tmpReferrer))
                    referrerString = tmpReferrer;
                DebugLogger.log("Referrer", "loadFromFile - data.readUTF()");
            } else {
                referrerString = ReferrerReceiver.Companion.getReferrer();
                DebugLogger.log("Referrer", "ReferrerReceiver.getReferrer()");
            }

            // Fields missing from older versions keep the current plan's values.
            long driveStorageSize = _pricingPlan.storage;
            if (dbVersion >= 17) {
                driveStorageSize = data.readLong();
                DebugLogger.log("Drive Storage Size", "loadFromFile - data.readUTF()");
            }

            long retentionPeriodMs = _pricingPlan.retentionPeriod;
            long dailyDownloadQuota = _pricingPlan.dailyDownloadQuota;
            long binPurgePeriod = _pricingPlan.binPurgePeriod;
            Long uploadFileSizeLimit = _pricingPlan.uploadFileSizeLimit;
            int storageTier = _pricingPlan.storageTier;
            String storageTitle = _pricingPlan.storageTitle;
            if (dbVersion >= 18) {
                retentionPeriodMs = data.readLong();
                dailyDownloadQuota = data.readLong();
                binPurgePeriod = data.readLong();

                storageTier = data.readInt();
                storageTitle = data.readUTF();
            }

            if (dbVersion >= 19) {
                long storedLimit = data.readLong();
                // Worked example: a stored -100 becomes null, and any other value such as
                // 104857600 is used as is.
                uploadFileSizeLimit = storedLimit == -100 ? null : storedLimit; // -100 stands for null
            }

            LicenseLevel licenseLevelNew = LicenseLevel.fromName(premiumPlanName);
            // Matched ignoring case; any other origin string maps to iap.
            PricingPlan.Origin origin = "packageName".equalsIgnoreCase(premiumOrigin) ? PricingPlan.Origin.packageName :
                    "MsConnect".equalsIgnoreCase(premiumOrigin) ? PricingPlan.Origin.MsConnect : PricingPlan.Origin.iap;

            PricingPlan filePlan = new PricingPlan(premiumFeatures, licenseLevelNew, map, driveStorageSize,
                    retentionPeriodMs, dailyDownloadQuota, binPurgePeriod, uploadFileSizeLimit, storageTier, storageTitle, origin);

            // A license that lost premium while it needed a fresh MS Connect answer, or whose TEST
            // activation was dropped, starts from an empty plan instead of the stored one.
            if (!premium && (premiumActivationNeedsMSConnectResponse || forcedPremiumFlag)) {
                filePlan = new PricingPlan();
            }

			log("loadFromFile - TCCmn.forcedPremium()" + TargetConfig.isFeatureEnabled(), null);
			log("loadFromFile - filePlan: " + filePlan, null);

            // On feature-enabled targets a package-name plan is built, free-enhanced unless the
            // trial is active and expired. It replaces the stored plan when that plan is not
            // premium, or is a package-name plan with a different level, and premium then follows
            // it.
            if (TargetConfig.isFeatureEnabled()) {
                PricingPlan oemOverriddenPlan = new PricingPlan();

				log("loadFromFile - isTrial()" + isTrialActive(), null);
				log("loadFromFile - isExpired()" + isExpired(), null);

                if (!isTrialActive() || !isExpired()) {
                    oemOverriddenPlan = oemOverriddenPlan.enhanceIfFree(PricingPlan.Origin.packageName);
                }

                /* if trial type was changed, use the file value */
				log("loadFromFile - filePlan.isPremium()" + filePlan.isPremium(), null);
				log("loadFromFile - filePlan.getOrigin()" + filePlan.origin, null);
                if (!filePlan.isPremium() ||
                        (PricingPlan.Origin.packageName.equals(filePlan.origin) &&
                                filePlan.licenseLevel != oemOverriddenPlan.licenseLevel)) {
                    premium = oemOverriddenPlan.isPremium();
                    this.premiumActivationType = premium ? PremiumType.PACKAGE_NAME : PremiumType.NONE;
                    filePlan = oemOverriddenPlan;
                }
            }
            else {
                // Without the feature, a package-name premium from the file is withdrawn.
                if (premium && this.premiumActivationType == PremiumType.PACKAGE_NAME) {
                    premium = false;
                    this.premiumActivationType = PremiumType.NONE;
                    filePlan = new PricingPlan();
                }
            }

            // premium is then raised if the merged plan is premium; it is never lowered at this
            // step.
            _pricingPlan = _pricingPlan.mergeWith(filePlan);
			log("loadFromFile - targetConfigPricingPlan - _pricingPlan@" + _pricingPlan.hashCode(), null);
			log("loadFromFile - _pricingPlan" + _pricingPlan, null);

            if (_pricingPlan.isPremium() && !premium) {
                premium = true;
            }

            // oldPremium was taken after the version-3 block, so this catches changes made by the
            // plan logic; either source leads to one notification.
            if (oldPremium != premium)
                notify = true;

            if (notify)
                notifyLicenseChanged();

        } catch (Throwable t) {
            // Clearing deviceId is how failure is reported; loadFromFiles then tries the next
            // volume.
            deviceId = null;
            log("Licenses", t);
        } finally {
            StreamUtils.closeQuietlyAllowingDataLoss(data);
            // The cipher stream is closed separately only when it wraps the file stream; the file
            // stream is closed last in every case.
            if (in != originalStream)
                StreamUtils.closeQuietlyAllowingDataLoss(in);
            StreamUtils.closeQuietlyAllowingDataLoss(originalStream);
        }
    }

    /**
     * Tries the license copy on each storage volume in order and stops at the first that decodes;
     * copies are read with restored set, which drops a PremiumType.KDDI activation.
     */
    public final synchronized boolean loadFromFiles() {

        if (SerialNumber2.isFeatureOverride())
            canSaveToStorage = true;

        final ArrayList<String> paths = (ArrayList<String>) SdEnvironment.refreshVolumes();

        for (final String path: paths) {
            File file = getLicenseFile(path);
            FileInputStream in;
            try {
                in = new FileInputStream(file);
                loadFromStream(in, true);
            } catch (FileNotFoundException e) {
                // ignore
            }

            // A failed stream leaves deviceId null, so the loop moves on to the next volume.
            if (deviceId != null)
                break;
        }

        return deviceId != null;
    }

    /**
     * Each branch hands reloadRunnable on, directly or through a purchase or MS Connect callback,
     * because it is what clears reloading and releases queued actions. A premium license is
     * rechecked only when forced or isRecheckDue; otherwise it finishes at once.
     */
    public final void recheckLicense(boolean ignoreTimersForPremium, @Nullable Runnable onFinish, LicenseOptions options) {
        log("Reckeck license premium: " + premium +
                " type " + premiumActivationType +
                " ignoreTimersForPremium:" + ignoreTimersForPremium, null);
        ReloadRunnable reloadRunnable = new ReloadRunnable(onFinish);
        if (premium) {
            if (!ignoreTimersForPremium && !isRecheckDue())
                reloadRunnable.run();
            else {
                // the numbers select the store to query
                if (premiumActivationType == PremiumType.PLAY_IAP) {
                    InAppPurchaseUtils.queryPurchases(new PurchaseListener(reloadRunnable, options), 0);
                } else if (premiumActivationType == PremiumType.SAMSUNG_IAP) {
                    InAppPurchaseUtils.queryPurchases(new PurchaseListener(reloadRunnable, options), 1);
                } else if (premiumActivationType == PremiumType.AMAZON_IAP) {
                    InAppPurchaseUtils.queryPurchases(new PurchaseListener(reloadRunnable, options), 3);
                } else if (premiumActivationType == PremiumType.NOKIA_IAP) {
                    InAppPurchaseUtils.queryPurchases(new PurchaseListener(reloadRunnable, options), 4);
                } else if (premiumActivationType == PremiumType.KDDI) {
                    InAppPurchaseUtils.queryPurchases(new PurchaseListener(reloadRunnable, options), 8);
                } else if (premiumActivationType == PremiumType.HUAWEI_IAP) {
                    InAppPurchaseUtils.queryPurchases(new PurchaseListener(reloadRunnable, options), 10);
                } else if (premiumActivationType == PremiumType.NONE) {
                    // Premium with no activation type runs the IAP listener and then a
                    // TaskRunnable2 step before reloadRunnable, deferred until the tag manager is
                    // ready.
                    PurchaseListener listener = new PurchaseListener(new TaskRunnable2(this, reloadRunnable, 3, options), options);
                    TagManager.runWhenReady(null, new DeferredAction(listener, 0));
                } else if (premiumActivationType == PremiumType.MS_CONNECT || premiumActivationType == PremiumType.PACKAGE_NAME) {
                    // MS Connect and package-name activations go through a billing check first,
                    // whose handler is given the MS Connect check runnable.
                    OptionsTaskRunnable msConnectCheckRunnable = new OptionsTaskRunnable(this, options, 3, reloadRunnable);
                    BillingResponseHandler handler = new BillingResponseHandler(this, onFinish, msConnectCheckRunnable);
                    TagManager.runWhenReady(null, new DeferredAction(handler, 0));
                } else
                    reloadRunnable.run();
            }
        } else {
            // Not premium: a registered license re-checks only PremiumType.KDDI purchases; an
            // unregistered one runs the IAP check when forced or due.
            if (registered) {
                if (premiumActivationType == PremiumType.KDDI) {
                    InAppPurchaseUtils.queryPurchases(new PremiumResetBillingHandler(this, options, reloadRunnable), 8);
                } else
                    reloadRunnable.run();
            } else if (ignoreTimersForPremium || isRecheckDue()) {
                log("Reckeck license premium no need start IAP check", null);
                PurchaseListener listener = new PurchaseListener(new CallbackRunnable(this, reloadRunnable, 5, options), options);
                TagManager.runWhenReady(null, new DeferredAction(listener, 0));
            } else {
                log("Reckeck license premium no need ", null);
                reloadRunnable.run();
            }
        }
    }

    public final synchronized void reloadLicense(boolean ignoreTimersForPremium) {
        reloadLicenseWith(ignoreTimersForPremium, null);
    }

    /**
     * Keeps reloads from overlapping: reloading stays set until the recheck's ReloadRunnable runs,
     * and loadLicense rereads stored state before the recheck.
     */
    public final synchronized void reloadLicenseWith(boolean ignoreTimersForPremium, LicenseOptions options) {
        if (hasTestActivation()) {
            log("reload license skipped, MsConfig overrides it", null);
            return;
        }

        if (reloading) {
            log("reload license skipped", null);
            return;
        }
        log("reloadingLicenseFinished started", null);
        reloading = true;
        loadLicense(options);
        recheckLicense(ignoreTimersForPremium, new BackgroundTask(4), options);
    }

    /**
     * Registers a block to be run when SN2 loading is complete. Returns immediately.
     */
    public final synchronized void runWhenLoaded(@NonNull Runnable action) {
        // Posting even when idle keeps the action on the main thread in both cases.
        if (!reloading) {
            BaseApplication.mainHandler.post(action);
        } else {
            pendingRunnables.add(action);
        }
    }

    public final synchronized void saveLicense() {
        saveToFile(null);
    }

    /**
     * Writes the internal database synchronously and, when options allow it or are null, starts a
     * background task for the storage-volume copies. Nothing is written without a deviceId.
     */
    public final synchronized void saveToFile(LicenseOptions options) {
        if (deviceId == null)
            return;

        try {
            // Mode 0 overwrites the private file; with a null cipher it is written unencrypted.
            FileOutputStream fileOutputStream = BaseApplication.get().openFileOutput(".mssnDatabase2", 0);
            writeLicenseStream(fileOutputStream, encryptCipher);
        } catch (FileNotFoundException | NullPointerException e) {
            // ignored
        }

        if (options != null && !options.allowCheck)
            return;

        if (asyncSaveTask != null) {
            asyncSaveTask.cancel(true);
        }
        asyncSaveTask = new SaveLicenseFilesTask(this);
        log("Async save start:" + asyncSaveTask, null);
        asyncSaveTask.executeOnExecutor(SystemUtils.backgroundExecutor);
    }

    /**
     * The write order here is the file format: a change needs a LAST_DB_VERSION bump and a
     * matching dbVersion-guarded read in loadFromStream. Retired fields are written as false, 0 or
     * empty strings to keep positions.
     */
    public final void writeLicenseStream(FileOutputStream fileOutputStream, Cipher saveCipher) {
        OutputStream out = fileOutputStream;
        DataOutputStream data = null;
        try {
            try {
                if (saveCipher != null) {
                    try {
                        // An init failure asserts and then writes plain data through the file
                        // stream.
                        saveCipher.init(Cipher.ENCRYPT_MODE, aesKey);
                        out = new CipherOutputStream(fileOutputStream, saveCipher);
                    } catch (Throwable t) {
                        Debug.handleAssrt(null, t, false, true);
                    }
                }

                log("save started", null);
                dumpLicenseState();

                data = new DataOutputStream(out);

                data.writeUTF(deviceId);
                data.writeInt(firstDay);
                data.writeBoolean(registered);
                activationType.writeTo(data);
                if (activationType != PremiumType.NONE)
                    data.writeUTF(DEFAULT_CODE_KEY);
                data.writeInt(lastAppVersion);
                // The current format version is always written, so a reader of this file enters
                // every guarded block.
                data.writeInt(LAST_DB_VERSION);
                data.writeBoolean(false);
                data.writeLong(lastCheckTime);
                data.writeUTF("");

                data.writeBoolean(premium);
                premiumActivationType.writeTo(data);
                if (premiumActivationType != PremiumType.NONE) {
                    safeWriteUTF(data, DEFAULT_CODE_KEY);
                    data.writeInt(premiumLastDay);
                }
                data.writeBoolean(false);
                data.writeLong(0);

                data.writeBoolean(false);

                data.writeBoolean(premiumWithAce);

                data.writeBoolean(false);
                data.writeLong(0);

                data.writeUTF(debugDeviceId);

                data.writeBoolean(false);
                data.writeLong(0);

                safeWriteUTF(data, extraData.extraString);

                safeWriteUTF(data, SerialNumber2.saveMapFast(_pricingPlan.getFeatures()));
                safeWriteUTF(data, _pricingPlan.name);
                safeWriteUTF(data, installerPackageName);
                safeWriteUTF(data, _pricingPlan.licenseLevel.name());
                safeWriteUTF(data, _pricingPlan.origin.name());
                data.writeBoolean(false);
                safeWriteUTF(data, referrerString);

                // A zero or negative storage size is replaced by the default for the plan's level;
                // the other limits are clamped to at least 0.
                long drivePlanSize = _pricingPlan.storage;
                if (drivePlanSize <= 0) {
                    drivePlanSize = DriveStorageDefaults.instance.getStorageSize(_pricingPlan.licenseLevel);
                }
                data.writeLong(drivePlanSize);
                long retentionPeriodMs = _pricingPlan.retentionPeriod;
                if (retentionPeriodMs <= 0)
                    retentionPeriodMs = 0;
                data.writeLong(retentionPeriodMs);
                long dailyDownloadQuota = _pricingPlan.dailyDownloadQuota;
                if (dailyDownloadQuota <= 0)
                    dailyDownloadQuota = 0;
                data.writeLong(dailyDownloadQuota);
                long binPurgePeriod = _pricingPlan.binPurgePeriod;
                if (binPurgePeriod <= 0)
                    binPurgePeriod = 0;
                data.writeLong(binPurgePeriod);

                int storageTier = _pricingPlan.storageTier;
                if (storageTier <= 0)
                    storageTier = 0;
                data.writeInt(storageTier);
                safeWriteUTF(data, _pricingPlan.storageTitle);

                // Worked example: a null limit is written as -100, which loadFromStream turns back
                // into null.
                Long uploadFileSizeLimit = _pricingPlan.uploadFileSizeLimit;
                if (uploadFileSizeLimit == null)
                    uploadFileSizeLimit = -100L; // -100 stands for null
                data.writeLong(uploadFileSizeLimit);
            } catch (Throwable t) {
                log(null, t);
            }
        } finally {
            // Closing the data stream also closes the cipher stream beneath it, which writes the
            // final padded block; without that close the encrypted file is incomplete.
            StreamUtils.closeQuietlyAllowingDataLoss(data);
        }
    }

    /**
     * @param type              The new licence type to set
     * @param extraData         additional data to store with the license
     * @param resultPricingPlan the plan used when {@code type} needs an MS Connect response
     */
    public final synchronized void setPremiumPurchased(@NonNull PremiumType type, @Nullable ExtraData extraData, LicenseOptions options, @NonNull PricingPlan resultPricingPlan) {
        log("setPremiumPurchased FINAL premiumActivationType = " + type + " extraData: " + (extraData == null ? null : extraData.extraString), null);

        /* save old plan to see if changes occur */
        PricingPlan oldPricingPlan = _pricingPlan;

        boolean notify = true;
        // notify starts true and is cleared only when the new plan matches the old and neither
        // premium nor the activation type changed. Example: a premium PLAY_IAP license rechecked
        // to the same plan saves but does not notify.
        boolean changedPremiumState = !premium;

        /* set the plan values */
        if (!SerialNumber2.needsMsConnectResponse(type)) {
            if (type == PremiumType.MS_CONNECT) {
                _pricingPlan = PricingPlan.create(PricingPlan.Origin.MsConnect, 1);
                log("setPremiumPurchased - _pricingPlan@" + _pricingPlan.hashCode(), null);
            } else if (type == PremiumType.PACKAGE_NAME) {
                _pricingPlan = PricingPlan.create(PricingPlan.Origin.packageName, 1);
                log("setPremiumPurchased - _pricingPlan@" + _pricingPlan.hashCode(), null);
            } else if (type == PremiumType.TEST) {
                _pricingPlan = PricingPlan.create(PricingPlan.Origin.iap, getFeatureProvider().getMaxTier());
                log("setPremiumPurchased - _pricingPlan@" + _pricingPlan.hashCode(), null);
            } else {
                _pricingPlan = PricingPlan.create(PricingPlan.Origin.iap, 1);
                log("setPremiumPurchased - _pricingPlan@" + _pricingPlan.hashCode(), null);
            }
        } else {
            _pricingPlan = resultPricingPlan;
            log("setPremiumPurchased - _pricingPlan@" + _pricingPlan.hashCode(), null);
            MonetizationUtils.updateLicenseLevel(_pricingPlan.licenseLevel);
        }

        premium = true;

        ExtraData currentExtraData = this.extraData;
        // New extra data is taken only when non-empty and different, and it is expected to replace
        // an empty value, as the assertion checks.
        if (extraData != null && !TextUtils.isEmpty(extraData.extraString)
                && !extraData.extraString.equals(currentExtraData.extraString)) {
            Debug.assrt(TextUtils.isEmpty(currentExtraData.extraString));
            currentExtraData.extraString = extraData.extraString;
        }
        if (extraData != null) {
            // An ace purchase also sets the key activation type; these flags are cleared only by
            // unsetPremiumPurchase with KEY_ACE.
            if (extraData.withAce) {
                premiumWithAce = true;
                activationType = PremiumType.KEY_ACE;
            }
            if (extraData.lastDay > 0)
                premiumLastDay = extraData.lastDay;
        }

        if (premiumActivationType != type)
            changedPremiumState = true;

        if (_pricingPlan.sameAs(oldPricingPlan))
            notify = changedPremiumState;

        premiumActivationType = type;
        if (BaseApplication.isLogsEnabled()) {
            log("setPremiumPurchased type: " + type, new Exception("setPremiumPurchased"));
        }
        saveToFile(options);
        if (notify)
            notifyLicenseChanged();
        log("setPremiumPurchased license check finished!", null);
    }

    public final synchronized void setPremiumPurchasedWithInApp(@NonNull PremiumType type, ArrayList inapItems) {
        log("overlay is " + TargetConfig.getLoginOverlay() + " setPremiumPurchasedWithInApp", null);
        setPremiumPurchasedWithInAppFlow(type, inapItems, null);
    }

    /**
     * Marks a reload and creates pendingQueue before starting the purchase task, so other reloads
     * skip and MS Connect checks queue on it. When no MS Connect response is needed, premium is
     * set at once with a tier-1 iap plan while the task runs.
     */
    public final synchronized void setPremiumPurchasedWithInAppFlow(@NonNull PremiumType type,
                                                               ArrayList inapItems, ExtraData extraData) {
        // reloadLicenseWith is skipped until the purchase check finishes
        reloading = true;

        pendingQueue = new ClearCachedNumberRunnable();

        ReloadRunnable onFinish = new ReloadRunnable(pendingQueue);
        final ILogin login = BaseApplication.getLoginInstance();
        boolean needsMsConnectResponse = needsMsConnectResponse(type);
        log("setPremiumPurchasedWithInApp premiumActivationType = " + type +
                " premiumActivationNeedsMSConnectResponse: " + needsMsConnectResponse, null);

        new PremiumPurchaseTask(this, login, inapItems, type, needsMsConnectResponse, onFinish, extraData)
            .executeOnExecutor(SystemUtils.backgroundExecutor);

        if (!needsMsConnectResponse) {
            setPremiumPurchased(type, extraData, null,
                    PricingPlan.create(PricingPlan.Origin.iap, 1));
        }
    }

    /**
     * Returns true whenever a test activation exists, so loadLicense skips stored files. A free
     * test level unsets premium with a TEST plan; any other level sets TEST premium with the
     * target's level, features and default storage.
     */
    public final synchronized boolean applyTestActivation() {
        if (!hasTestActivation())
            return false;

        if (ConnectConfig.resolveTestActivation(null) == LicenseLevel.free) {
            PricingPlan testPlan = new PricingPlan(getPlanLevelName(),
                    LicenseLevel.fromName(TargetConfig.getLicenseLevelName()), TargetConfig.getFeatures(),
                    0L, 0L, 0L, 0L, null, 0, null, PricingPlan.Origin.iap);
            unsetPremiumPurchase(PremiumType.TEST, testPlan, null);
            BaseApplication.showShortToast("Test premium unset");
            return true;
        }

        ExtraData testExtraData = new ExtraData();
        testExtraData.withAce = ConfigOverrides.getBooleanOr("premiumWithAce", false);
        LicenseLevel level = LicenseLevel.fromName(TargetConfig.getLicenseLevelName());
        HashMap<String, String> features = TargetConfig.getFeatures();
        long storage = DriveStorageDefaults.instance.getStorageSize(level);
        setPremiumPurchased(PremiumType.TEST, testExtraData, null, new PricingPlan(null, level, features, storage,
                0L, 0L, 0L, null, 1, null, PricingPlan.Origin.packageName));
        BaseApplication.showShortToast("Test premium set");
        return true;
    }

    public final void unsetPremium(@NonNull PremiumType premiumActivationType) {
        unsetPremiumPurchase(premiumActivationType, new PricingPlan(), null);
    }

    public final synchronized void unsetPremiumPurchase(@NonNull PremiumType newPremiumActivationType,
                                                  PricingPlan pricingPlan,
                                                  LicenseOptions options) {
        unsetPremiumPurchase(newPremiumActivationType, pricingPlan, true, options, false);
    }

    /**
     * A premium license whose type matches, or is NONE on either side, or a package-name trial
     * with days left on an ads-and-feature target, is cleared and saved; otherwise only the plan
     * is reconciled, and a plan change that leaves no premium starts a forced recheck. Passing
     * NONE always matches.
     */
    public final synchronized void unsetPremiumPurchase(
            @NonNull PremiumType newPremiumActivationType,
            PricingPlan pricingPlan,
            boolean lookForTrialPromo,
            LicenseOptions options,
            boolean preservePossibleFreePlan) {

        boolean needsServerCheck = false;
        // KEY_ACE first clears the ace fields; needsServerCheck records whether any was set, so
        // the state is saved even if nothing else changes.
        if (newPremiumActivationType == PremiumType.KEY_ACE) {
            boolean oldPremiumState = this.premiumWithAce
                    | (activationType != PremiumType.NONE)
                    | (premiumLastDay != 0)
                    | registered;

            this.premiumWithAce = false;
            activationType = PremiumType.NONE;
            premiumLastDay = 0;
            registered = false;

            needsServerCheck = oldPremiumState;
        }

        boolean wasPremium = premium;
        int premiumFullDays = getRemainingDays();
        boolean sameOrNoActivationType = (premiumActivationType == newPremiumActivationType) ||
                (premiumActivationType == PremiumType.NONE) || (newPremiumActivationType == PremiumType.NONE);
        boolean showExpiredNotification = (TargetConfig.isAdsEnabled() && TargetConfig.isFeatureEnabled()) && (premiumFullDays > 0)
                && (premiumActivationType == PremiumType.PACKAGE_NAME);

        if (premium && (sameOrNoActivationType || showExpiredNotification)) {
            log("unsetPremiumPurchase type: " + newPremiumActivationType, null);

            PremiumType oldPremiumActivationType = premiumActivationType;

            SharedPreferences prefs = SharedPrefsUtils.getSharedPreferences(IAP_PREFS_NAME);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();

            premium = false;
            premiumActivationType = PremiumType.NONE;

            extraData = new ExtraData();

            _pricingPlan = pricingPlan;

            // On feature-enabled targets the new plan may be raised to a package-name plan, which
            // restores premium under PACKAGE_NAME.
            if (TargetConfig.isFeatureEnabled()) {
                _pricingPlan = _pricingPlan.enhanceIfFree(PricingPlan.Origin.packageName);

                if (_pricingPlan.isPremium()) {

                    log("unsetPremiumPurchase - _pricingPlan.isPremium()" + _pricingPlan.isPremium(), null);
                    premium = _pricingPlan.isPremium();
                    premiumActivationType = PremiumType.PACKAGE_NAME;
                }
            }

            log("unsetPremiumPurchase - _pricingPlan@" + _pricingPlan.hashCode(), null);
            saveToFile(options);
            // The forced recheck runs only when premium really flipped, and PremiumRefreshTask
            // receives the old type.
            if (wasPremium != premium)
                recheckLicense(true, new PremiumRefreshTask(this, oldPremiumActivationType, lookForTrialPromo), options);
        } else {
            // Plans are compared by hash; with equal hashes only a pending KEY_ACE save happens.
            if (_pricingPlan.hash() != pricingPlan.hash()) {
                log("unsetPremiumPurchase different pricing plans: " + _pricingPlan + " vs " + pricingPlan, null);

                // a free plan carrying features set to "yes"
                boolean savePlanToFile = false;
                // Example: a free plan with any "yes" feature value sets savePlanToFile, as does
                // replacing the plan when preservePossibleFreePlan is false; either sends a
                // non-premium result to the forced recheck below instead of a plain save.
                if (!_pricingPlan.isPremium()) {
                    for (Object value : _pricingPlan.features.values()) {
                        if ("yes".equals(value)) {
                            savePlanToFile = true;
                            break;
                        }
                    }
                }

                // A premium plan is merged with the incoming one unless the caller asked to
                // preserve a free plan; otherwise the incoming plan replaces it.
                if (_pricingPlan.isPremium() && !preservePossibleFreePlan) {
                    _pricingPlan = _pricingPlan.mergeWith(pricingPlan);
                    log("unsetPremiumPurchase merged: " + _pricingPlan, null);
                } else {
                    log("unsetPremiumPurchase pricingPlan:" + pricingPlan, null);
                    _pricingPlan = pricingPlan;
                    savePlanToFile |= !preservePossibleFreePlan;
                }

                boolean savedFeatureNotification = (premiumActivationType == PremiumType.NONE) && (!premium) && !savePlanToFile;

                // Saved directly when nothing is active and the flag is clear, or when the plan is
                // premium; otherwise premium and the type are reset and a forced recheck runs.
                if (savedFeatureNotification || _pricingPlan.isPremium()) {
                    saveToFile(options);
                } else {
                    log("unsetPremiumPurchase was _premiumActivationType = " + premiumActivationType +
                            " _premium = " + premium, null);
                    PremiumType oldPremiumActivationType = premiumActivationType;
                    boolean oldPremium = premium || premiumActivationType != PremiumType.NONE;
                    premiumActivationType = PremiumType.NONE;
                    premium = false;

                    recheckLicense(true, new ConditionalPremiumRefreshTask(this, oldPremium,
                        oldPremiumActivationType, lookForTrialPromo), options);
                }
            } else if (needsServerCheck) {
                saveToFile(options);
            }
        }
    }

    /**
     * Starts a background task with the login and type, then unsets locally with an empty plan
     * without waiting for that task.
     */
    public final synchronized void unsetPremiumAndReset(@NonNull PremiumType premiumActivationType) {
        ILogin login = BaseApplication.getLoginInstance();
        new UnsetPremiumTask(login, premiumActivationType).executeOnExecutor(SystemUtils.backgroundExecutor);
        unsetPremiumPurchase(premiumActivationType, new PricingPlan(), null);
    }

    @Override
    public final void onLoggedOut() {
        // An MS Connect activation loses its saved activation record and the follow-up runs after
        // any reload; other types only clear the two payment error flags.
        if (premiumActivationType == PremiumType.MS_CONNECT) {
            SharedPreferences prefs = SharedPrefsUtils.getSharedPreferences(IAP_PREFS_NAME);
            SharedPrefsUtils.removeKey(prefs, "MS_CONNECT_ACTIVATION");
            runWhenLoaded(new SwitchRunnable(this, 17));
        } else {
            SharedPreferences prefs = SharedPrefsUtils.getSharedPreferences(PAYMENT_PREFS_NAME);
            SharedPrefsUtils.removeBulk(prefs, new String[]{"PAYMENT_ERROR_PAYMENT_ALREADY_EXISTS_FOR_ANOTHER_USER_SHOWN",
                    "PAYMENT_ERROR_TOO_MANY_DEVICES"});
        }
    }

    /**
     * Worked example: recheckDaysLimit 7, firstDay 20,000 and today 20,003 give 4; today 20,010
     * gives -3. A negative firstDay, as set after expiry, or a start in the future gives 0.
     */
    public final synchronized int getRemainingDays() {
        int currentDay = (int) (System.currentTimeMillis() / (24 * 3600 * 1000));
        if ((firstDay >= 0) && (currentDay >= firstDay))
            return recheckDaysLimit - (currentDay - firstDay);
        return 0;
    }

    @Override
    public final synchronized void onLoggedIn(@Nullable String response) {
        // Sets reloading directly so runWhenLoaded actions wait; the recheck's ReloadRunnable
        // clears it, and the timers are bypassed.
        loggedIn = true;
        reloading = true;
        log("user is logged in", null);
        recheckLicense(true, null, null);
    }

    public final void redeemCode(final String code, final String deviceId) {
        synchronized (this) {
            // Marks a reload, then the redeem thread gets a PendingCheck whose ReloadRunnable
            // clears reloading and releases queued actions.
            reloading = true;
            ReloadRunnable reloadRunnable = new ReloadRunnable(null);

            PendingCheck pending = new PendingCheck(reloadRunnable);
            synchronized (this) {
            }
            new RedeemCodeThread(pending, code, deviceId).start();
        }
    }

    /**
     * Completion paths: already MS Connect premium with a login runs it now; a pending in-app
     * purchase queue gets it appended; no payment operator runs it now; otherwise a background
     * bulk-features query runs it from MsConnectCallback with updateLastCheck false.
     */
    public final synchronized void checkMsConnectLicense(@Nullable Runnable afterCompletion, LicenseOptions options) {
        ILogin login = BaseApplication.getLoginInstance();

        if (premiumActivationType == PremiumType.MS_CONNECT && login.isLoggedIn()) {
            afterCompletion.run();
            return;
        }

        if (pendingQueue != null) {
            RunnableQueue q = pendingQueue;
            synchronized (q) {
                q.runnables.add(afterCompletion);
            }
            return;
        }

        log("IAP check found no premium -> try to start MSConnect check", null);

        ILogin.PaymentOperator paymentOperator = login.getPaymentOperator();
        if (paymentOperator == null) {
            log("recheckLicense PaymentOperator is null", null);
            afterCompletion.run();
            return;
        }

        log("start MSConnect check", null);
        new VoidTask() {
            @Override
            public final void doInBackground() {
                final ArrayList<String> accountList = buildAccountList(SerialNumber2.this, false);
                MsConnectCallback callback = new MsConnectCallback(PremiumType.MS_CONNECT, null, false, options, afterCompletion, null);
                ((ConnectManager) paymentOperator).getBulkFeatures(accountList, callback, false);
            }
        }.executeOnExecutor(SystemUtils.backgroundExecutor);
    }

    /**
     * Clamps to 0 and, the first time it reaches 0, sets firstDay to -1 and saves, so
     * getRemainingDays answers 0 from then on without date math.
     */
    public final synchronized int getRemainingDaysClamped() {
        int remainingDays = getRemainingDays();
        if (remainingDays < 0)
            remainingDays = 0;
        if ((remainingDays == 0) && (firstDay != -1)) {
            firstDay = -1;
            saveLicense();
        }
        return remainingDays;
    }

    @Override
    public final synchronized void onLicenseChanged(int newPlanHashCode, boolean isPremium) {
        // Only a change in the premium flag or the plan hash schedules the font scanner task.
        if (premium == isPremium && newPlanHashCode == _pricingPlan.hash()) {
            log("onLicenseChanged license skipped - same license", null);
        } else {
            new NotifyFontScannerTask(this).executeOnExecutor(UiUtils.executor);
        }
    }

    @Override
    public final void onUserChanged() {
        log("user is changed", null);
        recheckLicense(true, null, null);
    }

    /**
     * Logs a snapshot of the stored fields, only when logging is on; called on load and before
     * each save.
     */
    public final void dumpLicenseState() {
        if (!BaseApplication.isLogsEnabled())
            return;

        SimpleDateFormat sdf = TimeSettings.SDF_TIMESTAMP.get();

        StringBuilder buffer = new StringBuilder();
        buffer.append("deviceId: " + deviceId + '\n');
        buffer.append("firstDay: " + sdf.format(new Date(firstDay)) + '\n');
        buffer.append("registered: " + registered + '\n');
        buffer.append("activationType: " + activationType + '\n');

        buffer.append("lastAppVersion: " + lastAppVersion + '\n');
        buffer.append("LAST_DB_VERSION: " + LAST_DB_VERSION + '\n');
        buffer.append("lastCheckTime: " + sdf.format(new Date(lastCheckTime)) + '\n');

        buffer.append("premium: " + premium + '\n');
        buffer.append("premiumActivationType: " + premiumActivationType + '\n');
        buffer.append("premiumLastDay: " + sdf.format(new Date(premiumLastDay)) + '\n');
        buffer.append("premiumWithACE: " + premiumWithAce + '\n');
        buffer.append("premiumExtraString: " + extraData.extraString + '\n');

        buffer.append("installerPackageName: " + installerPackageName + '\n');

        buffer.append("pricingPlan: " + _pricingPlan + '\n');
        buffer.append("referrerString: " + referrerString + '\n');
        buffer.append("driveStorageSize: " + _pricingPlan.storage + '\n');
        buffer.append("retentionPeriodMs: " + _pricingPlan.retentionPeriod + '\n');
        buffer.append("dailyDownloadQuota: " + _pricingPlan.dailyDownloadQuota + '\n');
        buffer.append("binPurgePeriod: " + _pricingPlan.binPurgePeriod + '\n');

        buffer.append("storageTier: " + _pricingPlan.storageTier + '\n');
        buffer.append("storageTitle: " + _pricingPlan.storageTitle + '\n');

        String text = buffer.toString();
        String title = "Serial dump";
        DebugLogger.logBlock("Licenses", title,
                "=============================\n"
                        + text
                        + title + " end =============================\n");
    }

    @NonNull
    public final String getPlanLevelName() {
        return _pricingPlan.licenseLevel.name();
    }

    /**
     * Worked example: root "/storage/x" gets a slash added, giving "/storage/x/" + deviceIdSalt +
     * "/.nomedia".
     */
    public final File getLicenseFile(String root) {
        if (!root.endsWith("/"))
            root += '/';
        return new File(StringConcat.append(StringConcat.builder(root), deviceIdSalt, "/.nomedia"));
    }

    public final String getDebugDeviceId() {
        // The "forcedDeviceId" override, when set, wins over the stored debug ID.
        return ConfigOverrides.getOverride("forcedDeviceId", debugDeviceId);
    }

    /**
     * Expired means unregistered, no trial days left and a trial active; the call may save the
     * license through getRemainingDaysClamped.
     */
    public final synchronized boolean isExpired() {
        return !registered && (getRemainingDaysClamped() == 0) && isTrialActive();
    }

    /**
     * Uses the absolute difference, so a clock set back by more than the period also counts as
     * due. Example: lastCheckTime 0, as on a fresh install, is due.
     */
    public final boolean isRecheckDue() {
        DebugLogger.log("Licenses", "isTimeForRecheck: force:false" + " conditions: " + (Math.abs(System.currentTimeMillis() - lastCheckTime) > recheckPeriodMs));

        return Math.abs(System.currentTimeMillis() - lastCheckTime) > recheckPeriodMs;
    }

    /**
     * Carries purchase extras into setPremiumPurchased: extraString is stored, withAce switches to
     * the key ace activation, and a positive lastDay sets premiumLastDay.
     */
    public static final class ExtraData {
        public String extraString;
        public boolean withAce;
        public int lastDay;

        public ExtraData() {
            withAce = false;
            lastDay = 0;
        }

        public ExtraData(int unused) {
        }
    }

    public static final class LicenseOptions {
        /**
         * Snapshot taken at creation; false suppresses the storage-volume copies in saveToFile and
         * the storage flag in loadLicense.
         */
        public final boolean allowCheck = SerialNumber2.isFeatureOverride();
    }

    public final class PendingCheck {

        public final ReloadRunnable queue;

        public PendingCheck(@Nullable ReloadRunnable reloadRunnable) {
            this.queue = reloadRunnable;
        }
    }

    /**
     * Ends a reload: clears reloading and posts each queued action under the instance lock, then
     * runs nextRunnable outside that lock.
     */
    public final class ReloadRunnable implements Runnable {
        public final Runnable nextRunnable;

        public ReloadRunnable(Runnable nextRunnable) {
            this.nextRunnable = nextRunnable;
        }

        @Override
        public final void run() {
            synchronized (SerialNumber2.this) {
                reloading = false;
                for (Iterator<Runnable> it = pendingRunnables.iterator(); it.hasNext(); ) {
                    Runnable runnable = it.next();
                    BaseApplication.mainHandler.post(runnable);
                    it.remove();
                }
            }
            if (nextRunnable != null)
                nextRunnable.run();
            log("reloadingLicenseFinished finished", null);
        }
    }

    /**
     * Posts its follow-up to the main thread when a billing result arrives; completion and options
     * are kept for that follow-up.
     */
    public final class PurchaseListener implements BillingResultListener {
        public final Runnable completion;
        public final LicenseOptions options;

        public PurchaseListener(@Nullable Runnable completion, LicenseOptions options) {
            this.completion = completion;
            this.options = options;
        }

        @Override
        public final void onResult(BillingResponse result) {
            BaseApplication.mainHandler.post(new DispatchRunnable(this, 14));
        }
    }

    /**
     * run holds the queue's own lock, the same one checkMsConnectLicense takes to add, so
     * additions wait until a run finishes.
     */
    public static class RunnableQueue implements Runnable {
        public final ArrayList<Runnable> runnables = new ArrayList<>();

        @Override
        public synchronized void run() {
            for (Runnable r : runnables)
                r.run();
        }
    }

    /**
     * Turns a bulk-features reply into setPremiumPurchased or unsetPremiumPurchase. premiumType is
     * the activation being checked, updateLastCheck marks a timed recheck that may stamp
     * lastCheckTime, and completion runs after either outcome.
     */
    public final class MsConnectCallback implements ILogin.PaymentOperator.FeaturesCallback {
        public final boolean hasPremiumItems;
        public final ExtraData extraData;
        @NonNull
        public final PremiumType premiumType;
        public final boolean updateLastCheck;
        public final Runnable completion;
        public final LicenseOptions options;

        /**
         * Example: items with only fonts and consumable IDs leave hasPremiumItems false, while one
         * other ID makes it true; onError uses it to keep premium when the server cannot answer.
         */
        public MsConnectCallback(PremiumType premiumType, ArrayList inapps, boolean updateLastCheck, LicenseOptions options, @Nullable Runnable completion, ExtraData extraData) {
            // any purchase that is neither a fonts pack nor a consumable
            boolean premiumItemFound = false;
            if (inapps != null && !inapps.isEmpty()) {
                for (Object item : inapps) {
                    Payments.PaymentBase payment = (Payments.PaymentIn) item;
                    if (!SkuTag.FONTS_IAP.matches(payment.getInAppItemId())
                            && !SkuTag.CONSUMABLE.matches(payment.getInAppItemId())) {
                        premiumItemFound = true;
                        break;
                    }
                }
            }
            hasPremiumItems = premiumItemFound;

            this.extraData = extraData;
            this.premiumType = premiumType;
            this.updateLastCheck = updateLastCheck;

            this.completion = completion;
            this.options = options;
        }

        /**
         * Premium is decided by the plan's "MDP-A" feature being "yes". Returns the expiry in
         * milliseconds, Long.MAX_VALUE for a premium plan without expiry, and -1 otherwise.
         */
        @Override
        public final long onSuccess(Payments.BulkFeatureResult res) {

            log(this + " onSuccess: " + res.toString(), null);

            ArrayList<PaygAnalytics.PlanHolder> skusMap = new ArrayList<>();
            PricingPlan emptyPlan = new PricingPlan();
            Payments.FeaturesResult user = res.getUser();
            boolean keepPremium = true;

            long ret;
            PricingPlan resultPlan;
            Date expires;
            Payments.FeaturesResult.ValiditySource validitySource;
            boolean msConnectTooManyDevices;
            // A premium user plan stamps lastCheckTime only on timed rechecks and records expiry
            // and validity source; a too-many-devices status, or a "no" status on an untimed
            // check, sets keepPremium false.
            if (user != null) {
                resultPlan = new PricingPlan(user, PricingPlan.Origin.MsConnect);
                skusMap.add(new PaygAnalytics.PlanHolder(resultPlan));
                log(this + " userPlan:" + resultPlan, null);
                if (resultPlan.isPremium()) {

                    if (updateLastCheck) {
                        synchronized (SerialNumber2.this) {
                            lastCheckTime = System.currentTimeMillis();
                        }
                    }

                    expires = user.getExpires();
                    ret = expires != null ? expires.getTime() : Long.MAX_VALUE;

                    validitySource = user.getValiditySource();
                    log(this + " user premiumType:" + validitySource, null);
                } else {
                    expires = null;
                    validitySource = null;
                    ret = -1L;
                }

                Payments.FeaturesResult.Status status = user.getStatus();
                if (Payments.FeaturesResult.Status.tooManyDevices.equals(status)) {
                    msConnectTooManyDevices = true;
                    keepPremium = false;
                } else if (Payments.FeaturesResult.Status.no.equals(status) && !updateLastCheck) {
                    msConnectTooManyDevices = false;
                    keepPremium = false;
                } else {
                    msConnectTooManyDevices = false;
                }
            } else {
                // No user data yields an empty plan, merged with the target's test plan under a
                // test activation.
                resultPlan = hasTestActivation()
                        ? emptyPlan.mergeWith(new PricingPlan(getPlanLevelName(),
                        LicenseLevel.fromName(TargetConfig.getLicenseLevelName()), TargetConfig.getFeatures(),
                        0L, 0L, 0L, 0L, null, 0, null, PricingPlan.Origin.iap))
                        : emptyPlan;
                log(this + " userPlan: user is null", null);
                msConnectTooManyDevices = false;
                expires = null;
                validitySource = null;
                ret = -1L;
            }

            log(this + " resultPlan: " + resultPlan, null);
            res.getInapps();
            if ("yes".equals(resultPlan.getFeatureValue("MDP-A"))) {
                log(this + " onSuccess setPremium", null);
                // The plan origin picks the activation type: MsConnect and packageName map to
                // their own types, anything else to the type being checked.
                if (PricingPlan.Origin.MsConnect.equals(resultPlan.origin)) {
                    notifyQueryFinished(PremiumType.MS_CONNECT, false, false, expires, resultPlan, validitySource);
                } else if (PricingPlan.Origin.packageName.equals(resultPlan.origin)) {
                    notifyQueryFinished(PremiumType.PACKAGE_NAME, false, false, expires, resultPlan, validitySource);
                } else {
                    notifyQueryFinished(premiumType, false, false, expires, resultPlan, validitySource);
                }
                PaygAnalytics.report(skusMap, null);
                if (PremiumType.MS_CONNECT == premiumType) {
                    SharedPrefsUtils.putString(SubscriptionNotifications.prefs, "premium_type", "SUBKEY_ABOUT_TO_EXPIRE");
                }
            } else {
                log(this + " onSuccess unsetPremium", null);
                // A logged-out user on a timed recheck passes false, otherwise keepPremium; the
                // flag reaches unsetPremiumPurchase as lookForTrialPromo.
                boolean unsetPremium = !BaseApplication.getLoginInstance().isLoggedIn() && updateLastCheck ? false : keepPremium;
                notifyQueryFinished(PremiumType.NONE, unsetPremium, msConnectTooManyDevices, expires, resultPlan, validitySource);
            }

            // Runs after the state update, so waiting actions see the result.
            if (completion != null)
                completion.run();

            if (ret == -1)
                log(this + " validTo is not set", null);
            else
                log(this + " validTo is " + new Date(ret), null);
            return ret;
        }

        /**
         * Routing: an MS Connect result records validity source and expiry in prefs, then sets
         * premium; other positive types set premium; a NONE result unsets the checked type,
         * clearing stored MS Connect data first; a current TEST activation is left alone in the
         * last case.
         */
        public final void notifyQueryFinished(@NonNull PremiumType resultType,
                                         boolean unsetPremium, boolean msConnectTooManyDevices,
                                         Date expires, PricingPlan resultPlan, Payments.FeaturesResult.ValiditySource validitySource) {
            if (resultType == PremiumType.MS_CONNECT) {
                log(this + " queryFinished() setMsConnectPremiumPurchased expires: " + expires, null);
                synchronized (SerialNumber2.this) {
                    if (validitySource != null) {
                        SharedPrefsUtils.putString(prefs, PREMIUM_TYPE_KEY, validitySource.toString());
                    }
                    if (expires != null) {
                        SharedPrefsUtils.putLong(prefs, PREMIUM_EXPIRES_KEY, expires.getTime(), false);
                    }
                    SharedPrefsUtils.setPrefValue(IAP_PREFS_NAME, "MS_CONNECT_ACTIVATION",
                            "MS_CONNECT_ACTIVATION expires=" + expires + " plan=" + resultPlan);
                    setPremiumPurchased(PremiumType.MS_CONNECT, extraData, options, resultPlan);
                }
            } else if (resultType != PremiumType.NONE) {
                log(this + " queryFinished() setPremiumPurchased premiumActivationType: " + resultType + " extraData: " + (extraData == null ? null : extraData.extraString), null);
                setPremiumPurchased(resultType, extraData, options, resultPlan);
            } else if (premiumType == PremiumType.MS_CONNECT) {
                log(this + " queryFinished() unsetMsConnectPremiumPurchase expires: " + expires, null);
                // The too-many-devices notice is posted to the main thread.
                if (msConnectTooManyDevices)
                    BaseApplication.mainHandler.post(new TooManyDevicesNotifier());

                SharedPrefsUtils.removeBulk(prefs, new String[]{PREMIUM_EXPIRES_KEY, PREMIUM_TYPE_KEY});
                unsetPremiumPurchase(PremiumType.MS_CONNECT, resultPlan, unsetPremium, options, true);
            } else {
                if (SerialNumber2.this.premiumActivationType == PremiumType.TEST)
                    return;
                log(this + " queryFinished() unsetPremiumPurchase premiumActivationType: " + resultType, null);
                unsetPremiumPurchase(resultType, resultPlan, unsetPremium, options, true);
            }
        }

        @Override
        public final void onError(ApiException e) {

            PaygAnalytics.report(null, ApiException.getErrorCode(e));

            log(this + " onError: " + e.toString(), null);

            ILogin iLogin = BaseApplication.getLoginInstance();
            PricingPlan currentPlan = _pricingPlan;
            // A logged-out user or a profile-load error discards an MS Connect plan; any other
            // plan is reused.
            PricingPlan plan = (!iLogin.isLoggedIn() || ApiException.getErrorCode(e) == ApiErrorCode.couldNotLoadProfile)
                    && currentPlan.origin == PricingPlan.Origin.MsConnect ? new PricingPlan() : currentPlan;

            if (hasPremiumItems) {
                log(this + " onError setPremium", null);
                notifyQueryFinished(premiumType, false, false, null, plan.enhanceIfFree(PricingPlan.Origin.iap), null);
            } else if (TargetConfig.isFeatureEnabled() && PricingPlan.Origin.packageName.equals(plan.origin)) {
                notifyQueryFinished(PremiumType.PACKAGE_NAME, false, false, null, plan, null);
            } else if (premiumType == PremiumType.MS_CONNECT) {
                if ((iLogin.isLoggedIn() && ApiException.getErrorCode(e) != ApiErrorCode.couldNotLoadProfile) || !updateLastCheck) {
                    long nowCal = Calendar.getInstance().getTimeInMillis();

                    // Example: stored expiry 1,000 with now 2,000 unsets premium; -1 means no
                    // expiry was stored, and premium is kept.
                    long premiumExpiresTime = prefs.getLong(PREMIUM_EXPIRES_KEY, -1);
                    if (premiumExpiresTime <= nowCal && premiumExpiresTime != -1) {
                        PricingPlan fallbackPlan = new PricingPlan();
                        SharedPrefsUtils.removeBulk(prefs, new String[]{PREMIUM_EXPIRES_KEY, PREMIUM_TYPE_KEY});

                        unsetPremiumPurchase(PremiumType.MS_CONNECT, fallbackPlan, true, options, true);
                    }
                } else {
                    // Reached only on a timed check with no login or a profile-load error; unsets
                    // with lookForTrialPromo false.
                    notifyQueryFinished(PremiumType.NONE, false, false, null, plan, null);
                }
            } else {
                log(this + " onError unsetPremium", null);
                notifyQueryFinished(PremiumType.NONE, true, false, null, plan, null);
            }

            log(e.toString(), null);
            // A client session error queues a follow-up behind any running reload.
            if (ApiException.getErrorCode(e) == ApiErrorCode.clientError && SystemUtils.isSessionError(e)) {
                runWhenLoaded(new DeferredRunnable(SerialNumber2.this, 18));
            }

            if (completion != null)
                completion.run();
        }
    }
}
