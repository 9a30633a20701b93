/*
 * Models the premium_hint_shown analytics event, which subclasses rename and extend. Constructors
 * capture the current attribution values, the seconds since EULA acceptance and install, the
 * store, and test and tamper flags; fluent setters then add source, CTA, tracking id, module and
 * promotion. report() writes the fields through an AnalyticsEditor, so one event can fill an
 * AnalyticsEvent or a payment payload. track() sends the event and keeps its latest JSON under the
 * event name.
 */
package com.fenlerel.monetization.tracking;

import com.fenlerel.android.BaseApplication;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenlerel.office.Component;
import com.fenlerel.office.monetization.PromotionHolder;

import app.premium2.PremiumPurchaseUtils;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;

import app.tagmanager.TagManager;
import com.fenlerel.content.MSConnectSharedPreferences;
import com.fenlerel.registration2.LicenseManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.features.FeatureFlags;

import app.prefsync.PrefsUtils;

import app.util2.AppUtils;

public class PremiumHintShown implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final Companion Companion = new Companion();

    private String afStatus;
    private String afMediaSource;
    private String afCampaign;
    private String afKeywords;
    private String abTestGroup;
    private PremiumTracking.Source source;
    private PremiumTracking.CTA cta;
    /**
     * Both times are in seconds, computed from millisecond differences divided by 1000.
     */
    private long timeSinceFirstUse;
    private long timeSinceFirstInstall;
    private String trackingId;
    private String store;
    /**
     * Always 5 for events built from current values; copies keep the source event's version.
     */
    private final int version;
    private boolean isTest;
    private boolean isTampered;
    /**
     * Extra parameters reported after the fixed ones. Copies share this same map instance, because
     * the copy constructor passes the reference on.
     */
    private final HashMap<String, Object> additionalParams;
    private String module;
    /**
     * Stored and copied, but neither report() nor describe() includes it.
     */
    private PromotionHolder promoHolder;

    public PremiumHintShown(String afStatus, String afMediaSource, String afCampaign,
                            String afKeywords, String abTestGroup,
                            long timeSinceFirstUse, long timeSinceFirstInstall,
                            String store, int version, boolean isTest, boolean isTampered,
                            String module, HashMap<String, Object> additionalParams) {
        this.afStatus = afStatus;
        this.afMediaSource = afMediaSource;
        this.afCampaign = afCampaign;
        this.afKeywords = afKeywords;
        this.abTestGroup = abTestGroup;
        this.timeSinceFirstUse = timeSinceFirstUse;
        this.timeSinceFirstInstall = timeSinceFirstInstall;
        this.store = store;
        this.version = version;
        this.isTest = isTest;
        this.isTampered = isTampered;
        this.module = module;
        // source, cta and trackingId stay null here and are set only through the setters or the
        // copy constructor.
        this.promoHolder = null;
        this.additionalParams = additionalParams;
    }

    public String getEventName() {
        return "premium_hint_shown";
    }

    public void report(PremiumTracking.AnalyticsEditor editor) {
        // source must be set before report(), since it is dereferenced without a null check.
        editor.putString("source", source.toString());
        putIfNotEmpty(editor, "cta", cta != null ? cta.toString() : null);
        editor.putLong("time_since_first_use", timeSinceFirstUse);
        editor.putLong("time_since_first_install", timeSinceFirstInstall);
        putIfNotEmpty(editor, "trackingID", trackingId);
        putIfNotEmpty(editor, "af_status", afStatus);
        putIfNotEmpty(editor, "af_media_source", afMediaSource);
        putIfNotEmpty(editor, "af_campaign", afCampaign);
        putIfNotEmpty(editor, "af_keywords", afKeywords);
        putIfNotEmpty(editor, "ab_test_group", abTestGroup);
        // Written even when empty, unlike the putIfNotEmpty keys.
        editor.putString("store", store);
        editor.putBoolean("is_test", isTest);
        editor.putBoolean("is_tampered", isTampered);
        editor.putInt("version", version);
        putIfNotEmpty(editor, "module", module);

        // Written after the fixed keys, so with a map-backed editor such as PaymentPayloadEditor
        // an extra under the same key replaces the fixed value.
        if (additionalParams != null) {
            for (Map.Entry<String, Object> e : additionalParams.entrySet()) {
                Object v = e.getValue();
                if (v instanceof Boolean)
                    editor.putBoolean(e.getKey(), (Boolean) v);
                else if (v instanceof String)
                    editor.putString(e.getKey(), (String) v);
                else if (v instanceof Integer)
                    editor.putInt(e.getKey(), (Integer) v);
                else if (v instanceof Double)
                    editor.putDouble(e.getKey(), (Double) v);
                else if (v instanceof Long)
                    editor.putLong(e.getKey(), (Long) v);
                else
                    editor.putString(e.getKey(), v.toString());
            }
        }
    }

    /**
     * Reports the event to analytics and stores it as JSON in the premium tracking preferences.
     */
    public final void track() {
        AnalyticsEvent event = Analytics.createEvent(getEventName());
        report(new EventParamsEditor(event));
        event.sendMsEvent();

        try {
            // Stored under the event name, so each event type keeps only its latest JSON. Any
            // serialization or storage failure is ignored after the event has already been sent.
            PrefsUtils.putString(PremiumTracking.getPrefs(), getEventName(), new Gson().toJson(this));
        } catch (Exception ignored) {
        }
    }

    /**
     * T is inferred at the call site, so chains on a subclass keep its type; a wrong T fails with
     * ClassCastException where the result is assigned.
     */
    public final <T extends PremiumHintShown> T setSource(PremiumTracking.Source source) {
        this.source = source;
        return (T) this;
    }

    public final <T extends PremiumHintShown> T setCta(PremiumTracking.CTA cta) {
        this.cta = cta;
        return (T) this;
    }

    public final <T extends PremiumHintShown> T setTrackingId(String trackingId) {
        // Null or empty becomes "N/A", so once this setter runs, trackingID is always reported.
        this.trackingId = TextUtils.isEmpty(trackingId) ? "N/A" : trackingId;
        return (T) this;
    }

    public final <T extends PremiumHintShown> T setComponent(Component module) {
        // Stores the component's flurryComponent text; a null component clears the module, which
        // report() then omits.
        this.module = module != null ? module.flurryComponent : null;
        return (T) this;
    }

    public final <T extends PremiumHintShown> T setPromoHolder(PromotionHolder promoHolder) {
        this.promoHolder = promoHolder;
        return (T) this;
    }

    public final void putIfNotEmpty(PremiumTracking.AnalyticsEditor editor, String key, String value) {
        // Skips both null and "".
        if (value != null &&  value.length() > 0)
            editor.putString(key, value);
    }

    /**
     * Reads the values of the moment again (attribution, times since first use and install, store,
     * test and tampered flags), e.g. for an event restored from storage that a purchase now copies.
     */
    public final void update() {
        // Builds a fresh instance only to reuse its reads. source, cta, trackingId, module,
        // version, promoHolder and additionalParams keep their current values.
        PremiumHintShown now = new PremiumHintShown();
        afStatus = now.afStatus;
        afMediaSource = now.afMediaSource;
        afCampaign = now.afCampaign;
        afKeywords = now.afKeywords;
        abTestGroup = now.abTestGroup;
        timeSinceFirstUse = now.timeSinceFirstUse;
        timeSinceFirstInstall = now.timeSinceFirstInstall;
        store = now.store;
        isTest = now.isTest;
        isTampered = now.isTampered;
    }

    public final PremiumTracking.Source getSource() {
        return this.source;
    }

    public String describe() {
        // promoHolder and additionalParams are left out of this text.
        return "source = " + source +
                "\ncta = " + cta +
                "\ntime_since_first_use = " + timeSinceFirstUse +
                "\ntime_since_first_install = " + timeSinceFirstInstall +
                "\ntrackingID = " + trackingId +
                "\nstore = " + store +
                "\naf_status = " + afStatus +
                "\naf_media_source = " + afMediaSource +
                "\naf_campaign = " + afCampaign +
                "\naf_keywords = " + afKeywords +
                "\nab_test_group = " + abTestGroup +
                "\nversion = " + version +
                "\nis_test = " + isTest +
                "\nis_tampered = " + isTampered +
                "\nmodule = " + module;
    }

    @Override
    public String toString() {
        // The event name comes from the overridable getEventName(), so subclasses print their own
        // name.
        return super.toString() + " " + getEventName() + "(\n" + describe() + "\n)";
    }

    /**
     * Both arguments are ignored; the object is built from current values with no extra
     * parameters, as in the no-argument constructor.
     */
    public PremiumHintShown(HashMap map, int i) {
        this((HashMap) null);
    }

    public static final class Companion {
        /**
         * The companion holds no members and only this class can create it.
         */
        private Companion() {
        }

    }

    public PremiumHintShown(HashMap<String, Object> additionalParams) {
        // If agree_time is missing, it defaults to -1, giving roughly the whole epoch time in
        // seconds. Example: now 1,000,086,400,000 ms and agree_time 1,000,000,000,000 ms give
        // 86,400 s. isTampered is true when either the debug UI or telemetry flag is TRUE; a null
        // flag counts as false.
        this(
                TagManager.getStringOrEmpty("af_status"),
                TagManager.getStringOrEmpty("af_media_source"),
                TagManager.getStringOrEmpty("af_campaign"),
                TagManager.getStringOrEmpty("af_keywords"),
                TagManager.getStringOrEmpty("ab_test_group"),
                (System.currentTimeMillis() - MSConnectSharedPreferences.getEulaPreferences().getLong("agree_time", -1)) / 1000,
                (System.currentTimeMillis() - AppUtils.getFirstInstallTime()) / 1000,
                PremiumPurchaseUtils.getStoreName(FeatureFlags.getIapProvider()),
                5,
                LicenseManager.isDebugBuild(),
                Boolean.TRUE.equals(BaseApplication.get().isDebugUiEnabled())
                        || Boolean.TRUE.equals(BaseApplication.get().isTelemetryEnabled()),
                null,
                additionalParams);
    }

    public PremiumHintShown(PremiumHintShown toCopy) {
        this(toCopy.afStatus,
                toCopy.afMediaSource,
                toCopy.afCampaign,
                toCopy.afKeywords,
                toCopy.abTestGroup,
                toCopy.timeSinceFirstUse,
                toCopy.timeSinceFirstInstall,
                toCopy.store,
                toCopy.version,
                toCopy.isTest,
                toCopy.isTampered,
                toCopy.module,
                toCopy.additionalParams);

        // The delegated constructor takes none of these setter-only fields, so they are copied
        // afterwards.
        this.cta = toCopy.cta;
        this.source = toCopy.source;
        this.trackingId = toCopy.trackingId;
        this.promoHolder = toCopy.promoHolder;
    }

    public PremiumHintShown() {
        this((HashMap) null);
    }
}
