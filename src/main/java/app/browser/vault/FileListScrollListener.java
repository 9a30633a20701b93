/*
 * Passes the list's last visible item position to the fragment's loader through setMode whenever
 * the list scrolls vertically.
 */
package app.browser.vault;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.libfilemng.fragment.base.BrivaRia;

public final class FileListScrollListener extends RecyclerView.OnScrollListener {

    public final BrivaRia fragment;

    public FileListScrollListener(final BrivaRia fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onScrolled(@NonNull final RecyclerView recyclerView, final int dx, final int dy) {
        // Horizontal-only scrolls and RecyclerView's zero-distance calls after a layout pass are
        // ignored.
        if (dy == 0)
            return;

        // The cast also holds for GridLayoutManager, a LinearLayoutManager subclass;
        // findLastVisibleItemPosition gives RecyclerView.NO_POSITION (-1) when nothing is shown.
        LinearLayoutManager llm = (LinearLayoutManager) fragment.recyclerView.getLayoutManager();
        int lastVisible = llm.findLastVisibleItemPosition();
        fragment.getLoader().setMode(lastVisible);
    }
}
