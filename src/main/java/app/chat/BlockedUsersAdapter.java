/*
 * Lists blocked account profiles in a RecyclerView and lets the user unblock each one. Each row
 * shows the avatar and name, plus the device contact name when the profile has a native contact id
 * that resolves to a name. Tapping unblock sends the request through ChatManager and shows
 * emptyView while it runs. On success the profile is removed from the shared items list and the
 * whole list is refreshed; on failure a network error appears as a dialog or a toast.
 */
package app.chat;

import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.ApiCallback;
import app.network.NetworkDialogs;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.AvatarLoader;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.office.chat.ChatManager;

import java.util.List;

public final class BlockedUsersAdapter extends RecyclerView.Adapter<BlockedUsersAdapter.BlockedUserHolder> {
    /**
     * Shared with the caller; rows are removed from this same list after a successful unblock.
     */
    public List<AccountProfile> items;
    public View headerView;
    /**
     * Shown once an unblock request is issued and hidden again by both callbacks.
     */
    public View emptyView;
    public View listView;

    public BlockedUsersAdapter(List<AccountProfile> items, View headerView, View emptyView, View listView) {
        this.items = items;
        this.headerView = headerView;
        this.emptyView = emptyView;
        this.listView = listView;
    }

    @Override
    public void onBindViewHolder(BlockedUserHolder holder, int position) {
        AccountProfile item = items.get(position);

        holder.avatar.setContactName(item.getName());
        AvatarLoader.loadAvatar(holder.avatar, item.getPhotoUrl());
        holder.userName.setText(item.getName());
        holder.unblockButton.setText(BaseApplication.get().getString(R.string.menu_unblock));

        // The contact line is hidden both when there is no native id and when the id resolves to
        // an empty name, so a recycled row never keeps a stale name.
        if (!TextUtils.isEmpty(item.getContactNativeId())) {
            String deviceContactName = ContactNameResolver.getContactName(item.getContactNativeId());
            if (!TextUtils.isEmpty(deviceContactName)) {
                holder.deviceContactName.setVisibility(View.VISIBLE);
                holder.deviceContactName.setText(deviceContactName);
            } else {
                holder.deviceContactName.setVisibility(View.GONE);
            }
        } else {
            holder.deviceContactName.setVisibility(View.GONE);
        }

        // Stored so the click handler can find its profile; it is only as current as the last
        // bind.
        holder.position = position;
    }

    @Override
    public BlockedUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.block_list_person_holder, parent, false);
        return new BlockedUserHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final class BlockedUserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AvatarView avatar;
        public TextView userName;
        public TextView deviceContactName;
        public TextView unblockButton;

        public int position;

        public BlockedUserHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            userName = itemView.findViewById(R.id.user_name);
            deviceContactName = itemView.findViewById(R.id.user_device_contact_name);
            unblockButton = itemView.findViewById(R.id.unblock_btn);
            unblockButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The profile object is captured before the request, so the callback removes that
            // object even if positions shift meanwhile.
            AccountProfile item = items.get(position);
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    ViewUtils.hideGone(emptyView);
                    items.remove(item);
                    // listView is shown only once the last blocked profile has been removed.
                    if (items.isEmpty()) {
                        ViewUtils.show2(listView);
                    }
                    // A full refresh is used because removing one item shifts every later position
                    // that other rows have stored.
                    BlockedUsersAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onError(ApiException ex) {
                    ViewUtils.hideGone(emptyView);
                    // A dialog needs the context of a view on screen; when the header is not
                    // visible, an application toast is shown instead.
                    if (ViewUtils.isEffectivelyVisible(headerView))
                        NetworkDialogs.showNoNetworkDialog(headerView.getContext());
                    else
                        Toast.makeText(BaseApplication.get(), R.string.error_no_network_short, Toast.LENGTH_SHORT).show();
                }
            };
            ChatManager.setUserBlocked(item.getName(), item.getId(), false, callback);
            // emptyView is shown right after the request is issued, and both callbacks hide it
            // again.
            ViewUtils.show2(emptyView);
        }
    }
}
