/*
 * Gives every pager tab a custom layout. The connecting line in the first tab is anchored after
 * its icon and the one in the last tab before it, while middle tabs keep the layout's own rule.
 * The first tab is labelled as the user's plan, and the others show their plan's storage as a file
 * size. Every tab starts with the inactive icon.
 */
package app.premium

import android.view.View
import android.widget.RelativeLayout
import app.util.FileUtils2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fenlerel.android.BaseApplication
import com.fenlerel.soldatra.R

class PremiumTabsConfigurator(val tabs: List<GoPremiumContract.PlanCard>) :
    TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.setCustomView(R.layout.go_premium_tab_item)

        // Tab line adaptation
        when (position) {
            // With a single tab, position 0 is also tabs.size - 1, but when takes only this first
            // branch.
            0 -> {
                val layout = tab.customView!!.findViewById<View>(R.id.line)
                    .layoutParams as RelativeLayout.LayoutParams
                layout.addRule(RelativeLayout.END_OF, android.R.id.icon)
            }

            tabs.size - 1 -> {
                val layout = tab.customView!!.findViewById<View>(R.id.line)
                    .layoutParams as RelativeLayout.LayoutParams
                layout.addRule(RelativeLayout.START_OF, android.R.id.icon)
            }
        }

        // tabs needs an entry for every tab position the mediator passes, or this index throws.
        val plan = tabs[position].pricingPlan
        tab.setText(
            if (position == 0) BaseApplication.getStringById(R.string.go_premium_my_plan)
            else FileUtils2.formatFileSize(plan.storage, 0, true)
        )
        tab.setIcon(R.drawable.go_premium_tab_icon_inactive)
    }
}
