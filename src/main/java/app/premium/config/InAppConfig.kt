/*
 * Maps SKU strings to SubscriptionProduct plans keyed by IapType. A config can be built from one
 * SKU, from a JSON stream holding "in-app-config", or from monthly, yearly and one-off ids.
 * addPlan splits each SKU into a family and an id part, and picks a DurationFilter from the SKU's
 * suffix or from a filter whose code equals the id. getSkuList rebuilds store SKUs by appending
 * duration suffixes to each plan's id. Static helpers expose the SkuClassifier prefix, infix and
 * suffix checks to Java.
 */
package app.premium.config

import android.text.TextUtils
import com.fenlerel.android.ui.Debug
import com.fenlerel.registration2.InAppPurchaseApi
import com.fenlerel.registration2.InAppPurchaseApi.DurationFilter
import com.fenlerel.registration2.InAppPurchaseApi.IapType
import com.fenlerel.registration2.InAppPurchaseApi.SubscriptionPriceRequest
import java.io.BufferedReader
import java.io.IOException
import java.util.TreeMap
import org.json.JSONException
import org.json.JSONObject

class InAppConfig {

    companion object {

        private val oneoffDuration = InAppPurchaseApi.IapDuration.oneoff

        private val monthlyDuration = InAppPurchaseApi.IapDuration.monthly

        private val yearlyDuration = InAppPurchaseApi.IapDuration.yearly

        /**
         * The boolean argument is read back as productType.enabled in getSkuList, where true
         * selects the short ".m" and ".y" suffixes; only the *_SHORT filters set it.
         */
        @JvmField
        val oneOffType =
            InAppPurchaseApi.DurationFilter("TYPE_ONEOFF", false, oneoffDuration)

        @JvmField
        val monthlyType =
            InAppPurchaseApi.DurationFilter("TYPE_MONTHLY_ONLY", false, monthlyDuration)

        @JvmField
        val yearlyType =
            InAppPurchaseApi.DurationFilter("TYPE_YEARLY_ONLY", false, yearlyDuration)

        private val yearlyMonthlyType = InAppPurchaseApi.DurationFilter(
            "TYPE_YEARLY_MONTHLY", false, yearlyDuration, monthlyDuration
        )

        private val oneoffYearlyType = InAppPurchaseApi.DurationFilter(
            "TYPE_ONEOFF_YEARLY", false, oneoffDuration, yearlyDuration
        )

        private val oneoffMonthlyType = InAppPurchaseApi.DurationFilter(
            "TYPE_ONEOFF_MONTHLY", false, oneoffDuration, monthlyDuration
        )

        private val oneoffYearlyMonthlyType = InAppPurchaseApi.DurationFilter(
            "TYPE_ONEOFF_YEARLY_MONTHLY", false,
            oneoffDuration, yearlyDuration, monthlyDuration
        )

        @JvmField
        val monthlyShortType =
            InAppPurchaseApi.DurationFilter(
                "TYPE_MONTHLY_ONLY_SHORT",
                true,
                monthlyDuration
            )

        @JvmField
        val yearlyShortType =
            InAppPurchaseApi.DurationFilter(
                "TYPE_YEARLY_ONLY_SHORT",
                true,
                yearlyDuration
            )

        private val yearlyMonthlyShortType = InAppPurchaseApi.DurationFilter(
            "TYPE_YEARLY_MONTHLY_SHORT", true, yearlyDuration, monthlyDuration
        )

        /**
         * Fallback filter; it is left out of allTypes, so no code lookup can return it.
         */
        @JvmField
        val unknownType =
            InAppPurchaseApi.DurationFilter(
                "TYPE_UNKNOWN",
                false,
                InAppPurchaseApi.IapDuration.unknown
            )

        /**
         * Searched in order by addPlan when a SKU ends in none of the known suffixes; the first
         * filter whose code equals the id part wins.
         */
        private val allTypes = arrayOf(
            oneOffType, monthlyType, yearlyType, yearlyMonthlyType, oneoffYearlyType,
            oneoffMonthlyType, oneoffYearlyMonthlyType, monthlyShortType, yearlyShortType,
            yearlyMonthlyShortType
        )

        @JvmStatic
        fun isFontsSku(sku: String) = InAppConfig.SkuClassifier.isFontsSku(sku)

        @JvmStatic
        fun isSoldaTraSku(sku: String) = InAppConfig.SkuClassifier.isSoldaTraSku(sku)

        @JvmStatic
        fun isMonthlySku(sku: String) = InAppConfig.SkuClassifier.isMonthly(sku)

        @JvmStatic
        fun isYearlySku(sku: String) = InAppConfig.SkuClassifier.isYearly(sku)

        @JvmStatic
        fun isExtendedSku(sku: String) = InAppConfig.SkuClassifier.isExtended(sku)

        @JvmStatic
        fun isJapaneseSku(sku: String) = InAppConfig.SkuClassifier.isJapanese(sku)

        @JvmStatic
        fun isExtendedJapaneseSku(sku: String) = InAppConfig.SkuClassifier.isExtendedJapanese(sku)

        @JvmField
        val durationSuffixes = arrayOf(
            ".yearly", ".y", ".monthly", ".m", ".oneoff"
        )
    }

    /**
     * A TreeMap, so plans are iterated in IapType order, which fixes the order of getSkuList
     * output and the value lists compared in equals.
     */
    @JvmField
    val plans = TreeMap<IapType, SubscriptionProduct>()
    /**
     * Set from outside; read only by toString and equals.
     */
    @JvmField
    var purchaseInfo: SubscriptionPriceRequest? = null

    constructor(sku: String) : this(sku, true)

    constructor(sku: String, autoAddFullSku: Boolean) {
        // Fonts SKUs try extended-japanese, then extended, then japanese, and the first match
        // wins. A fonts SKU matching none is reported through Debug.assertNowWith and gets no
        // plan; every other SKU becomes the premium plan.
        when {
            SkuClassifier.isFontsSku(sku) ->
                when {
                    SkuClassifier.isExtendedJapanese(sku) ->
                        addPlan(sku, IapType.fontsExtendedJapanese, autoAddFullSku)
                    SkuClassifier.isExtended(sku) ->
                        addPlan(sku, IapType.fontsExtended, autoAddFullSku)
                    SkuClassifier.isJapanese(sku) -> addPlan(sku, IapType.fontsJapanese, autoAddFullSku)
                    else -> Debug.assertNowWith("definition=$sku")
                }
            else -> addPlan(sku, IapType.premium, autoAddFullSku)
        }
    }

    @Throws(IOException::class, JSONException::class)
    constructor(r: BufferedReader) {
        // Reads the whole stream, since JSONObject needs the complete text.
        val sb = StringBuilder()
        do {
            val line = r.readLine() ?: break

            sb.append(line).append("\n")
        } while (true)

        val configJsonString = sb.toString()
        val jsonObject = JSONObject(configJsonString)
        // getString throws JSONException if the key is missing, as the constructor declares.
        val inAppConfig = jsonObject.getString("in-app-config")
        addPlan(inAppConfig, IapType.premium, true)
    }

    /**
     * The monthly id always becomes premium, and later ids take the next free type. So (m, null,
     * o) puts o under premium2, while (m, y, o) puts y under premium2 and o under premium3.
     */
    constructor(monthlyProductId: String, yearlyProductId: String?, onceProductId: String?) {
        addPlan(monthlyProductId, IapType.premium, true)
        var nextType = IapType.premium2
        if (yearlyProductId != null && yearlyProductId.isNotEmpty()) {
            addPlan(yearlyProductId, nextType, true)
            nextType = IapType.premium3
        }
        if (onceProductId != null && onceProductId.isNotEmpty()) addPlan(
            onceProductId,
            nextType,
            true
        )
    }

    private fun addPlan(
        sku: String,
        iapType: IapType,
        autoAddFullSku: Boolean
    ) {
        // The delimiter is a literal string. "fam|TYPE_MONTHLY_ONLY" splits into family "fam" and
        // id "TYPE_MONTHLY_ONLY"; a SKU without "|" yields a single part.
        val productParts = sku.split("|")
        // Without auto-add, or for an empty SKU, the text before any "|" becomes the product with
        // unknownType; "" is stored as an empty product id.
        if (!autoAddFullSku || TextUtils.isEmpty(sku))
            plans.put(iapType, SubscriptionProduct(productParts[0], unknownType))
        else {
            val productFamily: String
            val productId: String

            if (productParts.size == 1) {
                var endProductFamilyIndex = sku.lastIndexOf(".")
                // Without a dot, the family is all but the last character and the id is that
                // character: "abc" gives "ab" and "c". With a dot, "com.x.pro.yearly" gives family
                // "com.x.pro" and id ".yearly", the dot included.
                if (endProductFamilyIndex < 0) endProductFamilyIndex = sku.length - 1
                productFamily = sku.substring(0, endProductFamilyIndex)
                productId = sku.substring(endProductFamilyIndex)
            } else {
                productFamily = productParts[0]
                productId = productParts[1]
            }

            // The suffix is tested on the whole SKU, so a piped SKU ending in ".m" becomes
            // monthlyShortType whatever its id part says.
            val duration = when {
                sku.endsWith(".oneoff") -> oneOffType
                sku.endsWith(".yearly") -> yearlyType
                sku.endsWith(".monthly") -> monthlyType
                sku.endsWith(".y") -> yearlyShortType
                sku.endsWith(".m") -> monthlyShortType
                else -> {
                    var result = unknownType
                    // Ids cut at a dot start with ".", so they never equal a filter code; only
                    // piped ids like "TYPE_ONEOFF" can match here.
                    for (filter in allTypes) {
                        if (filter.code == productId) {
                            result = filter
                            break
                        }
                    }
                    result
                }
            }
            // A second SKU for the same type replaces the earlier plan.
            plans[iapType] = SubscriptionProduct(productFamily, duration)
        }
    }

    fun getPlan(type: IapType) = plans[type]

    private object SkuClassifier {
        fun isFontsSku(sku: String) = sku.startsWith("com.fenlerel.office.fonts") || sku.startsWith("os.f")

        fun isSoldaTraSku(sku: String) = sku.startsWith("com.fenlerel.soldatra") || sku.startsWith("md.")

        fun isExtendedJapanese(sku: String) =
            sku.contains(".extended_japanese") || sku.contains(".extdjap")

        /**
         * Needs a dot after "extended" or "extd", so ".extended_japanese" does not count as
         * extended here.
         */
        fun isExtended(sku: String) = sku.contains(".extended.") || sku.contains(".extd.")

        fun isJapanese(sku: String) = sku.contains(".japanese") || sku.contains(".jap")

        fun isMonthly(sku: String) = sku.endsWith(".monthly") || sku.endsWith(".m")

        fun isYearly(sku: String) = sku.endsWith(".yearly") || sku.endsWith(".y")
    }

    /**
     * Built from toString, so only the premium plan and the purchaseInfo fields feed the hash.
     */
    override fun hashCode() = this.toString().hashCode()

    override fun toString(): String {
        // Missing purchase fields print as empty text, and a missing trial flag prints as false.
        val country = purchaseInfo?.channel ?: ""
        val license = purchaseInfo?.licenseLevel ?: ""
        val promo = purchaseInfo?.promoName ?: ""
        val isTrial = purchaseInfo?.isTrial ?: false
        val productId = getPlan(IapType.premium)?.productId ?: ""
        val duration: DurationFilter = getPlan(IapType.premium)?.productType ?: unknownType

        return "channel = $country \npromo = $promo \nlicense = $license" +
                " \nisTrial = $isTrial \nproductId = $productId \nduration = $duration"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is InAppConfig) return false

        // Keys compare as sets; values compare as lists in key order using SubscriptionProduct
        // equality.
        var res = this.plans.keys == other.plans.keys

        res = res and (ArrayList(plans.values) == ArrayList(other.plans.values))

        if (this.purchaseInfo == null && other.purchaseInfo == null) return res

        // When other.purchaseInfo is null the purchase fields are not compared, and a field null
        // on both sides counts as equal.
        if (other.purchaseInfo != null) {
            res = res and if (this.purchaseInfo?.channel == null && other.purchaseInfo?.channel == null) true else this.purchaseInfo?.channel == other.purchaseInfo?.channel
            res = res and if (this.purchaseInfo?.promoName == null && other.purchaseInfo?.promoName == null) true else this.purchaseInfo?.promoName == other.purchaseInfo?.promoName
            res = res and if (this.purchaseInfo?.licenseLevel == null && other.purchaseInfo?.licenseLevel == null) true else this.purchaseInfo?.licenseLevel == other.purchaseInfo?.licenseLevel
            // The other side's missing trial flag counts as false, while this side's stays null,
            // so a null-vs-present pair compares unequal.
            res = res and (this.purchaseInfo?.isTrial == (other.purchaseInfo?.isTrial ?: false))
        }
        return res
    }

    /**
     * With null, both duration-suffixed and one-off SKUs are listed; with true, only monthly and
     * yearly ones; with false, only one-off ones. For example, a plan with id "com.x.pro" under
     * yearlyShortType yields "com.x.pro.y" for null or true.
     */
    fun getSkuList(removeDurationSuffixes: Boolean?): List<String> {
        val result = ArrayList<String>()

        for (entry in plans.entries) {
            if (false != removeDurationSuffixes && entry.value.isMonthly) {
                result.add(
                    entry.value.productId + if (entry.value.productType.enabled) ".m" else ".monthly"
                )
            }
            if (false != removeDurationSuffixes && entry.value.isYearly) {
                result.add(
                    entry.value.productId + if (entry.value.productType.enabled) ".y" else ".yearly"
                )
            }
            // Uses the plan's filter rather than a suffix, so a filter covering oneoff and other
            // durations can add both kinds for one plan.
            if (true != removeDurationSuffixes && entry.value.productType.matchesDuration(InAppPurchaseApi.IapDuration.oneoff)) {
                result.add(entry.value.productId + ".oneoff")
            }
        }
        return result
    }
}
