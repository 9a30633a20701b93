/*
 * Puts a loaded contact photo on a chat row's avatar, and uses the group icon when a group chat
 * has no photo.
 */
package app.chat.groups;

import android.graphics.Bitmap;

import app.browser.vault.EntryViewHolder;

import com.fenlerel.libfilemng.fragment.chats.ChatsEntry;
import com.fenlerel.soldatra.R;

import photo.cache.ContactPhotoLoader;

public final class AvatarImageCallback extends ContactPhotoLoader.PhotoCallback {
    public final ChatsEntry entry;
    public final EntryViewHolder holder;

    public AvatarImageCallback(ChatsEntry chatsEntry, EntryViewHolder entryViewHolder) {
        this.entry = chatsEntry;
        this.holder = entryViewHolder;
    }

    @Override
    public void onResult(Bitmap bitmap) {
        // Personal chats pass even a null bitmap to setAvatarBitmap; only non-personal chats
        // switch to the group drawable.
        if (!ChatsEntry.chatItemOf(this.entry).isPersonal() && bitmap == null) {
            this.holder.getAvatar().setImageResource(R.drawable.ic_group);
        } else {
            this.holder.getAvatar().setAvatarBitmap(bitmap);
        }
        if (bitmap == null) {
            // A null result records the chat's native id joined with its photo URL in
            // loadedAvatarKeys.
            ChatsEntry.loadedAvatarKeys.add(ChatsEntry.chatItemOf(this.entry).getContactNativeId() + ChatsEntry.chatItemOf(this.entry).getPhotoUrl());
        }
    }
}
