/*
 * Splits a list of suggested share apps into RecyclerView pages of six. Each bind slices the list
 * for its page and fills the six fixed icon, title and item slots of the page layout. Filled slots
 * get a click listener that launches the tapped app, and slots past the page's items are cleared.
 */
package com.fenlerel.android.ui;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.InviteFriendsDialogFragment;

import java.util.List;

public class InviteAppsAdapter extends RecyclerView.Adapter {
    /**
     * Read on every bind and held by reference; changing it without notifying the adapter leaves
     * the page count and slices stale.
     */
    public final List<InviteFriendsDialogFragment.SuggestedAppItem> suggestedApps;

    public final PackageManager packageManager;

    public InviteAppsAdapter(List<InviteFriendsDialogFragment.SuggestedAppItem> suggestedApps, PackageManager packageManager) {
        this.suggestedApps = suggestedApps;
        this.packageManager = packageManager;
    }

    // Each page shows up to 6 apps
    @Override
    public int getItemCount() {
        // For example 13 apps give ceil(13 / 6.0) = 3 pages and an empty list gives 0; dividing by
        // 6.0 keeps the fraction that integer division would drop.
        return (int) Math.ceil(suggestedApps.size() / 6.0);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AppPageViewHolder pageHolder = (AppPageViewHolder) holder;
        int from = position * 6;
        // The last page ends at the list size, not at a multiple of six, so subList never runs
        // past the end: with 13 apps page 2 covers index 12 only.
        int to = position == getItemCount() - 1 ? suggestedApps.size() : (position + 1) * 6;
        List<InviteFriendsDialogFragment.SuggestedAppItem> pageItems = suggestedApps.subList(from, to);
        int size = pageItems.size();
        // The loop covers the six slots, clearing those past the page's items, so no switch
        // default is hit. A seventh slot would need layout ids and a case in all three switches.
        for (int i = 0; i < 6; i++) {
            // Slots beyond the page's items get a null item, which clears them below.
            InviteFriendsDialogFragment.SuggestedAppItem item = i < size ? pageItems.get(i) : null;
            ImageView icon;
            switch (i) {
                case 0:
                    icon = pageHolder.itemView.findViewById(R.id.invites_app_icon_1);
                    break;
                case 1:
                    icon = pageHolder.itemView.findViewById(R.id.invites_app_icon_2);
                    break;
                case 2:
                    icon = pageHolder.itemView.findViewById(R.id.invites_app_icon_3);
                    break;
                case 3:
                    icon = pageHolder.itemView.findViewById(R.id.invites_app_icon_4);
                    break;
                case 4:
                    icon = pageHolder.itemView.findViewById(R.id.invites_app_icon_5);
                    break;
                case 5:
                    icon = pageHolder.itemView.findViewById(R.id.invites_app_icon_6);
                    break;
                default:
                    throw Debug.unreachable();
            }
            // Holders are recycled, so without clearing, an empty slot would keep an icon from an
            // earlier page.
            icon.setImageDrawable(item == null ? null : item.getInfo().loadIcon(packageManager));
            TextView title;
            switch (i) {
                case 0:
                    title = pageHolder.itemView.findViewById(R.id.invites_app_title_1);
                    break;
                case 1:
                    title = pageHolder.itemView.findViewById(R.id.invites_app_title_2);
                    break;
                case 2:
                    title = pageHolder.itemView.findViewById(R.id.invites_app_title_3);
                    break;
                case 3:
                    title = pageHolder.itemView.findViewById(R.id.invites_app_title_4);
                    break;
                case 4:
                    title = pageHolder.itemView.findViewById(R.id.invites_app_title_5);
                    break;
                case 5:
                    title = pageHolder.itemView.findViewById(R.id.invites_app_title_6);
                    break;
                default:
                    throw Debug.unreachable();
            }
            title.setText(item == null ? null : item.getInfo().loadLabel(packageManager));
            View itemView;
            switch (i) {
                case 0:
                    itemView = pageHolder.itemView.findViewById(R.id.invites_item_1);
                    break;
                case 1:
                    itemView = pageHolder.itemView.findViewById(R.id.invites_item_2);
                    break;
                case 2:
                    itemView = pageHolder.itemView.findViewById(R.id.invites_item_3);
                    break;
                case 3:
                    itemView = pageHolder.itemView.findViewById(R.id.invites_item_4);
                    break;
                case 4:
                    itemView = pageHolder.itemView.findViewById(R.id.invites_item_5);
                    break;
                case 5:
                    itemView = pageHolder.itemView.findViewById(R.id.invites_item_6);
                    break;
                default:
                    throw Debug.unreachable();
            }
            // The listener's kind 0 branch casts this adapter to
            // InviteFriendsDialogFragment.SuggestedAppsAdapter, so only instances of that subclass
            // may bind items. Empty slots drop the listener so a recycled page does not launch a
            // stale app.
            itemView.setOnClickListener(item == null ? null : new SuggestedAppClickListener(this, item, 0));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the page view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.invites_apps_page_viewholder, parent, false);
        return new AppPageViewHolder(view);
    }

    /**
     * Holds no view references, so each bind looks up all eighteen slot views by id.
     */
    public final class AppPageViewHolder extends RecyclerView.ViewHolder {
        public AppPageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * The companion class has no members.
     */
    public static final AdapterCompanion Companion = new AdapterCompanion();

    public static final class AdapterCompanion {
    }
}
