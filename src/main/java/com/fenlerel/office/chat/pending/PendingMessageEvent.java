package com.fenlerel.office.chat.pending;

import androidx.annotation.Nullable;

import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.MessageItem;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A pending event that carries a message, and the file bundle that goes with it if any.
 */
public final class PendingMessageEvent extends PendingEvent {

    private static final long serialVersionUID = 1L;

    public final MessageItem message;
    @Nullable
    public final ChatBundle bundle;
    @Nullable
    public Serializable attachment;
    @Nullable
    public HashMap<String, String> extras;

    public PendingMessageEvent(long chatId, MessageItem message, @Nullable ChatBundle bundle, PendingEventType type) {
        super(chatId, message.messageId, type);
        this.message = message;
        this.bundle = bundle;
    }

    public MessageItem getMessage() {
        return message;
    }
}
