/*
 * Click listener that ties one row's holder to the item bound into it. A click passes that item to
 * the holder's callback, which is the adapter's listener.
 */
package app.collections;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
public final class CollectionItemClickListener implements View.OnClickListener {
    public final CollectionAdapter.ItemViewHolder holder;
    public final CollectionItem item;

    public CollectionItemClickListener(CollectionAdapter.ItemViewHolder itemViewHolder, CollectionItem collectionItem) {
        this.holder = itemViewHolder;
        this.item = collectionItem;
    }

    @Override
    public final void onClick(View view) {
        CollectionAdapter.ItemViewHolder holder = this.holder;
        CollectionItem item = this.item;
        // If either captured value is null, the click throws before the callback runs.
        Intrinsics.checkNotNullParameter(holder, "this$0");
        Intrinsics.checkNotNullParameter(item, "$item");
        holder.listener.invoke(item);
    }
}
