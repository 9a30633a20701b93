/*
 * Shows four collection tiles (pictures, music, videos, documents), each with a file count cached
 * in shared preferences under the library type's name. A recount makes three cloud count calls per
 * type on one background thread and stores their sum, and a stale flag in the same preferences
 * marks when the cache needs one. The view first draws the cached counts and then recounts. It
 * recounts always when some count is missing, and otherwise only when the flag is set. A
 * pull-to-refresh always recounts behind a visible "updating" label, and the broadcast sent by
 * notifyFilesChanged triggers a silent recount.
 */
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
import broadcast.IntentListenerBroadcaster
import app.collections.CollectionAdapter
import app.collections.CollectionItem
import com.fenlerel.android.BaseApplication
import app.cloud.api.CloudCallTask
import com.fenlerel.connect.BroadcastHelper
import com.fenlerel.connect.common.files.FileId
import com.fenlerel.connect.common.files.ListSharedFilesRequest
import com.fenlerel.connect.common.files.SearchRequest
import com.fenlerel.fc_common.library.LibraryLoader
import com.fenlerel.fc_common.library.LibraryType
import com.fenlerel.files.TabUris
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.fragment.base.SwipeToRefreshBasicBrivaRia
import com.fenlerel.soldatra.R
import com.fenlerel.util.LifecycleReceiver
import com.fenlerel.util.StartCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import crashreport.ErrorDialogs
import databinding.RecyclerBinding
import app.drawer.GalreZoCache
import java.util.concurrent.Executors
import navigation.FabMenuHost
import navigation.ListPosition
import navigation.MenuHost
import app.network.NetworkUtils
import prefs.PrefsStore

class CollectionsHomeFragment : SwipeToRefreshBasicBrivaRia(), MenuHost.MenuCallbacks, FabMenuHost {

    companion object {

        // single background thread for counting the collection files
        @JvmField
        val dispatcher: CoroutineScope =
            CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

        /**
         * Template list of the four types in tile order, with -1 counts; updateAsync uses it only
         * to iterate the types to count.
         */
        val collectionItems: List<CollectionItem> =
            listOf(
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

        /**
         * Returned by getFabState, while isFabEnabled reports false.
         */
        private val fabMenu = ListPosition(R.menu.fab_menu)

        /**
         * Marks the cached counts stale, then sends the action the receiver registered in onCreate
         * listens for. A live fragment recounts at once, and a fragment created later recounts
         * when it reads the flag.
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

    /**
     * Non-null only between onCreateView and onDestroyView; every use is null-safe, so callbacks
     * arriving after the view is gone do nothing.
     */
    private var binding: RecyclerBinding? = null

    /**
     * Mirrors the base class's refreshEnabled flag.
     */
    override fun isRefreshEnabled(): Boolean {
        return refreshEnabled
    }

    /**
     * A user refresh first clears the "refresh-collections" cache entry. Offline, a user refresh
     * shows the no-network dialog and stops the spinner, while a non-user call just returns.
     * Online, the work continues in reloadContentImpl on the main thread.
     */
    override fun setRefreshing(refreshing: Boolean) {
        if (refreshing) {
            GalreZoCache.invalidate("refresh-collections")
        }

        if (!NetworkUtils.isNetworkOnline()) {
            if (refreshing) {
                ErrorDialogs.showNoNetworkDialog(activity, null)
                stopRefreshing()
            }
            return
        }

        MainScope().launch { reloadContentImpl(refreshing) }
    }

    private suspend fun refreshItems() {
        if (!NetworkUtils.isNetworkOnline())
            return

        binding?.updatingLabel?.visibility = View.VISIBLE

        val t = System.currentTimeMillis()
        // Suspends the main-thread coroutine while the single background thread runs the network
        // counts, so two recounts never run at the same time.
        dispatcher.async { updateAsync() }.await()

        val duration = System.currentTimeMillis() - t
        // Keeps the label up for at least a second. A 300 ms recount posts the swap 700 ms later,
        // and a 1500 ms recount gives -500, which is clamped to 0.
        val delay = (1000 - duration).let { if (it < 0L) 0L else it }
        BaseApplication.mainHandler.postDelayed({ showUpdatedItems() }, delay)
    }

    /**
     * Ends a visible recount: the "updating" label goes and the tiles show the new counts. Nothing
     * happens once the view is gone.
     */
    private fun showUpdatedItems() {
        binding?.updatingLabel?.visibility = View.GONE
        val adapter = findAdapter() ?: return
        adapter.items = buildCollectionItems()
        adapter.notifyDataSetChanged()
    }

    /**
     * Silent recount that ignores the stale flag; callers decide whether to run it. It needs an
     * adapter before going to the network, and the adapter found before the recount is the one
     * that gets updated.
     */
    private suspend fun refreshItemsNoUi() {
        val adapter = findAdapter() ?: return

        if (!NetworkUtils.isNetworkOnline())
            return

        dispatcher.async { updateAsync() }.await()

        adapter.items = buildCollectionItems()
        adapter.notifyDataSetChanged()
    }

    /**
     * With refreshing, the spinner stops once the counts are fetched, while the tiles change up to
     * a second later through the posted showUpdatedItems. Without it, a recount runs only if the
     * stale flag is set.
     */
    private suspend fun reloadContentImpl(refreshing: Boolean) {
        if (refreshing) {
            // With no recycler view there is no view to update, so only the spinner is stopped.
            if (binding?.recyclerView != null) {
                refreshItems()
            }
            stopRefreshing()
        } else {
            val shouldUpdateItems = dispatcher.async { shouldUpdateItemsAsync() }.await()

            if (shouldUpdateItems) refreshItemsNoUi()
        }
    }

    /**
     * The argument is true when all four counts are cached, and then the stale flag decides.
     * Otherwise some tile shows -1 and a recount always runs.
     */
    private suspend fun loadInitialItems(shouldWaitForResult: Boolean) {
        if (shouldWaitForResult) {
            val shouldWaitForResult = dispatcher.async { shouldUpdateItemsAsync() }.await()

            if (shouldWaitForResult) refreshItemsNoUi()
        } else {
            refreshItemsNoUi()
        }
    }

    /**
     * Defaults to true, so when no flag has ever been stored, the first check recounts.
     */
    private fun shouldUpdateItemsAsync(): Boolean {
        return PrefsStore.getPrefs("COLLECTION_TYPE_COUNT_PREFS")
            .getBoolean("FILES_CHANGED_KEY", true)
    }

    /**
     * Runs on the dispatcher thread and blocks on each cloud call. For each type it sums a
     * recursive search count, the same search re-rooted to the account's backups folder, and the
     * recursive shared-with-me count; for example, 10 + 2 + 3 stores 15. Each type is saved as
     * soon as it is counted, but the stale flag is cleared only after all four succeed. Any throw,
     * including from the files API null check, leaves earlier types saved and the flag set, so the
     * next check recounts.
     */
    private fun updateAsync() {
        try {
            collectionItems.forEach { item ->
                val filter = item.type.filter.toFileFilter()

                val searchRequest = SearchRequest.norm(null)
                searchRequest.setFilter(filter)
                searchRequest.setType(SearchRequest.Type.recursive)

                val listSharedRequest = ListSharedFilesRequest()
                listSharedRequest.setFilter(filter)

                val filesData = BaseApplication.getLoginInstance().getFilesApi()!!

                val count = ((filesData.countAdv(searchRequest) as CloudCallTask).execute() as Number).toInt()

                // Mutates the same request, so the next count is limited to the backups root,
                // while the first count used it without a root.
                searchRequest.setRoot(FileId(BaseApplication.getLoginInstance().getAccountId(), "BA__CK__UPS"))

                val backupsCount = ((filesData.countAdv(searchRequest) as CloudCallTask).execute() as Number).toInt()
                val sharedCount = ((filesData.countSharedWithMeRecursive(listSharedRequest) as CloudCallTask).execute() as Number).toInt()

                PrefsStore.getPrefs("COLLECTION_TYPE_COUNT_PREFS")
                    .edit()
                    .putInt(item.type.name, count + sharedCount + backupsCount)
                    .apply()
            }

            PrefsStore.getPrefs("COLLECTION_TYPE_COUNT_PREFS")
                .edit()
                .putBoolean("FILES_CHANGED_KEY", false)
                .apply()
        } catch (t: Throwable) {
            // failures are ignored
        }
    }

    /**
     * Rebuilds the tiles from the cached counts in collectionItems order; a type never stored gets
     * -1.
     */
    private fun buildCollectionItems(): List<CollectionItem> {
        return mutableListOf(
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

    private fun countFor(type: LibraryType): Int {
        return PrefsStore.getPrefs("COLLECTION_TYPE_COUNT_PREFS")
            .getInt(type.name, -1)
    }

    override fun onCreateContextMenu(menu: Menu) {

    }

    /**
     * Registers a lifecycle-bound receiver for the count-changed broadcast. Each broadcast starts
     * a silent recount, whatever the stale flag says.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LifecycleReceiver(
            this,
            "collection-file-count-changed",
            IntentListenerBroadcaster.DEFAULT,
            Lifecycle.Event.ON_START,
            StartCall.NONE
        ) {
            MainScope().launch { refreshItemsNoUi() }
        }
    }

    /**
     * Draws the cached counts immediately, then starts loadInitialItems to bring them up to date.
     */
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
            // True only when all four counts are cached.
            val shouldWaitForResult = items.none { it.itemCount == -1 }

            MainScope().launch { loadInitialItems(shouldWaitForResult) }
        }

        return binding!!.root
    }

    /**
     * Opens the tapped collection: the current cloud account's key is appended to the type's URI
     * as a path segment, and the full-screen extra is set to true.
     */
    private fun onItemClick(item: CollectionItem) {
        val uri = item.type.uri
            .buildUpon()
            .appendPath(CloudHelper.getCurrentCloudAccount()?.let { LibraryLoader.cloudKey(it.account) })
            .build()
        val extras = Bundle().apply { putBoolean("FULL_SCR_FRAG", true) }
        container.navigateTo(uri, null, extras)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun getRecyclerView() = binding?.recyclerView

    /**
     * A single location made of the collections title and the collections tab URI.
     */
    override fun getLocationInfos(): MutableList<LocationInfo> = arrayListOf(
        LocationInfo(
            BaseApplication.get().getString(R.string.collections),
            TabUris.collectionsTabUri
        )
    )

    override fun isExpanded(): Boolean = true

    /**
     * Redraws with the adapter's current items without rereading the preferences.
     */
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

    /**
     * The menu is off: it reports zero items and disabled, and the other menu callbacks do
     * nothing.
     */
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

    /**
     * Null when there is no view or no adapter.
     */
    protected fun findAdapter(): CollectionAdapter? {
        return binding?.recyclerView?.adapter as CollectionAdapter?
    }

    override fun getFabState(): ListPosition {
        return fabMenu
    }

    override fun isFabEnabled(): Boolean {
        return false
    }

    override fun onFabMenuItemClick(item: MenuItem) {
    }

    /**
     * Toolbar menu resource reported to the host.
     */
    override fun getMenuResId(): Int {
        return R.menu.md_toolbar
    }

}
