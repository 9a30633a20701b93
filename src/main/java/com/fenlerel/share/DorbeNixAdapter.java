/*
 * Feeds a RecyclerView grid of share targets: each row is a ResolveInfo whose label and icon are
 * loaded from the PackageManager at bind time and drawn at one fixed square pixel size. Holders
 * come from a single item layout and keep its container, label and icon views. Each bind attaches
 * a PickerItemClickListener built from this adapter and the row's position.
 */
package com.fenlerel.share;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import sharelisteners.PickerItemClickListener;

import app.util2.DialogUtils;

import java.util.List;
import java.util.Objects;

public final class DorbeNixAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Read by position, and getItemCount follows its size, so the list must not change without
     * notifying the adapter.
     */
    public final List<ResolveInfo> items;
    public final int iconSize;

    public final com.fenlerel.share.DorbeNixAdapter.ItemClickListener clickListener;

    public DorbeNixAdapter(List<ResolveInfo> items, ItemClickListener listener) {

        this.items = items;
        // Resolved once from resources, and every bound icon gets square bounds of this size.
        this.iconSize = BaseApplication.get().getResources().getDimensionPixelSize(R.dimen.share_icon_size);
        this.clickListener = listener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        PickerViewHolder holder = (com.fenlerel.share.DorbeNixAdapter.PickerViewHolder) viewHolder;

        PackageManager packageManager = BaseApplication.get().getPackageManager();

        ResolveInfo item = items.get(position);
        // ResolveInfo.loadLabel returns nonLocalizedLabel when it is set, so placeholder entries
        // built without a real activity still show their preset label.
        CharSequence label = item.loadLabel(packageManager);
        holder.labelView.setText(label);
        Drawable drawable;

        // This one package gets a drawable bundled with the app in place of the icon its
        // ResolveInfo would load.
        if (Objects.equals(item.activityInfo.packageName, "org.kman.AquaMail")) {
            drawable = DialogUtils.loadDrawable(null, R.drawable.aquamail_drawer);
        } else {
            drawable = item.loadIcon(packageManager);
        }
        // The square size is applied to whichever drawable was chosen above, so app icons and the
        // bundled drawable render alike.
        drawable.setBounds(0, 0, iconSize, iconSize);
        holder.iconView.setImageDrawable(drawable);

        // A new listener is made on each bind and carries the current position, so a recycled
        // holder never keeps the click target of its earlier row.
        holder.container.setOnClickListener(new PickerItemClickListener(this, position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed
        // only so the layout params are built against it.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.md_share_picker_item, parent, false);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.share_icon);
        TextView textView = (TextView) inflate.findViewById(R.id.share_text);
        return new PickerViewHolder(inflate, textView, imageView);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public static final class PickerViewHolder extends RecyclerView.ViewHolder {


        public View container;
        public TextView labelView;
        public ImageView iconView;


        public PickerViewHolder(View view, TextView labelView, ImageView iconView) {
            super(view);
            this.container = view;
            this.labelView = labelView;
            this.iconView = iconView;
        }
    }


    /**
     * Hears which share target was tapped.
     */
    public interface ItemClickListener {
        void onItemClick(ResolveInfo item);
    }
}
