package app.browser.vault;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Directory display settings. Copies are shallow, so sets, filters and the cached pattern are
 * shared between copies. The empty-set defaults cannot be modified, so callers replace them rather
 * than adding to them.
 */
public class DirViewState implements Cloneable {
    @NonNull
    public DirSort sort = DirSort.Nothing;
    public boolean sortReversed;
    public boolean foldersFirst;
    @NonNull
    public Set<Uri> selectedUris = Collections.emptySet();
    public DirViewMode viewMode = DirViewMode.List;
    public boolean showThumbnails;
    public boolean showLabels = true;
    public boolean showFileSizes;
    public boolean showHidden;
    public boolean showDates;
    public boolean multiSelect;
    @Nullable
    public Uri rootUri;
    public Uri extraUri;
    @NonNull
    public Set<Uri> extraUris = Collections.emptySet();
    public boolean selectionMode;
    @Nullable
    public FileExtFilter includeFilter;
    @Nullable
    public FileExtFilter excludeFilter;
    @Nullable
    public String searchText;
    @Nullable
    public String quotedPattern;
    public boolean ignoreCase;
    public boolean includeHidden;
    @Nullable
    public Pattern cachedPattern;
    public int columnCount;
    /**
     * Folders are sorted as their own group ahead of the files; reversing keeps them in front.
     */
    public boolean groupedSort;
    /**
     * The uris selected in the list, which the loader turns into the result's selection.
     */
    @NonNull
    public Set<Uri> selection = Collections.emptySet();
    /**
     * Lists the folders of the backup settings screen, whose entries carry their backup state.
     */
    public boolean backupSettingsMode;
    /**
     * Entry to scroll to in the next result, with whether its context menu opens and whether it
     * is highlighted.
     */
    @Nullable
    public Uri scrollTarget;
    public boolean openContextMenu;
    public boolean highlight;

    /**
     * Returns null only if cloning throws, which Cloneable rules out for this class.
     */
    public final DirViewState copy() {
        try {
            return (DirViewState) super.clone();
        } catch (CloneNotSupportedException e) {
            Debug.assertCause(e);
            return null;
        }
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            Debug.assertCause(e);
            return null;
        }
    }

    /**
     * Builds and caches a literal, case-insensitive search pattern. For "a.b" the dot matches only
     * a dot. Changing searchText requires clearing cachedPattern, or the old pattern keeps being
     * returned.
     */
    @Nullable
    public final Pattern getPattern() {
        if (cachedPattern != null) {
            Debug.checkAssert(cachedPattern.pattern() == quotedPattern);
            return cachedPattern;
        }
        if (searchText == null) {
            return null;
        }
        quotedPattern = Pattern.quote(searchText);
        cachedPattern = Pattern.compile(quotedPattern, Pattern.CASE_INSENSITIVE);
        return cachedPattern;
    }
}
