/*
 * Configures the shared banner container for the navigation drawer. It overrides only the
 * configuration hooks, and loading, layout and license handling stay in the base class.
 */
package com.fenlerel.android.ads

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.internal.StabilityInferred
import app.tagmanager.TagManager
import com.fenlerel.monetization.AdRequestTracking

@StabilityInferred(parameters = 1)
class AdContainerNavDrawer(
    context: Context,
    attrs: AttributeSet
) : BaseAdContainer(context, attrs) {
    /**
     * Ignores both flags, so every tracking event from this container reports NAV_DRAWER whatever
     * the banner mode.
     */
    override fun getTrackingContainer(anchored: Boolean, inline: Boolean) = AdRequestTracking.Container.NAV_DRAWER

    override fun shouldUseAnchoredBanner(): Boolean {
        // Defaults to false when the key is absent, which leads ensureAdLogic to its plain banner
        // branch unless inline is on.
        return TagManager.getBoolean("shouldUseAnchoredBannerNavDrawer", false)
    }

    override fun shouldUseInlineBanner(): Boolean {
        return TagManager.getBoolean("shouldUseInlineBannerNavDrawer", false)
    }

    override fun getAnchoredAdResult(): AdLogic.AdProviderResult {
        return AdManager.createDefaultBanner()
    }

    override fun getAnchoredBannerAdType(): AdvertisingApi.AdType {
        return AdvertisingApi.AdType.ANCHORED_BANNER_NAV_DRAWER
    }
}
