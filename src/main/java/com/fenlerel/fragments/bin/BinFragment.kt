/*
 * Shows the recycle bin as a cloud listing loaded by RecycleBinLoader from the recycled URI.
 * Tapping an entry only selects it, and the Delete and Restore buttons in the layout pass the
 * selection to container.taskManager, with the activity cast to SoldaTraBrowser. The per-entry
 * context menu offers the same two actions for a single entry. The views behind the lateinit
 * fields are bound in onCreateView, which must therefore run before updateSelectionUi,
 * applyListing or onClick. A clickable label at the start of the info text asks for confirmation
 * before emptying the bin, and that label's layout is hidden while the listing is empty.
 */
package com.fenlerel.fragments.bin

import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenlerel.android.BaseApplication
import com.fenlerel.android.ui.ViewUtils
import com.fenlerel.files.SoldaTraBrowser
import com.fenlerel.libfilemng.copypaste.PrivoViaManager
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader
import com.fenlerel.login.AccountChangedDialogListener
import com.fenlerel.soldatra.R
import com.fenlerel.office.jalbeVex.PagedMsCloudFragment
import com.fenlerel.registration2.LicenseManager
import app.browser.vault.DirLoadResult
import app.files2.DialogButtonListener
import app.files2.DismissOnShowListener
import app.util2.DialogUtils
import filesource.FileEntry
import accounts.AccountFolderLoader
import accounts.CloudUris
import accounts.RecycleBinLoader

class BinFragment : PagedMsCloudFragment(), View.OnClickListener {
    /**
     * Bound in onCreateView; updateSelectionUi, applyListing and onClick read these fields and
     * would throw if they ran before the view exists.
     */
    lateinit var deleteButton: Button
    lateinit var restoreButton: Button
    lateinit var clearBinLayout: View

    /**
     * Both loaders are built from the same recycled URI, and each call returns a new instance.
     */
    override fun createDirLoader(): DirectoryLoader? {
        return RecycleBinLoader(CloudUris.getRecycledUri())
    }

    override fun createAccountLoader(): AccountFolderLoader? {
        return RecycleBinLoader(CloudUris.getRecycledUri())
    }

    /**
     * Gives a single breadcrumb: the localized bin name paired with FileEntry.mdbinUri.
     */
    override fun getLocationInfos(): MutableList<LocationInfo> {
        val entryUris = mutableListOf(
            *arrayOf(
                LocationInfo(
                    BaseApplication.get().getString(R.string.bin),
                    FileEntry.mdbinUri
                )
            )
        )
        return entryUris
    }

    override fun getEmptyMessage(): String? {
        // the retention period is kept in milliseconds and shown in days
        val daysLeft =
            LicenseManager.getInstance().pricingPlan.binPurgePeriod / 86400000L
        return BaseApplication.getStringWithArgs(R.string.bin_fragment_empty_message, daysLeft)
    }

    override fun getEmptyTitleRes(): Int {
        return R.string.bin_fragment_empty_title
    }

    override fun getEmptyIconResId(): Int {
        return R.drawable.ic_empty_bin_illustration
    }

    override fun getEmptyTitle(): String? {
        return BaseApplication.getStringById(R.string.bin_fragment_empty_title)
    }

    /**
     * Left empty, so together with handleEntryClick an entry is never opened from the bin.
     */
    override fun openEntryItem(entry: FileEntry?) {
    }

    fun isSelectionOverride(): Boolean {
        return true
    }

    override fun handleEntryClick(entry: FileEntry, view: View): Boolean {
        // The base class would open the entry (or a folder, dropping the selection); here the
        // click only selects it.
        toggleSelection(entry)
        return true
    }

    /**
     * For delete and restore, entry!! throws if the entry is null; any other item id goes to the
     * base class.
     */
    override fun onEntryMenuItem(item: MenuItem?, entry: FileEntry?): Boolean {
        val id = item?.itemId
        return if (id == R.id.delete_item) {
            // A single-entry array goes through the same taskManager.delete path that the Delete
            // button uses for the selection.
            val deleteEntries = arrayOf<FileEntry?>(entry!!)
            container.taskManager.delete(deleteEntries, getFolderUri(), false, activity as SoldaTraBrowser)
            true
        } else if (id == R.id.restore_item) {
            restoreEntry(entry!!)
            true
        } else {
            super.onEntryMenuItem(item, entry)
        }
    }

    /**
     * Wraps the entry in a one-element list for the task manager's restore.
     */
    fun restoreEntry(entry: FileEntry) {
        container.taskManager.restore(
            listOf(entry), getFolderUri(), activity as SoldaTraBrowser
        )
    }

    /**
     * Only Select all is hidden for the per-entry menu; the delete and restore items keep their
     * menu visibility.
     */
    override fun prepareEntryMenu(entry: FileEntry, m: Menu) {
        setMenuItemVisible(m, R.id.menu_select_all, false)
    }

    override fun getMenuCount(): Int {
        return R.menu.md_bin_menu
    }

    override fun getContextMenuRes(): Int {
        return R.menu.md_bin_menu
    }

    override fun prepareSelectionMenu(m: Menu) {
        // Select all is offered only while some entry is still unselected.
        setMenuItemVisible(m, R.id.menu_select_all, !this.selection.isAllSelected())

        // delete and restore are offered by the buttons in the layout instead
        setMenuItemVisible(m, R.id.delete_item, false)
        setMenuItemVisible(m, R.id.restore_item, false)
    }

    /**
     * With an empty selection, only Select all is hidden and the remaining items are left as the
     * menu resource declares them.
     */
    override fun onPrepareMenu(m: Menu, currentEntry: FileEntry?) {
        if (this.selection.size() > 0) {
            prepareSelectionMenu(m)
        } else {
            setMenuItemVisible(m, R.id.menu_select_all, false)
        }
    }

    override fun updateSelectionUi() {
        // The base update runs first; the buttons are then enabled exactly when the selection is
        // non-empty.
        super.updateSelectionUi()

        val selectedEntries = this.selectedEntries
        if (!selectedEntries.isEmpty()) {
            deleteButton.isEnabled = true
            restoreButton.isEnabled = true
        } else {
            deleteButton.isEnabled = false
            restoreButton.isEnabled = false
        }
    }

    override fun applyListing(result: DirLoadResult?) {
        super.applyListing(result)

        // A null result leaves clearBinLayout in whatever state it was in before.
        if (result == null) {
            return
        }

        if (result.empty) {
            // The layout is hidden as gone, so it takes no space while the bin has nothing to
            // clear.
            ViewUtils.hideGone(clearBinLayout)
        } else {
            ViewUtils.show(clearBinLayout)
        }
    }

    /**
     * The clicked view is matched by id against the two buttons, and clicks from any other view,
     * or a null view, do nothing.
     */
    override fun onClick(view: View?) {
        var xid = view?.id
        val isDeleteSelected = xid == deleteButton.id
        if (isDeleteSelected) {
            container.taskManager.delete(
                this.selectedEntries,
                this.getFolderUri(),
                false,
                activity as SoldaTraBrowser
            )
            onMenuShown()
        } else {
            xid = view?.id
            val isRestoreSelected = xid == restoreButton.id
            if (isRestoreSelected) {
                container.taskManager.restore(
                    this.selection.getEntries(),
                    this.getFolderUri(),
                    activity as SoldaTraBrowser
                )
                onMenuShown()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val res = super.onCreateView(inflater, container, savedInstanceState)

        // The view from the base class is required here, and the !! throws if it is null.
        val view = res!!
        val recycleBinButtonsLayout = view.findViewById<View>(R.id.recycle_bin_buttons_layout)
        val divider = view.findViewById<View>(R.id.recycle_bin_buttons_divider)
        // The divider and the button bar are made visible, so the buttons wired below can be seen.
        ViewUtils.show(divider)
        ViewUtils.show(recycleBinButtonsLayout)
        deleteButton = view.findViewById<Button>(R.id.delete_item)
        restoreButton = view.findViewById<Button>(R.id.restore_item)
        deleteButton.setOnClickListener(this)
        restoreButton.setOnClickListener(this)

        clearBinLayout = view.findViewById<View>(R.id.recycle_bin_clear_all_layout)

        val infoText = view.findViewById<TextView>(R.id.recycle_bin_info_text)
        val clickable = BaseApplication.getStringById(R.string.empty_bin_button_text_new)
        // The text is the label, a space, then the empty message; for example, a 9-character label
        // makes characters 0 to 8 clickable and leaves the rest as plain text.
        val text: String = StringBuilder().append(clickable).append(" ").append(this.emptyMessage)
            .toString()

        val ss = SpannableString(text)

        val emptyBinSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // ask for confirmation before emptying the bin
                val manager: PrivoViaManager = this@BinFragment.container.taskManager
                // the browser reports the result, as for the bin's delete and restore
                manager.listener = activity as SoldaTraBrowser
                val builder = AlertDialog.Builder(manager.activity)
                builder.setTitle(R.string.empty_bin_dlg_title)
                builder.setMessage(R.string.empty_bin_dlg_message)
                // One DialogButtonListener handles both OK and Cancel, built with the manager and
                // 0.
                val buttonListener = DialogButtonListener(manager, 0)
                builder.setPositiveButton(R.string.ok, buttonListener)
                builder.setNegativeButton(R.string.cancel, buttonListener)
                val dialog = builder.create()
                // The same AccountChangedDialogListener, wrapping a DismissOnShowListener for this
                // dialog, serves as both the show and the dismiss listener.
                val listener = AccountChangedDialogListener(manager.activity, DismissOnShowListener(dialog))
                dialog.setOnShowListener(listener)
                dialog.setOnDismissListener(listener)
                DialogUtils.showDialog(dialog)
            }
        }

        val from = 0
        val to = clickable.length
        // The span runs from 0 to the label's length with no flags, so only the label responds to
        // taps.
        ss.setSpan(emptyBinSpan, from, to, 0)
        infoText.text = ss
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, and
        // the dialog would never open.
        infoText.setMovementMethod(LinkMovementMethod.getInstance())

        return view
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
