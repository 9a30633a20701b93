/*
 * Hosts the two shared-files pages in a tabbed ViewPager2: page 0 is WithMe and page 1 is ByMe.
 * Load and reload calls go to the page currently shown. onCreateView picks the first page from a
 * saved preference, then from arguments. It also relinks any SharedFilesContentFragment already in
 * the activity into the adapter's weak references. onDetach removes those fragments, and onStart
 * refreshes DirNavigator from the page stored in preferences.
 */
package com.fenlerel.fragments.sharedfiles

import com.fenlerel.soldatra.R

import com.fenlerel.android.BaseApplication
import accountlistener.CallbackDispatcher
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fenlerel.android.ui.Debug
import com.fenlerel.content.PrefsNamespace
import com.fenlerel.libfilemng.SharedType
import com.fenlerel.libfilemng.UriOps
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia
import filesource.FileEntry
import com.fenlerel.office.jalbeVex.MSCloudCommon
import fab.FabConfig
import fab.FabMenuCallbacks
import java.lang.ref.WeakReference
import app.accounts.ops.ConfigProvider
import app.transport.TabUris
import app.ui2.PageSelectedCallback

class SharedFilesTabsFragment : BasicBrivaRia(), FabMenuCallbacks {
	companion object {
		/**
		 * A subtitle id is written only for WithMe entries, or ByMe directories. A ByMe plain file
		 * gives 0, so nothing is put and any existing value stays.
		 */
		fun putAppBarSubtitle(e: FileEntry, xargs: Bundle) {
			e.sharedType.let { shareType ->
				val titleRes =
						if (shareType == SharedType.WithMe)
							R.string.file_shared_with_me
						else if (shareType == SharedType.ByMe && e.isDirectory)
							R.string.sub_folder_shared_by_me
						else
							0

				if (titleRes != 0)
					xargs.putInt("xargs-appbar-subtitle-rid", titleRes)
			}
		}
	}

	/**
	 * Set in onCreateView. currentContentFragment guards it, but onStart reads it directly.
	 */
	lateinit var viewPager: ViewPager2

	/**
	 * Returns null before the view exists, when no reference is stored for the current index, or
	 * when that weak reference has been cleared.
	 */
	fun currentContentFragment(): SharedFilesContentFragment? {
		if (!::viewPager.isInitialized) {
			return null
		}
		return ((viewPager.adapter as SharedFilesPagerAdapter)
				.fragmentRefs.getOrNull(viewPager.currentItem)?.get() as SharedFilesContentFragment?)
	}

	override fun getLocations(): List<LocationInfo> {
		val txt = BaseApplication.get().getString(R.string.shared_files)
		return listOf(LocationInfo(TabUris.SHARED_TAB, txt))
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val root = inflater.inflate(R.layout.fc_shared_files_tabs, container, false)

		val tabLayout: TabLayout = root.findViewById(R.id.tab_layout_shared_files)
		root.findViewById<ViewPager2>(R.id.shared_files_view_pager)
				.apply {
					viewPager = this
					adapter = SharedFilesPagerAdapter(requireActivity(),
							getSafeArguments().getParcelable("xargs-shared-link-uri"),
							getSafeArguments().getBoolean("xargs-opening-link")
					)
				}.also { vp ->
					TabLayoutMediator(tabLayout, vp, ConfigProvider(2)).attach()

					val adapter = vp.adapter as SharedFilesPagerAdapter

					vp.registerOnPageChangeCallback(PageSelectedCallback(CallbackDispatcher(
							1,
							this,
							adapter
					)))

					// init pos based on user's last choice & args bundle
					var pos = PrefsNamespace.GLOBAL.getIntOrDefault("tab_pos_key", 0)
					(arguments?.getSerializable("SharedFilesType") as SharedType?)?.let {
						// The SharedFilesType argument overrides the saved tab position by its
						// enum ordinal.
						pos = it.ordinal
					}

					// scroll to uri might override this
					(arguments?.getParcelable<Uri>("scrollToUri"))
							?.let {
								// The scroll target wins last: a URI from another account opens
								// page 0, and any other URI opens page 1.
								pos = if (UriOps.isOtherAccountUri(it)) 0 else 1
							}

					pos
							.apply {
								// scrollToUri
								arguments?.getParcelable<Uri>("scrollToUri")
										?.let {
											// Here this is the chosen page index, so the page that
											// will show the target receives its scroll arguments;
											// highlighting defaults to false.
											adapter.savedArguments[this] = Bundle().apply {
												putParcelable("scrollToUri", it)
												putBoolean("highlightWhenScrolledTo", arguments?.getBoolean("highlightWhenScrolledTo", false) ?: false)
											}
										}
							}.also { pos ->
								vp.setCurrentItem(pos, false)
							}

					// update adapter's references
					requireActivity().supportFragmentManager.fragments.forEach { fragment ->
						if (fragment is SharedFilesContentFragment) {
							// Content fragments can survive recreation while the new adapter
							// starts empty, so each one is mapped back to its page by its URI's
							// shared type.
							val uri = fragment.dirUri
							(when (MSCloudCommon.getSharedType(uri)) {
								SharedType.WithMe -> 0
								SharedType.ByMe -> 1
								else -> {
									// An unknown type is logged and falls back to page 1.
									Debug.wtf(uri)
									1
								}
							}).let { pageIdx ->
								adapter.fragmentRefs[pageIdx] = WeakReference(fragment)
							}
						}
					}
				}

		return root
	}

	override fun onDetach() {
		super.onDetach()

		val activity = requireActivity()
		val fragmentList = activity.supportFragmentManager.fragments

		val tx = activity.supportFragmentManager.beginTransaction()
		// Removes every SharedFilesContentFragment in the activity's manager.
		// commitAllowingStateLoss does not throw if the activity state has already been saved.
		fragmentList.forEach { if (it is SharedFilesContentFragment) tx.remove(it) }
		tx.commitAllowingStateLoss()
	}

	override fun onStart() {
		super.onStart()

		// Uses the stored preference rather than viewPager.currentItem; a missing or cleared
		// reference skips the update.
		PrefsNamespace.GLOBAL.getIntOrDefault("tab_pos_key", 0).let { pos ->
			val adapter = viewPager.adapter as SharedFilesPagerAdapter

			(adapter.fragmentRefs.getOrNull(pos)?.get() as SharedFilesContentFragment?)
					?.also {
						DirNavigator.updateLocation(it.locationPrefixes, it)
					}
		}
	}

	override fun loadEntries() {
		currentContentFragment()?.loadEntries()
	}

	/**
	 * Only the visible page's indicator is cleared, and nothing is reloaded.
	 */
	override fun onReloadRequested() {
		currentContentFragment()?.setRefreshing(false)
	}

	override fun isFabEnabled() = true

	/**
	 * Built once per instance and handed out unchanged by getFabConfig.
	 */
	@JvmField
	val toolbarConfig: FabConfig =
			FabConfig(
					2131689481,
					true
			)

	override fun getFabConfig(): FabConfig = toolbarConfig
}
