/*
 * Result of a conversation load: either data fields or a Throwable. The error constructor leaves
 * the data fields at their defaults of false, null and 0, and the data constructor leaves error
 * null.
 */
package app.chat;

import com.fenlerel.office.chat.MessageItem;

import java.util.Date;
import java.util.List;

public final class LoadResult {
    public boolean hasPending;
    public Date date;
    public boolean isDeleted;
    public String name;
    public long timestamp;
    public List<MessageItem> messages;
    public Throwable error;

    public LoadResult(boolean hasPending, Date date, boolean isDeleted, String name, long timestamp, List<MessageItem> messages) {
        this.hasPending = hasPending;
        this.date = date;
        this.isDeleted = isDeleted;
        this.name = name;
        this.timestamp = timestamp;
        this.messages = messages;
    }

    public LoadResult(Throwable error) {
        this.error = error;
    }
}
