/*
 * Bottom sheet that shows an ActionMenu as a vertical list of rows, either for one file or for a
 * number of selected items. The caller sets menu and passes exactly one of two listeners.
 * onViewCreated lets an item listener fill the menu, hides redundant separators and inflates a row
 * for each visible item, giving each row the item's id. A tap looks the item up by that id,
 * dismisses the sheet and passes the item to whichever listener is set.
 */
package com.fenlerel.libfilemng.fragment.dialog

import actions.ActionMenu
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle

import navigation.MenuActionHandler
import navigation.MenuHost

import com.fenlerel.android.ui.Debug
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia
import com.fenlerel.login.AccountChangedLifecycleReceiver
import com.fenlerel.soldatra.R

import filesource.FileEntry

/**
 * The no-argument constructor is kept for fragment recreation; the listener and file fields are
 * set only by the secondary constructor and are not saved.
 */
class MenuBottomSheetDialog() : BottomSheetDialogFragment480dp(), View.OnClickListener {


    /**
     * Must be assigned by the caller before the view is created, because onViewCreated and onClick
     * read it.
     */
    lateinit var menu: ActionMenu
    private lateinit var titleView: TextView
    private lateinit var container: LinearLayout
    private var fileInfo: FileEntry? = null
    private var itemListener: MenuActionHandler? = null
    private var menuItemSelectedListener: MenuHost.MenuCallbacks? = null
    private lateinit var availableOfflineSwitch: SwitchCompat
    private var itemCount = 0

    constructor(
        itemListener: MenuActionHandler?,
        menuItemSelectedListener: MenuHost.MenuCallbacks?, fileInfo: FileEntry?
    , itemCount: Int) : this() {
        this.itemListener = itemListener
        this.menuItemSelectedListener = menuItemSelectedListener
        this.fileInfo = fileInfo
        this.itemCount = itemCount
    }

    override fun onClick(v: View) {
        val selectedMenuItem = menu.findItem(v.id)
        // The offline item and its switch are both toggled, so the item passed to the listeners
        // already has the new checked state.
        if (selectedMenuItem!!.itemId == R.id.available_offline) {
            (selectedMenuItem as androidx.appcompat.view.menu.ActionMenuItem?)!!.setChecked(
                !selectedMenuItem.isChecked
            )
            // update the switch now
            availableOfflineSwitch.isChecked = !availableOfflineSwitch.isChecked
        }
        dismiss()

        if (itemListener != null) itemListener!!.onEntryMenuItemClick(
            selectedMenuItem,
            fileInfo
        )

        if (menuItemSelectedListener != null) menuItemSelectedListener!!.onMenuItemSelected(
            selectedMenuItem
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation from saved state the listeners and the file are gone, so the sheet
        // closes instead of showing a menu that nothing handles.
        if (savedInstanceState != null) {
            dismiss()
            return
        }

        // Exactly one listener must be non-null; having both or neither fails the check.
        Debug.checkAssert(
            (itemListener == null) xor (menuItemSelectedListener == null)
        )

        // The receiver is tied to this fragment's lifecycle and dismisses the sheet when the
        // account changes.
        AccountChangedLifecycleReceiver(this, Lifecycle.Event.ON_START) { dismiss() }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(com.facebook.R.id.title)
        // Without a file, the title uses the plural resource for itemCount, for example the form
        // for 3 when three items are selected.
        titleView.text =
            fileInfo?.run { getName() }
                ?: resources.getQuantityString(R.plurals.items_selected, itemCount, itemCount)
        container = view.findViewById(R.id.container)

        if (itemListener != null) itemListener!!.populateMenu(
            menu,
            fileInfo
        )

        // remove the extra separators
        var lastVisibleItemId = -1
        var lastVisibleIndex = -1
        for (i in 0 until menu.size() - 1) {
            if (menu.getItem(i).isVisible) {
                if (menu.getItem(i).itemId == R.id.separator) {
                    if (menu.getItem(i).itemId == lastVisibleItemId) {
                        (menu.getItem(i) as androidx.appcompat.view.menu.ActionMenuItem?)!!.setVisible(
                            false
                        )
                        continue
                    }
                }
                lastVisibleItemId = menu.getItem(i).itemId
                lastVisibleIndex = i
            }
        }
        // A separator left as the last visible item of the scan is hidden as well.
        if (lastVisibleItemId == R.id.separator) (menu.getItem(
            lastVisibleIndex
        ) as androidx.appcompat.view.menu.ActionMenuItem?)!!.setVisible(false)

        for (i in 0 until menu.size()) {
            if (!menu.getItem(i).isVisible) continue

            val id = menu.getItem(i).itemId
            if (id == R.id.separator) {
                // Separators attach straight to the container (attachToRoot is true); item rows
                // are inflated detached so they can be bound before addView.
                layoutInflater.inflate(
                    R.layout.menu_bottom_sheet_dialog_separator, container, true
                )
            } else if (id == R.id.available_offline) {
                val itemView: View = layoutInflater.inflate(
                    R.layout.menu_bottom_sheet_dialog_available_offline, container, false
                )

                val titleView: TextView = itemView.findViewById(R.id.available_offline_textview)
                availableOfflineSwitch =
                    itemView.findViewById(R.id.available_offline_switch)

                // For a single file, the switch shows that file's offline state; for a selection
                // of several items, it uses the menu item's checked flag instead.
                availableOfflineSwitch.isChecked =
                    fileInfo?.run { isAvailableOffline() }
                        ?: menu.getItem(i).isChecked
                bindMenuItem(titleView, itemView, menu.getItem(i))
                container.addView(itemView)
            } else {
                val itemView: View = layoutInflater.inflate(
                    R.layout.menu_bottom_sheet_dialog_item, container, false
                )

                val titleView: TextView = itemView.findViewById(R.id.menu_bottom_sheet_item)
                bindMenuItem(titleView, itemView, menu.getItem(i))
                container.addView(itemView)
            }
        }

        BasicBrivaRia.tintMenuIcons(menu, activity)
    }

    fun bindMenuItem(textView: TextView, itemView: View, item: MenuItem) {
        textView.text = item.title
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            item.icon, null, null, null
        )
        // The row id equals the menu item id, which onClick passes to menu.findItem to map a tap
        // back to its item.
        itemView.id = item.itemId
        itemView.setOnClickListener(this)
    }

    override fun getTheme(): Int {
        return R.style.CustomBottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.menu_bottom_sheet_dialog_layout, container, false
        )
    }
}
