package search;

import androidx.annotation.Nullable;

import app.filebrowser.actions.SearchManager;

/**
 * The screen that pages a library search over the cloud drive: it makes the search source (the
 * paginator) that the library loader fetches its pages from; null while signed out.
 */
public interface PaginatorFactory {
    @Nullable
    SearchManager createPaginator();
}
