/*
 * Shows CollectionItem rows in a RecyclerView through data-bound layouts. Assigning items redraws
 * the whole list, and tapping a row passes its item to the listener given at construction.
 */
package com.fenlerel.fragments.collections

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CollectionItemBinding

class CollectionAdapter(initialData: ArrayList<CollectionItem>, val listener: (CollectionItem) -> Unit) :
    RecyclerView.Adapter<CollectionAdapter.ItemViewHolder>() {

    var items: List<CollectionItem> = emptyList()
        set(value) {
            field = value
            // Every assignment, including the one in init, refreshes all rows because no diff is
            // computed.
            notifyDataSetChanged()
        }

    init {
        // Goes through the setter, so the passed list replaces the empty default.
        items = initialData
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding: CollectionItemBinding =
            CollectionItemBinding.inflate(inflater, parent, false)
        return ItemViewHolder(binding, listener)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        with(holder.binding) {
            // Each row's root takes the item's viewId, so that row can be found by id.
            root.id = item.viewId
            collection = item
            root.setOnClickListener {
                holder.listener(item)
            }
            // Applies the new binding values at once rather than on the next frame.
            executePendingBindings()
        }
    }

    class ItemViewHolder(val binding: CollectionItemBinding, val listener: (CollectionItem) -> Unit) :
        RecyclerView.ViewHolder(binding.root)
}
