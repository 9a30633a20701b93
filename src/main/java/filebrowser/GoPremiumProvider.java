package filebrowser;

import androidx.annotation.Nullable;

import filesource.FileEntry;

/**
 * Implemented by a host activity that puts a go-premium card at the top of folder lists.
 */
public interface GoPremiumProvider {
    /**
     * The card entry, or null when no card is shown now.
     */
    @Nullable
    FileEntry getGoPremiumEntry();
}
