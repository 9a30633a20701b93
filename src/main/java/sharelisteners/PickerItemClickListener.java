package sharelisteners;

import android.view.View;

import com.fenlerel.share.DorbeNixAdapter;

/**
 * A tap on a share target of the grid (the item at the position it was bound to).
 */
public final class PickerItemClickListener implements View.OnClickListener {

    public final DorbeNixAdapter adapter;
    public final int position;

    public PickerItemClickListener(DorbeNixAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.clickListener != null && position < adapter.items.size()) {
            adapter.clickListener.onItemClick(adapter.items.get(position));
        }
    }
}
