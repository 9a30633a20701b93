/*
 * Plain holder for the columns of one documents-provider row, with null-tolerant cursor readers
 * used to fill it.
 */
package app.docs;

import android.database.Cursor;

import androidx.annotation.NonNull;

public final class DocumentRow {
    public String authority;
    public String documentId;
    public String displayName;
    public String mimeType;
    /**
     * -1 marks an unknown size or time, matching what getLong returns.
     */
    public long size = -1;
    public long lastModified = -1;
    public int flags;

    public static long getLong(Cursor c, String key) {
        int idx = c.getColumnIndex(key);
        if (idx == -1)
            return -1;
        // The column is read as text and parsed, so a missing column, a null value or text such as
        // "12a" all yield -1.
        String tmp = c.getString(idx);
        if (tmp == null)
            return -1;
        try {
            return Long.parseLong(tmp);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String getString(Cursor c, String key) {
        int idx = c.getColumnIndex(key);
        return idx != -1 ? c.getString(idx) : null;
    }

    @NonNull
    @Override
    public final String toString() {
        return "Document{" +
                "docId=" + documentId +
                ", name=" + displayName +
                '}';
    }
}
