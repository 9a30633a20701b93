/*
 * Adapts MessageItems to MessageViewHolder rows. setItems replaces the whole list under the
 * adapter's lock and redraws every row, and each bind reads an item and the one before it under
 * the same lock. Comparing the two decides whether the row belongs to this user and whether it
 * continues a run from one sender, which sets the background, the row's direction, and whether the
 * name and avatar appear. Holders are reused, so every bind resets previews, file icon, text,
 * progress and status before filling them again.
 */
package com.fenlerel.office.chat;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.List;

import app.chat.MessageViewHolder;

/**
 * The rows of a conversation, oldest first. Messages of this user are marked as sent; a sender's
 * name and picture show only on the first of a run of messages from that sender.
 */
public final class MessagesAdapter extends RecyclerView.Adapter<MessageViewHolder> {

    public final List<MessageItem> items = new ArrayList<>();
    public final MessagesListFragment fragment;

    public MessagesAdapter(MessagesListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Synchronized with onBindViewHolder and getItemCount, which read the list under the same
     * monitor; the contents of newItems are copied, so later changes to that list do not reach the
     * adapter.
     */
    public synchronized void setItems(List<MessageItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.chat_message_item, parent, false);
        MessageViewHolder holder = new MessageViewHolder(context, view);
        // An instance of the fragment's inner class, so the listener refers back to the fragment
        // that owns this adapter.
        holder.actionListener = fragment.new ProgressListener();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        MessageItem item;
        MessageItem previous;
        synchronized (this) {
            item = items.get(position);
            previous = position > 0 ? items.get(position - 1) : null;
        }
        // The item records the position it was last bound at.
        item.setPosition(position);
        holder.bind(item);
        boolean byMe = isMine(item);
        // Example: two messages in a row from the same other account give sameSender true for the
        // second, so it shows neither name nor avatar; a message from this user after one from
        // another account gives false. Two null sender ids count as equal.
        boolean sameSender = previous != null && isMine(previous) == byMe
                && TextUtils.equals(senderId(previous), senderId(item));
        holder.updateBackground(byMe, sameSender);
        ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
        // This user's rows are laid out right to left so they sit on the other side; the message
        // block goes back to the locale's direction so its contents read normally.
        holder.itemView.setLayoutDirection(byMe ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        holder.messageBlock.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);

        String senderName = item.sender != null ? item.sender.getName() : null;
        if (byMe || sameSender || TextUtils.isEmpty(senderName)) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(senderName);
            holder.nameView.setVisibility(View.VISIBLE);
        }
        if (byMe || sameSender) {
            // INVISIBLE rather than GONE keeps the avatar's space, so the rows of a run stay
            // aligned.
            holder.avatar.setVisibility(View.INVISIBLE);
        } else {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.avatar.setContactName(senderName);
            AvatarLoader.loadAvatar(holder.avatar, item.sender != null ? item.sender.getPhotoUrl() : null);
        }

        // Reset on every bind, because a reused holder would otherwise keep the previews and file
        // icon of its previous row.
        holder.clearMediaPreviews();
        holder.setPreviewVisibility(View.GONE);
        holder.hasRemovedFile = false;
        // Only a filesAdded event with a file shows the icon and the file's name; every other row
        // shows the item's text.
        if (item.type == GroupEventType.filesAdded && item.file != null) {
            holder.setFileIconVisibility(View.VISIBLE);
            holder.fileIcon.setImageResource(R.drawable.ic_file);
            holder.textView.setText(item.file.getName());
        } else {
            holder.setFileIconVisibility(View.GONE);
            holder.textView.setText(item.text);
        }
        // The text view is hidden when neither a file name nor a text was set.
        holder.setTextVisibility(!TextUtils.isEmpty(holder.textView.getText()));
        holder.detailsView.setText(DateUtils.formatDateTime(BaseApplication.get(), item.time,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));

        StreamStatus status = item.getStreamStatus();
        // Only an uploading item shows and animates the progress; every other status, or none,
        // hides it.
        if (status == StreamStatus.uploading) {
            holder.progressContainer.setVisibility(View.VISIBLE);
            holder.startProgressAnimation();
        } else {
            holder.hideProgress();
        }
        // Failed and canceled uploads show their status line; any other status, or none, hides it.
        if (status == StreamStatus.failed || status == StreamStatus.canceled) {
            holder.statusText.setText(status == StreamStatus.failed ? R.string.chat_file_sent_unsuccessful : R.string.canceled);
            holder.showStatusText();
        } else {
            holder.statusText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        synchronized (this) {
            return items.size();
        }
    }

    private static String senderId(MessageItem item) {
        return item.sender != null ? item.sender.getId() : null;
    }

    private static boolean isMine(MessageItem item) {
        // True for items flagged as sent, or whose sender id matches the account id from
        // ChatManager.
        return item.sent || (item.sender != null && TextUtils.equals(item.sender.getId(), ChatManager.getAccountId()));
    }
}
