/*
 * Shows a bottom-sheet list of sort choices and returns the one tapped to the activity that
 * launched it. onCreate reads the current sort, its direction and some option flags from the
 * launching intent, builds the SortOption list from them and hands it to SortAdapter. Binding
 * highlights the option that matches the current sort and gives it the current direction. A tap
 * puts the chosen sort and direction into the result intent and finishes. Dragging the sheet
 * hidden calls dismissPicker instead.
 */
package com.fenlerel.android.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fenlerel.android.BaseApplication
import com.fenlerel.libfilemng.SharedType
import com.fenlerel.libfilemng.fragment.base.DirSort
import com.fenlerel.soldatra.R
import app.popup.BottomPickerActivity
import app.util2.AppUtils

class SortByBottomActivity : BottomPickerActivity() {

    /**
     * ascending starts as each option's default direction. onBindViewHolder overwrites it for the
     * selected option, and onClick flips it when that option is tapped.
     */
    class SortOption(val sort:DirSort, var ascending: Boolean) {
        companion object {
            /**
             * Both shared variants use one label, and any unlisted value goes through
             * Debug.assertNow and gets no label text.
             */
            fun labelFor(sort: DirSort): String = when (sort) {
                DirSort.Name -> BaseApplication.getStringById(R.string.sortBy_name)
                DirSort.Size -> BaseApplication.getStringById(R.string.sortBy_size)
                DirSort.Type -> BaseApplication.getStringById(R.string.sortBy_type)
                DirSort.Artist -> BaseApplication.getStringById(R.string.sortBy_artist)
                DirSort.Modified -> BaseApplication.getStringById(R.string.file_properties_modified)
                DirSort.Created -> BaseApplication.getStringById(R.string.file_properties_created)
                DirSort.Recent -> BaseApplication.getStringById(R.string.recent_date)
                DirSort.Shared, DirSort.SharedWithMe -> BaseApplication.getStringById(R.string.shared_date)
                DirSort.Deleted -> BaseApplication.getStringById(R.string.sort_by_deleted)
                else -> {
                    Debug.assertNow()
                    ""
                }
            }
        }
    }
    /**
     * Set from the required EXTRA_SORT_BY extra, and compared against each option to decide which
     * row is selected.
     */
    private lateinit var currentSort: DirSort
    private var sortReverse = false
    private var sharedType: SharedType? = null
    private var artistSort= false
    private var addDeleted: Boolean = false
    private var sortForDownloadPicker: Boolean = false

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyDefaultWidth(R.id.view_options_bottom_sheet)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sort_by_picker)

        // The plain cast means the intent must carry EXTRA_SORT_BY as a DirSort, or onCreate
        // throws.
        currentSort = intent.getSerializableExtra("EXTRA_SORT_BY") as DirSort
        sortReverse = intent.getBooleanExtra("EXTRA_SORT_REVERSE",false)
        (intent.getSerializableExtra("EXTRA_SHARED_SORT") as? SharedType)?.let {
            sharedType = it
        }
        artistSort = intent.getBooleanExtra("EXTRA_ARTIST_SORT", false)

        val container = findViewById<View>(R.id.view_options_container)
        container.setOnClickListener(com.facebook.ClickActionListener(this, 1))
        findViewById<RecyclerView>(R.id.view_options_list).also {
            // With nested scrolling off, the list does not pass its scrolls to the enclosing
            // bottom sheet.
            it.isNestedScrollingEnabled = false
            it.layoutManager = LinearLayoutManager(this)
            addDeleted = intent.getBooleanExtra("extra_add_deleted", false)
            sortForDownloadPicker = intent.getBooleanExtra("extra_sort_for_download_picker", false)
            // Options go in display order: Name, then Artist if requested, Created unless this is
            // the download picker, Modified, Deleted if requested, one shared option matching
            // sharedType, and finally Size and Type unless this is the download picker. A download
            // picker with no other flags shows only Name and Modified.
            val sortOptions: MutableList<SortOption> = ArrayList<SortOption>()
            // Always add Name option
            sortOptions.add(SortOption(DirSort.Name, false))
            if (artistSort) {
                // Add the Artist option when needed
                sortOptions.add(SortOption(DirSort.Artist, false))
            }
            if (!sortForDownloadPicker) {
                sortOptions.add(SortOption(DirSort.Created, true))
            }
            sortOptions.add(SortOption(DirSort.Modified, true))
            if (addDeleted) {
                // Add the Deleted option when needed
                sortOptions.add(SortOption(DirSort.Deleted, true))
            }
            if (sharedType == SharedType.ByMe) {
                sortOptions.add(SortOption(DirSort.Shared, true))
            } else if (sharedType == SharedType.WithMe) {
                sortOptions.add(SortOption(DirSort.SharedWithMe, true))
            }
            if (!sortForDownloadPicker) {
                sortOptions.add(SortOption(DirSort.Size, true))
                sortOptions.add(SortOption(DirSort.Type, false))
            }

            it.adapter = SortAdapter(sortOptions)
        }
        BottomSheetBehavior.from<View>(findViewById(R.id.view_options_bottom_sheet)).apply {
            // The sheet opens fully expanded. Dragging it away reaches STATE_HIDDEN, and that
            // calls dismissPicker so the activity does not stay open behind a sheet that is no
            // longer visible.
            state = BottomSheetBehavior.STATE_EXPANDED
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN)
                        dismissPicker()
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
        container.setOnTouchListener(FinishOnTouchListener(this))
    }

    /**
     * Declared inner so it can read currentSort and sortReverse and call setResult and finish on
     * the activity.
     */
    private inner class SortAdapter(private val items: List<SortOption>) : RecyclerView.Adapter<SortAdapter.SortViewHolder>() {

        override fun onBindViewHolder(holder: SortViewHolder, position: Int) {
            val context = holder.itemView.context

            // RecyclerView item
            val sort = items[position]

            // Colors
            val primaryColor = ContextCompat.getColor(context, R.color.ms_primaryColor)
            val headlineColor = ContextCompat.getColor(context, R.color.ms_headlineColor)

            // Make selected if sort item is selected
            holder.itemView.isSelected = sort.sort == currentSort
            // Only the selected row takes the current direction, and the others keep the defaults
            // set in onCreate. The model is changed here so that onClick sees the same value the
            // icon shows.
            if (holder.itemView.isSelected)
                sort.ascending = sortReverse

            // Make the reverse icon colored
            AppUtils.setImageTint(holder.reverseIcon, primaryColor)

            // Update texts
            holder.label.text = SortOption.labelFor(sort.sort)
            // A true ascending flag shows the descending arrow, and false shows the ascending one.
            holder.reverseIcon.setImageResource(if (sort.ascending) R.drawable.ic_sort_arrow_descending else R.drawable.ic_sort_arrow_ascending)

            if (holder.itemView.isSelected) {
                holder.label.setTextColor(primaryColor)
                holder.reverseIcon.visibility = View.VISIBLE
            } else {
                holder.label.setTextColor(headlineColor)
                // INVISIBLE keeps the icon's space, unlike GONE, so labels stay aligned across
                // rows.
                holder.reverseIcon.visibility = View.INVISIBLE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.sort_item, parent, false)
            return SortViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        inner class SortViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

            val label: TextView = itemView.findViewById(R.id.sort_item_label)
            val reverseIcon: ImageView = itemView.findViewById(R.id.sort_item_reverse)

            init {
                itemView.setOnClickListener(this)
            }

            override fun onClick(v: View) {
                val position = adapterPosition
                // A position past the end of the list trips the assertion and returns without
                // setting a result.
                if (position > items.size - 1) {
                    Debug.assertNow()
                    return
                }
                val dataIntent = Intent()
                val sort = items[position]
                dataIntent.putExtra("EXTRA_SORT_BY", sort.sort)
                // When item selected, reverse. Otherwise, use the default reverse for the rest 
                val reverse = if (v.isSelected) !sort.ascending else sort.ascending
                dataIntent.putExtra("EXTRA_SORT_REVERSE", reverse)
                // RESULT_OK with these two extras is the only result this class sets, and finish
                // then closes the picker.
                setResult(RESULT_OK, dataIntent)
                finish()
            }
        }

    }

    companion object
}
