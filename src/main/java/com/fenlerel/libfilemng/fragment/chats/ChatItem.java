package com.fenlerel.libfilemng.fragment.chats;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.MessagesListFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One chat of the chats list, as the list shows it and the chats cache (ChatCache) keeps it: its
 * group id, the name it is shown under, whether it is a personal chat (two people) and muted, its
 * unseen count, the picture (the other person's device contact and photo url for a personal chat,
 * the group photo otherwise), its last event and the file events a search found in it.
 */
public final class ChatItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long groupId;
    @NonNull
    private final String name;
    private final boolean personal;
    /** Muted: the server reports the time it was muted. */
    private final boolean blocked;
    private int unseenMsgNum;
    @Nullable
    private final String contactNativeId;
    @Nullable
    private final String photoUrl;
    /** Time of the last activity, 0 when unknown. */
    private final long lastActive;
    @Nullable
    private final MessageItem lastMessage;
    /** File events of this chat that a search matched (GroupSearchLoader). */
    private final ArrayList<MessageItem> messages = new ArrayList<>();

    public ChatItem(@NonNull GroupProfile profile) {
        groupId = profile.getId();
        name = ChatManager.getGroupName(profile);
        personal = profile.isPersonal();
        blocked = profile.getMuted() != null;
        unseenMsgNum = profile.getNumNewEvents();
        AccountProfile other = personal ? otherMember(profile) : null;
        contactNativeId = other != null ? other.getContactNativeId() : null;
        String url = profile.getPhotoUrl();
        if (TextUtils.isEmpty(url) && other != null) {
            url = other.getPhotoUrl();
        }
        photoUrl = TextUtils.isEmpty(url) ? null : url;
        Date active = profile.getLastActive() != null ? profile.getLastActive() : profile.getNewestEvent();
        lastActive = active != null ? active.getTime() : 0L;
        lastMessage = profile.getLastEvent() != null ? MessagesListFragment.toMessageItem(profile.getLastEvent()) : null;
    }

    /** The member of a personal chat that is not the signed-in user. */
    @Nullable
    private static AccountProfile otherMember(@NonNull GroupProfile profile) {
        List<AccountProfile> members = profile.getMembers();
        if (members == null) {
            return null;
        }
        String me = ChatManager.getAccountId();
        for (AccountProfile member : members) {
            if (member != null && (me == null || !me.equals(member.getId()))) {
                return member;
            }
        }
        return null;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getChatId() {
        return groupId;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public boolean isPersonal() {
        return personal;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public int getUnseenMsgNum() {
        return unseenMsgNum;
    }

    public void resetUnseenMsgNum() {
        unseenMsgNum = 0;
    }

    @Nullable
    public String getContactNativeId() {
        return contactNativeId;
    }

    @Nullable
    public String getPhotoUrl() {
        return photoUrl;
    }

    public long getLastActive() {
        return lastActive;
    }

    @Nullable
    public MessageItem getLastMessage() {
        return lastMessage;
    }

    @NonNull
    public List<MessageItem> getMessages() {
        return messages;
    }

    public void addMessage(@NonNull MessageItem item) {
        messages.add(item);
    }

    /**
     * The second line of the row: the names of the files a search found in the chat, else the
     * text (or the file name) of its last event.
     */
    @Nullable
    public String getSummary() {
        if (!messages.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (MessageItem m : messages) {
                String text = textOf(m);
                if (TextUtils.isEmpty(text)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(text);
            }
            return sb.toString();
        }
        return lastMessage != null ? textOf(lastMessage) : null;
    }

    @Nullable
    private static String textOf(@NonNull MessageItem m) {
        if (m.file != null && !TextUtils.isEmpty(m.file.getName())) {
            return m.file.getName();
        }
        return m.text;
    }
}
