/*
 * A root directory screen that lists the top-level entries through RootEntryListLoader and decides
 * what a tap on each entry does. onCreate makes sure an arguments bundle exists, fixes the sort
 * order to none, and reads RootFragmentArgs before the base setup runs. Those args then drive the
 * loader, the empty-action flag and the chooser mode passed to the login prompt. Account entries
 * other than mscloud get a delete-account dialog. Other entries prompt an MS cloud login, open My
 * Documents, or go to RootConvertOp, which checks SAF status before asking the container to open
 * the folder.
 */
package com.fenlerel.libfilemng.fragment.root

import com.fenlerel.android.BaseApplication
import app.browser.extras.DirHostActivity
import app.browser.extras.PendingOpActivity
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import callbacks.ConvertCallback
import callbacks.ConvertCallbackHolder
import com.fenlerel.libfilemng.R
import com.fenlerel.libfilemng.UriOps
import com.fenlerel.libfilemng.entry.MyDocumentsEntry
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.fragment.base.DirSort
import com.fenlerel.libfilemng.fragment.base.BrivaRia
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader
import com.fenlerel.libfilemng.fragment.chooser.DirChooserMode
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp
import com.fenlerel.libfilemng.safpermrequest.SafPermUtils
import com.fenlerel.libfilemng.safpermrequest.SafStatus
import filesource.FileEntry
import com.fenlerel.office.util.UiUtils
import com.fenlerel.util.sdenv.SdEnvironmentLifecycleObserver
import com.fenlerel.util.sdenv.SdEnvironmentNotifier
import com.fenlerel.android.ui.DeviceUtils
import app.rootdir.DeleteAccountClickListener
import app.rootdir.RootDirRefreshObserver
import app.rootdir.RootEntryListLoader
import java.util.ArrayList

open class RootBrivaRia : BrivaRia() {

    /**
     * Assigned in onCreate from the "root-fragment-args" argument, or a default instance; every
     * member that reads it needs onCreate to have run first.
     */
    lateinit var rootArgs: RootFragmentArgs

    /**
     * Consumes the click only when a confirmation dialog is actually shown; returning false lets
     * the caller handle the entry its usual way.
     */
    override fun onEntryClick(entry: FileEntry, v: View?): Boolean {
        val uri = entry.uri
        if (uri.scheme != "account") {
            return false
        }
        // mscloud accounts are not offered for removal here; they fall through to onEntryClicked,
        // which can prompt a login.
        return if ("mscloud" == uri.authority) {
            false
        } else {
            // The dialog is only built while the fragment is attached to an activity that is not
            // finishing; otherwise the click is left unconsumed.
            if (activity != null && activity?.isFinishing == false) {
                val activity = requireActivity()
                AlertDialog.Builder(activity).apply {
                    setTitle(activity.getString(R.string.delete_account_title))
                    val message = getString(
                        R.string.delete_account_msg,
                        getString(R.string.provider_google_drive2)
                    )
                    setMessage(message)

                    // One listener serves both buttons, so it receives the fragment and the
                    // account URI and must tell confirm from cancel by the button it is given.
                    val click = DeleteAccountClickListener(this@RootBrivaRia, uri)
                    setPositiveButton(activity.getString(R.string.delete_account_confirm), click)
                    setNegativeButton(activity.getString(R.string.cancel), click)
                    create().run {
                        UiUtils.showDialog(this)
                    }
                }
                true
            } else {
                false
            }
        }
    }

    override fun onEntryClicked(entry: FileEntry) {
        val uri = entry.uri

        //offer login for ms cloud
        if (UriOps.isMsCloudUri(uri) && !BaseApplication.getLoginInstance().isLoggedIn) {
            // Stops here without opening anything; the first argument depends on whether the
            // chooser is in SaveAs mode, and the string key identifies this login request.
            BaseApplication.getLoginInstance().showLogin(
                if (DirChooserMode.SaveAs == rootArgs.chooserMode) 6 else 3,
                "open_ms_cloud_on_login_key_dir_chooser",
                false,
                true,
                false
            )
            return
        }

        val checkOutside = rootArgs.checkSaveOutsideDrive
        // My Documents is recognised by an empty URI together with the entry type, and opening it
        // is delegated to the host activity, which must be a DirHostActivity.
        if (Uri.EMPTY == uri && entry is MyDocumentsEntry) {
            (activity as DirHostActivity).openMyDocuments()
            return
        }

        // Everything else is opened through a SAF-aware op, with the fragment's container as the
        // callback that finally opens the folder.
        RootConvertOp(uri, this.container, entry.getExtras()).process(activity as PendingOpActivity?)
    }

    override fun populateEntryMenu(menu: Menu, entry: FileEntry) {}
    /**
     * The loader is built from rootArgs, so changing which entries appear belongs in
     * RootEntryListLoader and the args.
     */
    override fun createDirLoader(): DirectoryLoader = RootEntryListLoader(rootArgs)
    @Throws(Exception::class)
    override fun createFolder(name: String) {}
    override fun shouldShowEmptyAction(): Boolean = rootArgs.showLinkArrows
    override fun getLocations(): List<LocationInfo> = createRootLocations()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reading any key forces safeArguments to resolve; if that throws, a fresh bundle pointing
        // at the root URI is installed as the arguments.
        try {   // ensure arguments are here and not null
            safeArguments.getBoolean("key")
        } catch (t: Throwable) {
            Bundle().apply {
                putParcelable("folder_uri", FileEntry.ROOT_FRAGMENT_URI)
                arguments = this
            }
        }

        // set a fixed sorting order
        safeArguments.apply {
            // Overwritten on every create, so the root list keeps the loader's order and ignores
            // any saved sort choice.
            putSerializable("fileSort", DirSort.Nothing)
            putBoolean("fileSortReverse", false)
        }

        // Read before super.onCreate, so rootArgs is already set when base-class setup runs.
        rootArgs = safeArguments.getSerializable("root-fragment-args") as? RootFragmentArgs ?: RootFragmentArgs()
        super.onCreate(savedInstanceState)

        // register the refresh observer on chromebooks
        if (DeviceUtils.isChromebook()) {
            // On Chromebooks the root list is refreshed when the SD environment changes; tying the
            // observer to the lifecycle scopes it to this fragment.
            val notifier = SdEnvironmentNotifier.instance
            lifecycle.addObserver(SdEnvironmentLifecycleObserver(notifier, RootDirRefreshObserver(this)))
        }
    }

    @VisibleForTesting
    class RootConvertOp(uri: Uri,
                        @Transient val listener: ConvertCallbackHolder?,
                        @Transient val extras: Bundle?) : FolderAndEntriesSafOp() {

        init {
            this.folder.uri = uri
        }

        /**
         * Permission state is judged only from the single folder URI, not from any entries.
         */
        override fun getSafStatus(activity: PendingOpActivity?): SafStatus = SafPermUtils.getUriStatus(this.folder.uri)
        override fun doOperation(activity: PendingOpActivity?) {
            val callback: ConvertCallback? = listener
            callback?.openFolder(this.folder.uri, null, extras)
        }
    }

    override fun handleKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            event.isCtrlPressed
        }
        return false
    }

    companion object {
        @JvmStatic
        fun createRootLocations(): ArrayList<LocationInfo> {
            // Capacity 1 because the root offers exactly one location, the my_cloud label paired
            // with the root fragment URI.
            return ArrayList<LocationInfo>(1).apply {
                val name = BaseApplication.get().getString(R.string.my_cloud)

                val uri = FileEntry.ROOT_FRAGMENT_URI
                add(LocationInfo(uri, name))
            }
        }
    }
}
