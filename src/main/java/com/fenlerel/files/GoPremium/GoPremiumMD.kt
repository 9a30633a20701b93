/*
 * Shows a premium-upgrade screen that loads store prices and server-side feature results in
 * parallel, then lets the user buy one of the listed products. onCreate checks the PREMIUM_SCREEN
 * extra, creates the purchase handler, picks a layout and view, and calls requestPrices, which
 * starts a feature request through the connect API and a price request through the store handler.
 * Each result is written into the shared UIData by processPrices or processFeatureResult, which
 * marks its own slot in listeners and posts PlanLoadTask to the main handler when markDone returns
 * true. User taps come back through logEvent, and store outcomes come back through requestFinished
 * and onActivityResult.
 */
package com.fenlerel.files.GoPremium

import com.fenlerel.android.BaseApplication
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import android.view.ViewGroup
import android.widget.Toast
import app.core.BaseActivity
import app.fileproperties.FeatureUtils
import app.core.config.build.AppBuild
import app.core.connect.common.client.ConnectApiClient
import app.core.connect.common.client.FeatureFlags
import app.premium.ui.FallbackView
import app.premium.ui.GoPremiumMdCallback
import app.core.files.premium.NetworkRetryRunnable
import app.premium.ui.PagerSetupRunnable
import app.premium.ui.PlanLoadTask
import app.premium.ui.PriceRequestTask
import app.premium.ui.PricesView
import app.premium.ui.PricingCallback
import app.premium.ui.PurchaseCheckRunnable
import app.premium.ui.ShowPageRunnable
import app.purchase.LicenseManager
import app.purchase.ProductCatalog
import app.gopremium.billing.DelegatingPurchaseHandler
import app.gopremium.billing.GoPremiumActivity
import app.gopremium.billing.PurchaseHelper
import app.core.shared.log.AppLog
import app.core.shared.utils.ExecutorHolder
import app.core.shared.utils.UiUtils
import app.core.subscription.GooglePlaySubscriptionStringLoader
import app.core.sync.FlagSet
import app.fileopen.AppUtils
import app.fileopen.DarkModeSettings
import com.fenlerel.android.ui.Debug
import com.fenlerel.android.ui.VersionCompatibilityUtils
import com.fenlerel.connect.common.api.Payments
import com.fenlerel.soldatra.R
import com.fenlerel.monetization.tracking.PremiumScreenShown
import com.fenlerel.monetization.tracking.PremiumTapped
import com.fenlerel.registration2.InAppPurchaseApi

class GoPremiumMD : GoPremiumActivity(), PricingCallback.ActivityCallback {

    /**
     * Holds the state of one request round; requestPrices swaps in a new instance before it starts
     * any request, so both callbacks write into a status that begins at LOADING and into a new
     * FlagSet.
     */
    class UIData {

        enum class STATUS {
            LOADING,
            OK,
            NO_INTERNET,
            BILLING_UNAVAILABLE,
            OTHER_ERROR
        }

        /**
         * Read by the "error" branch of logEvent to choose between retrying, finishing and opening
         * network settings.
         */
        public var status: STATUS = STATUS.LOADING

        /**
         * Keyed by product type and duration; processPrices leaves it null when the price request
         * failed.
         */
        public var prices: HashMap<Pair<InAppPurchaseApi.IapType, InAppPurchaseApi.IapDuration>, InAppPurchaseApi.Price>? = null
        /**
         * Set to 0 after onPricesLoaded, or to the code passed to onPriceError.
         */
        public var errorCode: Int? = null
        public var featureResult: Payments.BulkFeatureResult? = null

        // Tracks the two async results: prices (0) and feature results (1)
        public var listeners: FlagSet = FlagSet(2)
    }

    lateinit var premiumScreenShown: PremiumScreenShown
    private var premiumTapped: PremiumTapped? = null

    private var billingUnavailableResolution: Runnable = ShowPageRunnable(this)
    /**
     * Set before sending the user to network settings and run once by onResume when the user
     * returns.
     */
    private var pendingAction: Runnable? = null
    private val logTag = "GoPremiumMD"

    private val retryRequest: Runnable = PriceRequestTask(this)

    /**
     * Run for request code 3 after a product tap, and for an "error" tap while billing is
     * unavailable.
     */
    private val finishWithResult: Runnable = PagerSetupRunnable(this)

    lateinit var delegateUi: PricingCallback
    /**
     * Pricing plan level, read in onCreate after the first requestPrices call.
     */
    private var premiumMode = 0
    lateinit var requestExtra: InAppPurchaseApi.RequestExtra
    lateinit var purchaseHandler: DelegatingPurchaseHandler

    /**
     * Returns a new listener on each call, so each price request keeps its own requestId.
     */
    override fun getPriceListener(): InAppPurchaseApi.PriceCallback {
        return PriceListener()
    }

    lateinit var uiData: UIData

    override fun setBillingUnavailableResolution(billingUnavailableResolution: Runnable) {
        this.billingUnavailableResolution = billingUnavailableResolution
    }

    /**
     * Synchronized on the activity so store callbacks run one at a time. Codes 0 and 7 wait for
     * the license to load and return early, so the handler does not get them here. Code 61 shows a
     * toast naming the purchased item. Code 3 finishes only if the user tapped a product. Every
     * code except 0 and 7 is then forwarded to the handler.
     */
    @Synchronized
    override fun requestFinished(i: Int) {
        try {
            when (i) {
                0, 7 -> {
                    val serialNumber2 = LicenseManager.getInstance()
                    serialNumber2.runWhenLicenseLoaded(
                        PurchaseCheckRunnable(
                            serialNumber2,
                            this,
                            i
                        ), 0
                    )
                    return
                }
                61 ->
                    BaseApplication.showShortToast(
                        BaseApplication.getStringWithArgs(
                            R.string.go_premium_buy_twice_iap,
                            purchaseHandler.getPurchasedItemName()
                        )
                    )
                3 -> if (purchaseHandler.clicked) {
                    finishWithResult.run()
                }
            }
            purchaseHandler.handler.onRequestFinished(i)
        } catch (t: Throwable) {
        }
    }

    override fun getActivity(): Activity {
        return this
    }

    /**
     * Disposes the current handler and builds a new one, so each call starts a clean store
     * session. If no handler can be built, the activity is already finishing and nothing is
     * requested. uiData is replaced and the view dismissed before either request goes out, so both
     * results land in the new round's state.
     */
    fun requestPrices() {
        purchaseHandler.handler.dispose()
        if (!initPurchaseHandler()) return
        requestExtra = InAppPurchaseApi.RequestExtra()
        requestExtra.forcedProductDef = createPersonalProducts()

        AppLog.log(-1, logTag, "PriceListener start")
        uiData = UIData()
        delegateUi.dismiss()

        val list: MutableList<String> = ArrayList(
            requestExtra.forcedProductDef.getProductIds(
                true
            )
        )
        // The app package name is queried alongside the catalog's product IDs in one feature
        // request.
        list.add(GoPremiumMD.packageName)
        val login = BaseApplication.getLoginInstance().getConnectApi()!!
        AppBuild.ensureInitialized()
        val listener = GoPremiumMdCallback(this)
        (login as ConnectApiClient).requestFeatures(
            "SOLDATRA_PREMIUM",
            list,
            listener,
            true
        )

        purchaseHandler.handler.requestPrices(requestExtra)
        premiumScreenShown.setInAppConfigs(requestExtra.forcedProductDef)
        // The forced catalog must define a premium product, because the screen offers purchases
        // from it.
        Debug.assertTrue(requestExtra.forcedProductDef.getProduct(InAppPurchaseApi.IapType.premium) != null)
        premiumScreenShown.send()
    }

    /**
     * Returns false after showing a toast and finishing the activity when the store type has no
     * IAP handler; callers must return at once, because purchaseHandler is not set in that case.
     */
    private fun initPurchaseHandler(): Boolean {
        val handler = PurchaseHelper.createIapHandler(this, AppBuild.getStoreType())
            ?: run {
                Toast.makeText(this, "IAP not supported", Toast.LENGTH_LONG).show()
                UiUtils.beforeFinish(this)
                finish()
                return false
            }
        purchaseHandler = DelegatingPurchaseHandler(this, handler)
        return true
    }

    /**
     * Worked case: onPricesLoaded passes the loaded map and 0, and onPriceError(5) passes null and
     * 5. Either way slot 0 is marked, and PlanLoadTask is posted to the main thread only if
     * markDone(0) returns true, which joins this result with processFeatureResult's slot 1.
     */
    fun processPrices(
        md: GoPremiumMD,
        prices: HashMap<Pair<InAppPurchaseApi.IapType, InAppPurchaseApi.IapDuration>, InAppPurchaseApi.Price>?,
        i: Int
    ) {
        md.uiData.errorCode = i
        md.uiData.prices = prices
        val flag = 0
        if (md.uiData.listeners.markDone(flag)) BaseApplication.mainHandler.post(
            PlanLoadTask(md)
        )

        AppLog.log(-1, md.logTag, "processPrices done")
    }

    inner class PriceListener() : InAppPurchaseApi.PriceCallback {

        /**
         * Stays -1 until setRequestId is called; a successful load is tracked only once a
         * non-negative ID is set.
         */
        private var requestId: Long = -1

        override fun setRequestId(id: Long) {
            this.requestId = id
        }

        override fun onPricesLoaded(result: InAppPurchaseApi.PriceResult) {
            if (this.requestId >= 0) {
                AppUtils.trackPricesLoaded(true, null, this.requestId)
            }
            // The handler is told that prices arrived before processing starts, so this still
            // happens when processPrices throws.
            purchaseHandler.handler.onPricesReceived()
            try {
                processPrices(this@GoPremiumMD, result.prices, 0)
            } catch (t: Throwable) {
                Debug.logThrowable(t)
            }
        }

        override fun onPriceError(i: Int) {
            // Failed loads are always tracked with request ID 0, whatever ID was set.
            AppUtils.trackPricesLoaded(
                false,
                null,
                0
            )
            purchaseHandler.handler.onPricesReceived()
            try {
                processPrices(
                    this@GoPremiumMD,
                    null,
                    i
                )
            } catch (t: Throwable) {
                Debug.logThrowable(t)
            }
        }

        override fun onPriceProgress(progress: Long) {
        }
    }

    companion object {
        @JvmField
        var packageName: String = BaseApplication.get().packageName

        /**
         * From an Activity the screen starts with request code -1, which Android treats like a
         * plain start with no result delivered. Any other context needs FLAG_ACTIVITY_NEW_TASK.
         * Failures are reported instead of thrown to the caller.
         */
        fun start(context: Context, premiumScreenShown: PremiumScreenShown) {
            try {
                var intent = Intent()
                intent.component = ComponentName(
                    BaseApplication.get(),
                    GoPremiumMD::class.java.name
                )
                intent.putExtra("prevActivityIntent", null as Parcelable?)
                intent.putExtra(GoPremiumActivity.REMOVE_TASK_ON_FINISH, false)
                intent.putExtra(
                    GoPremiumActivity.PREMIUM_SCREEN,
                    premiumScreenShown
                )

                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

                if (context is Activity) {
                    context.startActivityForResult(intent, -1)
                } else {
                    context.startActivity(intent)
                }
            } catch (t: Throwable) {
                Debug.reportError(t, "GoPremiumMD.start")
            }
        }

        /**
         * Fills slot 1 of listeners; a null result is stored as it is, and PlanLoadTask is posted
         * only when markDone(1) returns true.
         */
        fun processFeatureResult(
            md: GoPremiumMD,
            c: Payments.BulkFeatureResult?
        ) {
            md.uiData.featureResult = c
            val flag = 1
            if (md.uiData.listeners.markDone(flag)) BaseApplication.mainHandler.post(
                PlanLoadTask(md)
            )

            AppLog.log(-1, md.logTag, "processFeatureResult done")
        }

        /**
         * Builds the catalog from three remote config strings.
         */
        fun createPersonalProducts(): ProductCatalog {
            return ProductCatalog(
                GooglePlaySubscriptionStringLoader.getString("in-app-config-personal-1"),
                GooglePlaySubscriptionStringLoader.getString("in-app-config-personal-2"),
                GooglePlaySubscriptionStringLoader.getString("in-app-config-personal-3")
            )
        }
    }

    /**
     * The theme is set before super.onCreate so it applies to the layout. The activity finishes
     * without building UI if the screen extra is missing or the user cannot upgrade; the second
     * case sets RESULT_OK first. Debug builds use the fallback layout and view unless the
     * forceGoPremiumMdPager flag is on. The layout and the view class always come from the same
     * condition.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_FileBrowser)
        super.onCreate(savedInstanceState)

        val extra =
            this.intent.getSerializableExtra(GoPremiumActivity.PREMIUM_SCREEN)
        if (extra !is PremiumScreenShown) {
            Debug.wtf("Start GoPremium with premium_screen extra")
            UiUtils.beforeFinish(this)
            finish()
            return
        }
        premiumScreenShown = extra

        val j = LicenseManager.getInstance()
        if (!initPurchaseHandler()) {
            return
        }
        if (!j.serialNumberProvider.canUpgradeToPremium()) {
            setResult(Activity.RESULT_OK)
            UiUtils.beforeFinish(this)
            finish()
            return
        }

        BaseActivity.setSavePaymentDialogShown(false)

        val forcePager = FeatureFlags.getBoolean("forceGoPremiumMdPager")

        if (Debug.isDebug && !forcePager) {
            setContentView(R.layout.go_premium_md)
        } else {
            setContentView(R.layout.go_premium_md_pager)
        }

        this.delegateUi = if (Debug.isDebug && !forcePager) {
            FallbackView(findViewById<ViewGroup>(R.id.container), this)
        } else {
            PricesView(findViewById<ViewGroup>(R.id.container), this)
        }

        requestPrices()

        premiumMode = j.pricingPlan.level

        // Portrait is locked only on phones outside desktop mode; a failure to set it is ignored.
        if (!ExecutorHolder.isTablet(this, false) && !FeatureUtils.isDesktopMode()) {
            try {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } catch (t: Throwable) {
            }
        }
    }

    override fun getPremiumTapped(): PremiumTapped? {
        return premiumTapped
    }

    override fun isThemeDark(): Boolean {
        return !DarkModeSettings.isLightTheme(this)
    }

    /**
     * The button string is either "error", "back" or a product ID. For "error", LOADING and OK
     * start a new request like OTHER_ERROR does. Any other string is matched against the IDs of
     * the loaded prices; on a match the tap is recorded and clicked is set, which later lets
     * request code 3 run finishWithResult. An unknown ID shows an error toast.
     */
    override fun logEvent(button: String) {
        if ("error" == button) {
            when (uiData.status) {
                UIData.STATUS.OTHER_ERROR -> requestPrices()

                UIData.STATUS.BILLING_UNAVAILABLE -> finishWithResult.run()

                UIData.STATUS.NO_INTERNET -> {
                    pendingAction = NetworkRetryRunnable(this)
                    VersionCompatibilityUtils.getInstance().openNetworkSettings(this)
                }
                UIData.STATUS.LOADING, UIData.STATUS.OK -> requestPrices()
            }
            return
        }

        if ("back" == button) {
            onBackPressed()
            return
        }

        val prices: MutableMap<Pair<InAppPurchaseApi.IapType, InAppPurchaseApi.IapDuration>, InAppPurchaseApi.Price> =
            uiData.prices!!
        for (price in prices.values) {
            if (price.getID() == button) {
                premiumTapped = PremiumTapped(
                    premiumScreenShown
                )
                premiumTapped!!.setProductId(price.getID())
                purchaseHandler.clicked = true
                purchaseHandler.handler.purchase(price)
                return
            }
        }
        Debug.wtf("IAP $button is not available")
        BaseApplication.showShortToast(getString(R.string.go_premium_error))
    }

    override fun useNewGoPremiumTracking(): Boolean {
        return true
    }

    override fun shouldShowLoginToSavePurchaseInstance(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        // pendingAction is cleared before it runs, so an action that sets it again is kept for the
        // next resume rather than lost.
        pendingAction?.let {
            pendingAction = null
            it.run()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Each field is restored in its own try block, so a failed cast for one value does not
        // stop the other from being restored.
        try {
            premiumScreenShown = savedInstanceState.getSerializable("premium_screen_shown") as PremiumScreenShown
        } catch (t: Throwable) {
            Debug.reportNonFatal(t)
        }

        try {
            premiumTapped = savedInstanceState.getSerializable("premium_tapped") as PremiumTapped?
        } catch (t: Throwable) {
            Debug.reportNonFatal(t)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("premium_screen_shown", premiumScreenShown)
        outState.putSerializable("premium_tapped", premiumTapped)
    }

    override fun onDestroy() {
        // Releases the store session that the last requestPrices or onCreate created.
        purchaseHandler.handler.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The store's purchase flow returns through activity results, so they are passed on to the
        // handler.
        purchaseHandler.handler.onActivityResult(requestCode, resultCode, data)
    }
}
