package app.browser.vault;

import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import filesource.FileEntry;

/**
 * Entry interaction and selection hooks. Hover and long-click handlers receive non-null entry and
 * view; getPreviewUri may return null.
 */
public interface EntryActionListener {
    boolean isSelectionActive();

    boolean isEditable();

    void clearSelection();

    boolean onEntryHovered(@NonNull FileEntry e, @NonNull View view);

    boolean onEntryLongClicked(@NonNull FileEntry e, @NonNull View view);

    boolean onEntryTouched(FileEntry e, View view);

    void onEntrySelected(FileEntry e);

    boolean hasSelection();

    void onSelectionChanged();

    void onActionModeClosed();

    @Nullable
    Uri getPreviewUri();

    /**
     * The folder whose entries are listed, for the entry rows' location text; null when the list
     * is no folder.
     */
    @Nullable
    default Uri getDirUri() {
        return null;
    }

    /**
     * Whether shared entries carry the shared icon in this list.
     */
    default boolean isSharedIndicatorEnabled() {
        return true;
    }
}
