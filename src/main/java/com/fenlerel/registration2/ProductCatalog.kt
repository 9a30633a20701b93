/*
 * Maps each purchase type to the ProductDefinition parsed from its SKU config string. addSku picks
 * the type by SkuTag and stores the parsed result, and getProduct and getSkus read it back. info
 * holds extra request details that take part in equals and toString.
 */
package com.fenlerel.registration2

import com.fenlerel.android.ui.Debug
import com.fenlerel.registration2.InAppPurchaseApi.IapType
import java.util.TreeMap

internal class ProductCatalog {
    /**
     * A TreeMap with enum keys keeps entries in the enum's declaration order, which fixes the
     * order of getSkus output.
     */
    private val products = TreeMap<IapType, ProductDefinition>()
    var info: SubscriptionPriceRequestExtra? = null

    constructor()

    constructor(definition: String) : this() {
        addSku(definition)
    }

    internal fun addSku(sku: String) {
        // The first matching tag wins, so branch order decides the type of a string that matches
        // several tags; COUNTRY also lands in premium and replaces any premium entry.
        when {
            SkuTag.PREMIUM.matches(sku) -> putProduct(sku, IapType.premium)
            SkuTag.FONTS_EXTENDED_JAPANESE.matches(sku) -> putProduct(sku, IapType.fontsExtendedJapanese)
            SkuTag.FONTS_EXTENDED.matches(sku) -> putProduct(sku, IapType.fontsExtended)
            SkuTag.FONTS_JAPANESE.matches(sku) -> putProduct(sku, IapType.fontsJapanese)
            SkuTag.COUNTRY.matches(sku) -> putProduct(sku, IapType.premium)
            SkuTag.CONSUMABLE.matches(sku) -> {
                // The first consumable goes to consumable, the second to consumable2, and any
                // later one replaces consumable2.
                val type = if (products.containsKey(IapType.consumable)) IapType.consumable2 else IapType.consumable
                putProduct(sku, type)
            }
            else -> {
                // Unrecognized strings are reported and not stored.
                Debug.wtf(sku)
            }
        }
    }

    private fun putProduct(sku: String, type: IapType) {
        val def: ProductDefinition = ProductDefinition.parse(sku)
        products[type] = def
    }

    internal fun getProduct(iapType: IapType): ProductDefinition? = products[iapType]

    // true: subscription SKUs only, false: one-off SKUs only, null: all SKUs
    fun getSkus(subscriptions: Boolean?): ArrayList<String> {
        val res = ArrayList<String>()
        for (def in products.values) {
            // Example: a definition with monthly and one-off SKUs yields [monthly] for true,
            // [one-off] for false and both for null; within a definition the order is weekly,
            // monthly, yearly, one-off.
            if (subscriptions != false) def.weeklySku?.let { res.add(it) }
            if (subscriptions != false) def.monthlySku?.let { res.add(it) }
            if (subscriptions != false) def.yearlySku?.let { res.add(it) }
            if (subscriptions != true) def.oneOffSku?.let { res.add(it) }
        }

        return res
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ProductCatalog) {
            return false
        }

        var ret = products.keys == other.products.keys &&
                ArrayList(products.values) == ArrayList(other.products.values)

        // info counts only when other.info is set; channel, promoName and licenseLevel are
        // compared only if one side has them, and isTrial always is.
        if (other.info != null) {
            if (info?.channel != null || other.info?.channel != null)
                ret = ret and (info?.channel == other.info?.channel)
            if (info?.promoName != null || other.info?.promoName != null)
                ret = ret and (info?.promoName == other.info?.promoName)
            if (info?.licenseLevel != null || other.info?.licenseLevel != null)
                ret = ret and (info?.licenseLevel == other.info?.licenseLevel)
            ret = ret and (info?.isTrial == other.info?.isTrial)
        }

        return ret
    }

    /**
     * The hash comes from toString, which covers the info fields and the premium definition only.
     */
    override fun hashCode(): Int = this.toString().hashCode()

    override fun toString(): String {
        return """
            channel = ${info?.channel ?: ""}
            promo = ${info?.promoName ?: ""}
            license = ${info?.licenseLevel ?: ""}
            isTrial = ${info?.isTrial ?: false}
            def = ${getProduct(IapType.premium)}
            """.trimIndent()
    }
}
