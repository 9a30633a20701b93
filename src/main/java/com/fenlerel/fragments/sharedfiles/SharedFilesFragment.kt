/*
 * Hosts two ViewPager2 tabs, shared with me at position 0 and shared by me at position 1, each
 * backed by a SharedFilesContentFragment that SharedFilesPagerAdapter creates and tracks through
 * weak references in fragmentRefs. The last selected tab is stored in the global preferences under
 * "tab_pos_key". Each page change logs a usage event, stores the new position and refreshes the
 * breadcrumbs from that tab's fragment. onCreateView chooses the starting tab from the stored
 * position, then the arguments, queues any scroll target into the adapter's pendingArgs for that
 * tab, and registers content fragments that already exist again by shared type. Refresh calls are
 * forwarded to the current tab's fragment, and onDetach removes every content fragment from the
 * activity's manager.
 */
package com.fenlerel.fragments.sharedfiles

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fenlerel.analytics.MDUsageEvents
import com.fenlerel.android.BaseApplication
import com.fenlerel.android.ui.Debug
import com.fenlerel.android.ui.DeviceUtils
import com.fenlerel.android.ui.PageSelectedListener
import com.fenlerel.libfilemng.SharedType
import com.fenlerel.libfilemng.UriOps
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia
import com.fenlerel.soldatra.R
import com.fenlerel.files.TabUris
import filesource.FileEntry
import navigation.FabMenuHost
import navigation.ListPosition
import accounts.CloudUris
import com.fenlerel.content.PrefsNamespace
import app.sharedfiles.SharedFilesPagerAdapter
import java.io.Serializable
import java.lang.ref.WeakReference

class SharedFilesFragment : BasicBrivaRia(), FabMenuHost {
    lateinit var viewPager: ViewPager2
    /**
     * The fab menu resource is 0 in TV mode and R.menu.fab_menu otherwise, but isFabEnabled
     * returns false in both cases.
     */
    private val fabState: ListPosition = ListPosition(if (DeviceUtils.isTvMode()) 0 else R.menu.fab_menu)

    /**
     * Gives a single breadcrumb: the localized shared-with-me folder name paired with
     * TabUris.sharedTabUri.
     */
    override fun getLocationInfos(): MutableList<LocationInfo> {
        val entryUris = mutableListOf(
            *arrayOf(
                LocationInfo(
                    BaseApplication.get()
                        .getString(R.string.skydrive_shared_with_me_folder_name), TabUris.sharedTabUri
                )
            )
        )
        return entryUris
    }

    /**
     * Both refresh hooks forward to the current tab's fragment and do nothing when it cannot be
     * resolved.
     */
    override fun onRefreshView() {
        val currentSharedFragment = contentFragment
        if (currentSharedFragment != null) currentSharedFragment.adapter.notifyDataSetChanged()
    }

    override fun updateDirView() {
        val currentSharedFragment = contentFragment
        if (currentSharedFragment != null) currentSharedFragment.setRefreshing(false)

    }

    /**
     * Yields null when the pager is not yet created, when the current position has no slot in
     * fragmentRefs, or when that weak reference has been cleared; the adapter cast assumes
     * SharedFilesPagerAdapter.
     */
    val contentFragment: SharedFilesContentFragment?
        get() {
            if (!::viewPager.isInitialized) return null
            val adapter = viewPager.getAdapter() as SharedFilesPagerAdapter
            val currentPosition = viewPager.currentItem
            val refList = adapter.fragmentRefs
            val fragments = refList.getOrNull(currentPosition) as WeakReference<Fragment>?

            return fragments?.get() as SharedFilesContentFragment?
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val tabbedFragmentLayout = inflater.inflate(R.layout.tabbed_fragment_layout, container, false)

        val tabLayout = tabbedFragmentLayout.findViewById<View>(R.id.tab_layout) as TabLayout
        viewPager = tabbedFragmentLayout.findViewById<View>(R.id.view_pager) as ViewPager2
        val activity: FragmentActivity = requireActivity()
        // The shared-link URI and the opening-link flag come from getSafeArguments and go straight
        // into the adapter.
        val uriToOpen: Uri? = getSafeArguments().getParcelable("xargs-shared-link-uri")
        val isOpeningLink = getSafeArguments().getBoolean("xargs-opening-link")
        val pagerAdapter = SharedFilesPagerAdapter(activity, uriToOpen, isOpeningLink)
        viewPager.setAdapter(pagerAdapter)
        // Tab 0 lists what others shared with me, tab 1 what I shared.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.setText(if (position == 0) R.string.shared_with_me else R.string.shared_by_me)
        }.attach()

        viewPager.registerOnPageChangeCallback(PageSelectedListener { pos ->
            val oldPos = PrefsNamespace.GLOBAL.getIntOrDefault("tab_pos_key", 0)
            val sameTabReopen: Boolean = (pos == oldPos)
            if (pos == 0) {
                MDUsageEvents.Companion.openEvent(MDUsageEvents.SharedWithMe, sameTabReopen)
            } else if (pos == 1) {
                MDUsageEvents.Companion.openEvent(MDUsageEvents.SharedByMe, sameTabReopen)
            } else {
                // Only two tabs exist, so any other position is reported through Debug.assertNow.
                Debug.assertNow()
            }
            PrefsNamespace.GLOBAL.push("tab_pos_key", pos)


            // Breadcrumbs are refreshed only when the tab's fragment is registered and still
            // alive.
            val fragments = pagerAdapter.fragmentRefs.getOrNull(pos)
            if (fragments != null) {
                val content = fragments.get() as SharedFilesContentFragment?
                if (content != null) {
                    content.container.updateBreadcrumbs(content.locationPath, content)
                }
            }
        })

        // Precedence, lowest to highest: the stored tab, then the SharedFilesType ordinal, then
        // the scroll target's account. A scrollToUri from another cloud account forces tab 0
        // whatever was stored; any other scrollToUri forces tab 1.
        var selected: Int = PrefsNamespace.GLOBAL.getIntOrDefault("tab_pos_key", 0)

        val typeArgs = getArguments()
        if (typeArgs != null) {
            val sf: Serializable? = typeArgs.getSerializable("SharedFilesType")
            if (sf != null) {
                val shared: SharedType = sf as SharedType
                // The enum's ordinal is used directly as the tab index, so SharedType's
                // declaration order decides which tab opens.
                selected = shared.ordinal
            }
        }

        val targetUri: Uri? = getArguments()?.getParcelable("scrollToUri")
        if (targetUri != null) {
            if (UriOps.isOtherMsCloudAccount(targetUri)) {
                selected = 0
            } else {
                selected = 1
            }
        }
        val scrollArgs = getArguments()
        if (scrollArgs != null) {
            val uri: Uri? = scrollArgs.getParcelable("scrollToUri")
            if (uri != null) {
                // The scroll bundle is keyed by the chosen tab, carrying the URI and a highlight
                // flag that defaults to false.
                val pendingArgs = pagerAdapter.pendingArgs
                val args = Bundle()
                args.putParcelable("scrollToUri", uri)
                args.putBoolean(
                    "highlightWhenScrolledTo",
                    getArguments()?.getBoolean("highlightWhenScrolledTo", false) ?: false
                )
                pendingArgs[selected] = args
            }
        }

        // Passing false switches tabs without the smooth-scroll animation.
        viewPager.setCurrentItem(selected, false)

        // Content fragments can already exist in the activity's manager. They are registered again
        // by shared type so contentFragment and onStart can find them.
        val activityFm = requireActivity().supportFragmentManager
        val fragments: MutableList<Fragment?> = activityFm.getFragments()
        for (fragment in fragments) {
            if (fragment !is SharedFilesContentFragment) continue
            val sf = fragment
            val uri = sf.getFolderUri()
            val st = CloudUris.getSharedType(uri)
            // WithMe maps to 0 and ByMe to 1; any other type is asserted and falls back to 1.
            var pos = 0
            when (st) {
                SharedType.WithMe -> pos = 0
                SharedType.ByMe -> pos = 1
                else -> {
                    Debug.assertNowWith(uri)
                    pos = 1
                }
            }

            // Replaces whatever reference the adapter held for that tab.
            pagerAdapter.fragmentRefs[pos] = WeakReference(sf)
        }
        return tabbedFragmentLayout
    }

    /**
     * Every SharedFilesContentFragment in the activity's manager is removed, not only this
     * pager's. commitAllowingStateLoss keeps the commit from throwing once the activity's state
     * has been saved.
     */
    override fun onDetach() {
        super.onDetach()
        val activity: FragmentActivity = requireActivity()
        val fragments: MutableList<Fragment?> = activity.supportFragmentManager.getFragments()
        val removingTransaction = activity.supportFragmentManager.beginTransaction()
        for (fragment in fragments) {
            if (fragment !is SharedFilesContentFragment) continue
            removingTransaction.remove(fragment)
        }
        removingTransaction.commitAllowingStateLoss()
    }

    /**
     * Repeats the breadcrumb update for the stored tab when the fragment becomes visible, this
     * time through this fragment's own container. viewPager must already be set by onCreateView.
     */
    override fun onStart() {
        super.onStart()
        val selectedTab = PrefsNamespace.GLOBAL.getIntOrDefault("tab_pos_key", 0)
        val pagerAdapter = viewPager.getAdapter() as SharedFilesPagerAdapter

        val fragments = pagerAdapter.fragmentRefs.getOrNull(selectedTab)

        if (fragments != null) {
            val content = fragments.get() as SharedFilesContentFragment?
            if (content != null) {
                container.updateBreadcrumbs(content.locationPath, content)
            }
        }
    }

    override fun isExpanded(): Boolean {
        return true
    }

    override fun isFabEnabled(): Boolean {
        return false
    }

    /**
     * The fab menu callbacks are left empty; with the fab disabled, this host does not react to
     * them.
     */
    override fun onMenuPrepare(m: Menu) {
    }

    override fun onMenuReady(m: Menu) {
    }

    override fun onMenuSyncing(m: Menu) {
    }

    override fun onFabMenuItemClick(item: MenuItem) {
    }

    override fun getFabState(): ListPosition? {
        return fabState
    }

    companion object {
        /**
         * Writes a subtitle resource id only in two cases: shared-with-me entries, and
         * shared-by-me entries whose isRemoteEditable() is exactly true. A null or false value, or
         * any other shared type, leaves 0, so the key is not written and any value already in args
         * stays.
         */
        fun putAppBarSubtitle(entry: FileEntry, args: Bundle) {
            val sharedType = entry.getSharedType()
            var appBarSubtitle = 0

            if (SharedType.WithMe == sharedType) {
                appBarSubtitle = R.string.shared_with_me
            } else if (SharedType.ByMe == sharedType && entry.isRemoteEditable() == true) {
                appBarSubtitle = R.string.shared_by_me_appbar_subtitle
            }

            if (appBarSubtitle != 0) {
                args.putInt("xargs-appbar-subtitle-rid", appBarSubtitle)
            }
        }
    }
}
