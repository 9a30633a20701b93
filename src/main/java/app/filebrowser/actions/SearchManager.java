package app.filebrowser.actions;

import androidx.annotation.WorkerThread;

import com.fenlerel.connect.common.files.SearchRequest;

import java.io.IOException;
import java.util.List;

import filesource.FileEntry;

/**
 * Pages through the results of a cloud search: each load returns the next batch in the current
 * sort order, until a load returns nothing.
 */
public interface SearchManager {
    /** Forgets the loaded pages, so the next load starts again. */
    void clear();

    /** True when every page has been fetched from the server. */
    boolean isDone();

    /** The next amount of results; a negative amount means all that are left. */
    @WorkerThread
    List<FileEntry> load(int amount) throws IOException;

    @WorkerThread
    List<FileEntry> loadAll() throws IOException;

    void setSortOrder(SearchRequest.SortOrder sortOrder);

    boolean isEmpty();
}
