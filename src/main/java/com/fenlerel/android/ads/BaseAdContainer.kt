/*
 * Hosts a banner ad in a FrameLayout and keeps its mode, ad logic and child views in step with
 * consent, license and configuration changes. After inflation, once the tag manager is ready, it
 * builds the ad logic and provider result and records the load time. anchoredBanner and
 * inlineBanner are cached copies of the overridable hooks, so updateBannerMode must run before a
 * choice that depends on the mode. License changes rebuild the logic when its provider priority or
 * anchoring no longer matches. The focus and clear paths destroy the logic and drop bannerView,
 * and trackAdRequest reports requests with the time since the last load.
 */
package com.fenlerel.android.ads

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.features.FeatureFlags as ProductConfig
import app.connect2.ConfigOverrides
import app.support2.ActivityLauncher
import listeners.AdsListener
import app.tagmanager.TagManager
import com.fenlerel.android.ui.ViewUtils
import web.UrlUtils
import app.util2.DimensionUtils
import com.fenlerel.android.ui.Debug
import com.fenlerel.consent.AdsConsentActivity
import com.fenlerel.debug_logging.DebugLogger
import com.fenlerel.monetization.AdRequestTracking
import com.fenlerel.monetization.MonetizationUtils
import com.fenlerel.office.Component
import com.fenlerel.office.analytics.Analytics2
import com.fenlerel.office.analytics.ManageFileEvent
import com.fenlerel.office.util.SystemUtils
import com.fenlerel.registration2.RegistrationManager
import com.fenlerel.registration2.SerialNumber2

open class BaseAdContainer(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs), View.OnClickListener,
    RegistrationManager.RegistrationListener {
    /**
     * Set while a banner is shown. clearBannerViews, onWindowFocusChanged and
     * onConfigurationChanged act only when it is non-null.
     */
    private var bannerView: View? = null
    /**
     * Holds the orientation seen at inflation or at the last handled change. A relayout is
     * scheduled only when a new orientation differs from it.
     */
    private var lastOrientation: Int = 0
    /**
     * Reset to null by onLicenseChanged. Any value other than true lets updateVisibility hide the
     * container.
     */
    private var pendingVisibility: Boolean? = null
    /**
     * Stored by the task in onFinishInflate. While it is null, trackAdRequest reports the ad unit
     * as UNKNOWN.
     */
    private var adProviderResult: AdLogic.AdProviderResult? = null
    /**
     * Cached by updateBannerMode. If both flags are true, Debug.wtf reports it but nothing rejects
     * it, and anchored wins in every branch below.
     */
    private var anchoredBanner: Boolean = false
    private var inlineBanner: Boolean = false
    /**
     * Created lazily by ensureAdLogic, and only after consent is given. onLicenseChanged sets it
     * back to null to force a rebuild.
     */
    private var adLogic: AdLogic? = null

    private val forceRemoveAds = ConfigOverrides.getBooleanOr("forceRemoveAdsBanner", false)
    /**
     * Anchored takes precedence over inline. An inline banner without anchoring still reports
     * BANNER, after the Debug.wtf call. Subclasses can replace this mapping entirely.
     */
    open fun getTrackingContainer(
        anchored: Boolean,
        inline: Boolean
    ): AdRequestTracking.Container =
        if (anchored)
            AdRequestTracking.Container.ANCHOR_BANNER_MODULE
        else {
            if (inline) {
                Debug.wtf("Inline banners in modules are not yet implemented")
            }

            AdRequestTracking.Container.BANNER
        }
    /**
     * Stays 0 until onFinishInflate's task runs. Until then, trackAdRequest's loadTime equals the
     * current epoch millis.
     */
    private var lastLoadTime = 0L
    /**
     * Records the anchoring the current adLogic was built with. Null means unknown, and
     * onLicenseChanged then skips its anchoring comparison.
     */
    private var wasAnchored: Boolean? = null

    /**
     * ensureAdLogic, getAdProviderResult and onLicenseChanged call this first, so they see the
     * current tag-manager values. trackAdRequest and clearBannerViews use whatever was cached
     * last.
     */
    fun updateBannerMode() {
        anchoredBanner = shouldUseAnchoredBanner()
        inlineBanner = shouldUseInlineBanner()
        if (anchoredBanner == true && inlineBanner == true)
            Debug.wtf("cannot use anchor and inline banner settings at the same time")
    }

    open fun shouldUseAnchoredBanner(): Boolean {
        return TagManager.getBoolean("shouldUseAnchoredBannerModuleBottom", false)
    }

    open fun shouldUseInlineBanner(): Boolean = false

    /**
     * Does nothing until consent is given, and does nothing while a logic already exists. For
     * example, anchored true picks the subclass's anchored type, inline alone picks INLINE_BANNER,
     * and neither picks BANNER.
     */
    fun ensureAdLogic() {
        if (adLogic == null && (AdsConsentActivity.consentGiven)) {
            updateBannerMode()
            // Lets onLicenseChanged tell whether the anchoring this logic was built for still
            // matches the refreshed flags.
            wasAnchored = anchoredBanner
            adLogic = if (anchoredBanner == true) AdManager.createAdLogic(getAnchoredBannerAdType())
            else if (inlineBanner == true) AdManager.createAdLogic(AdvertisingApi.AdType.INLINE_BANNER)
            else AdManager.createAdLogic(AdvertisingApi.AdType.BANNER)
        }
    }

    /**
     * Hides the container and clears any banner, unless pendingVisibility is true while the view
     * is not yet visible. If the provider result is of another type, the cast throws and the catch
     * leaves the view unchanged.
     */
    fun updateVisibility() {
        try {
            getAdProviderResult() as AdManager.ProviderResult
            if (pendingVisibility != true || visibility == View.VISIBLE) {
                ViewUtils.setGone(this)
                if (bannerView != null) {
                    clearBannerViews()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Walks the children from last to first, so removeView does not shift indexes still to be
     * visited. The placeholder is hidden, and the ad view is resized for the mode and shown. Every
     * other child is removed, then the logic is destroyed. Nothing happens unless both a banner
     * and a logic exist.
     */
    fun clearBannerViews() {
        val logic = adLogic
        if (bannerView != null && logic != null) {
            for (i in childCount - 1 downTo 0) {
                val child = getChildAt(i)
                if (child.id == R.id.ad_header_placeholder) {
                    ViewUtils.setGone(child)
                } else if (child.id == R.id.ad_view) {
                    if (adLogic != null) {
                        val params = child.layoutParams
                        // Anchored and inline banners both use AdLogic's computed height. The
                        // classic banner uses the fixed dimension resource.
                        when {
                            anchoredBanner == true -> {
                                val height = AdLogic.getBannerHeight(context)
                                params.height = height
                            }
                            inlineBanner == true -> {
                                val height = AdLogic.getBannerHeight(context)
                                params.height = height
                            }
                            else -> params.height = resources.getDimensionPixelSize(R.dimen.banner_height_h)
                        }
                        child.layoutParams = params
                    }
                    ViewUtils.setVisible(child)
                } else {
                    removeView(child)
                }
            }

            logic.destroy()
            bannerView = null
        }
    }

    /**
     * Re-reads the mode first. It returns the subclass's anchored result, an empty ProviderResult
     * for inline after two log lines, or otherwise the alternate default banner.
     */
    open fun getAdProviderResult(): AdLogic.AdProviderResult {
        updateBannerMode()
        return when {
            anchoredBanner == true ->  {
                return getAnchoredAdResult()
            }
            inlineBanner == true -> {
                AdManager.assertNotTv()
                DebugLogger.log(AdManager.LOG_TAG, "No banner adverts")
                DebugLogger.log(AdManager.LOG_TAG, "adUnitId is null")
                return AdManager.ProviderResult()
            }
            else -> AdManager.createDefaultBannerAlt()
        }
    }

    open fun getAnchoredAdResult(): AdLogic.AdProviderResult {
        return AdManager.createDefaultBanner()
    }

    open fun getAnchoredBannerAdType(): AdvertisingApi.AdType {
        return AdvertisingApi.AdType.ANCHORED_BANNER
    }

    /**
     * Appended to the click URL by UrlUtils.buildUrl in onClick, and overridable per placement.
     */
    open fun getBannerPlace(): String {
        return "ad_banner"
    }

    /**
     * Sends an ad_request event only when the adRequestsTrackingInFirebase tag is true, with error
     * as the status. The provider is fixed to NONE, and the format uses the generic anchored type
     * rather than a subclass's own. For example, a request 1500 ms after setup reports a loadTime
     * of 1500.
     */
    fun trackAdRequest(error: String) {
        val timeNow = System.currentTimeMillis()
        val duration = timeNow - lastLoadTime
        val anchored = anchoredBanner == true
        val inline = inlineBanner == true
        val apiProvider = AdvertisingApi.Provider.NONE
        val apiBannerType = when {
            anchored -> AdvertisingApi.AdType.ANCHORED_BANNER
            inline -> AdvertisingApi.AdType.INLINE_BANNER
            else -> AdvertisingApi.AdType.BANNER
        }
        val container = getTrackingContainer(
            anchored,
            inline
        )
        val adUnitUnknown = adProviderResult == null
        val component = Component.fromContext(context);
        if (TagManager.getBoolean("adRequestsTrackingInFirebase", false)) {
            val event = Analytics2.build("ad_request")
            event.add(apiProvider.getName(), "provider")
            event.add(apiBannerType.name, "format")
            event.add("ONE_SIZE", "size")
            event.add(container.getName(), "container")
            event.put("status", error)
            event.add("UNKNOWN", "logic")
            event.add(TagManager.getInt("daysSinceFirstInstall", -1), "daysSinceFirstInstall")
            event.add(TagManager.getInt("daysSinceLastUpdate", -1), "daysSinceLastUpdate")
            event.add((TagManager.getStringOrDefault("deviceDayOfTheWeek", "")), "deviceDayOfTheWeek")
            event.add(duration, "loadTime")
            event.add(if (adUnitUnknown) "UNKNOWN" else null, "adUnitId")
            event.add(component.flurryComponent, "module")
            event.send()
        }

    }

    /**
     * Discards adLogic when its priority differs from the provider expected for the refreshed
     * mode, or when it was built with different anchoring. ensureAdLogic then recreates it, again
     * only with consent. For example, a logic built anchored that is now inline with the same
     * priority is rebuilt because true differs from false.
     */
    override fun onLicenseChanged(licenseLevel: Int, isInappActive: Boolean) {
        updateBannerMode()
        val priority = when {
            anchoredBanner == true -> ProductConfig.getAdProviderFor(AdvertisingApi.AdType.ANCHORED_BANNER)
            inlineBanner == true -> ProductConfig.getAdProviderFor(AdvertisingApi.AdType.INLINE_BANNER)
            else -> ProductConfig.getAdProviderFor(AdvertisingApi.AdType.BANNER)
        }
        adLogic.let { l ->
            if (l != null) {
                val lp = l.priority
                if (lp != priority) {
                    adLogic = null
                    wasAnchored = null
                    ensureAdLogic()
                } else {
                    val wa = wasAnchored
                    if (wa != null) {
                        if (wa != (anchoredBanner == true)) {
                            adLogic = null
                            wasAnchored = null
                            ensureAdLogic()
                        }
                    }
                }

            }
        }
        // Clearing the request here means the following updateVisibility hides the container,
        // provided the provider cast succeeds.
        pendingVisibility = null
        updateVisibility()
    }

    inner class StubAdListener : AdsListener() {
        fun handleEvent(event: Int, msg: String) {
            throw NullPointerException()
        }

   }

    /**
     * Runs on every attach. It reapplies the fixed background and a 2 dp top padding.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setBackgroundColor(-0x3a3a3b)
        val paddingTop: Int = DimensionUtils.dpToPx(2.0f)
        setPadding(0, paddingTop, 0, 0)
    }

    /**
     * Acts only when v is non-null.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            val activity = ViewUtils.findActivity(context)

            val place = getBannerPlace()

            if ("OfficeSuiteForPC".equals("ExampleStudioCatalog", ignoreCase = true)) {
                try {
                    ActivityLauncher.startActivityIfPossible(activity, MonetizationUtils.getEditOnPcIntent())
                    val component = Component.fromContext(activity)
                    val module = component?.flurryComponent
                    val origin = ManageFileEvent.Origin.AD_PLACEMENT
                    val feature = ManageFileEvent.Feature.EDIT_ON_PC
                    val event = Analytics2.build("manage_file")
                    ManageFileEvent.addParam(event, "license_level", SerialNumber2.getInstance().licenseInfo.licenseLevel.name)
                    ManageFileEvent.addParam(event, "module", module)
                    ManageFileEvent.addParam(event, "origin", origin.toString())
                    ManageFileEvent.addParam(event, "mode", null)
                    ManageFileEvent.addParam(event, "feature", feature.toString())
                    event.send()
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            } else if ("ExampleStudioCatalog".equals("ExampleStudioCatalog", ignoreCase = true)) {
                // The inHouseAdUri tag overrides this default, and the placement name is added
                // before parsing.
                val defaultUri = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID"
                val url =
                    TagManager.getStringOrDefault("inHouseAdUri", defaultUri)
                val advertisingUrl = UrlUtils.buildUrl(url, place)
                // Failures to parse or launch are caught and printed, and so is a missing
                // activity, because the NullPointerException it causes is an Exception.
                try {
                    val uri = Uri.parse(advertisingUrl)
                    val intent = SystemUtils.getViewIntent(uri)
                    activity!!.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Acts only when a banner is shown and the orientation actually changed. The width from
        // before the change goes to an AdLayoutListener that runs on the next global layout.
        if ((bannerView != null) && newConfig.orientation != lastOrientation) {
            val width = width
            viewTreeObserver.addOnGlobalLayoutListener(
                AdLayoutListener(
                    this,
                    width
                )
            )
            lastOrientation = newConfig.orientation
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Seeded here so that the first configuration change compares against the inflation
        // orientation rather than 0.
        lastOrientation = resources.configuration.orientation
        // Deferred until the tag manager is ready, because the mode choice and the provider result
        // both read tag-manager values.
        val t = Runnable {
            ensureAdLogic()
            val result = getAdProviderResult()
            adProviderResult = result
            result as AdManager.ProviderResult
            ViewUtils.setGone(this)
            // This is the start time that trackAdRequest subtracts to compute loadTime.
            lastLoadTime = System.currentTimeMillis()
            AdManager.assertNotTv()
        }
        TagManager.runWhenReady(context, t)
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        // A failing measurement collapses the container to 0x0 and logs a message for the current
        // mode, instead of propagating.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } catch (e: Exception) {
            setMeasuredDimension(0, 0)
            DebugLogger.log(AdManager.LOG_TAG, if (anchoredBanner == true) "Anchored banner measurement failed" else "Banner measurement failed")
        }
    }

    /**
     * On regaining focus with a banner shown, it hides the container and removes every child. It
     * then destroys the logic, and bannerView is cleared only when a logic exists.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus && bannerView != null) {
            AdManager.assertNotTv()
            ViewUtils.setGone(this)
            removeAllViews()
            if (bannerView != null) {
                val logic = adLogic
                if (logic != null) {
                    logic.destroy()
                    bannerView = null
                }
            }
        }
    }

    private val cleanupTask = Runnable {
        clearBannerViews()
        ViewUtils.setVisible(null)
        ViewUtils.setGone(null)
    }
}
