package com.fenlerel.fragments.collections

import app.accounts.CloudHelper
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import builders.BroadcastScope
import app.collections.CollectionAdapter
import app.collections.CollectionItem
import com.android.billingclient.api.b0_2
import com.fenlerel.android.BaseApplication
import com.fenlerel.android.ListUtils
import com.fenlerel.connect.BroadcastHelper
import com.fenlerel.connect.common.files.FileId
import com.fenlerel.connect.common.files.ListSharedFilesRequest
import com.fenlerel.connect.common.files.SearchRequest
import com.fenlerel.fc_common.library.LibraryLoader2
import com.fenlerel.fc_common.library.LibraryType
import com.fenlerel.files.TabUris
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.fragment.base.SwipeToRefreshBasicBrivaRia
import com.fenlerel.soldatra.R
import com.fenlerel.util.LifecycleReceiver
import com.fenlerel.util.StartCall
import kotlinx.coroutines.asCoroutineDispatcher
import crashreport.ErrorDialogs
import databinding.RecyclerBinding
import app.drawer.GalreZoCache
import java.util.concurrent.Executors
import navigation.FabMenuHost
import navigation.ListPosition
import navigation.MenuHost
import app.network.NetworkUtils
import prefs.PrefsStore
import scopes.ContextBoundScope
import tasks.DelayedAction

class CollectionsHomeFragment : SwipeToRefreshBasicBrivaRia(), MenuHost.MenuCallbacks, FabMenuHost {

    companion object {

        // single background thread for counting the collection files
        private val dispatcher: ContextBoundScope =
            b0_2.a(Executors.newSingleThreadExecutor().asCoroutineDispatcher()) as ContextBoundScope

        /**
         * Holds placeholder counts of -1 and is used only to pick the types to count. It must list
         * the same types as buildCollectionItems, or some stored counts never get filled.
         */
        val collectionItems: List<CollectionItem> =
            ListUtils.listOf(
                CollectionItem(
                    LibraryType.image,
                    -1,
                    R.drawable.ic_collection_pictures_illustration,
                    R.id.collection_item_pictures,
                ),
                CollectionItem(
                    LibraryType.audio,
                    -1,
                    R.drawable.ic_collection_music_illustration,
                    R.id.collection_item_music,
                ),
                CollectionItem(
                    LibraryType.video,
                    -1,
                    R.drawable.ic_collection_videos_illustration,
                    R.id.collection_item_videos,
                ),
                CollectionItem(
                    LibraryType.document,
                    -1,
                    R.drawable.ic_collection_documents_illustration,
                    R.id.collection_item_documents,
                ),
            )

        private val fabMenu = ListPosition(R.menu.fab_menu)

        /**
         * The flag is persisted before the broadcast, so a load that misses the broadcast still
         * sees it and recounts.
         */
        suspend fun notifyFilesChanged() {
            PrefsStore.getPrefs("COLLECTION_TYPE_COUNT_PREFS")
                .edit()
                .putBoolean("FILES_CHANGED_KEY", true)
                .apply()

            BroadcastHelper.localBroadcastManager.sendBroadcast(
                Intent("collection-file-count-changed")
            )
        }
    }

    private var binding: RecyclerBinding? = null

    private val refreshEnabled: Boolean = true

    override fun isRefreshEnabled(): Boolean {
        return refreshEnabled
    }

    /**
     * Offline while refreshing shows the no-connection dialog and stops the spinner. Offline
     * otherwise does nothing.
     */
    override fun setRefreshing(refreshing: Boolean) {
        if (refreshing) {
            GalreZoCache.invalidate("refresh-collections")
        }

        if (!NetworkUtils.isNetworkOnline()) {
            if (refreshing) {
                ErrorDialogs.showNoConnection(activity, null)
                stopRefreshing()
            }
            return
        }

        BroadcastScope.launch(b0_2.b(), null, { reloadContentImpl(refreshing) }, 3)
    }

    private suspend fun refreshItems() {
        if (!NetworkUtils.isNetworkOnline())
            return

        binding?.updatingLabel?.visibility = View.VISIBLE

        val t = System.currentTimeMillis()
        BroadcastScope.async(dispatcher, null, { updateAsync() }, 3).awaitResult()

        val duration = System.currentTimeMillis() - t
        // The "updating" label stays up for at least one second in total: a 300 ms count waits
        // another 700 ms before the posted action runs, and a 1500 ms count waits 0 ms.
        val delay = (1000 - duration).let { if (it < 0L) 0L else it }
        BaseApplication.mainHandler.postDelayed(DelayedAction(this, 7), delay)
    }

    /**
     * Returns before counting when the view is gone, since there would be no adapter to update.
     */
    private suspend fun refreshItemsNoUi() {
        val adapter = findAdapter() ?: return

        if (!NetworkUtils.isNetworkOnline())
            return

        BroadcastScope.async(dispatcher, null, { updateAsync() }, 3).awaitResult()

        // The adapter gets a new list read from the stored counts, which are -1 for any type whose
        // count failed before being written.
        adapter.items = buildCollectionItems()
        adapter.notifyDataSetChanged()
    }

    /**
     * A user refresh recounts with the label shown and always stops the spinner, even when there
     * is no view. Other reloads recount only when the changed flag is set.
     */
    private suspend fun reloadContentImpl(refreshing: Boolean) {
        if (refreshing) {
            if (binding?.recyclerView != null) {
                refreshItems()
            }
            stopRefreshing()
        } else {
            val shouldUpdateItems = BroadcastScope
                .async(dispatcher, null, { shouldUpdateItemsAsync() }, 3).awaitResult() as Boolean

            if (shouldUpdateItems) refreshItemsNoUi()
        }
    }

    private suspend fun loadInitialItems(shouldWaitForResult: Boolean) {
        if (shouldWaitForResult) {
            val shouldWaitForResult = BroadcastScope
                .async(dispatcher, null, { shouldUpdateItemsAsync() }, 3).awaitResult() as Boolean

            if (shouldWaitForResult) refreshItemsNoUi()
        } else {
            refreshItemsNoUi()
        }
    }

    /**
     * Defaults to true, so a first run with no stored flag always counts.
     */
    private fun shouldUpdateItemsAsync(): Boolean {
        return PrefsStore.getPrefs("COLLECTION_TYPE_COUNT_PREFS")
            .getBoolean("FILES_CHANGED_KEY", true)
    }

    private fun updateAsync() {
        try {
            collectionItems.forEach { item ->
                val filter = item.type.filter.toFileFilter()

                val searchRequest = SearchRequest.norm(null)
                searchRequest.setFilter(filter)
                searchRequest.setType(SearchRequest.Type.recursive)

                val listSharedRequest = ListSharedFilesRequest()
                listSharedRequest.setFilter(filter)

                val filesData = BaseApplication.getConnection().getFilesApi()!!

                val count = (filesData.countAdv(searchRequest).execute() as Number).toInt()

                // The same request is reused with a new root, so the second count covers only that
                // root. The stored total adds all three, for example 10 + 2 + 3 = 15.
                searchRequest.setRoot(FileId(BaseApplication.getConnection().getAccountId(), "BA__CK__UPS"))

                val backupsCount = (filesData.countAdv(searchRequest).execute() as Number).toInt()
                val sharedCount = (filesData.countSharedWithMeRecursive(listSharedRequest).execute() as Number).toInt()

                PrefsStore.getPrefs("COLLECTION_TYPE_COUNT_PREFS")
                    .edit()
                    .putInt(item.type.name, count + sharedCount + backupsCount)
                    .apply()
            }

            // The changed flag is cleared only after all four types were counted. If a call
            // throws, the flag stays set and the next check recounts, but counts written before
            // the failure are kept.
            PrefsStore.getPrefs("COLLECTION_TYPE_COUNT_PREFS")
                .edit()
                .putBoolean("FILES_CHANGED_KEY", false)
                .apply()
        } catch (t: Throwable) {
            // failures are ignored
        }
    }

    private fun buildCollectionItems(): List<CollectionItem> {
        return ListUtils.mutableListOf(
            CollectionItem(
                LibraryType.image,
                countFor(LibraryType.image),
                R.drawable.ic_collection_pictures_illustration,
                R.id.collection_item_pictures,
            ),
            CollectionItem(
                LibraryType.audio,
                countFor(LibraryType.audio),
                R.drawable.ic_collection_music_illustration,
                R.id.collection_item_music,
            ),
            CollectionItem(
                LibraryType.video,
                countFor(LibraryType.video),
                R.drawable.ic_collection_videos_illustration,
                R.id.collection_item_videos,
            ),
            CollectionItem(
                LibraryType.document,
                countFor(LibraryType.document),
                R.drawable.ic_collection_documents_illustration,
                R.id.collection_item_documents,
            ),
        )
    }

    /**
     * Returns -1 for a type never counted, the same placeholder the static list uses.
     */
    private fun countFor(type: LibraryType): Int {
        return PrefsStore.getPrefs("COLLECTION_TYPE_COUNT_PREFS")
            .getInt(type.name, -1)
    }

    override fun onCollectCMItems(menu: Menu) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LifecycleReceiver(
            this,
            "collection-file-count-changed",
            BroadcastScope.DEFAULT,
            Lifecycle.Event.ON_START,
            StartCall.NONE
        ) {
            // Every received change broadcast recounts all types and rebuilds the adapter,
            // whatever the stored flag says.
            BroadcastScope.launch(b0_2.b(), null, { refreshItemsNoUi() }, 3)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.collections_home_fragment,
            container,
            false,
            DataBindingUtil.getDefaultComponent()
        )

        binding!!.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@CollectionsHomeFragment.context)

            val items = buildCollectionItems()

            adapter = CollectionAdapter(items, this@CollectionsHomeFragment::onItemClick)
            // True only when every type already has a stored count. In that case the recount
            // happens only if FILES_CHANGED_KEY is set. If any count is still missing (-1), it
            // recounts unconditionally.
            val shouldWaitForResult = items.none { it.itemCount == -1 }

            BroadcastScope.launch(b0_2.b(), null, { loadInitialItems(shouldWaitForResult) }, 3)
        }

        return binding!!.root
    }

    private fun onItemClick(item: CollectionItem) {
        val uri = item.type.uri
            .buildUpon()
            .appendPath(CloudHelper.getCurrentAccount()?.let { LibraryLoader2.getAccountPath(it.account) })
            .build()
        val extras = Bundle().apply { putBoolean("FULL_SCR_FRAG", true) }
        container.openUri(uri, null, extras)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Async work reads binding through safe calls, so updates that finish after this point do
        // nothing.
        binding = null
    }

    override fun getRecyclerView() = binding?.recyclerView

    override fun getLocationInfos() = ListUtils.arrayListOf(
        LocationInfo(
            BaseApplication.get().getString(R.string.collections),
            TabUris.COLLECTIONS
        )
    )

    override fun isExpanded(): Boolean = true

    override fun onRefreshView() {
        findAdapter()?.notifyDataSetChanged()
    }

    override fun onMenuReady(menu: Menu) {

    }

    override fun onMenuSyncing(menu: Menu) {

    }

    override fun onMenuPrepare(menu: Menu) {

    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return super.onMenuItemSelected(menuItem)
    }

    override fun getMenuCount(): Int {
        return 0
    }

    override fun setMenuHost(menuHost: MenuHost?) {

    }

    override fun isMenuEnabled(): Boolean {
        return false
    }

    override fun onMenuShown() {

    }

    protected fun findAdapter(): CollectionAdapter? {
        return binding?.recyclerView?.adapter as CollectionAdapter?
    }

    override fun getFabState(): ListPosition {
        return fabMenu
    }

    override fun isFabEnabled(): Boolean {
        return false
    }

    override fun onMenuItemClick2(item: MenuItem) {
    }

    override fun getMenuResId(): Int {
        return R.menu.md_toolbar
    }

}
