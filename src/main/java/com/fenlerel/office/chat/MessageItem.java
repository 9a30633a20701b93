package com.fenlerel.office.chat;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.files.StreamStatus;

import java.io.Serializable;
import java.util.UUID;

/**
 * One entry of a conversation: a text message, a file that was added, or another chat event
 * (members added or removed...), as the messages list shows it. A message made on this device
 * keeps a uuid and the state of its file upload until the server has it.
 */
public final class MessageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public final long chatId;
    /** The server's event id; -1 while the message is only on this device. */
    public final long eventId;
    public final long time;
    public final GroupEventType type;
    @Nullable
    public final String text;
    @Nullable
    public final AccountProfile sender;
    @Nullable
    public final FileInfo file;
    /** Sent by this user. */
    public final boolean sent;
    public final int messageId;
    public final String uuid;
    @Nullable
    private StreamStatus streamStatus;
    /** Position in the list that shows it. */
    private int position = -1;

    public MessageItem(@Nullable String text, long time, @Nullable AccountProfile sender, long eventId,
                       @Nullable FileInfo file, GroupEventType type) {
        this(-1L, eventId, time, type, text, sender, file, false, 0, UUID.randomUUID().toString());
    }

    private MessageItem(long chatId, long eventId, long time, GroupEventType type, @Nullable String text,
                        @Nullable AccountProfile sender, @Nullable FileInfo file, boolean sent, int messageId, String uuid) {
        this.chatId = chatId;
        this.eventId = eventId;
        this.time = time;
        this.type = type;
        this.text = text;
        this.sender = sender;
        this.file = file;
        this.sent = sent;
        this.messageId = messageId;
        this.uuid = uuid;
    }

    public long getEventId() {
        return eventId;
    }

    public String getUuid() {
        return uuid;
    }

    @Nullable
    public StreamStatus getStreamStatus() {
        return streamStatus;
    }

    public void setStreamStatus(@Nullable StreamStatus streamStatus) {
        this.streamStatus = streamStatus;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** A message made on this device, before the server has it. */
    public static final class Builder {
        public long time;
        public long chatId = -1L;
        public GroupEventType groupEventType = GroupEventType.message;
        public boolean sent;
        public int messageId;
        @Nullable
        public String text;
        @Nullable
        public FileInfo file;

        public MessageItem build() {
            return new MessageItem(chatId, -1L, time, groupEventType, text, null, file, sent, messageId,
                    UUID.randomUUID().toString());
        }
    }
}
