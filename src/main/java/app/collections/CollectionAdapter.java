/*
 * Shows a list of CollectionItem rows in a RecyclerView and hands the tapped item to a callback.
 * Each row is inflated from one data-bound layout. The adapter owns the item list and the
 * callback. onCreateViewHolder gives each holder the callback, and onBindViewHolder binds an item
 * and attaches a CollectionItemClickListener that pairs the holder with that item, so a tap calls
 * the callback with the item shown in that row.
 */
package app.collections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.soldatra.R;

import databinding.ItemBinding;

import java.util.List;

import kotlin.collections.EmptyList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
public final class CollectionAdapter extends RecyclerView.Adapter {
    /**
     * getItemCount and onBindViewHolder read this list, so it must be non-null whenever the
     * RecyclerView asks for counts or binds a row.
     */
    public List<CollectionItem> items;
    public final Function1<CollectionItem, Unit> listener;

    public CollectionAdapter(List<CollectionItem> list, Function1<? super CollectionItem, Unit> listener) {
        this.listener = (Function1<CollectionItem, Unit>) listener;
        EmptyList emptyList = EmptyList.INSTANCE;
        this.items = list;
        // Tells any attached RecyclerView that the whole data set is new.
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        CollectionItem item = this.items.get(position);
        Intrinsics.checkNotNullParameter(item, "item");
        View root = holder.binding.getRoot();
        // The row's root view takes the item's viewId, so each row carries the id its item names.
        root.setId(item.viewId);
        holder.binding.setItem(item);
        // A new listener is made on every bind because recycled holders show different items over
        // time, and the listener must capture the item bound now.
        holder.binding.getRoot().setOnClickListener(new CollectionItemClickListener(holder, item));
        // Applies the binding at once instead of on the next frame, so a recycled row does not
        // show the previous item's values.
        holder.binding.executePendingBindings();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        Intrinsics.checkNotNullExpressionValue(inflater, "from(parent.context)");
        // attachToRoot is false because the RecyclerView adds the row view to the parent itself.
        ItemBinding bind = DataBindingUtil.inflate(
                inflater, R.layout.collections_home_item,
                viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(bind, "inflate(layoutInflater, parent, false)");
        return new ItemViewHolder(bind, this.listener);
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ItemBinding binding;
        public final Function1<CollectionItem, Unit> listener;

        public ItemViewHolder(ItemBinding itemBinding, Function1<? super CollectionItem, Unit> listener) {
            super(itemBinding.getRoot());
            Intrinsics.checkNotNullParameter(listener, "listener");
            this.binding = itemBinding;
            this.listener = (Function1<CollectionItem, Unit>) listener;
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }
}
