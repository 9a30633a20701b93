/*
 * Builds the view-based premium pager. show inflates the pager layout into the root view and looks
 * up the views that PremiumPageChangeListener later edits. It then wires the ViewPager2 with a
 * page transformer, an adapter over the screen items and tab styling. Tab setup is posted to the
 * main handler, so it runs after show returns.
 */
package com.fenlerel.files.GoPremium

import com.fenlerel.soldatra.R

import com.fenlerel.android.BaseApplication
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.dispatch.MultiTaskRunnable
import app.premium.compose.CarouselPageTransformer
import app.premium.compose.CloseClickListener
import app.premium.compose.TabSelectionStyler
import app.premium.compose.TabSetupTask
import app.tagmanager.TagManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import java.lang.ref.WeakReference

class PremiumPagerScreen(rootView: ViewGroup, callback: GoPremiumMD) : GoPremiumBaseView(rootView, callback) {

    /**
     * These are assigned only in show, and reading any of these lateinit views before show has run
     * throws.
     */
    lateinit var viewPager: ViewPager2
    lateinit var tabLayout: TabLayout
    lateinit var myPlanButton: MaterialButton
    lateinit var subscriptionDescription: TextView
    lateinit var mainButton: MaterialButton
    lateinit var secondaryButton: MaterialButton
    lateinit var subtitleText: TextView
    lateinit var cancelAnytimeDescription: TextView
    lateinit var discountBadgeLayout: LinearLayout
    lateinit var saveLabel: TextView
    /**
     * Placeholder texts for a zero-day trial and an empty price; the page listener overwrites them
     * on pages with options.
     */
    var trialText = BaseApplication.get().getString(R.string.purchase_start_trial_method2, 0)
    var priceText = BaseApplication.get().getString(R.string.purchase_start_trial_method1, "")
    /**
     * Read once when the screen is created; the page listener treats only "monthly" specially.
     */
    val priceVariant : String = TagManager.getString("go-premium-main-price-variant", "")

    override fun show(screenId: Int, screens: ArrayList<GoPremiumView.ScreenItem>) {
        // Inflated without attaching, then inserted at index 0, so it sits below any children
        // already in the root view.
        val inflatedLayout = LayoutInflater.from(rootView.context).inflate(R.layout.view_go_premium_pager, rootView, false)
        rootView.addView(inflatedLayout, 0)

        // Views are looked up from rootView rather than the inflated layout, so their ids need to
        // be unique among its children.
        rootView.findViewById<View>(android.R.id.closeButton).setOnClickListener(CloseClickListener(this, 0))

        viewPager = rootView.findViewById(R.id.premium_upgrade_cards_container)
        tabLayout = rootView.findViewById(R.id.tab_layout)
        mainButton  = rootView.findViewById(R.id.main_button)
        secondaryButton  = rootView.findViewById(R.id.secondary_button)
        subtitleText  = rootView.findViewById(R.id.subtitle)
        cancelAnytimeDescription  = rootView.findViewById(R.id.cancel_anytime_description)
        discountBadgeLayout  = rootView.findViewById(R.id.save_upto_layout)
        myPlanButton  = rootView.findViewById(R.id.my_plan)
        subscriptionDescription = rootView.findViewById(R.id.subscription_description)
        saveLabel  = rootView.findViewById(R.id.save_text)

        // Disable the overscrolling effect
        val recyclerView = viewPager.getChildAt(0)
        if (recyclerView is RecyclerView) {
            recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        }

        // Keeps one page on each side of the current page created.
        viewPager.offscreenPageLimit = 1
        viewPager.setPageTransformer(CarouselPageTransformer(
            screenId,
            MultiTaskRunnable(2, this@PremiumPagerScreen, rootView)))
        // The adapter holds the callback through a WeakReference.
        viewPager.adapter = GoPremiumAdapter(screens, WeakReference(callback))

        tabLayout.addOnTabSelectedListener(
            TabSelectionStyler()
        )

        // Posting moves tab setup to a later main-thread message, after the pager and adapter are
        // attached.
        BaseApplication.mainHandler.post(
            TabSetupTask(
                this,
                screenId, screens)
        )

    }

}
