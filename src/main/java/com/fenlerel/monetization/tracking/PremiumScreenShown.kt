/*
 * Holds the premium screen shown event's fields on top of what PremiumHintTapped carries, and
 * writes them out as a readable dump or into an AnalyticsSink. The copy constructor lets a later
 * event such as PremiumTapped start from a filled-in instance. Callers set the screen, and
 * optionally the variant, discount and product configs via applyInAppConfigs, before calling
 * describe or fillTrackingEvent. Both of those emit the parent's values first and then this
 * class's.
 */
package com.fenlerel.monetization.tracking

import com.fenlerel.registration2.InAppPurchaseApi
import com.fenlerel.registration2.ProductCatalog

open class PremiumScreenShown : PremiumHintTapped {
    constructor() : super()
    constructor(premiumHintTapped: PremiumHintTapped) : super(premiumHintTapped)

    /**
     * Lateinit: only the copy constructor fills it, so setScreen must run before getScreen,
     * describe or fillTrackingEvent, which otherwise throw UninitializedPropertyAccessException.
     */
    private lateinit var screen: PremiumTracking.Screen
    private var discount: Double? = null
    private var screenVariant: PremiumTracking.ScreenVariant? = null
    private var inAppConfig: String? = null
    private var inAppConfigFontsExt: String? = null
    private var inAppConfigFontsJP: String? = null

    private var inAppConfigFontsExtJP: String? = null

    private var inAppConfigConsumable1: String? = null
    private var inAppConfigConsumable2: String? = null

    /**
     * The three personal configs are readable from outside so PremiumTapped.purchaseType can match
     * the chosen sku against them; only applyInAppConfigs and the copy constructor write them.
     */
    var inAppConfigPersonal1: String? = null
        private set
    var inAppConfigPersonal2: String? = null
        private set
    var inAppConfigPersonal3: String? = null
        private set

    constructor(shown: PremiumHintShown) : super(shown)

    /**
     * Copies every field from the source, including screen, so the source must already have its
     * screen set or this constructor throws.
     */
    constructor(premiumScreenShown: PremiumScreenShown) : super(premiumScreenShown) {
        screen = premiumScreenShown.screen
        discount = premiumScreenShown.discount
        screenVariant = premiumScreenShown.screenVariant
        inAppConfig = premiumScreenShown.inAppConfig

        inAppConfigFontsExt = premiumScreenShown.inAppConfigFontsExt
        inAppConfigFontsJP = premiumScreenShown.inAppConfigFontsJP
        inAppConfigFontsExtJP = premiumScreenShown.inAppConfigFontsExtJP

        inAppConfigConsumable1 = premiumScreenShown.inAppConfigConsumable1
        inAppConfigConsumable2 = premiumScreenShown.inAppConfigConsumable2

        inAppConfigPersonal1 = premiumScreenShown.inAppConfigPersonal1
        inAppConfigPersonal2 = premiumScreenShown.inAppConfigPersonal2
        inAppConfigPersonal3 = premiumScreenShown.inAppConfigPersonal3
    }

    override fun getEventName() = "premium_screen_shown"

    fun getScreen(): PremiumTracking.Screen = screen

    fun setScreen(screen: PremiumTracking.Screen) {
        this.screen = screen
    }

    fun setScreenVariant(screenVariant: PremiumTracking.ScreenVariant) {
        this.screenVariant = screenVariant
    }

    fun setDiscount(discount: Double) {
        this.discount = discount
    }

    /**
     * Appends one line per field to the parent's dump; unset nullable fields print as the text
     * null.
     */
    override fun describe(): String {
        return (super.describe() + "\nscreen = " + screen + "\nscreen_variant = " + screenVariant
                + "\ndiscount = " + discount + "\nin_app_config = " + inAppConfig + "\nin_app_config_fonts_ext = " + inAppConfigFontsExt + "\nin_app_config_fonts_jp = " + inAppConfigFontsJP
                + "\nin_app_config_fonts_ext_jp = " + inAppConfigFontsExtJP
                + "\nparam_in_app_config_consumable_1 = " + inAppConfigConsumable1
                + "\nparam_in_app_config_consumable_2 = " + inAppConfigConsumable2
                + "\nin_app_config_personal_1 = " + inAppConfigPersonal1
                + "\nin_app_config_personal_2 = " + inAppConfigPersonal2
                + "\nin_app_config_personal_3 = " + inAppConfigPersonal3)
    }

    /**
     * The parent's values go first; screen is always written, while the optional fields go through
     * putIfNotEmpty.
     */
    override fun fillTrackingEvent(trackingEvent: PremiumTracking.AnalyticsSink) {
        super.fillTrackingEvent(trackingEvent)
        trackingEvent.putString("screen", screen.toString())

        putIfNotEmpty(trackingEvent, "screen_variant", screenVariant?.toString())

        // Copied to a local so the null check smart-casts; a mutable property cannot be smart-cast
        // directly.
        val discount = discount
        if (discount != null) trackingEvent.putDouble("discount", discount)


        putIfNotEmpty(trackingEvent, "in_app_config", inAppConfig)

        putIfNotEmpty(trackingEvent, "in_app_config_fonts_jp", inAppConfigFontsJP)
        putIfNotEmpty(trackingEvent, "in_app_config_fonts_ext", inAppConfigFontsExt)
        putIfNotEmpty(trackingEvent, "in_app_config_fonts_ext_jp", inAppConfigFontsExtJP)

        putIfNotEmpty(trackingEvent, "param_in_app_config_consumable_1", inAppConfigConsumable1)
        putIfNotEmpty(trackingEvent, "param_in_app_config_consumable_2", inAppConfigConsumable2)

        putIfNotEmpty(trackingEvent, "in_app_config_personal_1", inAppConfigPersonal1)
        putIfNotEmpty(trackingEvent, "in_app_config_personal_2", inAppConfigPersonal2)
        putIfNotEmpty(trackingEvent, "in_app_config_personal_3", inAppConfigPersonal3)
    }

    /**
     * Each lookup assigns its result even when it is null, because also runs on the nullable
     * value, so a product missing from the catalog clears the stored config. For example, a
     * catalog without premium2 leaves inAppConfigPersonal2 null even if it was set before.
     * Consumable configs are not touched here.
     */
    fun applyInAppConfigs(inAppConfigResult: ProductCatalog) {
        inAppConfigResult.getProduct(InAppPurchaseApi.IapType.fontsExtended)?.config.also {
            inAppConfigFontsExt = it
        }

        inAppConfigResult.getProduct(InAppPurchaseApi.IapType.fontsJapanese)?.config.also {
            inAppConfigFontsJP = it
        }

        inAppConfigResult.getProduct(InAppPurchaseApi.IapType.fontsExtendedJapanese)?.config.also {
            inAppConfigFontsExtJP = it
        }

        inAppConfigResult.getProduct(InAppPurchaseApi.IapType.premium)?.config.also {
            inAppConfigPersonal1 = it
        }
        inAppConfigResult.getProduct(InAppPurchaseApi.IapType.premium2)?.config.also {
            inAppConfigPersonal2 = it
        }
        inAppConfigResult.getProduct(InAppPurchaseApi.IapType.premium3)?.config.also {
            inAppConfigPersonal3 = it
        }
    }

    companion object {
        private const val serialVersionUID = 1459362667486091955L
    }

}
