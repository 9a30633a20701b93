/*
 * Shows a dialog in which the user browses folders and then picks a file, several files or a
 * folder, or chooses where to save, as the mode in DirChooserArgs decides. onCreate reads and
 * adjusts the arguments. onCreateDialog builds the AlertDialogHost, and onCreateView reads it, so
 * that order must hold. onCreateView picks a start folder and calls navigateTo. onNavigate builds
 * a child directory fragment, and showFragment puts it into R.id.directory, stacking the previous
 * one. The child reports its path to onLocationsLoaded, which fills the breadcrumbs and calls
 * updateMenu. updateMenu sets the toolbar items and the OK state from isFolderWritable and
 * isOkEnabled. Results leave through OkClickListener, onEntryChosen and onActivityResult, to the
 * PickerController host or to the FileSaver activity.
 */
package com.fenlerel.libfilemng.fragment.chooser

import com.fenlerel.android.BaseApplication
import accounts.AccountActionRunnable
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.browser.extras.BreadCrumbsNavigationListener
import app.browser.extras.BrowserMenuController
import app.browser.extras.MenuActionHolder
import app.browser.extras.PendingOpActivity
import app.di.factory.MultiListener
import com.fenlerel.android.UriHolder
import com.fenlerel.android.ui.BreadCrumbs
import com.fenlerel.android.ui.Debug
import com.fenlerel.android.ui.VersionCompatibilityUtils
import com.fenlerel.fragments.MdDirChooserFragment
import com.fenlerel.libfilemng.PopupUtils
import com.fenlerel.libfilemng.R
import com.fenlerel.libfilemng.UriOps
import com.fenlerel.libfilemng.copypaste.PrivoViaManager
import com.fenlerel.libfilemng.copypaste.PasteArgs
import com.fenlerel.libfilemng.copypaste.PasteOpCallback
import com.fenlerel.libfilemng.entry.BaseEntry
import com.fenlerel.libfilemng.entry.ContentEntry
import com.fenlerel.libfilemng.entry.PendingUploadEntry
import com.fenlerel.libfilemng.filters.FalseFilter
import com.fenlerel.libfilemng.fragment.LocalSearchEditText
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.fragment.archive.rar.RarBrivaRia
import com.fenlerel.libfilemng.fragment.archive.zip.ZipBrivaRia
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia
import com.fenlerel.libfilemng.fragment.base.BrivaRia
import com.fenlerel.libfilemng.fragment.base.DirViewMode
import com.fenlerel.libfilemng.fragment.base.LongPressMode
import com.fenlerel.libfilemng.fragment.dialog.BaseDialogFragment
import com.fenlerel.libfilemng.fragment.remoteshares.RemoteSharesFragment
import com.fenlerel.libfilemng.fragment.root.RootBrivaRia
import com.fenlerel.libfilemng.fragment.versions.VersionsFragment
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp
import com.fenlerel.libfilemng.vault.Vault
import com.fenlerel.monetization.MonetizationConfig
import com.fenlerel.monetization.MonetizationUtils
import com.fenlerel.office.FileSaver
import com.fenlerel.office.FileSaverMode
import com.fenlerel.office.IAccountMethods
import com.fenlerel.office.Restrictions
import com.fenlerel.office.exceptions.DummyMessageThrowable
import com.fenlerel.office.exceptions.ExceptionUtils
import com.fenlerel.office.exceptions.FolderNotFoundException
import com.fenlerel.office.exceptions.NeedsStoragePermission
import filesource.FileEntry
import com.fenlerel.office.filesList.SDCardUnmountedException
import com.fenlerel.office.jalbeVex.MSCloudCommon
import com.fenlerel.office.jalbeVex.accounts.BaseAccount
import com.fenlerel.office.ui.AlertDialogHost
import com.fenlerel.office.util.UiUtils
import com.fenlerel.registration2.types.PremiumFeatures
import app.concurrent.VoidTask
import app.util.FileUtils2
import app.util.UriUtils
import com.fenlerel.util.sdenv.SdEnvironment
import com.fenlerel.util.sdenv.StorageType
import common.CommonUtils
import app.accounts.ops.Decidable
import config.ConfigFlags
import documents.DocumentUris
import app.helpers.CompositeHelper
import java.io.File
import accountlistener.LifecycleStarts
import app.premium.compose.CloseClickListener
import app.premium.compose.ImageClickListener
import app.utils2.MimeTypes
import navigation.ChooserSupport
import navigation.FragmentFactory
import navigation.MenuCallbacks
import picker.ChooserHost
import picker.OpenCallback
import picker.OverwriteClickListener
import picker.PickerController
import picker.PopupCallback
import app.transport.LazyFactory
import app.runtime.DeferredActivity
import app.support2.ActivityLauncher
import app.support2.ErrorCallback
import support.FontHelper
import com.fenlerel.android.ui.ViewUtils
import web.useragent.WebViewCheck

/**
 * Shows one child directory fragment at a time and acts as its host for navigation, selection,
 * menus, key events and paste callbacks. It must be attached to a DeferredActivity, which onAttach
 * enforces, because several callbacks cast the activity to that type.
 */
open class DirChooserFragment : BaseDialogFragment(),
    ChooserHost,
    WebViewCheck,
    DialogInterface.OnKeyListener,
    ChooserSupport.SelectionListener, ChooserSupport.Listener, MenuCallbacks, PasteOpCallback {
    /**
     * Deserialized in onCreate from the bundle key S_ARGS. Almost every method dereferences it
     * with !!, so none of them may run before onCreate. onCreate and onCreateView also rewrite
     * initialDir, enabledFilter, extOriginal and fileName, so it holds the adjusted values and not
     * exactly what the caller passed.
     */
    @JvmField
    var args: DirChooserArgs? = null

    /**
     * The confirm button. Its enabled state and colour change only through setOkEnabled, so the
     * two never disagree.
     */
    @JvmField
    var okText: TextView? = null

    /**
     * The close button. isWebView clicks it from code when the child back stack has nothing left
     * to pop, before it dismisses the dialog.
     */
    @JvmField
    var secondaryButton: Button? = null

    /**
     * Visible only in SaveAs mode. onKey reads its focus in every mode and dereferences it with
     * !!, so the layout must contain R.id.file_name.
     */
    @JvmField
    var fileNameInput: EditText? = null

    /**
     * In SaveAs mode it holds the chosen extension with its leading dot, and OkClickListener
     * appends this text to the typed name.
     */
    @JvmField
    var extensionLabel: TextView? = null

    /**
     * The path from the top location down to the shown folder, as the child last reported it. The
     * last element is the shown folder, and currentUri reads it.
     */
    @JvmField
    var locations: List<LocationInfo>? = null

    /**
     * One instance, created in onCreateView, is shared by every child that onNavigate creates.
     * updateMenu points its listener at the current child.
     */
    @JvmField
    var menuHandler: ContextMenuHandler? = null

    /**
     * Filled from the location list in onLocationsLoaded. onLoadError clears it.
     */
    @JvmField
    var breadCrumbs: BreadCrumbs? = null

    /**
     * Looked up in the dialog and not in the inflated layout. It can be null, and updateHint and
     * onCreateView allow for that.
     */
    @JvmField
    var searchInput: LocalSearchEditText? = null

    /**
     * Found in the dialog view in onCreateView and handed to the children through getFooterView.
     */
    @JvmField
    var footerView: View? = null

    @JvmField
    var footerText: TextView? = null

    /**
     * The directory fragment now shown. It is set by showFragment, by onLocationsLoaded, by the
     * clearBackStack path of onNavigate, and after recreation from the child fragment manager. It
     * can be ahead of getCurrentBrivaRia while a transaction has not yet run.
     */
    @JvmField
    var currentFragment: BrivaRia? = null

    /**
     * Created in onCreateDialog. onCreateView and updateMenu dereference it, so the dialog must
     * exist before the view is built.
     */
    @JvmField
    var pickerDialog: AlertDialogHost? = null

    /**
     * Built lazily by getPrivoViaManager and then reused for every copy.
     */
    @JvmField
    var taskManager: PrivoViaManager? = null

    /**
     * The entry whose restore was started from the context menu. Request 1000 reads it when the
     * folder pick returns, and onOpFinished clears it.
     */
    @JvmField
    var pendingEntry: FileEntry? = null

    /**
     * The last count reported through onSelectionChanged. In pick-multiple modes isOkEnabled uses
     * it to decide the OK state.
     */
    @JvmField
    var selectedCount: Int = 0

    final override fun showFooter(visible: Boolean) {
        footerView!!.visibility = View.VISIBLE
        footerText!!.visibility = View.VISIBLE
    }

    /**
     * Does nothing before the first folder is shown. Otherwise it asks the child to reload.
     */
    final override fun refreshFragment() {
        val fragment: BasicBrivaRia = currentFragment ?: return
        fragment.scheduleUpdate()
    }

    final override fun getFooterText(): TextView? = footerText

    /**
     * The hint comes from the mode and not from the argument. The modes whose target is a folder
     * (Move, Unzip, UnzipMultiple, PickFolder, CopyTo) get name_filter_hint_move, and all other
     * modes get name_filter_hint.
     */
    final override fun updateHint(hint: String?) {
        val input = searchInput ?: return
        if (args!!.getMode() == DirChooserMode.Move
            || args!!.getMode() == DirChooserMode.Unzip
            || args!!.getMode() == DirChooserMode.UnzipMultiple
            || args!!.getMode() == DirChooserMode.PickFolder
            || args!!.getMode() == DirChooserMode.CopyTo
        ) {
            input.setHint(R.string.name_filter_hint_move)
        } else {
            input.setHint(R.string.name_filter_hint)
        }
    }

    final override fun getDialogContentView(): View? {
        return pickerDialog!!.findViewById<View>(R.id.upper_panel)
    }

    final override fun isBackEnabled(): Boolean {
        return false
    }

    /**
     * Runs when a file is chosen; a missing uri falls back to the entry's own. It first remembers
     * the shown folder for the caller, and for OpenFile also in FileSaver.lastOpenPickerUri. A
     * set-wallpaper intent is handed to ChooserSupport and ends here. Every other request resolves
     * the URI and passes it to OpenCallback.
     */
    final override fun onEntryChosen(uri: Uri?, entry: FileEntry, xOpts: Bundle?) {
        var uri = uri
        if (null == uri) {
            uri = entry.getUri()
        }

        // getCallingActivity is non-null only when the activity was started for a result. For any
        // other start the literal "null" becomes the key, so all such callers share one saved
        // folder.
        val callingPkg =
            if (activity!!.getCallingActivity() != null) activity!!.getCallingActivity()!!
                .getPackageName() else "null"
        val origin = if (args!!.isSaveToDrive) "com.fenlerel.files.SaveToDriveHandlerActivity"
        else
            callingPkg

        // Written with apply(), so the save runs in the background. The value stored is the folder
        // being shown, not the chosen file.
        val context: Context = BaseApplication.get()
        context.getSharedPreferences(APPS_OPENED_LOCATIONS, Context.MODE_PRIVATE).edit()
            .putString(origin, currentFragment!!.getFolderUri().toString())
            .apply()

        if (args!!.getMode() == DirChooserMode.OpenFile) {
            FileSaver.lastOpenPickerUri = currentFragment!!.getFolderUri().toString()
        }

        // Ringtone picker requests are expected only in PickFile mode. They resolve through
        // resolveLocalUri, and every other request goes through resolveUri.
        val isRingtonePicker = RingtoneManager.ACTION_RINGTONE_PICKER == activity!!.getIntent().getAction()
        if (isRingtonePicker) {
            Debug.assrt(args!!.getMode() == DirChooserMode.PickFile)
        }

        if (Intent.ACTION_SET_WALLPAPER == activity!!.getIntent().getAction()) {
            ChooserSupport.setAsWallpaper(this, uri, entry)
            return
        }

        val callback = OpenCallback(this, isRingtonePicker, entry)
        if (isRingtonePicker) {
            UriOps.resolveLocalUri(uri, entry, callback)
        } else {
            UriOps.resolveUri(uri, entry, callback, null)
        }
    }

    final override fun allowsSelection(): Boolean {
        return true
    }

    /**
     * On failure the dialog stays open so the user can choose again. On success it dismisses, and
     * only a FileSaver host gets RESULT_OK and is finished, since Debug.assrt returns the checked
     * condition.
     */
    final override fun onSaveResult(success: Boolean) {
        if (!success) {
            return
        }

        dismiss()
        if (!Debug.assrt(activity is FileSaver)) {
            return
        }

        activity!!.setResult(Activity.RESULT_OK)
        activity!!.finish()
    }

    final override fun isBrowseArchives(): Boolean {
        return args!!.browseArchives
    }

    /**
     * Receives the location chain of a newly loaded child, and locs must not be empty because
     * locs[0] is read. Unless the chooser is cloud-only, the child is a RootBrivaRia, or the chain
     * already starts at ROOT_URI, the root locations are put in front. This way the breadcrumbs
     * always begin at the top.
     */
    final override fun onLocationsLoaded(locs: MutableList<LocationInfo>, fragment: Fragment?) {
        currentFragment = fragment as BrivaRia?
        if (!args!!.onlyMsCloud && fragment !is RootBrivaRia && FileEntry.ROOT_URI != locs[0].uri) {
            locs.addAll(0, RootBrivaRia.createRootLocations())
        }

        // currentUri still reads the previous locations here, because the field is assigned two
        // lines below. root is therefore true only when the same folder is reported again. On the
        // first load currentUri is null, root is false, and the sort order is restored.
        val root =
            (CommonUtils.getFromEnd(1, locs) as LocationInfo).uri == currentUri

        locations = locs

        // Each new child gets the visibility filter and the list view mode. In pick-multiple modes
        // it also reports selection changes back to this fragment.
        currentFragment!!.onFilterChanged(args!!.visibilityFilter)
        if (!root) BrowserMenuController.restoreSortOrder(currentFragment, null)
        currentFragment!!.onViewModeChanged(DirViewMode.List)
        if (args!!.getMode().pickMultiple) {
            currentFragment!!.selectionListener = this
        }

        breadCrumbs!!.populateCrumbs(locs)

        // Runs after the breadcrumbs are filled, so the menu and the OK state match the new
        // folder.
        updateMenu()
    }

    /**
     * True only for PickMultipleFiles. The other places that test multi-selection read
     * getMode().pickMultiple instead.
     */
    final override fun isMultiPick(): Boolean {
        return args!!.getMode() == DirChooserMode.PickMultipleFiles
    }

    final override fun getSearchInput(): LocalSearchEditText? {
        return searchInput
    }

    /**
     * Handles back presses and is also called from onKey for Escape and Del. In order, it finishes
     * the picker in the document-path case, lets the child consume the event, pops one child
     * level, and otherwise clicks Close and dismisses. It returns true in every case, so the
     * caller never handles back itself.
     */
    final override fun isWebView(): Boolean {
        if (isInDocumentPath()) {
            getPickerController()!!.finish()
            dismissAllowingStateLoss()
            return true
        }
        val fragment = getCurrentBrivaRia()
        if (fragment != null && fragment.isWebView()) {
            return true
        }
        // popBackStackImmediate returns false when only the first child is left, because
        // showFragment adds that one without a back-stack entry.
        if (!getChildFragmentManager().popBackStackImmediate()) {
            val button: View? = secondaryButton
            if (button != null) {
                button.performClick()
            }
            dismiss()
        }
        return true
    }

    /**
     * Ignored once the activity is destroyed. Otherwise the account action is posted to the main
     * thread. The casts rely on the DeferredActivity check in onAttach.
     */
    final override fun onAccountSelected(account: BaseAccount?) {
        if ((getActivity() as DeferredActivity).destroyed) {
            return
        }

        (getActivity() as DeferredActivity).postOnMain(AccountActionRunnable(16, this, account))
    }

    /**
     * Every load error disables OK. The three access errors may redirect to My Documents: for a
     * cloud URI this needs a login, and for a file URI the folder must be readable. If no redirect
     * happens, every directory level is removed and the breadcrumbs are emptied.
     */
    final override fun onLoadError(t: Throwable?) {
        setOkEnabled(false)
        if (t is FolderNotFoundException
            || t is NeedsStoragePermission
            || t is SDCardUnmountedException
        ) {
            val parent = args!!.myDocuments.uri
            if (parent != null) {
                val canReadParent: Boolean
                if (UriOps.isMsCloudUri(parent)) {
                    canReadParent = BaseApplication.getLoginInstance().isLoggedIn()
                } else {
                    // Outside the cloud, myDocuments is expected to be a local file URI, because
                    // only its path is checked.
                    Debug.assrt("file" == parent.getScheme())
                    canReadParent = File(parent.getPath()).canRead()
                }

                // Comparing with the shown folder stops a loop: if My Documents itself fails to
                // load, it is not opened again.
                if (canReadParent && getCurrentBrivaRia()!!.getFolderUri() != args!!.myDocuments.uri) {
                    val xOpts = CommonUtils.booleanBundle("xargs-shortcut", true)
                    val uri = args!!.initialDir.uri
                    // When the start folder belongs to another account, no redirect is made and
                    // the error view stays with OK disabled.
                    if (uri != null && UriOps.isOtherAccountUri(uri)) {
                        return
                    }

                    navigateTo(args!!.myDocuments.uri, null, xOpts)
                    return
                }
            }
            // Clearing crumbLocations and the crumb views, then popping inclusively, removes every
            // child level from the chooser.
            val crumbs = breadCrumbs!!
            crumbs.crumbLocations = null
            val container = crumbs.container
            if (container != null) {
                container.removeAllViews()
            }
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    final override fun isSoldaTraPicker(): Boolean {
        return args!!.isSoldaTraDownloadPicker
    }

    /**
     * OK follows the selection directly: 0 selected disables it, and 1 or more enables it.
     */
    final override fun onSelectionChanged(selectedCount: Int, singleEntryMimetype: String?) {
        Debug.assrt(args!!.getMode().pickMultiple)
        this.selectedCount = selectedCount
        setOkEnabled(selectedCount > 0)
    }

    /**
     * Answers from the selectable state of the child now in R.id.directory, and is false when no
     * child is there.
     */
    final override fun canGoBack(): Boolean {
        val fragment = getCurrentBrivaRia()
        return fragment != null && fragment.isSelectable
    }

    /**
     * Built on first use from the host activity. The pending-operation interface is passed only
     * when the activity implements PendingOpActivity.
     */
    final override fun getPrivoViaManager(): PrivoViaManager {
        if (taskManager == null) {
            val activity = getActivity() as AppCompatActivity?
            val pendingOpActivity: PendingOpActivity? = if (activity is PendingOpActivity) activity else null
            taskManager = PrivoViaManager(activity, pendingOpActivity, null)
        }
        return taskManager!!
    }

    final override fun getDialogTag(): String {
        return TAG
    }

    /**
     * Recomputes the OK state and the toolbar for the shown folder, so currentFragment must be
     * non-null. Paste is hidden for archive, search, root-when-local-only, remote, bookmark and
     * pending-upload locations, and wherever the mode cannot create folders. Elsewhere it depends
     * on onlyMsCloud or createNewFolder. Every branch below hides menu_new_folder.
     */
    final override fun updateMenu() {
        val folder = currentFragment!!.getFolderUri()
        val scheme = folder.getScheme()

        // isOkEnabled does not check writability, so both checks are combined here.
        setOkEnabled(isFolderWritable(currentFragment) && isOkEnabled())

        var disablePaste = false
        val f: BrivaRia? = currentFragment

        // Example: inside a zip archive (the "zip" scheme or a ZipBrivaRia), paste stays hidden
        // even when createNewFolder is true, and disablePaste stops the last branch from showing
        // it again.
        if (("root" == scheme && args!!.onlyLocal)
            || "remotefiles" == scheme
            || "bookmarks" == scheme
            || f is ZipBrivaRia
            || f is RarBrivaRia
            || "zip" == scheme
            || "rar" == scheme
            || "deepsearch" == scheme
            || "pending_uploads" == scheme
            || !args!!.getMode().canCreateNewFolder || currentFragment!!.isSpecialLocation
        ) {
            pickerDialog!!.setItemVisible(R.id.menu_paste_here, false)
            disablePaste = true
        } else {
            pickerDialog!!.setItemVisible(R.id.menu_paste_here, (args!!.onlyMsCloud
                    || args!!.createNewFolder))
        }

        // The action icon is the new-folder one in every mode except PendingUploads.
        if (args!!.getMode() != DirChooserMode.PendingUploads) {
            pickerDialog!!.setActionIcon(R.drawable.ic_baseline_new_folder_24)
        } else {
            pickerDialog!!.setActionIcon(R.drawable.ic_open_in_new_anim)
        }

        // The shared handler forwards menu actions to the current child, and the child is given
        // the same handler for its own context menus.
        val lastFragment = currentFragment
        if (lastFragment != null) {
            val handler = menuHandler!!
            handler.listener = lastFragment
            lastFragment.setMenuHandler(handler)
        } else {
            menuHandler!!.listener = null
        }

        // Move/delete is off by default and shown only at the FTP, SMB and remote-shares root
        // URIs.
        pickerDialog!!.setItemVisible(R.id.menu_more_move_delete, false)
        if ("remotefiles" == scheme) {
            pickerDialog!!.setItemVisible(R.id.menu_new_folder, false)
            pickerDialog!!.setItemVisible(R.id.menu_paste_here, false)
        } else if (FileEntry.FTP_URI == folder
            || FileEntry.SMB_URI == folder
            || FileEntry.REMOTE_SHARES_URI == folder
        ) {
            pickerDialog!!.setItemVisible(R.id.menu_new_folder, false)
            pickerDialog!!.setItemVisible(R.id.menu_paste_here, false)
            pickerDialog!!.setItemVisible(R.id.menu_more_move_delete, true)
        } else if (("mscloud" == folder.getAuthority()) || "versions" == scheme
        ) {
            pickerDialog!!.setItemVisible(R.id.menu_new_folder, false)
        } else {
            pickerDialog!!.setItemVisible(R.id.menu_new_folder, false)
            if (!disablePaste) {
                pickerDialog!!.setItemVisible(
                    R.id.menu_paste_here, (args!!.onlyMsCloud
                            || args!!.createNewFolder)
                )
            }
        }

        // View mode, open-with, search and sort are hidden in every folder, after the
        // folder-specific items are set.
        pickerDialog!!.setItemVisible(R.id.menu_change_view_mode, false)
        pickerDialog!!.setItemVisible(R.id.menu_more_open_with, false)

        if (FileEntry.SMB_URI == folder) {
            pickerDialog!!.toolbar.getMenu()
        }

        if ("lib" == currentUri!!.getScheme()) {
            currentFragment!!.getFolderUri().getLastPathSegment()
        }

        pickerDialog!!.setItemVisible(R.id.menu_search, false)
        pickerDialog!!.setItemVisible(R.id.new_sort_menu, false)
    }

    /**
     * Reads the container from the child fragment manager. Right after showFragment this can still
     * be the previous child, because commitAllowingStateLoss runs later.
     */
    final override fun getCurrentBrivaRia(): BrivaRia? {
        return getChildFragmentManager().findFragmentById(R.id.directory) as BrivaRia?
    }

    /**
     * Null until the first location list arrives, and otherwise the last element of locations.
     */
    val currentUri: Uri?
        get() {
            val locations = locations ?: return null
            return (CommonUtils.getFromEnd(1, locations) as LocationInfo).uri
        }

    /**
     * Request codes 3331, 3332, 3333, 6699 and 1000 are handled here; any other code, or a result
     * that is not OK, goes to the superclass. Each URI branch takes a persistable read and write
     * grant on the returned URI before using it, and the !! on the URI needs the result to carry
     * data.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        // The returned document is treated as a pick: it is built off the main thread, checked
        // against both filters by extension, and then browsed or chosen.
        if (requestCode == 3331 && resultCode == Activity.RESULT_OK) {
            if (resultData == null) {
                return
            }

            val uri: Uri? = resultData.getData()
            val cr = BaseApplication.get().getContentResolver()

            val modeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            cr.takePersistableUriPermission(uri!!, modeFlags)

            // ContentEntry is constructed in doInBackground, and the filters and navigation run in
            // onPostExecute.
            val task = object : VoidTask() {
                private var contentEntry: ContentEntry? = null
                override fun doInBackground() {
                    contentEntry = ContentEntry(uri)
                }

                override fun onPostExecute() {
                    val entry = contentEntry!!
                    val visibilityFilter = args!!.visibilityFilter
                    // Both filters are optional; a null filter accepts every extension. If either
                    // filter rejects the extension, a toast is shown instead.
                    if (visibilityFilter == null || visibilityFilter.accepts(entry.getFileExtension())) {
                        val enabledFilter = args!!.enabledFilter
                        if (enabledFilter == null || enabledFilter.accepts(entry.getFileExtension())) {
                            val authority = entry.getUri().getAuthority()
                            if ("com.android.externalstorage.documents" == authority
                                || (!TextUtils.isEmpty(authority)
                                        && ("downloads" == authority
                                        || authority!!.startsWith("com.android.providers.downloads")))
                                || "com.android.providers.media.documents" == authority
                            ) {
                                // reads the details of entries from external storage, downloads and media
                                entry.getName()
                                entry.getUri().toString()
                                entry.getFileExtension()
                                entry.getSize()
                                entry.getMimeType()
                            }

                            // An entry that can be browsed, such as a folder, is opened inside the
                            // chooser instead of being returned.
                            if (BaseEntry.isBrowsable(entry, this@DirChooserFragment)) {
                                navigateTo(uri, null, null)
                                return
                            }
                            onEntryChosen(uri, entry, null)
                            return
                        }
                    }
                    BaseApplication.showShortToast(R.string.file_not_accepted)
                }
            }

            task.start()
            return
        }
        // The returned document is the save target. It is passed as both the folder and the target
        // URI, with the name from the URI, the extension derived from that name and the MIME type
        // looked up from the extension.
        if (requestCode == 3332 && resultCode == Activity.RESULT_OK) {
            if (resultData == null) {
                return
            }
            val uri: Uri? = resultData.getData()
            val cr = BaseApplication.get().getContentResolver()

            val modeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            cr.takePersistableUriPermission(uri!!, modeFlags)

            val fileName = UriOps.getFileName(uri)
            val ext = FileUtils2.getExtension(fileName)
            val mime = MimeTypes.getMimeType(ext)
            saveFile(uri, uri, null, mime, ext, fileName)
            return
        }
        // The returned URI is a folder tree.
        if (requestCode == 3333 && resultCode == Activity.RESULT_OK) {
            if (resultData == null) {
                return
            }
            val data: Uri? = resultData.getData()
            // With onlyLocal set, a folder on a volume typed USB is refused with a toast before
            // any grant is taken.
            if (args!!.onlyLocal) {
                val type = SdEnvironment.getStorageTypeForUuid(UriOps.getVolumeId(data))
                if (StorageType.USB == type) {
                    BaseApplication.showShortToast(R.string.usb_folder_chooser_exception)
                    return
                }
            }
            val cr = BaseApplication.get().getContentResolver()

            val modeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            cr.takePersistableUriPermission(data!!, modeFlags)
            // The tree URI is turned into a storage URI before it goes to pickUri. If the
            // controller declines it, the whole activity finishes instead of only the dialog.
            val res = DocumentFile.fromTreeUri(BaseApplication.get(), data)!!
            val uri = DocumentUris.toStorageUri(res.getUri())
            if (!getPickerController()!!.pickUri(uri)) {
                activity!!.finish()
                return
            }
            dismissAllowingStateLoss()
            return
        }
        if (requestCode == 6699 && resultCode == Activity.RESULT_OK) {
            activity!!.finish()
            return
        }
        // The result of the folder pick started by the restore-remote-folder menu item.
        // pendingEntry is copied into the chosen destination, and onOpFinished clears it.
        if (requestCode == 1000) {
            if (resultData == null) return

            val srcUris = arrayOf<Uri>(pendingEntry!!.getUri())
            UriOps.getFileName(resultData.getData())
            val destUri = resultData.getData()

            getPrivoViaManager().copyUris(
                srcUris,
                pendingEntry!!.getDisplayUri(),
                destUri,
                this,
                pendingEntry!!.isDirectory()
            )
            return
        }
        super.onActivityResult(requestCode, resultCode, resultData)
    }

    /**
     * Rejects any activity that is not a DeferredActivity with an AssertionError, because
     * onAccountSelected casts to that type.
     */
    final override fun onAttach(activity: Activity) {
        if (activity !is DeferredActivity) {
            throw AssertionError()
        }
        super.onAttach(activity)
    }

    /**
     * Reads DirChooserArgs before super.onCreate. It then adjusts the arguments: a saved folder
     * replaces initialDir, and save-to-drive moves a non-cloud start to the account's cloud root.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        val bundle = arguments
        args = (if (bundle == null) null else bundle.getSerializable(S_ARGS)) as DirChooserArgs?

        if ((args!!.getMode() == DirChooserMode.Move
                    || args!!.getMode() == DirChooserMode.Unzip
                    || args!!.getMode() == DirChooserMode.PickFolder
                    || args!!.getMode() == DirChooserMode.CopyTo
                    || args!!.getMode() == DirChooserMode.UnzipMultiple)
        ) {
            // In the modes that target a folder, any enabledFilter other than null or a
            // FalseFilter trips the assertion. Either way a new FalseFilter replaces it.
            val enabledFilter = args!!.enabledFilter
            Debug.assrt(enabledFilter == null || enabledFilter is FalseFilter, enabledFilter)
            args!!.enabledFilter = FalseFilter()
        }
        super.onCreate(savedInstanceState)

        if (getArguments() == null) {
            throw IllegalArgumentException("You must create DirChooserFragment via newInstance().")
        }
        // After recreation, the folder saved in onSaveInstanceState becomes the start folder.
        if (savedInstanceState != null) {
            val uri = savedInstanceState.getParcelable<Uri>(CURRENT_DIRECTORY)
            args!!.initialDir.uri = uri
        }

        // Only a non-cloud start folder is replaced, and only while someone is logged in. When
        // logged out the start folder stays as given.
        if (args!!.isSaveToDrive) {
            val uri = args!!.initialDir.uri
            if (uri != null && "mscloud" != uri.getAuthority()) {
                val login = BaseApplication.getLoginInstance()
                if (login.isLoggedIn()) {
                    args!!.initialDir.uri = MSCloudCommon.toMsCloudUri(login.getAccount())
                }
            }
        }

        // Removes one leading dot so the value can be matched against the bare entries of extArr
        // in onCreateView. Example: ".docx" becomes "docx".
        val extOriginal = args!!.extOriginal
        if (extOriginal != null && extOriginal.startsWith(".")) {
            args!!.extOriginal = args!!.extOriginal.substring(1)
        }

        // The options menu is requested only when the fragment is embedded instead of shown as a
        // dialog.
        if (!this.getShowsDialog()) {
            setHasOptionsMenu(true)
        }

        LifecycleStarts.observe(this, MultiListener(this, 11))
    }

    /**
     * Creates the AlertDialogHost and stores it in pickerDialog before onCreateView runs, because
     * that method looks up views and the toolbar in it. setUp runs before the theme is applied,
     * and touching outside the dialog cancels it.
     */
    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialogHost(getActivity())
        pickerDialog = dialog
        dialog.dialogTag = "picker"
        dialog.host = this
        dialog.setUp()
        val host = pickerDialog!!
        host.dialogTheme = UiUtils.getDialogTheme(host.getContext())
        pickerDialog!!.setCanceledOnTouchOutside(true)
        return pickerDialog!!
    }

    /**
     * Inflates the picker layout, wires the buttons, toolbar and breadcrumbs, and shapes the views
     * for the mode. It then chooses and opens the start folder. Without saved state, every level
     * of the start path is navigated, so Back walks up the path one folder at a time.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with the activity's own inflater and not with the inflater passed in.
        val theInflater = LayoutInflater.from(activity)
        val v = theInflater.inflate(R.layout.dir_picker_main_layout, container, false)

        okText = v.findViewById<TextView>(R.id.btn_ok)

        secondaryButton = v.findViewById<Button>(R.id.btn_secondary)

        menuHandler = ContextMenuHandler()

        fileNameInput = v.findViewById<EditText>(R.id.file_name)
        extensionLabel = v.findViewById<TextView>(R.id.extension)
        val newFolderBut = v.findViewById<View>(R.id.btn_new_folder)
        val traditional = v.findViewById<View>(R.id.menu_traditional)
        breadCrumbs = v.findViewById<BreadCrumbs>(R.id.bread_crumbs)
        breadCrumbs!!.setFcTabletToolbar(false)
        val listener = BreadCrumbsNavigationListener(
            breadCrumbs, getChildFragmentManager(), this
        )
        breadCrumbs!!.setBreadCrumbsListener(listener)
        breadCrumbs!!.setViewsFocusable(true)
        breadCrumbs!!.setFocusable(true)
        breadCrumbs!!.setPhoneBreadcrumbLastIcon(if (!args!!.onlyMsCloud) 1 else 0)

        // searchInput and the footer views come from the dialog, so onCreateDialog must already
        // have run.
        searchInput = pickerDialog!!
            .findViewById<LocalSearchEditText>(R.id.filter_edit_container_one_scene)

        this.footerView = pickerDialog!!.findViewById<View>(R.id.footer_panel)
        this.footerText = pickerDialog!!.findViewById<TextView>(R.id.footer_text)
        val upperSaveAs = v.findViewById<View>(R.id.upper_saveas)
        if (searchInput != null) {
            searchInput!!.setHintTextColor(
                ContextCompat.getColor(
                    this.requireContext(),
                    R.color.hint_text_color_unfocused
                )
            )
        }

        FontHelper.applyFont(secondaryButton, "Roboto-Medium")
        FontHelper.applyFont(okText, "Roboto-Medium")

        // fall back to the save-as folder, My Documents or the root when the initial folder can't be used
        var keepInitialDir = true
        if (args!!.initialDir.uri == null || args!!.initialDir.uri != null && (args!!.initialDir.uri.getScheme() == ("templates")
                    || args!!.initialDir.uri.toString()
                .startsWith("file://" + BaseApplication.get().getCacheDir().getAbsolutePath())
                    || args!!.initialDir.uri.toString()
                .startsWith("file://" + Environment.getDataDirectory().getAbsolutePath()))
        ) {
            keepInitialDir = false
        } else if (args!!.initialDir.uri != null && args!!.initialDir.uri.getScheme()
                .equals("account")
        ) {
            val accUri = args!!.initialDir.uri
            if (!MSCloudCommon.isDummyUri(accUri) && !UriOps.getCloudOps().accountExist(accUri)) {
                keepInitialDir = false
            }
        }

        // The fallback order is saveAsDir, then myDocuments, then ROOT_URI. A cloud saveAsDir is
        // dropped first when nobody is logged in.
        if (!keepInitialDir) {
            if (UriOps.isMsCloudUri(args!!.saveAsDir.uri) && !BaseApplication.getLoginInstance().isLoggedIn()
            ) {
                args!!.saveAsDir.uri = null
            }

            val saveAs = args!!.saveAsDir.uri
            if (saveAs != null) {
                args!!.initialDir.uri = saveAs
            } else {
                val smartUri = args!!.myDocuments.uri
                if (smartUri != null) {
                    args!!.initialDir.uri = smartUri
                } else {
                    args!!.initialDir.uri = FileEntry.ROOT_URI
                }
            }
        }

        // An empty or null file name becomes the localized untitled-document string, which SaveAs
        // later puts into the name field.
        if (TextUtils.isEmpty(args!!.fileName)) {
            args!!.fileName = resources.getString(R.string.untitled_document)
        }

        okText!!.setOnClickListener(OkClickListener())

        val secondaryButtonClickListener: View.OnClickListener = CloseClickListener(this, 5)
        secondaryButton!!.setOnClickListener(secondaryButtonClickListener)

        pickerDialog!!.setImageClickListener(ImageClickListener(this, 5))

        // Returns false while no child is shown. At the root, paste-here shows the upgrade prompt
        // when Restrictions.SUPPORT_CLOUD.isAllowed() is true and opens REMOTE_FILES_URI
        // otherwise. In other folders it pastes the clipboard, except at REMOTE_FILES_URI itself.
        val menuItemClickListener = Toolbar.OnMenuItemClickListener { item: MenuItem ->
            if (currentFragment == null) return@OnMenuItemClickListener false

            if (item.getItemId() == R.id.menu_new_folder) {
                currentFragment!!.getFolderUri()
                val context = getActivity()
                if (context != null && !context.isFinishing()) {
                    Debug.wtf()
                }
            } else if (item.getItemId() == R.id.menu_paste_here) {
                if (currentFragment!!.getFolderUri() == FileEntry.ROOT_URI) {
                    if (Restrictions.SUPPORT_CLOUD.isAllowed()) {
                        Restrictions.showUpgrade(getActivity())
                    } else {
                        navigateTo(FileEntry.REMOTE_FILES_URI, null, null)
                    }
                } else if (currentFragment!!.getFolderUri() != FileEntry.REMOTE_FILES_URI) {
                    currentFragment!!.pasteClipboard()
                }
            } else if (item.getItemId() == R.id.menu_more_move_delete) {
                // At the FTP or SMB root the item is consumed without action. At the remote-shares
                // root it opens remote file access, and in every other folder it is reported as
                // unhandled.
                if (currentFragment!!.getFolderUri() != FileEntry.FTP_URI
                    && currentFragment!!.getFolderUri() != FileEntry.SMB_URI
                ) {
                    if (currentFragment!!.getFolderUri() != FileEntry.REMOTE_SHARES_URI) {
                        return@OnMenuItemClickListener false
                    }
                    RemoteSharesFragment.openRemoteFileAccess(getActivity())
                }
            } else if (item.getItemId() == R.id.menu_search) {
                currentFragment!!.toggleSearch()
            } else {
                // Sort, view-mode and open-with are passed to the child, and any other item id is
                // reported as unhandled.
                if (item.getItemId() != R.id.new_sort_menu && item.getItemId() != R.id.menu_change_view_mode
                    && item.getItemId() != R.id.menu_more_open_with
                ) {
                    return@OnMenuItemClickListener false
                }
                currentFragment!!.onMenuItemSelected(item)
            }

            true
        }
        val toolbar = pickerDialog!!.toolbar
        toolbar.inflateMenu(R.menu.dir_chooser)
        toolbar.setOnMenuItemClickListener(menuItemClickListener)
        // New-folder and paste start hidden, and updateMenu decides them once the first folder
        // loads.
        pickerDialog!!.setItemVisible(R.id.menu_new_folder, false)
        pickerDialog!!.setItemVisible(R.id.menu_paste_here, false)

        okText!!.setVisibility(View.VISIBLE)
        secondaryButton!!.setVisibility(View.VISIBLE)
        if (newFolderBut != null) {
            newFolderBut.visibility = View.VISIBLE
        }
        if (traditional != null) {
            traditional.visibility = View.VISIBLE
        }

        // Sets the title, the OK label and the visible views for the mode. A non-empty args.title
        // later replaces the title in every mode.
        if (args!!.getMode() == DirChooserMode.Move) {
            pickerDialog!!.setTitle(R.string.proj_move)
            okText!!.setText(R.string.proj_move_to_this_location)
        } else if (args!!.getMode() == DirChooserMode.CopyTo) {
            pickerDialog!!.setTitle(R.string.copy_to)
            okText!!.setText(R.string.copy)
        } else if (args!!.getMode() == DirChooserMode.Unzip
            || args!!.getMode() == DirChooserMode.UnzipMultiple
        ) {
            pickerDialog!!.setTitle(R.string.extract_archive)
        } else if (args!!.getMode() == DirChooserMode.SaveAs) {
            pickerDialog!!.setTitle(R.string.save_as)
            fileNameInput!!.setVisibility(View.VISIBLE)
            extensionLabel!!.setVisibility(View.VISIBLE)
            upperSaveAs.visibility = View.VISIBLE
            okText!!.setText(R.string.save)

            val ext: String
            // The extension is extOriginal when extArr contains it and has more than one entry,
            // and otherwise the first entry. Example: ["docx","pdf"] with "pdf" gives ".pdf". A
            // null or empty extArr gives "", and the label stays blank.
            if (args!!.extArr != null && args!!.extArr.size > 0) {
                // select the extension from extOriginal, or if not available use the first one from extensions
                if (args!!.extOriginal != null && args!!.extArr.contains(args!!.extOriginal) && args!!.extArr.size > 1) {
                    ext = "." + args!!.extOriginal
                } else {
                    ext = "." + args!!.extArr[0]
                }
            } else {
                ext = ""
            }

            fileNameInput!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                // OK is rechecked after every edit, because isOkEnabled checks the name's length
                // and characters.
                override fun afterTextChanged(editable: Editable?) {
                    setOkEnabled(
                        isFolderWritable(currentFragment) &&
                                isOkEnabled()
                    )
                }
            })

            // The watcher is added before setText, so the initial name already sets the OK state.
            // The cursor is then placed after the name.
            fileNameInput!!.setText(args!!.fileName)
            extensionLabel!!.setText(ext)
            fileNameInput!!.setSelection(fileNameInput!!.getText().length)
            // Done or Enter submits only when the folder is writable and the name is valid. It
            // hides the keyboard and clicks OK. The listener still returns false, leaving the
            // event to the default handling.
            fileNameInput!!.setOnEditorActionListener(TextView.OnEditorActionListener { view: TextView, actionId: Int, event: KeyEvent? ->
                if (getActivity() == null) {
                    return@OnEditorActionListener false
                }

                if ((actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
                    isFolderWritable(currentFragment) &&
                    isValidFileName(view.getText().toString())
                ) {
                    val imm = getActivity()!!.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
                    okText!!.performClick()
                }

                false
            })
        } else if (args!!.getMode() == DirChooserMode.PickFolder) {
            pickerDialog!!.setTitle(R.string.select_folder_title)
        } else if (args!!.getMode() == DirChooserMode.PickMultipleFiles) {
            pickerDialog!!.setTitle(R.string.select_file_title)
        } else if (args!!.getMode() == DirChooserMode.PickFilesOrFolders) {
            pickerDialog!!.setTitle(R.string.select_file_title)
            okText!!.setText(R.string.select_word)
        } else if (args!!.getMode() == DirChooserMode.PickFile
            || args!!.getMode() == DirChooserMode.OpenFile
            || args!!.getMode() == DirChooserMode.BrowseArchive
            || args!!.getMode() == DirChooserMode.BrowseFolder
        ) {
            // In these modes OK is hidden, because tapping a file goes through onEntryChosen. The
            // secondary button becomes Close, with its text colour taken from the theme attribute
            // fc_dialog_button_text_color.
            pickerDialog!!.setTitle(R.string.select_file)

            okText!!.setVisibility(View.GONE)
            secondaryButton!!.setVisibility(View.VISIBLE)
            secondaryButton!!.setText(R.string.close)
            if (newFolderBut != null) {
                newFolderBut.visibility = View.VISIBLE
            }

            val context = getActivity()
            val theme: Resources.Theme = context!!.getTheme()
            val outValue = TypedValue()
            theme.resolveAttribute(R.attr.fc_dialog_button_text_color, outValue, true)
            val textColor = outValue.resourceId
            val textColorValue = context.getResources().getColor(textColor)
            secondaryButton!!.setTextColor(textColorValue)
        } else if (args!!.getMode() == DirChooserMode.PendingUploads) {
            // Pending uploads show no new-folder button and no breadcrumbs, so navigation stays in
            // the first folder.
            pickerDialog!!.setTitle(R.string.ms_cloud_sync_choose_folder_title)
            newFolderBut.visibility = View.GONE
            breadCrumbs!!.visibility = View.GONE
            ViewUtils.setGone(v.findViewById<View>(R.id.bread_crumb_bar))
        } else if (args!!.getMode() == DirChooserMode.ShowVersions) {
            // In this mode the start URI is the file whose versions are shown, so its file name
            // becomes the subtitle.
            pickerDialog!!.setTitle(R.string.activity_versions_title)

            val filename = UriOps.getFileName(args!!.initialDir.uri)
            pickerDialog!!.setSubtitle(filename)

            ViewUtils.setGone(v.findViewById<View>(R.id.bread_crumb_bar))
            ViewUtils.setGone(newFolderBut)
        }
        if (!args!!.title.isNullOrEmpty()) {
            pickerDialog!!.setTitle(args!!.title)
        }
        // A deep-search start is unwrapped to its underlying folder when the chooser is
        // cloud-only, and otherwise replaced by ROOT_URI.
        if (args!!.initialDir.uri != null && args!!.initialDir.uri.getScheme()
                .equals("deepsearch")
        ) {
            if (args!!.onlyMsCloud) {
                args!!.initialDir.uri = UriOps.unwrapDeepSearchUri(args!!.initialDir.uri)
            } else {
                args!!.initialDir.uri = FileEntry.ROOT_URI
            }
        }

        // A cloud start falls back to ROOT_URI when cloud is disallowed, or when nobody is logged
        // in and the URI is not a link URI.
        if (UriOps.isMsCloudUri(args!!.initialDir.uri)) {
            if (args!!.isCloudDisallowed(null) || (!BaseApplication.getLoginInstance()
                    .isLoggedIn() && !args!!.isLinkUri)
            ) {
                args!!.initialDir.uri = FileEntry.ROOT_URI
            }
        }
        // After recreation the restored child is taken as is and nothing is navigated. Otherwise
        // ShowVersions opens VERSIONS_URI, and the other modes open the start path.
        if (savedInstanceState != null) {
            // the child fragments are restored, so only the current one is picked up
            currentFragment = childFragmentManager.findFragmentById(R.id.directory)
                    as BrivaRia?
        } else if (args!!.getMode() == DirChooserMode.ShowVersions) {
            navigateTo(FileEntry.VERSIONS_URI, null, null)
        } else {
            // The root is opened first, except in cloud-only mode. A later navigateTo of ROOT_URI
            // is skipped because onNavigate ignores the folder already shown.
            if (!args!!.onlyMsCloud) {
                navigateTo(FileEntry.ROOT_URI, null, null)
            }

            // A decided Decidable activity gets only the start folder. Otherwise each level from
            // getLocationInfos is opened in turn. Example: [root, A, A/B] yields the root plus two
            // stacked children, so Back returns to A and then to the root.
            val activity = getActivity()
            if (activity is Decidable && activity.isDecided()) {
                navigateTo(args!!.initialDir.uri, null, null)
            } else {
                val locationInfos: List<LocationInfo>? = UriOps.getLocationInfos(
                    args!!.initialDir.uri
                )

                var xOpts: Bundle? = null
                if (args!!.highlightScrollTo) {
                    xOpts = Bundle()
                    xOpts.putBoolean("highlightWhenScrolledTo", args!!.highlightScrollTo)
                }
                if (locationInfos != null) {
                    // When the start folder is under the backup root and crossing is disabled,
                    // only path levels that are backup-root URIs and not cloud-root URIs are
                    // opened.
                    val disableBackupToRootCross = args!!.disableBackupToRootCross && UriOps.isBackupRootUri(
                        args!!.initialDir.uri
                    )

                    for (loc in locationInfos) {
                        val locUri = loc.uri
                        if (locUri != null
                            && (!disableBackupToRootCross || UriOps.isBackupRootUri(locUri)
                                    && !UriOps.isCloudRootUri(locUri))
                        ) {
                            val scrollToUri = args!!.scrollToUri
                            navigateTo(locUri, if (scrollToUri != null) scrollToUri.uri else null, xOpts)
                        }
                    }
                }
            }
        }

        // The soft keyboard stays hidden when the dialog opens, even in SaveAs mode where the name
        // field has focus.
        if (pickerDialog!!.window != null) {
            pickerDialog!!.window!!.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )
        }

        pickerDialog!!.setOnKeyListener(this)

        return v
    }

    /**
     * Gives the global new-account listener back to the activity when it implements the interface,
     * and otherwise removes this fragment. This undoes the registration made in onResume.
     */
    final override fun onDestroy() {
        val activity = getActivity()
        if (activity is IAccountMethods.NewAccountListener) {
            UriOps.getCloudOps().replaceGlobalNewAccountListener(activity)
        } else {
            UriOps.getCloudOps().removeGlobalNewAccountListener(this)
        }
        super.onDestroy()
    }

    /**
     * Acts only on key-up. Space goes to the child. Escape and Del act as Back through isWebView,
     * except Del while the name field has focus. F1 registers an ErrorCallback as a login listener
     * while the showCustomerSupport flag, true by default, is set.
     */
    final override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (event == null) return false

        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false
        }

        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            val fragment: BasicBrivaRia? = currentFragment
            if (fragment != null) {
                fragment.handleKeyEvent(keyCode, event)
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_DEL) {
                if (keyCode == KeyEvent.KEYCODE_DEL && fileNameInput!!.isFocused()) {
                    // don't close the dialog - the fileNameInput is focused, so the user most probably deletes the file name
                    return false
                }
                isWebView()
                return true
            }
            if (keyCode == KeyEvent.KEYCODE_F1) {
                if (ConfigFlags.getBoolean("showCustomerSupport", true)) {
                    val callback = ErrorCallback(getActivity())
                    BaseApplication.getLoginInstance().addListener(callback)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Registers this fragment as the global new-account listener on every resume. onDestroy hands
     * the role back.
     */
    final override fun onResume() {
        super.onResume()
        UriOps.getCloudOps().replaceGlobalNewAccountListener(this)
    }

    /**
     * Saves the shown folder. onCreate puts it back into initialDir, though onCreateView then
     * keeps the restored child instead of navigating.
     */
    final override fun onSaveInstanceState(outBundle: Bundle) {
        super.onSaveInstanceState(outBundle)

        val fragment: BasicBrivaRia? = currentFragment
        if (fragment != null) {
            outBundle.putParcelable(CURRENT_DIRECTORY, fragment.getFolderUri())
        }
    }

    /**
     * Clears pendingEntry whatever the result, so a later request 1000 result has no entry left
     * from an earlier copy.
     */
    final override fun onOpFinished(
        type: PrivoViaManager.OpType?,
        res: PrivoViaManager.OpResult?,
        entries: List<FileEntry>?,
        pasteArgs: PasteArgs?,
        error: Throwable?
    ) {
        pendingEntry = null
    }

    /**
     * Can return null. Every caller here dereferences it with !!, so the chooser must be hosted by
     * a PickerController.
     */
    fun getPickerController(): PickerController? {
        return findHostOfType<PickerController>(PickerController::class.java, false)
    }

    /**
     * Checks the OK state for the mode, without writability, which callers add. SaveAs needs a
     * shown, non-empty, valid name, and a hidden field counts as true. Move is refused when
     * operandsParentDirs has exactly one element and it equals the shown folder, because that
     * would move items into their own folder. Multi-pick needs at least one selected entry.
     */
    fun isOkEnabled(): Boolean {
        if (args!!.getMode() == DirChooserMode.SaveAs) {
            if (!fileNameInput!!.isShown()) return true

            if (fileNameInput!!.length() <= 0) {
                return false
            }

            return isValidFileName(fileNameInput!!.getText().toString())
        }
        val currentDir = currentUri
        if (args!!.getMode() == DirChooserMode.Move
            && currentDir != null
        ) { // don't allow moving to the current location
            return (args!!.operandsParentDirs.size != 1
                    || !args!!.operandsParentDirs.contains(UriHolder(currentDir)))
        }
        if (args!!.getMode().pickMultiple) {
            return (selectedCount > 0)
        }
        return true
    }

    /**
     * Opens uri as a new child unless a gate stops it. Gates: it is already shown, the FTP/SMB or
     * cloud restrictions apply, or the vault is locked. The vault URI becomes the real vault URI,
     * and "screenshots" becomes the screenshots folder or aborts when there is none.
     * clearBackStack first empties the child stack.
     */
    final override fun onNavigate(uri: Uri, scrollTo: Uri?, xOpts: Bundle?) {
        var uri: Uri = uri
        val fragment: BasicBrivaRia? = currentFragment

        if (fragment != null
            && uri == fragment.getFolderUri()
        ) {
            return
        }
        // && binds tighter than ||, so FTP URIs are tested against SUPPORT_FTP and SMB URIs
        // against SUPPORT_LOCAL_NETWORK.
        if (Restrictions.SUPPORT_FTP.isAllowed() && uri.toString().startsWith("ftp")
            || Restrictions.SUPPORT_LOCAL_NETWORK.isAllowed() && uri.toString().startsWith("smb")
        ) {
            Restrictions.showUpgrade(this.activity)
            return
        }

        // A locked vault shows the locked notice and closes the chooser instead of navigating.
        if (PremiumFeatures.VAULT.isEnabled() && uri == FileEntry.VAULT_URI) {
            if (!Vault.isUnlocked()) {
                getPickerController()!!.showVaultLocked()
                dismiss()
                return
            }
            uri = Vault.getVaultUri()
        }

        if (uri.getScheme().equals("screenshots")) {
            uri = UriUtils.getScreenshotsFolderUri() ?: return
        }

        val monetisedCloud = Restrictions.SUPPORT_OFFICESUITE_NOW.isAllowed()
        val isMsCloudUri = UriOps.isMsCloudUri(uri)
        val strfileUri = uri.toString()

        if (Restrictions.SUPPORT_CLOUD
                .isAllowed()
            && (!isMsCloudUri)
            && (strfileUri.startsWith("remotefiles")
                    || (strfileUri.startsWith("account")))
        ) {
            Restrictions.showUpgrade(this.activity)
            return
        }
        if (isMsCloudUri && monetisedCloud) {
            Restrictions.showUpgrade(this.activity)
            return
        }

        // Any failure while popping goes to Debug.wtf and navigation continues. needsClear tells
        // the breadcrumbs to rebuild from the next location list.
        if (xOpts != null && xOpts.getBoolean("clearBackStack")) {
            breadCrumbs!!.needsClear = true

            try {
                getChildFragmentManager().popBackStackImmediate(
                    null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            } catch (t: Throwable) {
                Debug.wtf(t)
            }

            // after popping, re-check the current fragment
            val newCurrent: BrivaRia? = getCurrentBrivaRia()
            currentFragment = newCurrent
            // If popping lands on the requested folder, nothing new is created.
            if (newCurrent != null && newCurrent.getFolderUri().equals(uri)) {
                return
            }
        }

        // Stops quietly when the factory has no fragment for this URI.
        val fragment1 = FragmentFactory.createFragment(xOpts, null, uri)
        if (fragment1 == null) {
            return
        }
        // ShowVersions children get the file's URI as folder_uri and the restore flag. Other
        // children get scrollToUri and all of xOpts.
        if (args!!.getMode() == DirChooserMode.ShowVersions) {
            fragment1.getSafeArguments().putParcelable("folder_uri", args!!.initialDir.uri)
            fragment1.getSafeArguments().putBoolean(
                "extra_should_open_restored_file_version",
                args!!.shouldOpenRestoredFileVersion
            )
        } else {
            if (scrollTo != null) {
                fragment1.getSafeArguments().putParcelable("scrollToUri", scrollTo)
            }
            if (xOpts != null) {
                fragment1.getSafeArguments().putAll(xOpts)
            }
        }
        // Only BrivaRia fragments are shown. Any other fragment fails the assertion and is
        // dropped.
        if (Debug.assrt(fragment1 is BrivaRia)) {
            val brivaRia = fragment1 as BrivaRia
            brivaRia.contextMenuHandler = this.menuHandler

            // Every child gets flags that hide its context menu, premium card and FAB, along with
            // both filters and the backup-crossing flag. The root child also gets the whole
            // DirChooserArgs, and a lib child gets ONLY_LOCAL.
            var fragArgs = brivaRia.getArguments()
            if (fragArgs == null) {
                fragArgs = Bundle()
            }

            fragArgs.putInt("hideContextMenu", 1)

            fragArgs.putInt("hideGoPremiumCard", 1)

            fragArgs.putInt("hideFAB", 1)

            if (brivaRia.getFolderUri().equals(FileEntry.ROOT_URI)) {
                fragArgs.putSerializable("root-fragment-args", this.args)
                fragArgs.putInt("hideContextMenu", 1)
            }
            if (brivaRia.getFolderUri().getScheme().equals("lib")) {
                fragArgs.putBoolean("ONLY_LOCAL", args!!.onlyLocal)
            }
            fragArgs.putParcelable(
                "fileEnableFilter",
                args!!.enabledFilter
            )
            fragArgs.putParcelable(
                "fileVisibilityFilter",
                args!!.visibilityFilter
            )
            fragArgs.putBoolean(
                "disable_backup_to_root_cross",
                args!!.disableBackupToRootCross
            )

            brivaRia.setArguments(fragArgs)

            // A lib folder is shown only from PopupCallback after the popup, and every other
            // folder is shown at once.
            if (brivaRia.getFolderUri().getScheme().equals("lib")) {
                val callback = PopupCallback(this, brivaRia)
                PopupUtils.showPopup(
                    activity, LazyFactory(1), callback
                )
            } else {
                showFragment(brivaRia)
            }
        }
    }

    final override fun getFooterView(): View? {
        return this.footerView
    }

    /**
     * File-scheme targets go through SaveRequestOp, which calls saveToTarget later, when the
     * operation executes on the host PendingOpActivity. Other schemes call saveToTarget directly,
     * and the dialog closes only when it returns true.
     */
    fun saveFile(
        srcFolder: Uri,
        intentUri: Uri,
        entry: FileEntry?,
        mime: String?,
        ext: String?,
        fileName: String?
    ) {
        if ("file" == intentUri.getScheme()) {
            VersionCompatibilityUtils.getInstance().isViewVisible(getView())

            val op = SaveRequestOp(
                srcFolder,
                intentUri,
                entry,
                mime,
                ext, fileName, this
            )
            op.start(getActivity() as PendingOpActivity?)
        } else if (getPickerController()!!.saveToTarget(
                srcFolder, intentUri, entry,
                mime, ext, fileName
            )
        ) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * The first child is added without a back-stack entry, so Back from it closes the chooser
     * through isWebView. Later children replace the current one, are pushed on the stack, and copy
     * its location prefix.
     */
    fun showFragment(toShow: BrivaRia) {
        val ft = getChildFragmentManager().beginTransaction()
        val lastFragment = currentFragment
        if (lastFragment == null) {
            ft.add(R.id.directory, toShow)
        } else {
            toShow.copyLocationPrefixFrom(lastFragment)
            ft.addToBackStack(null).replace(R.id.directory, toShow)
        }
        ft.setReorderingAllowed(true)
        ft.commitAllowingStateLoss()
        // Set at once, even though the transaction commits later, so later calls such as
        // updateMenu see the new child.
        currentFragment = toShow
    }

    /**
     * Needs an attached context. Enabled text is blue, and disabled text uses the unfocused hint
     * colour.
     */
    fun setOkEnabled(enabled: Boolean) {
        okText!!.setEnabled(enabled)
        if (enabled) {
            okText!!.setTextColor(ContextCompat.getColor(getContext()!!, R.color.text_color_blue))
        } else {
            okText!!.setTextColor(ContextCompat.getColor(getContext()!!, R.color.hint_text_color_unfocused))
        }
    }

    /**
     * Returns false unless the build check at the top passes. A missing documentPathUri is logged
     * and reported with an error dialog, and the result is still false. Otherwise the result is
     * whether the shown folder is the same URI, which makes isWebView finish the picker.
     */
    fun isInDocumentPath(): Boolean {
        if (!VersionCompatibilityUtils.isJpayPro()) return false
        val currentUri = currentUri
        val activity = requireActivity()

        val documentPathUri = MonetizationConfig.documentPathUri.value as Uri?
        if (documentPathUri == null) {
            Log.i("JPAY-Configuration", "documentPathUri does not exists")
            Log.i(
                "JPAY-Configuration", "documentPathUri is configured to be " +
                        MonetizationConfig.resolveDownloadPath()
            )
            val errorMessage = BaseApplication.getStringById(R.string.document_path_exception)
            ExceptionUtils.showError(activity, DummyMessageThrowable(errorMessage))
        }

        return if (currentUri != null && documentPathUri != null) {
            UriUtils.isSameUri(currentUri, documentPathUri)
        } else {
            false
        }
    }

    /**
     * Long press selects entries only in pick-multiple modes.
     */
    final override fun getLongPressMode(): LongPressMode {
        if (args!!.getMode().pickMultiple) {
            return LongPressMode.Selection
        }
        return LongPressMode.Nothing
    }

    /**
     * Carries out the OK action for the current mode. SaveAs saves into the shown folder,
     * pick-multiple modes return the selection, and the folder modes return the shown folder.
     * PickFile and OpenFile fall through without action, since their OK button is hidden.
     */
    inner class OkClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val fragment = this@DirChooserFragment
            if (fragment.args!!.getMode() == DirChooserMode.SaveAs) {
                // The trim drops leading and trailing spaces and control characters before the
                // label is appended. Example: "  Report " with ".docx" becomes "Report.docx".
                val fileName = fragment.fileNameInput!!.getText().toString().trim { it <= ' ' } + fragment.extensionLabel!!.getText()
                    .toString()
                val ext = FileUtils2.getExtension(fileName)
                val mime = MimeTypes.getMimeType(ext)
                // An existing file with the same name asks for confirmation and passes its URI to
                // OverwriteClickListener. Otherwise the target is the folder URI with the name
                // appended as a path segment.
                val existingUri = fragment.currentFragment!!.findUriByName(
                    fileName,
                    null
                )

                val nameExists = existingUri != null
                val intentUri = fragment.currentFragment!!.getFolderUri().buildUpon()
                    .appendPath(fileName)
                    .build()
                if (nameExists) {
                    val builder = AlertDialog.Builder(
                        fragment.getActivity()!!
                    )
                        .setTitle(fragment.getString(R.string.file_already_exists))
                        .setMessage(
                            fragment.getString(
                                R.string.do_you_want_to_rewrite,
                                fileName
                            )
                        )
                        .setPositiveButton(
                            fragment.getString(R.string.rewrite),
                            OverwriteClickListener(
                                this, existingUri,
                                mime, ext, fileName
                            )
                        )
                        .setNegativeButton(fragment.getString(R.string.cancel), null)
                    builder.show()
                } else {
                    fragment.saveFile(fragment.currentFragment!!.getFolderUri(), intentUri, null, mime, ext, fileName)
                }
            } else if (fragment.args!!.getMode() != DirChooserMode.PickFile
                && fragment.args!!.getMode() != DirChooserMode.OpenFile
            ) {
                if (fragment.args!!.getMode().pickMultiple) {
                    // OK is enabled in these modes only when selectedCount is above 0, which keeps
                    // entries[0] in range.
                    val entries = fragment.currentFragment!!.getSelectedEntries()

                    if (fragment.args!!.openFilesWithPerformSelect) {
                        // The scheme of the first entry decides the path for the whole selection:
                        // file URIs go through SaveMultipleOp, and others go straight to
                        // saveEntries.
                        if ("file" == entries[0].getUri().getScheme()) {
                            VersionCompatibilityUtils.getInstance()
                                .isViewVisible(fragment.getView())
                            val op = SaveMultipleOp(entries, fragment)
                            op.start(fragment.getActivity() as PendingOpActivity?)
                        } else if (fragment.getPickerController()!!.saveEntries(entries)) {
                            fragment.dismissAllowingStateLoss()
                        }
                    } else if (fragment.getPickerController()!!.saveEntries(entries)) {
                        fragment.dismissAllowingStateLoss()
                    }
                } else if (fragment.currentFragment != null
                    && fragment.getPickerController()!!.pickUri(fragment.currentFragment!!.getFolderUri())
                ) {
                    // The folder modes hand the shown folder to pickUri and close only when it
                    // accepts.
                    fragment.dismissAllowingStateLoss()
                }
            }
        }
    }

    @VisibleForTesting
    open class SaveRequestOp(
        srcFolder: Uri?, intentUri: Uri?,
        entry: FileEntry?, mime: String?, ext: String?,
        name: String?, fragment: DirChooserFragment?
    ) : FolderAndEntriesSafOp() {
        private val _intentUri = UriHolder()
        private val _mimeType: String?
        private val _ext: String?
        private val _name: String?

        @Transient
        @JvmField
        val fragment: DirChooserFragment?

        init {
            folder.uri = srcFolder
            _intentUri.uri = intentUri
            // With no entry, entries stays as the superclass left it, and execute may pass a null
            // entry.
            if (entry != null) {
                entries = arrayOf<FileEntry>(entry)
            }
            _mimeType = mime
            _ext = ext
            _name = name
            this.fragment = fragment
        }

        /**
         * Uses only the first entry and closes the dialog only when the controller accepts the
         * save.
         */
        final override fun execute(pendingOp: PendingOpActivity?) {
            val f = fragment ?: return
            var entry: FileEntry? = null
            val list = entries
            if (list != null) {
                entry = list[0]
            }
            if (f.getPickerController()!!.saveToTarget(
                    folder.uri,
                    _intentUri.uri, entry, _mimeType, _ext, _name
                )
            ) {
                f.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Carries a multi-file selection through the same kind of pending operation before saveEntries
     * runs. entries must not be empty, and folder holds the first entry's own URI.
     */
    @VisibleForTesting
    open class SaveMultipleOp(
        entries: Array<FileEntry>,
        fragment: DirChooserFragment?
    ) : FolderAndEntriesSafOp() {
        @Transient
        @JvmField
        val fragment: DirChooserFragment?

        init {
            folder.uri = entries[0].getUri()
            this.entries = entries
            this.fragment = fragment
        }

        /**
         * Does nothing without a fragment, for example after deserialization, and closes the
         * dialog only when saveEntries returns true.
         */
        final override fun execute(pendingOp: PendingOpActivity?) {
            val f = fragment
            if (f == null) {
                return
            }
            if (f.getPickerController()!!.saveEntries(entries)) {
                f.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Shapes and handles the context menu of every child. It hides almost every entry action and
     * adds the restore-remote-folder action, which starts a folder pick whose result arrives in
     * onActivityResult as request 1000.
     */
    inner class ContextMenuHandler : MenuActionHolder() {
        override fun prepareMenu(menu: Menu, entry: FileEntry) {
            super.prepareMenu(menu, entry)
            var visible = false
            for (i in 0 until menu.size()) {
                val item: MenuItem = menu.getItem(i)
                val id = item.getItemId()
                // Refresh, mark and deselect keep their base visibility. So does any item that
                // fails one of the three gates below, such as enter-folder on an entry that cannot
                // be browsed.
                if (id != R.id.menu_refresh && id != R.id.menu_mark && id != R.id.menu_deselect) {
                    if ((id != R.id.menu_enter_folder || BaseEntry.isBrowsable(entry, null))
                        && (id != R.id.menu_pending_sync_start || entry !is PendingUploadEntry || entry.isReadyToSync())
                        && (id != R.id.menu_pending_more_menu || entry !is PendingUploadEntry || !entry.hasStatus())
                    ) {
                        if (id == R.id.menu_show_versions) {
                            this@DirChooserFragment.setMenuVisibility(VersionsFragment.openVersionsIfAvailable(entry))
                        } else if (id != R.id.menu_more_create_shortcut) {
                            // Restore-remote-folder is shown only for entries of a foreign
                            // account. Create-shortcut keeps its base state, and every other
                            // passing item is hidden.
                            if (id == R.id.menu_restore_remote_folder && entry.isForeignAccount()) {
                                item.setVisible(true)
                            } else {
                                item.setVisible(false)
                            }
                        }
                    }
                }
            }

            // The premium item needs monetization enabled. For cloud entries it also needs a
            // config flag that defaults to false.
            val premiumItem = menu.findItem(R.id.showGoPremiumCard)
            if (premiumItem != null) {
                if (UriOps.isMsCloudUri(entry.getUri())) {
                    if (MonetizationUtils.isMonetizationEnabled()
                        && ConfigFlags.getBoolean("OfficeSuiteDriveEnableFC", false)
                    ) {
                        visible = true
                    }
                } else {
                    visible = MonetizationUtils.isMonetizationEnabled()
                }
                premiumItem.setVisible(visible)
            }
        }

        /**
         * The base handler goes first. Restore-remote-folder stores the entry and starts a
         * FileSaver folder pick at the logged-in account's cloud root with request 1000, and the
         * method then still returns false. A missing activity only shows a toast.
         */
        override fun handleMenuItem(item: MenuItem, entry: FileEntry): Boolean {
            if (super.handleMenuItem(item, entry)) {
                return true
            }

            val itemId = item.getItemId()
            val fragment = this@DirChooserFragment
            if (itemId == R.id.showGoPremiumCard) {
                entry.getDisplayUri()
                entry.getUri()
                val context = fragment.getActivity()
                if (context != null && !context.isFinishing()) {
                    Debug.wtf()
                }
                return true
            }
            if (itemId == R.id.menu_restore_remote_folder) {
                fragment.pendingEntry = entry
                val intent = Intent(
                    fragment.getActivity(),
                    FileSaver::class.java
                )
                intent.putExtra("onlyLocalFiles", false)
                intent.putExtra(
                    "path",
                    MSCloudCommon.toMsCloudUri(BaseApplication.getLoginInstance().getAccount())
                )
                intent.putExtra("mode", FileSaverMode.PickFolder)
                intent.putExtra("extra_os_save_a_copy", true)
                intent.putExtra("extension", entry.getFileExtension())
                intent.putExtra(
                    "title",
                    BaseApplication.get().getString(R.string.save_as)
                )

                try {
                    fragment.startActivityForResult(intent, 1000)
                } catch (e: ActivityNotFoundException) {
                    ActivityLauncher.showToast(-1)
                }
            }
            return false
        }
    }

    companion object {
        /**
         * The bundle key shared by createInstance, which writes the arguments, and onCreate, which
         * reads them.
         */
        private const val S_ARGS: String = "args-key"

        private const val TAG: String =
            "com.fenlerel.libfilemng.fragment.chooser.DirChooserFragment.TAG"

        /**
         * Shared preference for saving the location the user picked last time from any given app
         */
        private const val APPS_OPENED_LOCATIONS = "PREFS_DIRECTORY_CHOOSER_APPS_OPENED_LOCATIONS"

        /**
         * The bundle key for the shown folder, written in onSaveInstanceState and read in
         * onCreate.
         */
        private const val CURRENT_DIRECTORY = "CURRENT_DIRECTORY"

        /**
         * Characters that are invalid in file names
         */
        @JvmField
        val invalidChars: Array<Char> = arrayOf<Char>('/', '\\', '?', '*', '"', ':', '<', '>', '|')

        /**
         * When set, createInstance builds MdDirChooserFragment instead of this class.
         */
        @JvmField
        var mdFactory: CompositeHelper? = null

        /**
         * Returns false when there is no fragment or folder. It is also false for root, archive,
         * remote-files, bookmark and deep-search locations, the FTP and SMB roots, read-only
         * account URIs, and file URIs without either storage permission. A BrivaRia must also not
         * be special or in the PullToRefresh, Error or Loading view mode. Example: a local folder
         * that is still loading keeps OK off.
         */
        @JvmStatic
        fun isFolderWritable(lastFragment: BasicBrivaRia?): Boolean {
            if (lastFragment == null) return false
            val f = lastFragment.getFolderUri() ?: return false
            val scheme = f.getScheme()
            if ("remotefiles" == scheme
                || "root" == scheme
                || "bookmarks" == scheme
                || "zip" == scheme
                || "rar" == scheme
                || f == FileEntry.FTP_URI || lastFragment is ZipBrivaRia || f == FileEntry.SMB_URI
                || lastFragment is RarBrivaRia
                || "deepsearch" == scheme
            ) {
                return false
            } else if ("account" == scheme
                && !UriOps.getCloudOps().writeSupported(f)
            ) {
                return false
            } else if (f.getScheme().equals("file") && !BaseApplication.hasWriteStoragePermission() && !BaseApplication.hasMediaStoragePermission()) {
                return false
            } else {
                if (lastFragment is BrivaRia) {
                    if (lastFragment.isSpecialLocation) {
                        return false
                    }
                    val viewMode = lastFragment.viewMode
                    if ((viewMode === DirViewMode.PullToRefresh) || (viewMode === DirViewMode.Error) || (viewMode === DirViewMode.Loading)) {
                        return false
                    }
                }
            }

            return true
        }

        /**
         * Use this method to construct an instance of this class.
         *
         * @return the newly created fragment
         */
        @JvmStatic
        fun createInstance(args: DirChooserArgs?): BaseDialogFragment {
            // The subclass follows mdFactory, and the arguments are serialized under S_ARGS for
            // onCreate to read.
            val dialogFragment: BaseDialogFragment
            if (mdFactory != null) {
                dialogFragment = MdDirChooserFragment()
            } else {
                dialogFragment = DirChooserFragment()
            }
            val bundle = Bundle()
            bundle.putSerializable(S_ARGS, args)
            dialogFragment.arguments = bundle
            return dialogFragment
        }

        /**
         * Starts from a fresh DirChooserArgs, so every field not set here keeps its default.
         * PickFile turns off archive browsing, and the enabled filter is always cleared.
         */
        @JvmStatic
        fun buildArgs(
            mode: DirChooserMode,
            startDir: Uri?,
            msCloudOnly: Boolean,
            childOfExcludedRoot: Uri?
        ): DirChooserArgs {
            val ret = DirChooserArgs()
            ret.initialDir.uri = startDir
            ret.childOfExcludedRoot.uri = childOfExcludedRoot
            ret.setMode(mode)
            ret.onlyMsCloud = msCloudOnly
            ret.enabledFilter = null
            if (mode == DirChooserMode.PickFile) {
                ret.browseArchives = false
            }
            return ret
        }

        /**
         * Rejects names that start with '.' or a space, or that contain any of invalidChars, and
         * under the build check also any "..". Example: ".hidden" and "a:b" fail and "Report "
         * passes. The empty string passes too, which is why isOkEnabled checks the length first.
         */
        @JvmStatic
        fun isValidFileName(name: String): Boolean {
            if (VersionCompatibilityUtils.isJpayPro() && name.contains("..")) {
                return false
            }

            if (name.startsWith(".") || name.startsWith(" ")) return false

            for (c in invalidChars) {
                if (name.indexOf(c) >= 0) {
                    return false
                }
            }

            return true
        }
    }
}
