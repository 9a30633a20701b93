/*
 * Builds ProductCatalog objects for in-app purchase products, either from configuration strings
 * held in GtmConfig or from JSON fetched from the server. getInAppConfigString resolves the base
 * config string, loadPromoConfig reads it under a requested promo and may add a fonts product, and
 * fetchServerConfig queries the server with the request's channel, promo, license level and trial
 * flag.
 */
package com.fenlerel.registration2

import android.text.TextUtils
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.fenlerel.android.ui.Debug
import com.fenlerel.apps.ApplicationsAddress
import com.fenlerel.debug_logging.DebugLogger
import gtm.GtmConfig
import trialpopup.TrialPopupConfig
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import org.json.JSONObject

object InAppConfigLoader
{
    @JvmStatic
    fun getInAppConfigString(): String
    {
        // Tries "in-app-config", then "default-in-app-config", and only if both are empty prepares
        // the trial popup config and reads "in-app-config-trial-popup", which has a built-in
        // default string.
        var productConfig = GtmConfig.getString("in-app-config", "")
        if (TextUtils.isEmpty(productConfig))
            productConfig = GtmConfig.getString("default-in-app-config", "")
        if (TextUtils.isEmpty(productConfig))
        {
            TrialPopupConfig.prepare()
            productConfig = GtmConfig.getString("in-app-config-trial-popup", "com.fenlerel.office.premium.7trial|TYPE_YEARLY_ONLY")
        }
        return productConfig
    }

    @JvmStatic
    fun loadPromoConfig(outPriceExtra: SubscriptionPriceRequestExtra?): ProductCatalog
    {
        var ret: ProductCatalog
        val previousPromo = GtmConfig.getString("promo", "")

        // Read the config with the requested promo set, then restore the previous promo
        val promoName = if (outPriceExtra?.promoName.isNullOrEmpty()) { "" } else { outPriceExtra?.promoName }
        // The "promo" value is swapped only around the getInAppConfigString call and then
        // restored, so later readers see the previous promo; a null or empty requested promo reads
        // with an empty one.
        GtmConfig.setString(promoName, "promo")
        val productConfig = getInAppConfigString()
        GtmConfig.setString(previousPromo, "promo")
        DebugLogger.log("InAppConfig", "StringLoadedFromGTM: in-app-config = $productConfig")

        val productConfigWithFonts = GtmConfig.getString("in-app-config-with-fonts", "")
        DebugLogger.log("InAppConfig", "StringLoadedFromGTM: in-app-config-with-fonts = $productConfigWithFonts")
        // With a non-empty fonts config the catalog combines the base SKUs, a premiumWithFonts
        // product and the "in-app-config-fonts-exp-jp" SKU; otherwise it is built straight from
        // the base config string.
        if (!TextUtils.isEmpty(productConfigWithFonts))
        {
            val boughtfontSub = GtmConfig.getString("in-app-config-fonts-exp-jp", "")
            Debug.check(null, null, boughtfontSub.isNotEmpty(), true)
            DebugLogger.log("InAppConfig", "StringLoadedFromGTM: in-app-config-fonts-exp-jp = $boughtfontSub")

            ret = ProductCatalog()

            ret.addSku(productConfig)

            ret.putProduct(productConfigWithFonts, InAppPurchaseApi.IapType.premiumWithFonts)
            ret.addSku(boughtfontSub)
        }
        else
        {
            ret = ProductCatalog(productConfig)
        }
        return ret
    }

    @JvmStatic
    @Throws(Throwable::class)
    fun fetchServerConfig(outPriceExtra: SubscriptionPriceRequestExtra): ProductCatalog
    {
        var params = ""
        // Each value is URL-encoded as UTF-8, so a trial request yields "&is_trial=true" and a
        // space in a promo name becomes '+'.
        params += "container=" + URLEncoder.encode("fc-android", "UTF-8")
        params += "&only-items=" + URLEncoder.encode("in-app-config", "UTF-8")
        params += "&channel=" + URLEncoder.encode(outPriceExtra.channel, "UTF-8")
        params += "&promo=" + URLEncoder.encode(outPriceExtra.promoName, "UTF-8")
        params += "&license_level=" + URLEncoder.encode(outPriceExtra.licenseLevel, "UTF-8")
        params += "&is_trial=" + URLEncoder.encode(outPriceExtra.isTrial.toString(), "UTF-8")

        // The context path ends with '?', so prepending it turns the query string into the full
        // request URL.
        var contextPath = ApplicationsAddress.getMsApplicationsContextPath("/config/json?")
        params = contextPath + params

        DebugLogger.log("InAppConfig", "StringLoaded: server?params = $params")

        val obj = URL(params)
        val con = FirebasePerfUrlConnection.instrument(obj.openConnection()) as URLConnection
        // Only the connect timeout is set, to 5000 ms; IO and JSON errors, including a missing
        // "in-app-config" key, propagate to the caller.
        con.connectTimeout = 5000
        val io = con.inputStream

        val br = BufferedReader(InputStreamReader(io))
        val ret = ProductCatalog()

        ret.info = outPriceExtra

        val sb = StringBuilder()
        while (true)
        {
            val line = br.readLine() ?: break
            sb.append(line)
            sb.append("\n")
        }
        val res = sb.toString()
        val json = JSONObject(res)
        val productConfig = json.getString("in-app-config")
        ret.putProduct(productConfig, InAppPurchaseApi.IapType.premium)
        return ret
    }
}
