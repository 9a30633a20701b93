/*
 * Shows one of three preference screens (settings, help and feedback, backup) in a full-screen
 * dialog and serves as their BrowserView, so navigation from those screens stays inside the
 * dialog. onCreateDialog reads preferences_mode and sets the title, and onCreateView then places
 * the matching screen in soldatra_preferences_dialog. navigateLegacy opens premium screens or
 * pushes backup-folder fragments onto the child back stack, and updateBreadcrumbs sets the title,
 * subtitle, sort and view mode from the shown fragment's arguments. Back presses pop that stack
 * and dismiss the dialog once it is empty. Most other BrowserView members return fixed values or
 * do nothing.
 */
package com.fenlerel.files

import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import listeners.FileListener
import app.premium.ClickHandler
import com.google.android.material.appbar.AppBarLayout
import com.fenlerel.android.BaseApplication
import com.fenlerel.android.ui.Debug
import com.fenlerel.libfilemng.FileBrowserActivity
import com.fenlerel.libfilemng.PreferencesFragment
import com.fenlerel.libfilemng.ThemeSettingDialogFragment
import com.fenlerel.libfilemng.UriOps
import com.fenlerel.libfilemng.copypaste.PrivoViaManager
import com.fenlerel.libfilemng.fragment.LocalSearchEditText
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia
import com.fenlerel.libfilemng.fragment.base.BrivaRia
import com.fenlerel.libfilemng.fragment.base.DirSort
import com.fenlerel.libfilemng.fragment.base.DirViewMode
import com.fenlerel.libfilemng.fragment.base.LongPressMode
import com.fenlerel.libfilemng.fragment.dialog.BaseDialogFragment
import com.fenlerel.soldatra.R
import com.fenlerel.monetization.tracking.PremiumScreenShown
import com.fenlerel.monetization.tracking.PremiumTracking
import com.fenlerel.office.jalbeVex.accounts.BaseAccount
import com.fenlerel.office.ui.FullscreenDialog
import filesource.FileEntry
import navigation.BrowserView
import navigation.FragmentFactory
import navigation.ShortcutNavigator

class MdPreferencesDialogFragment : BaseDialogFragment(), ThemeSettingDialogFragment.ThemeChangeListener,
    BrowserView, FileListener {

    /**
     * Assigned in onCreateDialog, and read by the title, subtitle and back-stack methods.
     */
    lateinit var fullscreenDialog: FullscreenDialog
    /**
     * Set in onCreateDialog, which the DialogFragment lifecycle runs before onCreateView;
     * onCreateView uses it to choose the child screen.
     */
    lateinit var preferencesMode: PreferencesMode
    lateinit var originalTitle: String
    /**
     * The original title is restored before popping. popBackStackImmediate returns false when
     * there is nothing to pop, and the dialog is then dismissed.
     */
    fun popBackStackOrDismiss() {
        fullscreenDialog.setTitle(originalTitle)
        val hasBackStack = childFragmentManager.popBackStackImmediate()
        if (!hasBackStack)
            dismiss()
    }

    override fun openEntry(entryUri: Uri?, target: FileEntry, args: Bundle?) {
        // Nothing happens while detached (null activity). A non-null activity of another type
        // makes the cast throw.
        val fileBrowserActivity = activity as FileBrowserActivity?
        fileBrowserActivity?.openEntry(entryUri, target, args)
    }

    override fun updateBreadcrumbs(locations: List<LocationInfo>, current: Fragment) {
        // The last location is the current one, so for [root, folder] the folder is used. An empty
        // list throws.
        val locInfo = locations[locations.size - 1]
        // A backup-folder settings screen gets the location name as title. Any other fragment in
        // BACKUP mode gets the file name from the location URI. In other modes the title is left
        // unchanged.
        if (current is MdBackupDirSettingsFragment)
            fullscreenDialog.setTitle(locInfo.name)
        else if (preferencesMode === PreferencesMode.BACKUP)
            fullscreenDialog.setTitle(UriOps.getFileName(locInfo.uri))
        // The subtitle is cleared on every update and is set again only in peek mode below.
        fullscreenDialog.setSubtitle(null)
        // Without arguments, only the title and subtitle are updated.
        val arguments = current.arguments ?: return
        if (arguments.getBoolean("backup_config_dir_peek_mode", false)) {
            // The assert only reports; the cast below still throws if this is not a BrivaRia.
            Debug.assertTrue(current is BrivaRia)
            val dirFrag = current as BrivaRia
            // Applies the sort (Modified, reversed flag true) and Grid view that navigateLegacy
            // puts into the extras for peek mode.
            dirFrag.setSort(DirSort.Modified, true)
            dirFrag.setViewMode(DirViewMode.Grid)
            fullscreenDialog.setSubtitle(BaseApplication.getStringById(R.string.backup_device_folders_subtitle))
        } else if (arguments.getBoolean("backup_device_folders_mode", false)) {
            Debug.assertTrue(current is BrivaRia)
            val dirFrag = current as BrivaRia
            dirFrag.setViewMode(DirViewMode.List)
            // Device-folders mode is flagged by navigateLegacy for BACKUP_FOLDERS_URI and shows a
            // list sorted by BackupDir.
            dirFrag.setSort(DirSort.BackupDir, false)
        }
    }

    /**
     * Null while the fragment has no activity.
     */
    override fun getTaskManager(): PrivoViaManager? = (activity as FileBrowserActivity?)?.getTaskManager()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        fullscreenDialog = FullscreenDialog(activity, 0, R.layout.msoffice_fullscreen_dialog, true)
        fullscreenDialog.setCanceledOnTouchOutside(true)
        val arguments = arguments
        // The non-null cast throws if the arguments or the preferences_mode entry are missing.
        preferencesMode = arguments?.getSerializable("preferences_mode") as PreferencesMode
        when (preferencesMode) {
            PreferencesMode.SETTINGS ->
                originalTitle = BaseApplication.getStringById(R.string.settings)
            PreferencesMode.HELP_AND_FEEDBACK ->
                originalTitle = BaseApplication.getStringById(R.string.help_and_feedback)
            PreferencesMode.BACKUP ->
                originalTitle = BaseApplication.getStringById(R.string.md_backup_settings_preferences_title)
            else ->
                Debug.wtf()
        }
        fullscreenDialog.setTitle(originalTitle)
        // Registers this fragment as the dialog's host and installs its back handler.
        fullscreenDialog.host = this
        fullscreenDialog.setBackHandler(ClickHandler(this, 1))
        return fullscreenDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.md_preferences_dialog_fragment, container, false)
        // After a restore, the child fragment manager brings back the previous child, so a fresh
        // one is not added on top.
        if (savedInstanceState != null)
            return view
        val fragment: PreferencesFragment
        if (preferencesMode === PreferencesMode.SETTINGS)
            fragment = MdSettings()
        else if (preferencesMode === PreferencesMode.HELP_AND_FEEDBACK)
            fragment = HelpAndFeedback()
        else if (preferencesMode === PreferencesMode.BACKUP)
            fragment = MdBackupSettingsFragment()
        else {
            Debug.wtf()
            return view
        }
        val fm = childFragmentManager
        val tm = childFragmentManager.beginTransaction()
        tm.replace(R.id.soldatra_preferences_dialog, fragment)
        // Executing pending transactions right away attaches the child screen before the view is
        // returned.
        tm.commitAllowingStateLoss()
        fm.executePendingTransactions()
        return view
    }

    /**
     * Once true, it is never reset here, so every later onDismiss returns before calling super.
     */
    var dismissDisabled = false
    override fun onDismiss(dialog: DialogInterface) {
        if (dismissDisabled)
            return
        super.onDismiss(dialog)
    }

    /**
     * After a theme is chosen, dismiss events no longer reach the base class.
     */
    override fun onThemeSelected(theme: Int) {
        // Ignore any further dismiss of this dialog
        dismissDisabled = true
    }

    override fun getPathLabel(): TextView? = null

    override fun navigateLegacy(uri: Uri, appName: Uri?, extras: Bundle?) {
        // Requires the hosting activity to be a SoldaTraBrowser, or the cast throws.
        if ("go_premium" == uri.scheme) {
            val source =
                if ("storage-progress-backups" == uri.authority)
                    PremiumTracking.Source.BACKUPS_STORAGE_PROGRESS
                else
                    PremiumTracking.Source.BACKUPS_UPGRADE

            val browser = activity as SoldaTraBrowser
            val screenShown = PremiumScreenShown()
            screenShown.setSource<PremiumScreenShown>(source)
            browser.showPremiumScreen(screenShown)
        } else if (uri == FileEntry.BACKUP_FOLDERS_URI) {
            val tm = childFragmentManager.beginTransaction()
            val clickOptionsFragment = MdBackupDirSettingsFragment()
            val dirExtras = Bundle()
            // The caller's extras are copied into a new bundle, so that bundle is not changed
            // here.
            extras?.let { dirExtras.putAll(extras) }
            dirExtras.putParcelable("folder_uri", uri)
            // updateBreadcrumbs reads this flag to switch the screen to a BackupDir-sorted list.
            dirExtras.putBoolean(
                "backup_device_folders_mode", true
            )
            clickOptionsFragment.arguments = dirExtras

            // The back-stack entry lets popBackStackOrDismiss return to the previous screen rather
            // than closing the dialog.
            tm.addToBackStack(null)
                .replace(R.id.soldatra_preferences_dialog, clickOptionsFragment)
            tm.setReorderingAllowed(true)
            tm.commitAllowingStateLoss()
        } else {
            // Other URIs are handled only in peek mode; without that key nothing happens. Here the
            // caller's extras bundle is modified in place.
            if (extras != null && extras.containsKey("backup_config_dir_peek_mode")) {
                extras.putSerializable(
                    "fileSort",
                    DirSort.Modified
                )
                extras.putSerializable(
                    "viewMode",
                    DirViewMode.Grid
                )
                extras.putSerializable("view_mode_transient", true)
                extras.putBoolean("fileSortReverse", true)
                extras.putBoolean("backup_pref_dir", true)

                val tm = childFragmentManager.beginTransaction()
                // Throws if the factory returns anything other than a BasicBrivaRia, or if that
                // fragment has no arguments.
                val clickOptionsFragment = FragmentFactory.createFragment(uri, null, extras) as BasicBrivaRia
                val args = clickOptionsFragment.arguments as Bundle
                args.putBoolean("FULL_SCR_FRAG", true)
                // Copying the extras after setting FULL_SCR_FRAG lets them override any factory
                // argument with the same key.
                args.putAll(extras)
                tm.addToBackStack(null)
                    .replace(R.id.soldatra_preferences_dialog, clickOptionsFragment)
                tm.setReorderingAllowed(true)
                tm.commitAllowingStateLoss()
            }
        }
    }

    /**
     * The tag is the mode's name, for example BACKUP. It is null when there are no arguments.
     */
    override fun getDialogTag(): String? =
            (arguments?.getSerializable("preferences_mode") as PreferencesMode?)?.toString()

    override fun getBottomButton(): Button? = null

    override fun getActionButton(): Button? = null

    override fun isRootVisible(): Boolean = false

    override fun isPickerMode(): Boolean = false

    override fun isLoading(): Boolean = false

    override fun isFabVisible(): Boolean = false

    override fun getAppBarLayout(): AppBarLayout? = null

    override fun isInSelectionMode(): Boolean = false

    override fun isAllSelected(): Boolean = false

    override fun isMultiSelecting(): Boolean = true

    override fun getLongPressMode(): LongPressMode = LongPressMode.Nothing

    override fun clearSelection() {}
    override fun isSearchVisible(): Boolean = false

    override fun setLocationSubtitle(subtitle: String?) {}
    override fun updateTitleBar() {}
    override fun showLocationTitle(title: CharSequence?) {}
    override fun setTitleRes(titleRes: Int) {}
    override fun setSelectedCount(count: Int) {}
    override fun setToolbarTitleRes(toolbarTitleRes: Int) {}
    override fun consumeBackPress(): Boolean = false

    override fun canNavigateUp(): Boolean {
        return false
    }

    override fun refreshCurrentView() {}
    override fun getSearchEditText(): LocalSearchEditText? = null

    override fun getCurrentFragment(): Fragment? {
        // Returns the child screen currently in the dialog's container, or null if none is there.
        return getChildFragmentManager().findFragmentById(R.id.soldatra_preferences_dialog)
    }

    override fun showError(t: Throwable?) {}
    override fun hideProgress() {}
    override fun setProgressVisible(visible: Boolean) {}
    override fun onResumeUi() {}
    override fun isCollapsed(): Boolean = false

    override fun isRecentVisible(): Boolean = false

    override fun getContentView(): View? = null

    override fun navigateTo(uri: Uri, appName: Uri?, extras: Bundle?) {
        // Routing goes through ShortcutNavigator with this dialog as the view.
        ShortcutNavigator.openUri(this, uri, appName, extras)
    }

    /**
     * Locations opened from the settings screens (the backup folders) open in this dialog.
     */
    override fun openLocation(uri: Uri, entryUri: Uri?, extras: Bundle?) {
        navigateLegacy(uri, entryUri, extras)
    }

    override fun onBackPressed(): Boolean {
        // Always reports the back press as handled, because the pop or the dismiss consumes it.
        popBackStackOrDismiss()
        return true
    }

    override fun dismissDialogs() {}
    override fun closeSearch() {}
    override fun getRootView(): View? = null

    override fun isEntrySelectable(fe: FileEntry): Boolean = false

    companion object
}
