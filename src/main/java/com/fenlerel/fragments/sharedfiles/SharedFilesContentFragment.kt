/*
 * Shows one page of shared cloud files. MSCloudCommon.getSharedType(dirUri) decides whether the
 * page holds files shared with me or by me, and that type then sets read-only state, the
 * empty-state strings and the visibility of folder move. Entries come from the paged loader with
 * its state limit set to 20. A reload request only clears the refresh indicator. onCreateView adds
 * a drag listener to the recycler and attaches a backup lifecycle observer built around a
 * CallbackAdapter.
 */
package com.fenlerel.fragments.sharedfiles

import com.fenlerel.soldatra.R

import com.fenlerel.android.BaseApplication
import app.adapters.CallbackAdapter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cloud2.FolderListLoader
import app.cloud2.MsCloudListLoader
import com.fenlerel.libfilemng.SharedType
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader
import filesource.FileEntry
import com.fenlerel.office.jalbeVex.MSCloudCommon
import com.fenlerel.office.jalbeVex.PagedMsCloudFragment
import observers.BackupObserver

class SharedFilesContentFragment : PagedMsCloudFragment() {

    companion object

    override fun createDirLoader(): DirectoryLoader = createPagedLoader()

    /**
     * The !! means a dirUri with no shared type throws here. WithMe pages are read-only and ByMe
     * pages are not.
     */
    override fun isReadOnlyView() =
            when (MSCloudCommon.getSharedType(dirUri)!!) {
                SharedType.WithMe -> true
                SharedType.ByMe -> false
            }

    /**
     * Never editable, whatever the shared type.
     */
    override fun isEditable() = false

    /**
     * No reload is started; the refresh indicator is just turned off.
     */
    override fun onReloadRequested() {
        setRefreshing(false)
    }

    override fun getLocations() = listOf(
            LocationInfo(
                    dirUri,
                    BaseApplication.get().getString(R.string.shared_files)
            )
    )

    override fun getEmptyIconRes() = R.drawable.empty_logo

    /**
     * Picks the description by shared type, so a WithMe page explains "no files shared with me".
     * It throws on an unknown type, as in isReadOnlyView.
     */
    override fun getEmptyText(): String = BaseApplication.getStringById(
            when(MSCloudCommon.getSharedType(dirUri)!!){
                SharedType.WithMe -> R.string.no_shared_files_with_me_descr
                SharedType.ByMe -> R.string.no_shared_files_by_me_descr
            }
    )

    override fun getEmptyTitleRes(): Int{
        return when(MSCloudCommon.getSharedType(dirUri)!!){
            SharedType.WithMe -> R.string.no_shared_files_with_me
            SharedType.ByMe -> R.string.no_shared_files_by_me
        }
    }

    override fun getUri(): Uri? = null

    override fun populateEntryMenu(menu: Menu, e: FileEntry) {
        super.populateEntryMenu(menu, e)

        // There is no !! here, so a null type compares unequal and hides move instead of throwing.
        val sharedCloud = MSCloudCommon.getSharedType(dirUri) == SharedType.ByMe
        val moveAvailable = sharedCloud
        BasicBrivaRia.setItemVisibility(menu, R.id.menu_position_folder_move, moveAvailable)
    }

    override fun createPagedLoader(): FolderListLoader {
        // The cast throws if the parent returns a different loader type.
        val listLoader = super.createPagedLoader() as MsCloudListLoader
        synchronized(listLoader) {
            listLoader.state.limit = 20
        }
        return listLoader
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ret = super.onCreateView(inflater, container, savedInstanceState)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Once the user starts dragging the list, parents are asked not to intercept
                // touches, so the rest of the gesture stays with this recycler.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    this@SharedFilesContentFragment.recyclerView.requestDisallowInterceptTouchEvent(true)
                }
            }
        })

        CallbackAdapter(this).also { adapter ->
            val uris = emptyArray<Uri>()
            BackupObserver.localBroadcastManager

            // The observer gets the adapter, this fragment's lifecycle and an empty URI array, and
            // is added to the same lifecycle at once.
            BackupObserver.BackupLifecycleObserver(
                    adapter,
                    lifecycle,
                    uris
            ).also {
                lifecycle.addObserver(it)
            }
        }

        return ret
    }
}
