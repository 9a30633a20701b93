/*
 * Shows a list of resolved share targets in a RecyclerView, each row an icon and a label taken
 * from the package manager. The constructor stores the list, turns a dimension resource into a
 * pixel icon size and keeps a listener. onCreateViewHolder inflates a row and caches its views in
 * ItemViewHolder. onBindViewHolder then fills those views for one position and attaches a click
 * handler built from the adapter and that position.
 */
package com.fenlerel.share;

import com.fenlerel.android.BaseApplication;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.soldatra.R;

import device.DeviceUtils;

import java.util.List;
import java.util.Objects;

import app.share.ShareTargetClickListener;

public final class ShareTargetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<ResolveInfo> items;
    public final int iconSize;
    public final ShareTargetListener listener;

    public interface ShareTargetListener {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        final PackageManager packageManager = BaseApplication.get().getPackageManager();
        final ResolveInfo resolveInfo = items.get(i);
        final CharSequence loadLabel = resolveInfo.loadLabel(packageManager);
        itemViewHolder.label.setText(loadLabel);
        // For one hard-coded package name, a bundled drawable replaces the icon the package
        // manager would load; every other target uses its own loaded icon.
        Drawable loadIcon = Objects.equals(resolveInfo.activityInfo.packageName, "org.kman.AquaMail") ? DeviceUtils.getDrawable(R.drawable.aquamail_drawer) : resolveInfo.loadIcon(packageManager);
        int size = iconSize;
        // Bounds form a square of iconSize pixels; for example, a 48dp dimension on a density-2
        // screen gives 0..96 on both axes.
        loadIcon.setBounds(0, 0, size, size);
        itemViewHolder.icon.setImageDrawable(loadIcon);
        // Each bind creates a new click handler holding the adapter and the bound position, so a
        // recycled row reports the position it was last bound to.
        itemViewHolder.itemRoot.setOnClickListener(new ShareTargetClickListener(this, i));
    }

    @SuppressWarnings("unchecked")
    public ShareTargetAdapter(List<? extends ResolveInfo> list, int i, boolean z, ShareTargetListener shareTargetListener) {
        // The cast is unchecked and the list is kept as given, not copied, so later changes to it
        // affect getItemCount and binding.
        items = (List<ResolveInfo>) list;
        // i is a dimension resource id, resolved to pixels once here rather than on every bind.
        iconSize = BaseApplication.get().getResources().getDimensionPixelSize(i);
        this.listener = shareTargetListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.md_share_picker_item, viewGroup, false);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.share_icon);
        TextView textView = (TextView) inflate.findViewById(R.id.share_text);
        return new ItemViewHolder(inflate, textView, imageView);
    }

    /**
     * Keeps the row root and its two child views so that binding needs no findViewById lookups.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public View itemRoot;
        public TextView label;
        public ImageView icon;

        public ItemViewHolder(View view, TextView textView, ImageView imageView) {
            super(view);
            itemRoot = view;
            label = textView;
            icon = imageView;
        }
    }
}
