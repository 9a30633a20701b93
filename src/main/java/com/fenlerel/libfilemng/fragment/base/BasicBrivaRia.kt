/*
 * Base for fragments that list a folder's entries: it resolves and caches the folder URI, tracks
 * the chain of LocationInfo entries leading to it, and keeps the hosting container and action bar
 * in step with the fragment. On attach it finds a ConvertCallbackHolder among its parent fragments
 * or its activity. onStart, and onVisibilityChanged when shown, push locationPrefixes to that
 * holder, so container must be set before they run. A fragment opened from another can copy that
 * fragment's prefixes into its own arguments through inheritLocationPrefix. Subclasses supply
 * locations, loadEntries and onReloadRequested, and updates and reloads are posted to the UI
 * thread through dedicated runnables.
 */
package com.fenlerel.libfilemng.fragment.base

import com.fenlerel.android.BaseApplication
import android.app.Activity
import android.app.Dialog
import android.graphics.PorterDuff
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.accounts.ops.ConfigProvider
import app.actions.BackupManager
import app.actions.DispatchRunnable
import app.browser.actions.DialogEntryFactory
import app.dispatch2.TaskRunnable
import app.helpers.CompositeHelper
import app.market.PermissionActivity
import app.transport.DeferredActionRunnable
import com.fenlerel.android.ui.Debug
import com.fenlerel.fragments.offline.OfflineFilesFragment
import com.fenlerel.libfilemng.FileBrowserActivity
import com.fenlerel.libfilemng.R
import com.fenlerel.libfilemng.fragment.LocationInfo
import filesource.FileEntry
import com.fenlerel.office.util.SystemUtils
import com.fenlerel.threads.ThreadUtils
import container.ConvertCallbackHolder
import menu.MenuHolder
import ui.menu.BaseMenuItem
import web.useragent.WebViewCheck
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Base class for file and directory listing fragments.
 */
abstract class BasicBrivaRia : BasicFragment(), WebViewCheck {
    /**
     * Cached URI of the folder being shown; read through [folderUri].
     */
    private var _folderUri: Uri? = null

    /**
     * Kept so that dismissDialog can close it later.
     */
    var dialog: Dialog? = null

    /**
     * Set in onAttach by findContainer and read with !! by onStart, onVisibilityChanged,
     * updateActionBar and isContainerReady, so those must not run before attach or when no holder
     * was found.
     */
    @JvmField
    var container: ConvertCallbackHolder? = null

    // kept across recreation so that the delayed post in onResume happens only once
    @JvmField
    var dialogsDismissedLater: Boolean = false

    /**
     * The default createEntryDialog returns null, and DEFAULT relies on that default.
     */
    interface EntryDialogProvider {
        fun createEntryDialog(entry: FileEntry): Dialog? {
            return null
        }

        companion object {
            @JvmField
            val DEFAULT: EntryDialogProvider = object : EntryDialogProvider {
            }
        }
    }

    @JvmField
    val dirUpdater: BackupManager = BackupManager(this, 14)

    val dialogProvider: EntryDialogProvider
    protected val reloadTask: TaskRunnable = TaskRunnable(this, 22)

    init {
        // Decided once per instance when it is constructed, so compositeHelper must be set before
        // fragments are created; changing it later leaves existing fragments unchanged.
        dialogProvider = if (compositeHelper != null) DialogEntryFactory(this) else EntryDialogProvider.DEFAULT
    }

    open fun applyViewPadding(mode: DirViewMode?, view: View?) {
        // Padding is left untouched until the container reports it is ready.
        if (!isContainerReady()) return
        if (view != null) {
            var padding = if (mode === DirViewMode.Grid) resources.getDimensionPixelSize(R.dimen.grid_view_padding) else 0

            // On wide screens this value replaces the grid padding in every mode. Example:
            // screenWidthDp 800 gives 800 / 2 = 400 by integer division, and 400 * 0.33 = 132.
            if (SystemUtils.isWideScreen(activity as PermissionActivity?)) {
                // a third of half the screen width on each side
                padding =
                    (view.context.resources.configuration.screenWidthDp / 2 * 0.33f).toInt()
            }

            // Only left and right change; top and bottom keep the view's current padding.
            view.setPadding(padding, view.paddingTop, padding, view.paddingBottom)
        }
    }

    open val isOfflineFiles: Boolean
        get() = this is OfflineFilesFragment

    open val isTopLevel: Boolean
        /**
         * @return `true` if the fragment is shown at the top level; this switches the navigation icon and locks the drawer.
         */
        get() = false

    open fun shouldIgnoreLocationPrefix(): Boolean {
        return getSafeArguments().getBoolean("ignore_location_prefix", false)
    }

    /**
     * Override this for being able to intercept key events.
     */
    open fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    val folderUri: Uri
        get() {
            // Once resolved, the URI is never recomputed, even if the arguments change later.
            if (_folderUri != null) return _folderUri!!

            // The hook runs only on the first, uncached read, before the "folder_uri" argument is
            // looked up.
            prepareFolderUri()
            _folderUri = getSafeArguments().getParcelable("folder_uri")
            // Without a "folder_uri" argument, the uri of ConfigProvider.getFromEnd(1, locations)
            // is used instead.
            if (_folderUri == null) _folderUri = ConfigProvider.getFromEnd(1, locations).uri
            Debug.assrt(_folderUri != null)
            return _folderUri!!
        }

    override fun isWebView(): Boolean {
        return false
    }

    /**
     * The current directory URI; same as [folderUri].
     */
    @Deprecated("Wrong use; use {@link #getFolderUri()}")
    open val currentUri: Uri
        get() = folderUri

    fun scheduleUpdate() {
        ThreadUtils.runOnUiThread(dirUpdater)
    }

    // visibility callback version
    override fun onVisibilityChanged(hidden: Boolean) {
        // Only becoming visible updates the container and action bar; hiding does nothing here.
        if (hidden) return

        // Passes the locations with the inherited prefixes, like onStart.
        container!!.updateLocations(this.locationPrefixes, this)

        updateActionBar()
    }

    open fun updateActionBar() {

        val activity = getActivity() as PermissionActivity? ?: return

        if (activity.supportActionBar == null) return

        val topLevel = if (isTopLevel) 1 else 0

        // The drawer lock mode below is the same flag: 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        // and 0 is LOCK_MODE_UNLOCKED.
        if (topLevel != 0) {
            container!!.setNavigationIcon(R.drawable.ic_navigation_menu_24dp)
        } else {
            container!!.setNavigationIcon(R.drawable.ic_back_arrow)
        }

        // The drawer is only touched when the container is a FileBrowserActivity that has a drawer
        // toggle and has the drawer enabled.
        if (container is FileBrowserActivity) {
            val fbActivity = activity as FileBrowserActivity

            if (fbActivity.drawerToggle != null && fbActivity.drawerEnabled) {
                val drawerLayout =
                    fbActivity.findViewById<DrawerLayout>(R.id.files_drawer_layout)
                drawerLayout.setDrawerLockMode(topLevel)
            }
        }
    }

    open fun isContainerReady(): Boolean {
        return container!!.isReady()
    }

    /**
     * Called when the data should be reloaded.
     */
    protected abstract fun onReloadRequested()

    fun dismissDialog() {
        val d = dialog
        // A dialog that is no longer showing is left referenced; the field is cleared only after
        // an actual dismiss.
        if (d != null && d.isShowing()) {
            d.dismiss()
            dialog = null
        }
    }

    /**
     * Called by [folderUri] before the URI is read from the arguments.
     */
    protected open fun prepareFolderUri() {
    }

    /**
     * Returns the list used by this fragment to present the content, if any.
     */
    open val recyclerView: RecyclerView?
        get() = null

    val locationPrefixes: ArrayList<LocationInfo>
        get() {
            val prefix = getSafeArguments().getParcelableArrayList<LocationInfo>("location-prefix")
            // Without inherited prefixes, the result can be the very list instance returned by
            // locations, so a caller that mutates it (as inheritLocationPrefix may) changes that
            // list.
            if (prefix == null) {
                val loi: List<LocationInfo> = locations
                return if (loi is ArrayList<LocationInfo>)
                    loi
                else
                    ArrayList<LocationInfo>(loi)
            }

            // update with the last path element
            val loi = ArrayList<LocationInfo>(prefix.size + 1)
            loi.addAll(prefix)
            loi.add(ConfigProvider.getFromEnd(1, locations))
            return loi
        }

    open fun isEntryListEnabled(): Boolean {
        return true
    }

    /**
     * @return whether the last location prefix should be trimmed (false by default)
     */
    protected open fun shouldTrimLastPrefix(): Boolean {
        return false
    }

    // lifecycle callbacks
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Resolved on every attach, so a reattached fragment picks up its current host.
        container = findContainer(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a fresh start the flag keeps its default of false.
        if (savedInstanceState == null) return

        // no references are restored here!
        dialogsDismissedLater = savedInstanceState.getBoolean("xargs-dialogs-dismissmed-later")
    }

    // CAUTION! The fragment is visible at his point!
    override fun onResume() {
        super.onResume()

        if (!isHidden) {
            updateActionBar()
        }

        // The post happens at most once per fragment, including across recreation, because the
        // flag is saved in onSaveInstanceState and restored in onCreate.
        if (getSafeArguments().containsKey("xargs-dialogs-dismissmed-later") && !dialogsDismissedLater) {
            dialogsDismissedLater = true

            BaseApplication.mainHandler.post(DispatchRunnable(this, 20))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("xargs-dialogs-dismissmed-later", dialogsDismissedLater)
    }

    override fun onStart() {
        super.onStart()
        // A fragment that starts hidden pushes its locations later, through onVisibilityChanged,
        // once it is shown.
        if (!isHidden) container!!.updateLocations(this.locationPrefixes, this)
    }

    /**
     * Returns the folder URI by default.
     *
     * @see .getFolderUri
     */
    open fun getUri(): Uri {
        return folderUri
    }

    fun scheduleReload() {
        ThreadUtils.runOnUiThread(reloadTask)
    }

    final override fun toString(): String {
        // Reading folderUri here resolves and caches it if it is not yet cached, which may call
        // prepareFolderUri.
        return folderUri.toString() + " " + super.toString()
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    open fun onContentUpdated() {
    }

    /**
     * Takes over the location prefixes of the given fragment unless it ignores its own prefix.
     */
    fun inheritLocationPrefix(fragment: Fragment?) {
        // Nothing is copied from a fragment of another type or from one that ignores its own
        // location prefix.
        if (fragment !is BasicBrivaRia) return
        if (fragment.shouldIgnoreLocationPrefix()) return
        val list = fragment.locationPrefixes
        // When trimming, the last element of the source's prefix list is removed before it is
        // stored.
        if (shouldTrimLastPrefix()) {
            list.removeAt(list.size - 1)
        }
        // Stored under "location-prefix", so this fragment's locationPrefixes later extends the
        // list with its own last location.
        getSafeArguments().putParcelableArrayList("location-prefix", list)
    }

    /**
     * The locations of the folder hierarchy leading to this fragment's folder.
     */
    abstract val locations: List<LocationInfo>

    abstract fun loadEntries()

    companion object {

        @JvmStatic
        fun setItemVisibility(menu: Menu, itemId: Int, visible: Boolean) {
            val item = menu.findItem(itemId)
            // Returns early only when visibility and the enabled state both already match.
            // Example: an item that is visible but disabled, asked to be visible, is still
            // enabled.
            if (item == null || (item.isVisible == visible && item.isEnabled == visible)) return

            item.setVisible(visible)
            // Hiding does not disable the item; only showing sets enabled.
            if (visible) {
                item.setEnabled(visible)
            }
            val icon = item.getIcon()
            if (icon is AnimationDrawable) {
                val animation = icon

                // Shown animations are handed to a runnable posted on BaseApplication.mainHandler; hidden ones are
                // stopped at once.
                if (visible) BaseApplication.mainHandler.post(DeferredActionRunnable(animation, 21))
                else animation.stop()
            }
        }

        @JvmStatic
        fun findContainer(frag: BasicFragment?): ConvertCallbackHolder? {
            try {
                var parent: Fragment? = frag
                // Walks up the parent fragments until one implements ConvertCallbackHolder; frag
                // must be non-null, because the first step dereferences it.
                do {
                    parent = parent!!.getParentFragment()
                    if (null == parent)
                        // With no matching parent, the activity is cast instead; a null activity
                        // yields null.
                        return frag!!.getActivity() as ConvertCallbackHolder?
                } while (parent !is ConvertCallbackHolder)

                return parent as ConvertCallbackHolder
            } catch (ex: ClassCastException) {
                // A ClassCastException from the activity cast is rethrown as
                // IllegalStateException.
                throw IllegalStateException("FileMngContainer instance required", ex)
            }
        }

        @JvmField
        var compositeHelper: CompositeHelper? = null

        @JvmStatic
        fun tintMenuIcons(item: MenuHolder, activity: FragmentActivity) {
            val items: CopyOnWriteArrayList<BaseMenuItem> = item.items
            val color: Int = activity.getResources().getColor(R.color.toolbarIcon)
            for (i in items) {
                if (i.getItemId() == R.id.select_all) continue
                if (!i.isVisible)
                    continue
                // Icons that are missing or have no constant state are left untinted.
                if (i.getIcon() == null || i.getIcon()!!.getConstantState() == null) continue
                // mutate makes this drawable stop sharing its state, so the tint does not reach
                // other users of the same resource.
                val drawable = i.getIcon()!!.mutate()
                // The bounds are set to the drawable's intrinsic width and height before the color
                // filter is applied.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight())
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        }
    }
}
