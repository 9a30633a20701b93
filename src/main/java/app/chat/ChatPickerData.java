/*
 * Holds picker state for one Activity, with file fields filled from a FileEntry through setEntry.
 * Equality, hashing and the string form use the activity alone, so two instances for the same
 * activity compare equal whatever file fields they hold.
 */
package app.chat;

import android.app.Activity;
import android.net.Uri;

import filesource.FileEntry;
import app.util2.MimeTypes;

public final class ChatPickerData {
    public final Activity activity;
    public Uri uri;
    public String mimeType;
    public boolean isDeleted;
    /**
     * -1 means no entry is set; the constructor and a null entry both leave it there.
     */
    public long entryId;
    public String path;
    public String name;
    public int type;

    @SuppressWarnings("UnusedReturnValue")
    public final ChatPickerData setEntry(FileEntry entry) {
        uri = (entry != null) ? entry.getUri() : null;
        mimeType = MimeTypes.getMimeTypeForExtension(((entry != null) ? entry.getMimeTypeName() : null));
        isDeleted = (entry != null && entry.isDirectory());
        entryId = (entry != null) ? entry.getSize() : -1;
        path = (entry != null) ? entry.getFileName() : null;
        return this;
    }

    public ChatPickerData(Activity activity) {
        this.activity = activity;
        entryId = -1;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ChatPickerData)) return false;

        ChatPickerData that = (ChatPickerData) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(activity, that.activity)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (activity != null) ? activity.hashCode() : 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ChatPickerData(activity=");
        sb.append(activity);
        sb.append(")");
        return sb.toString();
    }
}
