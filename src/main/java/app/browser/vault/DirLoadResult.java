package app.browser.vault;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.groups.SearchState;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.base.DirSelection;
import filesource.FileEntry;

import java.util.Collections;
import java.util.List;

/**
 * Result of one directory load. The error constructor leaves entries, sortedEntries and viewState
 * null.
 */
public class DirLoadResult implements Cloneable {
    @Nullable
    public final Throwable error;
    public List<FileEntry> entries;
    public DirSelection selection;
    @NonNull
    public DirViewState viewState;
    public boolean fromCache;
    public boolean isLoading;
    public List<FileEntry> sortedEntries;
    public int directoryCount;
    public boolean visible = true;
    @Nullable
    public SearchState searchState;
    public boolean isComplete;
    public boolean refreshing = false;
    @Nullable
    public FileEntry currentEntry;
    public Uri cachedUri;
    public int cachedIndex = -1;
    /**
     * Set by the loader once hidden entries are removed and the entries are flagged, so that this
     * is done once per raw result.
     */
    public boolean prepared;
    /**
     * Set on results made by the loader's background pass; only those are delivered.
     */
    public boolean backgroundLoaded;
    /**
     * The result is no longer needed and may drop its cached data.
     */
    public boolean release;
    /**
     * Makes the loader release this result as soon as it is delivered.
     */
    public boolean forceRelease;
    /**
     * True when no entry is left after filtering.
     */
    public boolean empty;
    /**
     * Index of the entry to scroll to, or -1.
     */
    public int scrollIndex = -1;
    @Nullable
    public Uri scrollTarget;
    /**
     * Version of the listed data, when the source reports one; negative when unknown.
     */
    public long version = -1;

    public long getVersion() {
        return version;
    }

    public DirLoadResult(final Throwable error) {
        this.error = error;
    }

    public DirLoadResult() {
        // The cast selects the list constructor, so the result is an empty, error-free result.
        this((List<FileEntry>) null);
    }

    public DirLoadResult(final List<FileEntry> files) {
        this.error = null;
        // Null becomes an empty list. Only sortedEntries is set; entries stays null.
        final List<FileEntry> entries1 = files != null ? files : Collections.emptyList();
        this.sortedEntries = entries1;
        for (final FileEntry entry : entries1) {
            if (entry.isDirectory()) {
                // Counts the entries whose isDirectory() is true.
                this.directoryCount++;
            }
        }
    }

    /**
     * Shallow: lists, selection and viewState are shared with the copy.
     */
    @Override
    public final DirLoadResult clone() {
        try {
            return (DirLoadResult) super.clone();
        } catch (CloneNotSupportedException e) {
            Debug.assertCause(e);
            return null;
        }
    }

    /**
     * @return index of the entry whose uri equals the view state's root uri, or -1
     */
    public final int indexOfCurrent() {
        // The cache is keyed by Uri identity. An equal but distinct Uri recomputes, and replacing
        // entries under the same rootUri returns the stale index.
        if (cachedUri == viewState.rootUri) {
            return cachedIndex;
        }
        cachedUri = viewState.rootUri;

        // Starts at -1 and is incremented before the test, so the first entry is index 0. entries
        // must be non-null.
        int index = -1;
        for (final FileEntry entry : entries) {
            index++;
            if (entry.getUri().equals(viewState.rootUri)) {
                return cachedIndex = index;
            }
        }
        cachedIndex = -1;
        return cachedIndex;
    }
}
