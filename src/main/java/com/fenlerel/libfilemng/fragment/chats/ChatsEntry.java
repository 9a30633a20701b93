/*
 * Wraps a ChatItem as a file-manager entry so the chats list can use the shared entry machinery.
 * The constructors build or take the item, and bindViewHolder fills the row's chat-specific views:
 * a bold name for unseen messages, a relative time and the avatar. The BaseEntry overrides present
 * a chat as a plain, unsized entry that cannot be deleted, versioned, shared or read, with its
 * name, description and timestamp all drawn from the item. Every row shares the static
 * loadedAvatarKeys set, which lets a row skip the photo loader.
 */
package com.fenlerel.libfilemng.fragment.chats;

import android.graphics.Typeface;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.browser.vault.EntryViewHolder;
import app.cache.ImageCache;
import app.chat.groups.AvatarImageCallback;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.soldatra.R;

import filesource.FileEntry;
import photo.cache.ContactPhotoLoader;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A row of the chats list (ChatsFragment): the chat's avatar, name, last activity and last
 * message. Its uri is chats://&lt;group id&gt;; a tap opens the chat, the menu offers
 * delete/leave and mute.
 */
public class ChatsEntry extends BaseEntry {

    /**
     * Avatar keys (contact native id + photo url) whose load gave no picture: their rows show the
     * placeholder without asking the photo loader again.
     */
    public static final Set<String> loadedAvatarKeys = Collections.synchronizedSet(new HashSet<>());

    /**
     * Every avatar request asks for a chatAvatarSize square tagged "_chat". The size is read once,
     * when this class is first loaded.
     */
    private static final ImageCache.ImageSize AVATAR_SIZE =
            new ImageCache.ImageSize(ChatsFragment.chatAvatarSize, ChatsFragment.chatAvatarSize, "_chat");

    @NonNull
    private final ChatItem chatItem;

    /**
     * The ChatItem copies the profile's values when it is built, so later changes to the profile
     * do not reach this entry.
     */
    public ChatsEntry(@NonNull GroupProfile profile) {
        this(new ChatItem(profile));
    }

    public ChatsEntry(@NonNull ChatItem chatItem) {
        // BaseEntry gets the chats row layout, which has the label, date and avatar views bound
        // below.
        super(R.layout.chats_list_item);
        this.chatItem = chatItem;
    }

    @NonNull
    public static ChatItem chatItemOf(@NonNull ChatsEntry entry) {
        return entry.chatItem;
    }

    @NonNull
    public final ChatItem getChatItem() {
        return chatItem;
    }

    public final long getGroupId() {
        return chatItem.getGroupId();
    }

    /** A file event of this chat that a search found. */
    public final void addMessage(@NonNull MessageItem item) {
        chatItem.addMessage(item);
    }

    @Override
    public final void bindViewHolder(EntryViewHolder holder) {
        // The base class binds the common views first, so the typeface, date and avatar set below
        // are not overwritten.
        super.bindViewHolder(holder);

        TextView label = holder.getLabel();
        if (label != null) {
            // Chats with unseen messages stand out.
            label.setTypeface(null, chatItem.getUnseenMsgNum() > 0 ? Typeface.BOLD : Typeface.NORMAL);
        }

        TextView date = holder.getChatDate();
        if (date != null) {
            long time = chatItem.getLastActive();
            // A time of 0 hides the date. Any other time is shown relative to now, never finer
            // than a minute and in abbreviated form.
            if (time > 0) {
                date.setText(DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                        DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
                date.setVisibility(View.VISIBLE);
            } else {
                date.setVisibility(View.GONE);
            }
        }

        AvatarView avatar = holder.getAvatar();
        if (avatar != null) {
            avatar.setContactName(chatItem.getName());
            // This is string concatenation, so a null id or url adds the text "null". All chats
            // with neither id nor url share the key "nullnull".
            String key = chatItem.getContactNativeId() + chatItem.getPhotoUrl();
            if (loadedAvatarKeys.contains(key)) {
                // For a known key no load is made: a personal chat gets a cleared bitmap and a
                // group chat gets the group icon.
                if (chatItem.isPersonal()) {
                    avatar.setAvatarBitmap(null);
                } else {
                    avatar.setImageResource(R.drawable.ic_group);
                }
            } else {
                // The device contact's photo first, then the photo url (ContactPhotoTask).
                avatar.setAvatarBitmap(null);
                // The bitmap is cleared first so a reused holder does not keep another chat's
                // picture while the load runs. The callback is given this entry and the holder it
                // was bound to.
                ContactPhotoLoader.getInstance().loadPhoto(chatItem.getContactNativeId(), chatItem.getPhotoUrl(),
                        new AvatarImageCallback(this, holder), AVATAR_SIZE);
            }
        }
    }

    @Override
    public final String getFileName() {
        return chatItem.getName();
    }

    @Override
    public final CharSequence getDescription() {
        return chatItem.getSummary();
    }

    @NonNull
    @Override
    public final Uri getUri() {
        // For example, group 42 gives chatsUri with "42" appended as its last path segment.
        return FileEntry.chatsUri.buildUpon().appendPath(String.valueOf(chatItem.getGroupId())).build();
    }

    @Override
    public final boolean isDirectory() {
        return false;
    }

    @Override
    public final long getTimestamp() {
        return chatItem.getLastActive();
    }

    @Override
    public final long getSize() {
        // -1 goes together with hasSize returning false.
        return -1;
    }

    @Override
    public final boolean hasSize() {
        return false;
    }

    @Override
    public final InputStream openRawInputStream() {
        return null;
    }

    @Override
    public final boolean isDeletable() {
        return false;
    }

    @Override
    public final boolean isVersioned() {
        return false;
    }

    @Override
    public final boolean isShareable() {
        return false;
    }

    @Override
    public final void performDelete() {
    }

    @NonNull
    @Override
    public final String toString() {
        return "ChatsEntry{" + chatItem.getGroupId() + ", " + chatItem.getName() + '}';
    }
}
