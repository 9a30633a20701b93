/*
 * Builds and sends the premium_hint_shown analytics event, and is the base that PremiumHintTapped
 * extends. A tracker gathers attribution, install timing, store and flag data when it is
 * constructed. Callers then set source, CTA, module and tracking id through the setters. track()
 * writes every value through EventForwarder into both an analytics event and a CleverTap event,
 * sends both, and then stores the whole object as JSON in PremiumTracking.prefs under its event
 * name. Subclasses change the event name by overriding eventName, and may add params by overriding
 * describe and fillTrackingEvent.
 */
package com.fenlerel.monetization.tracking

import com.fenlerel.android.BaseApplication
import android.text.TextUtils
import attribution.AttributionPrefs
import com.google.gson.Gson
import com.fenlerel.content.MSConnectSharedPreferences
import com.fenlerel.content.SharedPrefsUtils
import com.fenlerel.monetization.tracking.PremiumTracking.CTA
import com.fenlerel.monetization.tracking.PremiumTracking.Source
import com.fenlerel.office.Component
import com.fenlerel.office.GoPremium.InAppPurchaseUtils
import com.fenlerel.office.analytics.Analytics
import com.fenlerel.office.analytics.AnalyticsEvent
import com.fenlerel.office.analytics.AnalyticsEventFactory
import com.fenlerel.office.analytics.CleverTapEvent
import com.fenlerel.office.monetization.PromotionHolder
import com.fenlerel.office.util.SystemUtils
import java.io.Serializable
import app.connect2.ConfigOverrides
import app.features.FeatureFlags as ProductConfig
/**
 * Serializable, and also written out by Gson in track(), so every field here is part of the stored
 * JSON.
 */
open class PremiumHintShown : Serializable {
    /**
     * Attribution values; the preference-reading constructor defaults them to "" when unset, and
     * putIfNotEmpty then leaves them out of the event.
     */
    private var afStatus: String?
    private var afMediaSource: String?
    private var afCampaign: String?
    private var afKeywords: String?
    private var abTestGroup: String?
    private var timeSinceFirstUse: Long = 0
    /**
     * Both times are whole seconds, truncated by integer division in the preference-reading
     * constructor.
     */
    private var timeSinceFirstInstall: Long = 0
    private var cleverTapProfileID: String?
    private var store: String
    private var cta: CTA? = null
    /**
     * lateinit, so any read before setSource throws; describe, toString, fillTrackingEvent, track
     * and the copy constructor all read it.
     */
    private lateinit var source: Source
    private var trackingId: String? = null
    private var isTest: Boolean = false
    private var isTampered: Boolean = false

    /** component  */
    private var module: String? = null
    private var promoHolder: PromotionHolder? = null
    /**
     * The copy constructor passes this same map reference on, so a copy and its source share one
     * map.
     */
    private var additionalParams: HashMap<String, Any>? = null

    /**
     * Sent as the version param and shown in describe; subclasses inherit the same value.
     */
    private val version = 8


    /**
     * Main constructor.
     *
     * @param additionalParams extra key-value pairs added to the tracked event
     */
    constructor(
        afStatus: String?,
        afMediaSource: String?,
        afCampaign: String?,
        afKeywords: String?,
        abTestGroup: String?,
        timeSinceFirstUse: Long,
        timeSinceFirstInstall: Long,
        store: String,
        test: Boolean,
        tampered: Boolean,
        module: String?,
        cleverTapProfileID: String?,
        additionalParams: HashMap<String, Any>?
    ) {
        this.afStatus = afStatus
        this.afMediaSource = afMediaSource
        this.afCampaign = afCampaign
        this.afKeywords = afKeywords
        this.abTestGroup = abTestGroup

        this.timeSinceFirstUse = timeSinceFirstUse
        this.timeSinceFirstInstall = timeSinceFirstInstall

        this.store = store
        isTest = test
        isTampered = tampered

        this.module = module
        this.cleverTapProfileID = cleverTapProfileID

        this.additionalParams = additionalParams
    }

    constructor(additionalParams: HashMap<String, Any>?) {
        this.afStatus = AttributionPrefs.getString("af_status", "")
        this.afMediaSource = AttributionPrefs.getString("af_media_source", "")
        this.afCampaign = AttributionPrefs.getString("af_campaign", "")
        this.afKeywords = AttributionPrefs.getString("af_keywords", "")
        this.abTestGroup = AttributionPrefs.getString("ab_test_group", "")

        // Seconds since the EULA was accepted and since the first install
        this.timeSinceFirstUse = (System.currentTimeMillis() -
                MSConnectSharedPreferences.getSharedPreferences("com.fenlerel.office.EULAconfirmed.msc")
                    .getLong("agree_time", -1L)) / 1000L
        this.timeSinceFirstInstall = (System.currentTimeMillis() - SystemUtils.getFirstInstallTime()) / 1000L

        // With no provider, store becomes "UNKNOWN " followed by the configured provider name;
        // otherwise it is the provider's description.
        val iapProvider = InAppPurchaseUtils.getIapProvider(null)
        this.store = if (iapProvider == null) "UNKNOWN " + ProductConfig.getIapProvider() else iapProvider.description
        isTest = ConfigOverrides.overridesLoaded
        // Throws if BaseApplication.get() is null; is_tampered is true when either debug UI or
        // telemetry is enabled.
        isTampered = BaseApplication.get()!!.isDebugUiEnabled() == true || BaseApplication.get()!!.isTelemetryEnabled() == true

        // module stays null until setModule is called, and a null module is left out of the event.
        module = null
        this.cleverTapProfileID = Analytics.getCleverTapProfileId()

        this.additionalParams = additionalParams
    }

    /**
     * The cast makes null select the additionalParams constructor, so a plain construction reads
     * preferences and adds no extra params.
     */
    constructor() : this(null as HashMap<String, Any>?)

    /**
     * Copies the four fields that the main constructor does not take; reading other.source throws
     * if that tracker never had setSource called.
     */
    constructor(other: PremiumHintShown) : this(
        other.afStatus, other.afMediaSource, other.afCampaign, other.afKeywords,
        other.abTestGroup, other.timeSinceFirstUse, other.timeSinceFirstInstall, other.store, other.isTest,
        other.isTampered, other.module, other.cleverTapProfileID, other.additionalParams
    ) {
        cta = other.cta
        source = other.source
        trackingId = other.trackingId
        promoHolder = other.promoHolder
    }

    /**
     * track() and toString() use this name, so each subclass is sent and stored under its own key
     * in PremiumTracking.prefs.
     */
    open val eventName: String
        get() = EVENT_NAME


    open fun describe(): String {
        return "source = " + source + "\n" +
                "cta = " + cta + "\n" +
                "time_since_first_use = " + timeSinceFirstUse + "\n" +
                "time_since_first_install = " + timeSinceFirstInstall + "\n" +
                "trackingID = " + trackingId + "\n" +
                "store = " + store + "\n" +
                "af_status = " + afStatus + "\n" +
                "af_media_source = " + afMediaSource + "\n" +
                "af_campaign = " + afCampaign + "\n" +
                "af_keywords = " + afKeywords + "\n" +
                "ab_test_group = " + abTestGroup + "\n" +
                "version = " + version + "\n" +
                "is_test = " + isTest + "\n" +
                "is_tampered = " + isTampered + "\n" +
                "module = " + module + "\n" +
                "cleverTapProfileID = " + cleverTapProfileID
    }

    /**
     * Reads the lateinit source only to throw early when it is unset, before any event is built.
     */
    fun requireSource() {
        source
    }

    /**
     * source, the two times, store, is_test, is_tampered and version are always put; the other
     * fixed fields are skipped when null or empty. Note that putLong and putInt take the value
     * first, while putString takes the key first.
     */
    open fun fillTrackingEvent(event: PremiumTracking.AnalyticsSink) {
        event.putString("source", source.toString())
        putIfNotEmpty(event, "cta", if (cta != null) cta.toString() else null)
        event.putLong(timeSinceFirstUse, "time_since_first_use")
        event.putLong(timeSinceFirstInstall, "time_since_first_install")

        putIfNotEmpty(event, "trackingID", trackingId)
        putIfNotEmpty(event, "af_status", afStatus)
        putIfNotEmpty(event, "af_media_source", afMediaSource)
        putIfNotEmpty(event, "af_campaign", afCampaign)
        putIfNotEmpty(event, "af_keywords", afKeywords)
        putIfNotEmpty(event, "ab_test_group", abTestGroup)
        event.putString("store", store)
        event.putBoolean("is_test", isTest)
        event.putBoolean("is_tampered", isTampered)
        putIfNotEmpty(event, "cleverTapProfileID", cleverTapProfileID)
        event.putInt(version, "version")

        putIfNotEmpty(event, "module", module)
        // Extra params are put after the fixed ones, so a key that repeats a fixed name is put a
        // second time. Int is checked before Long and keeps its type; any other type, such as a
        // Float 1.5f, is sent as its string "1.5".
        if (additionalParams != null) {
            for ((key, value) in additionalParams!!) {
                if (value is Boolean) {
                    event.putBoolean(key, value)
                } else if (value is String) {
                    event.putString(key, value)
                } else if (value is Int) {
                    event.putInt(value, key)
                } else if (value is Double) {
                    event.putDouble(key, value)
                } else if (value is Long) {
                    event.putLong(value, key)
                } else {
                    event.putString(key, value.toString())
                }
            }
        }
    }

    /**
     * fillTrackingEvent throws if source is unset, before anything is sent. Both events are sent
     * before the JSON is stored, so an error while storing cannot stop the send.
     */
    fun track() {
        // First send the event to analytics
        val analyticsEvent = AnalyticsEventFactory.build(eventName)
        val clevertapEvent = CleverTapEvent(eventName);
        fillTrackingEvent(EventForwarder(analyticsEvent, clevertapEvent))
        // Send the event
        analyticsEvent.send()
        clevertapEvent.sendEvent();
        // Then store the event
        try {
            // Overwrites the previously stored event of the same name; any serialization or
            // storage exception is swallowed.
            SharedPrefsUtils.putString(PremiumTracking.prefs, eventName, Gson().toJson(this))
        } catch (e: Exception) {
        }
    }

    /**
     * Fans out each put to both events, passing value then key to putParam and putProperty
     * whatever order the sink method uses.
     */
    class EventForwarder(
        private val analyticsEvent: AnalyticsEvent,
        private val cleverTapEvent: CleverTapEvent
    ) : PremiumTracking.AnalyticsSink {

        override fun putString(key: String, value: String) {
            analyticsEvent.putParam(value, key)
            cleverTapEvent.putProperty(value, key)

        }

        override fun putLong(l: Long, key: String) {
            analyticsEvent.putParam(l, key)
            cleverTapEvent.putProperty(l, key)
        }

        override fun putInt(i: Int, key: String) {
            analyticsEvent.putParam(i, key)
            cleverTapEvent.putProperty(i, key)
        }

        override fun putBoolean(key: String, value: Boolean) {
            analyticsEvent.putParam(value, key)
            cleverTapEvent.putProperty(value, key)
        }

        override fun putDouble(key: String, d: Double) {
            analyticsEvent.putParam(d, key)
            cleverTapEvent.putProperty(d, key)
        }
    }

    fun setCta(cta: CTA) {
        this.cta = cta
    }

    fun setModule(component: Component?) {
        // Stores the component's flurryComponent value; a null component clears module.
        this.module = if (component != null) component.flurryComponent else null
    }

    fun setPromoHolder(value: PromotionHolder?) {
        this.promoHolder = value
    }

    fun setSource(source: Source) {
        this.source = source
    }

    fun setTrackingId(value: String?) {
        // Null or "" becomes "N/A", so a tracking id that has been set is always sent, e.g.
        // setTrackingId("") sends trackingID = N/A.
        trackingId = if (TextUtils.isEmpty(value)) "N/A" else value
    }

    /**
     * Calls describe, so it throws while source is unset.
     */
    override fun toString(): String {
        return super.toString() + " " + eventName + "(\n" + describe() + "\n)"
    }

    companion object {
        private const val serialVersionUID = 1L

        @JvmStatic
        fun putIfNotEmpty(event: PremiumTracking.AnalyticsSink, key: String, value: String?) {
            if (value != null && value.isNotEmpty()) event.putString(key, value)
        }

        /**
         * Subclasses define their own EVENT_NAME and return it from their eventName override.
         */
        protected val EVENT_NAME: String = "premium_hint_shown"
    }
}
