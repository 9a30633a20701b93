/*
 * Parses a SKU config string into at most one SKU per purchase duration and keeps the raw string
 * as config. parse accepts three forms. In "base|suffix", a suffix type generates SKUs from the
 * base. A comma list is classified piece by piece through find. A single SKU is classified the
 * same way. Bad input gives a definition whose config starts with "error-" and whose SKU slots are
 * all null. Every construction is logged with its config.
 */
package com.fenlerel.registration2

import androidx.annotation.VisibleForTesting
import com.fenlerel.android.ui.Debug
import com.fenlerel.debug_logging.DebugLogger
import com.fenlerel.registration2.InAppPurchaseApi.IapDuration
import com.fenlerel.registration2.InAppPurchaseApi.IapDuration.monthly
import com.fenlerel.registration2.InAppPurchaseApi.IapDuration.oneoff
import com.fenlerel.registration2.InAppPurchaseApi.IapDuration.weekly
import com.fenlerel.registration2.InAppPurchaseApi.IapDuration.yearly
import java.util.EnumMap

class ProductDefinition @VisibleForTesting constructor(
        val config: String,
        val yearlySku: String? = null,
        val monthlySku: String? = null,
        val weeklySku: String? = null,
        val oneOffSku: String? = null
) {
    init {
        DebugLogger.log("InAppConfig", "ProductDefinition: $config", null)
    }

    @VisibleForTesting private constructor(config: String) : this(config, null, null, null, null)

    private constructor(config: String, skus: EnumMap<IapDuration, String>) : this(config,
            skus[yearly],
            skus[monthly],
            skus[weekly],
            skus[oneoff])

    fun matchesSku(
            sku: String): Boolean {
        return sku == yearlySku || sku == monthlySku || sku == weeklySku || sku == oneOffSku
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ProductDefinition) return false

        if (config != other.config) return false
        if (yearlySku != other.yearlySku) return false
        if (monthlySku != other.monthlySku) return false
        if (weeklySku != other.weeklySku) return false
        if (oneOffSku != other.oneOffSku) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses a 31-multiplier combination over the same five fields that equals compares, with 0
        // for null slots.
        var result = config.hashCode()
        result = 31 * result + (yearlySku?.hashCode() ?: 0)
        result = 31 * result + (monthlySku?.hashCode() ?: 0)
        result = 31 * result + (weeklySku?.hashCode() ?: 0)
        result = 31 * result + (oneOffSku?.hashCode() ?: 0)
        return result
    }

    @VisibleForTesting
    fun toMap(): EnumMap<IapDuration, String> {
        // Only non-null slots are added, so an error or "none" definition gives an empty map.
        val ret = EnumMap<IapDuration, String>(IapDuration::class.java)
        yearlySku?.let { ret[yearly] = it }
        monthlySku?.let { ret[monthly] = it }
        weeklySku?.let { ret[weekly] = it }
        oneOffSku?.let { ret[oneoff] = it }
        return ret
    }

    override fun toString(): String {
        return config
    }

    companion object {
        fun find(sku: String): IapDuration? {
            var duration: IapDuration? = null

            // SkuTag values are tried in declaration order and tags without a duration are
            // skipped; the first match sets the result.
            for (tag in SkuTag.values()) {
                if (tag.duration() != null && tag.matches(sku)) {
                    duration = tag.duration()
                    break
                }
            }

            // When no tag matches, null is returned and the Debug check is given whether the
            // string differs from "none".
            if (duration == null)
                Debug.assrtTrue(sku != "none", sku)

            return duration
        }

        fun parse(cfg: String): ProductDefinition {
            // The Debug helper's return value decides whether an empty or whitespace-only config
            // ends early as an error definition.
            if (Debug.assrtTrueNonFatal(cfg.isBlank() || cfg.isEmpty())) {
                return ProductDefinition("error-empty-config")
            }

            // '|' is tested before ',', so "a,b|c" is read as base "a,b" with suffix "c".
            val divi = cfg.indexOf('|')
            if (divi >= 0) {
                val sku = cfg.substring(0, divi)
                val suffix = cfg.substring(divi + 1)
                // Suffix types are tried in declaration order, strict before non-strict. The typed
                // suffix only needs to be a prefix of the key, so "base|" with an empty suffix
                // matches the first type in strict mode.
                val match = IapConfigTypeSuffix.values()
                        .flatMap {
                            listOf(IapConfigTypeSuffix.SuffixMatch(it, true), IapConfigTypeSuffix.SuffixMatch(it, false))
                        }
                        .find {
                            if (it.strict) {
                                it.suffix.keyOfStrict().startsWith(suffix)
                            } else {
                                it.suffix.keyFor().startsWith(suffix)
                            }
                        }

                if (match == null) {
                    Debug.reportAssrtMessage(cfg)
                    return ProductDefinition("error-unknown-type: $cfg")
                }

                val skuMap = EnumMap<IapDuration, String>(IapDuration::class.java)
                for (checkDuration in IapDuration.values()) {
                    // For each duration the suffix type covers, the first SkuTag with that
                    // duration builds the SKU from the base, in the strict mode that matched.
                    if (match.suffix.appliesTo(checkDuration)) {
                        val skuTag = SkuTag.values().find { it.duration() == checkDuration }
                        if (skuTag == null)
                            Debug.reportAssrtMessage(cfg)
                        else
                            skuMap[checkDuration] = skuTag.formatFor(sku, match.strict)
                    }
                }

                return ProductDefinition(cfg, skuMap)
            }

            if (cfg.indexOf(',') >= 0) {
                val skuMap = EnumMap<IapDuration, String>(IapDuration::class.java)
                cfg.split(",").forEach {
                    // Example: "a, ,b" yields pieces "a" and "b"; the blank middle piece is
                    // dropped after trimming.
                    val s = it.trim()
                    if (s.isNotEmpty()) {
                        val duration: IapDuration? = find(s)
                        // A later SKU with the same duration replaces the earlier one; the
                        // assertion is given whether the slot was empty.
                        Debug.assrt(skuMap.put(duration!!, s) == null, cfg)
                    }
                }
                return ProductDefinition(cfg, skuMap)
            }

            val duration = find(cfg)
            if (duration == null) {
                if ("none" == cfg) {
                    return ProductDefinition(cfg)
                }
                return ProductDefinition("error-duration: $cfg")
            }

            // Example: a single monthly SKU "m" becomes config "m" with only monthlySku set.
            return ProductDefinition(
                    cfg,
                    if (duration == yearly) cfg else null,
                    if (duration == monthly) cfg else null,
                    if (duration == weekly) cfg else null,
                    if (duration == oneoff) cfg else null)
        }
    }
}
