/*
 * Holds one event queued for a chat message, with its kind and creation time, and orders events
 * oldest first.
 */
package com.fenlerel.office.chat.pending;

import java.io.Serializable;

/**
 * Something that waits for the network (PendingEventCache keeps these per chat and account).
 */
public class PendingEvent implements Serializable, Comparable<PendingEvent> {

    private static final long serialVersionUID = 1L;

    public final long _chatId;
    public final int _messageId;
    public final PendingEventType _type;
    public final long _created = System.currentTimeMillis();

    public PendingEvent(long chatId, int messageId, PendingEventType type) {
        this._chatId = chatId;
        this._messageId = messageId;
        this._type = type;
    }

    /** Oldest first. */
    @Override
    public int compareTo(PendingEvent o) {
        // Ties on creation time, such as two events made in the same millisecond, fall to the
        // message id, so 3 sorts before 7; equal time and id compare as 0, which a sorted set
        // treats as a duplicate.
        int c = Long.compare(_created, o._created);
        return c != 0 ? c : Integer.compare(_messageId, o._messageId);
    }
}
