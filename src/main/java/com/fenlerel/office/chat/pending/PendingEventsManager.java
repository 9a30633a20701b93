package com.fenlerel.office.chat.pending;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.office.chat.MessageItem;

import java.io.Serializable;
import java.util.UUID;

import app.chat.pending.PendingEventCache;

/**
 * Queues the work that must wait for the network (a message, a file to download) as pending
 * events of the signed-in account; PendingEventsIntentService carries them out.
 */
public final class PendingEventsManager {

    private PendingEventsManager() {
    }

    /**
     * Adds a pending event for the chat (a bundle's chat id; -1 when it belongs to no chat), with
     * the text of a message if any. The bundle takes the event's message id; a download gets its
     * task id here.
     */
    public static PendingMessageEvent addEvent(long chatId, GroupEventType eventType, @Nullable ChatBundle bundle,
                                               @Nullable Serializable attachment, PendingEventType type,
                                               @Nullable String text) {
        MessageItem.Builder builder = new MessageItem.Builder();
        builder.text = text;
        builder.time = System.currentTimeMillis();
        builder.chatId = chatId;
        builder.groupEventType = eventType;
        builder.sent = false;
        builder.messageId = ChatManager.toMessageId(UUID.randomUUID().toString());
        MessageItem message = builder.build();
        if (bundle != null) {
            bundle.setMessageId(message.messageId);
            if (type == PendingEventType.download_file)
                ChatManager.assignTaskId(bundle);
        }
        PendingMessageEvent event = new PendingMessageEvent(chatId, message, bundle, type);
        event.attachment = attachment;
        PendingEventCache.getInstance().addEvent(chatId, event);
        return event;
    }
}
