package share;

import android.app.Activity;

import androidx.annotation.Nullable;

import filesource.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * What is shared and how: the entries, the name of the app shown to the recipients, and the request
 * code the share screen reports its result with to the activity.
 */
public final class ShareBuilder {
    public final Activity activity;
    public final List<FileEntry> entries = new ArrayList<>();
    public int requestCode;
    @Nullable
    public String appName;

    public ShareBuilder(Activity activity) {
        this.activity = activity;
    }

    public ShareBuilder addEntry(FileEntry entry) {
        entries.add(entry);
        return this;
    }
}
