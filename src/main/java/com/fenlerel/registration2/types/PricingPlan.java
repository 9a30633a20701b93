/*
 * Holds one licensing plan: a license level, a feature map whose values count as on only when
 * equal to "yes" ignoring case, and storage, retention, download and upload limits, tagged with
 * the Origin it came from. A plan can be built from explicit values, from the FeatureFlags test
 * activation through create and createForOrigin, or from a Payments.FeaturesResult. Each
 * constructor fills the license level through resolveLicenseLevel, so it is never null. mergeWith
 * combines two plans: origin rank and license pick the name, "yes" features from either side are
 * kept, and pickLimit chooses each limit. toString is cached per instance and backs both
 * getCachedHash and the "Licenses" debug log lines.
 */
package com.fenlerel.registration2.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.LicenseManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.features.FeatureFlags;
import app.log.DebugLog;
import app.util2.AppUtils;

public final class PricingPlan {
    @NonNull
    public final String name;
    @NonNull
    public final HashMap<String, String> features;
    /**
     * In create this is a byte count, such as 20 * 1024 * 1024 * 1024 for 20 GB.
     */
    public final long storage;
    /**
     * Holds the deletePermanentPeriod argument, or the result's getRetentionPeriodMs value when
     * built from a FeaturesResult.
     */
    public final long retentionPeriod;
    public final long binPurgePeriod;
    public final long dailyDownloadQuota;
    public final int storageTier;
    @Nullable
    public final String storageTitle;
    public @NonNull
    final LicenseLevel licenseLevel;
    public @NonNull
    final PricingPlan.Origin origin;
    // true when the plan, or one it was merged from, came from MsConnect
    public boolean fromMsConnect;

    /**
     * Filled by the first toString call, which each constructor makes for its log line, and
     * returned unchanged after that.
     */
    public String cachedString = null;
    /**
     * -1 means not computed yet; a string whose hashCode happens to be -1 is recomputed on every
     * call.
     */
    public int cachedHash = -1;

    /**
     * Gives the no-argument constructor its storage: 20 GB on fixed-quota builds or devices,
     * otherwise chosen by the ordinal of maxLicense, which is fixed at LicenseLevel.free here.
     */
    private static long defaultStorageLimit() {
        BaseApplication.get().setupComponents();
        LicenseLevel maxLicense = LicenseLevel.free;
        if (VersionCompatibilityUtils.isFixedQuotaBuild() || VersionCompatibilityUtils.isFixedQuotaDevice()) {
            return 20 * 1024 * 1024 * 1024L; // 20 GB
        }
        switch (maxLicense.ordinal()) {
            case 1:
                return 15 * 1024 * 1024 * 1024L;
            case 2:
                return 50 * 1024 * 1024 * 1024L;
            default:
                return 20 * 1024 * 1024 * 1024L;
        }
    }

    /**
     * The empty feature map has no MDP-A key, so the level resolves to free and the name becomes
     * "free"; origin is packageName.
     */
    public PricingPlan() {
        this(null, null, new HashMap<>(), defaultStorageLimit(), 0L, 0L, 0L, null, 0, null, Origin.packageName);
    }

    /**
     * Picks the storage limit for maxLicense and sets the other limits to 0 or null. A null level
     * takes the Debug.assertNowWith branch with the limit left at 0, fixed-quota builds or devices
     * get 20 GB, and otherwise ordinal 1 gives 15 GB, ordinal 2 gives 50 GB and any other ordinal
     * 20 GB.
     */
    public static PricingPlan create(@Nullable LicenseLevel maxLicense, @NonNull Map<String, String> allAvailableFeatures, @NonNull Origin origin, int storageTier) {
        BaseApplication.get().setupComponents();
        long limit = 0;
        if (!(maxLicense instanceof LicenseLevel)) {
            Debug.assertNowWith("Please pass LicenseLevel object");
        } else if (VersionCompatibilityUtils.isFixedQuotaBuild() || VersionCompatibilityUtils.isFixedQuotaDevice()) {
            limit = 20 * 1024 * 1024 * 1024L; // 20 GB
        } else {
            switch (maxLicense.ordinal()) {
                case 1:
                    limit = 15 * 1024 * 1024 * 1024L;
                    break;
                case 2:
                    limit = 50 * 1024 * 1024 * 1024L;
                    break;
                default:
                    limit = 20 * 1024 * 1024 * 1024L;
                    break;
            }
        }
        return new PricingPlan(null, maxLicense, allAvailableFeatures, limit, 0L, 0L, 0L, null, storageTier, null, origin);
    }

    @NonNull
    public static PricingPlan createForOrigin(@NonNull PricingPlan.Origin origin) {
        // Uses the FeatureFlags license name and test features with storage tier 1; if fromName
        // yields null, create asserts and the constructor resolves the level from those features.
        return create(LicenseLevel.fromName(FeatureFlags.getLicenseLevelName()), FeatureFlags.getTestActivationFeatures(), origin, 1);
    }

    public PricingPlan(@Nullable String pricingPlanName, @Nullable LicenseLevel maxLicense, @NonNull Map<String, String> allAvailableFeatures,
            long storage, long deletePermanentPeriod, long dailyDownloadQuota, long binPurgePeriod, Long uploadFileSizeLimit,
            int storageTier, String storageTitle, @NonNull Origin origin) {
        // Copies the map, so later changes to allAvailableFeatures are not seen by this plan.
        features = new HashMap<>();
        features.putAll(allAvailableFeatures);

        // A null level resolves to premium only when MDP-A is "yes", so the fallback below runs
        // only for a non-free level passed in while MDP-A is not "yes".
        maxLicense = resolveLicenseLevel(maxLicense, allAvailableFeatures);

        // MDP-A not enabled: fall back to the configured license level and features
        if (maxLicense != LicenseLevel.free && !isMdpAEnabled()) {
            maxLicense = LicenseLevel.fromName(FeatureFlags.getLicenseLevelName());
            Map<String, String> defaultFeatures = FeatureFlags.getTestActivationFeatures();
            for (Map.Entry<String, String> e : defaultFeatures.entrySet()) {
                String feature = e.getKey();
                String value = e.getValue();
                // A feature already "yes" keeps that value and every other key takes the
                // FeatureFlags value; example: {X: yes, Y: no} with defaults {X: no, Y: yes} gives
                // {X: yes, Y: yes}.
                String userValue = features.get(feature);
                if (userValue != null && "yes".equalsIgnoreCase(userValue)) {
                    value = userValue;
                }
                features.put(feature, value);
            }
            // fromName may return null for an unknown name; resolving again from the merged
            // features then gives premium or free.
            if (maxLicense == null) {
                maxLicense = resolveLicenseLevel(maxLicense, features);
            }
        }
        licenseLevel = maxLicense;

        if (pricingPlanName == null) {
            name = licenseLevel.name();
        } else {
            name = pricingPlanName;
        }

        this.storage = storage;
        this.retentionPeriod = deletePermanentPeriod;
        this.dailyDownloadQuota = dailyDownloadQuota;
        this.binPurgePeriod = binPurgePeriod;
        this.uploadFileSizeLimit = uploadFileSizeLimit;
        this.storageTier = storageTier;
        this.storageTitle = storageTitle;
        this.origin = origin;
        // This call builds and caches toString, so the cached text holds the values assigned
        // above.
        DebugLog.logLine(3, "Licenses", this.toString());

        // Set from the origin alone here; mergeWith raises it afterwards when either input came
        // from MsConnect.
        fromMsConnect = origin.equals(Origin.MsConnect);
    }

    /**
     * May be null; mergeWith combines it with MonetizationUtils.maxOfNullable instead of Math.max.
     */
    @Nullable
    public final Long uploadFileSizeLimit;

    /**
     * Features are copied whatever the status, but the license is read from settings["license"]
     * only when the status is yes and MDP-A is "yes"; in every other case resolveLicenseLevel
     * derives premium or free from MDP-A.
     */
    public PricingPlan(@NonNull Payments.FeaturesResult res, @NonNull PricingPlan.Origin origin) {
        String statusName = res.getPricingPlanName();
        boolean isActive = Payments.FeaturesResult.Status.yes.equals(res.getStatus());
        Map<String, String> settings;
        LicenseLevel maxLicense;
        if (isActive) {
            settings = res.getSettings();
            HashMap<String, String> features = new HashMap<>();
            if (res.getFeatures() != null) {
                features.putAll(res.getFeatures());
            }
            this.features = features;

            maxLicense = null;
            if (settings != null) {
                if ("yes".equalsIgnoreCase(features.get("MDP-A"))) {
                    maxLicense = LicenseLevel.fromName(settings.get("license"));
                }
            }
        } else {
            HashMap<String, String> features = new HashMap<>();
            if (res.getFeatures() != null) {
                features.putAll(res.getFeatures());
            }
            this.features = features;

            maxLicense = null;
        }

        maxLicense = resolveLicenseLevel(maxLicense, features);
        licenseLevel = maxLicense;

        if (statusName == null) {
            name = licenseLevel.name();
        } else {
            name = statusName;
        }

        this.storage = AppUtils.toLong(res.getStorageSize());
        this.retentionPeriod = AppUtils.toLong(res.getRetentionPeriodMs());
        this.dailyDownloadQuota = AppUtils.toLong(res.getDailyDownloadQuota());
        this.binPurgePeriod = AppUtils.toLong(res.getBinPurgePeriod());
        this.uploadFileSizeLimit = res.getUploadFileSizeLimit();
        Integer tier = res.getStorageTier();
        // A missing tier becomes 0.
        this.storageTier = tier == null ? 0 : tier;
        this.storageTitle = res.getStorageTitle();
        this.origin = origin;
        DebugLog.logLine(3, "Licenses", this.toString());

        fromMsConnect = origin.equals(Origin.MsConnect);
    }

    /**
     * Never returns null. Example: null with {MDP-A: "YES"} gives premium, and null with {MDP-A:
     * "no"} or with no MDP-A key gives free.
     */
    public static LicenseLevel resolveLicenseLevel(@Nullable LicenseLevel maxLicense, @NonNull Map<String, String> allAvailableFeatures) {
        LicenseLevel result = maxLicense;
        // a given license level is always used
        if (maxLicense == null) {
            // MDP-A decides between premium and free
            String mdpAEnabled = allAvailableFeatures.get("MDP-A");
            if (mdpAEnabled != null) {
                if ("yes".equalsIgnoreCase(mdpAEnabled)) {
                    result = LicenseLevel.premium;
                } else {
                    result = LicenseLevel.free;
                }
            }
            result = result == null ? LicenseLevel.free : result;
        }
        return result;
    }

    public final boolean isMdpAEnabled() {
        return isFeatureEnabled("MDP-A");
    }

    public final boolean isFeatureEnabled(String feature) {
        // A missing key gives null, and equalsIgnoreCase returns false for null, so absent
        // features count as off.
        return "yes".equalsIgnoreCase(getFeature(feature));
    }

    public final String getFeature(String feature) {
        return features.get(feature);
    }

    /**
     * Because the hash is taken from toString, the feature part depends on HashMap iteration
     * order.
     */
    public final int getCachedHash() {
        if (cachedHash == -1) {
            cachedHash = toString().hashCode();
        }
        return cachedHash;
    }

    /**
     * Compares origin, license level, tier, storage, bin purge, daily quota and retention, then
     * only the premium feature names from the MDP provider; name, storage title and upload limit
     * are not compared, and a missing feature equals one set to anything but "yes".
     */
    public final boolean hasSameFeatures(PricingPlan other) {
        if (origin != other.origin) {
            return false;
        }
        if (licenseLevel != other.licenseLevel) {
            return false;
        }
        if (storageTier != other.storageTier) {
            return false;
        }
        if (storage != other.storage) {
            return false;
        }
        if (binPurgePeriod != other.binPurgePeriod) {
            return false;
        }
        if (dailyDownloadQuota != other.dailyDownloadQuota) {
            return false;
        }
        if (retentionPeriod != other.retentionPeriod) {
            return false;
        }

        for (String featureKey : LicenseManager.getInstance().getMdpProvider().getFamiliarPremiumFeatureNames()) {
            boolean f1 = features.containsKey(featureKey) && "yes".equalsIgnoreCase(features.get(featureKey));
            boolean f2 = other.features.containsKey(featureKey) && "yes".equalsIgnoreCase(other.features.get(featureKey));
            if (f1 != f2) {
                return false;
            }
        }
        return true;
    }

    @NonNull
    public final PricingPlan mergeWith(@NonNull PricingPlan rhs) {
        DebugLog.logLine(3, "Licenses", "1: " + this.toString());
        DebugLog.logLine(3, "Licenses", "2: " + rhs.toString());
        LicenseLevel mergedLicenseLevel = this.licenseLevel;
        String mergedPlanName = this.name;
        String mergedStorageTitle = this.storageTitle;
        PricingPlan.Origin finalOrigin = this.origin;
        int licenseCompare = this.licenseLevel.compareTo(rhs.licenseLevel);
        // Example: this from packageName (rank 0) and rhs from iap (rank 1) gives originSign -1,
        // so rhs's level, name, title and origin win whatever the licenses.
        int originSign = this.origin.rankDifference(rhs.origin);
        // rhs wins if its origin ranks higher, or ranks the same with a higher license, or only rhs has MDP-A enabled
        if (originSign < 0 || (originSign == 0 && licenseCompare < 0) || (!this.isMdpAEnabled() && rhs.isMdpAEnabled())) {
            mergedLicenseLevel = rhs.licenseLevel;
            mergedPlanName = rhs.name;
            mergedStorageTitle = rhs.storageTitle;
            finalOrigin = rhs.origin;
        } else if (licenseCompare == 0 && originSign == 0 && !this.name.equals(rhs.name) && this.licenseLevel.name().equals(this.name)) {
            mergedPlanName = rhs.name;
            mergedStorageTitle = rhs.storageTitle;
        }

        Map<String, String> mergedFeatures = new HashMap<>();
        mergedFeatures.putAll(this.features);
        // "yes" on this side survives, any other value is replaced by rhs's, and keys found only
        // on one side are kept; example: {A: yes, B: no} merged with {A: no, B: yes, C: x} gives
        // {A: yes, B: yes, C: x}.
        for (Map.Entry<String, String> e : rhs.features.entrySet()) {
            String featureName = e.getKey();
            String newValue = e.getValue();
            String oldValue = mergedFeatures.get(featureName);
            boolean set = oldValue != null && "yes".equalsIgnoreCase(oldValue);
            if (set) {
                newValue = oldValue;
            }
            mergedFeatures.put(featureName, newValue);
        }

        // These values come from primitive fields, so they are never null when pickLimit unboxes
        // them for Math.max.
        long finalStorageLimit = pickLimit(this, this.storage, rhs, rhs.storage, false);
        long finalRetentionPeriod = pickLimit(this, this.retentionPeriod, rhs, rhs.retentionPeriod, false);
        long finalDailyDownloadQuota = pickLimit(this, this.dailyDownloadQuota, rhs, rhs.dailyDownloadQuota, false);
        long finalBinPurgePeriod = pickLimit(this, this.binPurgePeriod, rhs, rhs.binPurgePeriod, false);
        Long finalUploadFileSizeLimit = pickLimit(this, this.uploadFileSizeLimit, rhs, rhs.uploadFileSizeLimit, true);
        // The tier is widened to long for pickLimit and narrowed back afterwards.
        int finalStorageTier = pickLimit(this, (long) this.storageTier, rhs, (long) rhs.storageTier, false).intValue();
        // The constructor derives fromMsConnect from finalOrigin alone, which is why the flag is
        // raised again below.
        PricingPlan result = new PricingPlan(
                mergedPlanName,
                mergedLicenseLevel,
                mergedFeatures,
                finalStorageLimit,
                finalRetentionPeriod,
                finalDailyDownloadQuota,
                finalBinPurgePeriod,
                finalUploadFileSizeLimit,
                finalStorageTier,
                mergedStorageTitle,
                finalOrigin);
        if (this.fromMsConnect || rhs.fromMsConnect) {
            // keep fromMsConnect true if either side has it
            result.fromMsConnect = true;
        }
        DebugLog.logLine(3, "Licenses", "result: " + result.toString());
        return result;
    }

    /**
     * When both plans have the same fromMsConnect flag, the larger value wins. Otherwise lhsValue
     * is returned only when lhs is the MsConnect side and its value is non-null, and rhsValue in
     * every other mixed case; example: lhs from MsConnect with 10 and rhs with 50 gives 10.
     */
    public final Long pickLimit(PricingPlan lhs, Long lhsValue, PricingPlan rhs, Long rhsValue, boolean allowsNull) {
        if (lhs.fromMsConnect == rhs.fromMsConnect) {
            if (allowsNull) {
                return MonetizationUtils.maxOfNullable(lhsValue, rhsValue);
            } else {
                return Math.max(lhsValue, rhsValue);
            }
        } else {
            if (lhs.fromMsConnect && lhsValue != null) // prefer lhs
                return lhsValue;
            else // prefer rhs
                return rhsValue;
        }
    }

    @NonNull
    public final PricingPlan withOrigin(@NonNull Origin origin) {
        DebugLog.logLine(3, "Licenses", "1: " + this.toString());
        PricingPlan result;
        if (licenseLevel == LicenseLevel.free) {
            result = this.mergeWith(createForOrigin(origin));
        } else if (this.origin.rankDifference(origin) < 0) {
            result = new PricingPlan(this.name, this.licenseLevel, this.features, this.storage, this.retentionPeriod, this.dailyDownloadQuota, this.binPurgePeriod, this.uploadFileSizeLimit, this.storageTier, this.storageTitle, origin);
        } else {
            result = this;
        }
        DebugLog.logLine(3, "Licenses", "result: " + result.toString());
        return result;
    }

    /**
     * packageName ranks below MsConnect and iap, which tie with each other.
     */
    public enum Origin {
        packageName(0),
        MsConnect(1),
        iap(1);

        private final int _level;

        Origin(int level) {
            this._level = level;
        }

        /**
         * Positive when this ranks higher, negative when it ranks lower, and 0 on a tie such as
         * MsConnect against iap.
         */
        public final int rankDifference(Origin other) {
            return this._level - other._level;
        }
    }

    @Override
    public final String toString() {
        if (cachedString != null) {
            return cachedString;
        }
        StringBuilder result = new StringBuilder();
        result.append("PricingPlan(");
        result.append("name = ").append(this.name);
        result.append(", licenseLevel = ").append(this.licenseLevel.name());
        result.append(", origin = ").append(this.origin.name());
        result.append(", storage = ").append(this.storage);
        result.append(", retentionPeriod = ").append(this.retentionPeriod);
        result.append(", dailyDownloadQuota = ").append(this.dailyDownloadQuota);
        result.append(", binPurgePeriod = ").append(this.binPurgePeriod);
        result.append(", storageTier = ").append(this.storageTier);
        result.append(", storageTitle = ").append(this.storageTitle);
        result.append(", features = {");
        // The hasNext check places separators only between entries, and the order follows HashMap
        // iteration.
        for (Iterator<Map.Entry<String, String>> iterator = this.features.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> e = iterator.next();
            result.append(e.getKey()).append(" = ").append(e.getValue());
            if (iterator.hasNext()) {
                result.append(", ");
            }
        }
        result.append("}");
        result.append(")");
        cachedString = result.toString();
        return cachedString;
    }
}
