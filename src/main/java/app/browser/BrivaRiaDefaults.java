/*
 * Holds a static fallback for each ViewDelegate hook. Each one takes the delegate d and ignores
 * it, so a result depends only on the other arguments, and canSelectAll is the only one that reads
 * any of them. None keeps state, so the hooks can be called in any order and any number of times.
 */
package app.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;

import com.fenlerel.android.ui.NestedScrollingRecyclerView;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirSelection;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

import filesource.FileEntry;

import java.util.List;

/**
 * The default behaviour of every BrivaRia.ViewDelegate hook, used by ViewDelegate.DEFAULT: a null
 * Boolean or object means no opinion, a resource of 0 means the fragment's own resource, and the
 * notifications change nothing.
 */
public final class BrivaRiaDefaults {
    /**
     * There is no instance to create, because every member is static.
     */
    private BrivaRiaDefaults() {
    }

    public static void applyViewMode(BrivaRia.ViewDelegate d, NestedScrollingRecyclerView view, DirViewMode mode) {
    }

    @Nullable
    public static Boolean onContextItemSelected(BrivaRia.ViewDelegate d, int itemId, FileEntry entry) {
        // Returns null, not false, so "no opinion" stays apart from "not handled" for every item
        // id and entry.
        return null;
    }

    public static boolean hasCustomContent(BrivaRia.ViewDelegate d) {
        // False, so the fragment's own content is kept.
        return false;
    }

    @Nullable
    public static FileEntry createHeaderEntry(BrivaRia.ViewDelegate d, String title, int position, DirViewMode mode) {
        // Inserts no header entry for any title, position or view mode.
        return null;
    }

    @Nullable
    public static Boolean shouldShowBackButton(BrivaRia.ViewDelegate d) {
        // Returns null, so whether a back button shows is left to the fragment.
        return null;
    }

    public static boolean hasCustomEmptyMessage(BrivaRia.ViewDelegate d) {
        return false;
    }

    public static int getContextMenuRes(BrivaRia.ViewDelegate d) {
        return 0;
    }

    public static int getEmptyIconRes(BrivaRia.ViewDelegate d) {
        // This is the same rule as the other resource getters: 0 never names a real resource here,
        // so the caller must treat it as unset.
        return 0;
    }

    public static void addOpenExtras(BrivaRia.ViewDelegate d, FileEntry entry, Bundle extras) {
    }

    /**
     * No decoration of its own: the grid is laid out with the fragment's padding only.
     */
    @Nullable
    public static RecyclerView.ItemDecoration getGridItemDecoration(BrivaRia.ViewDelegate d) {
        return null;
    }

    public static void reset(BrivaRia.ViewDelegate d) {
    }

    public static void prepareMultiSelectionMenu(BrivaRia.ViewDelegate d, Menu menu) {
    }

    public static int getEmptyMessageRes(BrivaRia.ViewDelegate d) {
        return 0;
    }

    public static void onLoadingEntries(BrivaRia.ViewDelegate d, List<FileEntry> entries, int offset) {
    }

    /**
     * Select all is offered while some selectable entry is not selected yet.
     */
    public static boolean canSelectAll(BrivaRia.ViewDelegate d, DirSelection selection) {
        // The result depends only on the selection. For example, with 5 selectable entries and 3
        // selected, isAllSelected is false, so this returns true. With all 5 selected it returns
        // false and Select all is withdrawn.
        return !selection.isAllSelected();
    }

    /**
     * Null lets the host show the plain count.
     */
    @Nullable
    public static String getSelectionStatusText(BrivaRia.ViewDelegate d, int count) {
        return null;
    }

    public static int getLoadingLayout(BrivaRia.ViewDelegate d) {
        return 0;
    }

    public static boolean onLocationChosen(BrivaRia.ViewDelegate d, Uri uri) {
        // Returns false, so the chosen uri is not taken over here and the caller goes on with its
        // own handling.
        return false;
    }

    public static int getMenuResId(BrivaRia.ViewDelegate d) {
        return 0;
    }

    public static void toggleViewMode(BrivaRia.ViewDelegate d) {
    }

    public static void onChooserClosed(BrivaRia.ViewDelegate d) {
    }

    public static void prepareSelectionMenu(BrivaRia.ViewDelegate d, Menu menu) {
    }

    public static void onOperationFinished(BrivaRia.ViewDelegate d, PrivoViaManager.OpType opType,
            PrivoViaManager.OpResult result, List<FileEntry> results, PasteArgs args) {
    }

    public static int getSelectionCount(BrivaRia.ViewDelegate d) {
        // Returns zero rather than the real count, because the fallback keeps no selection of its
        // own. Callers that need the count must read it from the fragment's selection.
        return 0;
    }

    @Nullable
    public static String getEmptyTitle(BrivaRia.ViewDelegate d) {
        return null;
    }

    public static void onEntriesLoaded(BrivaRia.ViewDelegate d, List<FileEntry> entries, DirViewMode mode, int offset,
            boolean empty) {
    }

    public static boolean showMultiProperties(BrivaRia.ViewDelegate d, DirSelection selection) {
        return false;
    }

    public static void onAttach(BrivaRia.ViewDelegate d, Activity activity) {
    }

    public static void onActivityResult(BrivaRia.ViewDelegate d, int requestCode, int resultCode, Intent data) {
    }

    public static void onConfigurationChanged(BrivaRia.ViewDelegate d, Configuration configuration) {
    }

    public static void onDestroy(BrivaRia.ViewDelegate d) {
    }

    public static void onResume(BrivaRia.ViewDelegate d) {
    }

    @Nullable
    public static Boolean onEntryClick(BrivaRia.ViewDelegate d, FileEntry entry) {
        // Returns null, so the click goes on to the fragment's own opening of the entry.
        return null;
    }

    public static void prepareEntryMenu(BrivaRia.ViewDelegate d, FileEntry entry, Menu menu) {
    }

    public static void onCreateLoadParams(BrivaRia.ViewDelegate d, DirViewState params) {
    }

    public static int getEmptyLayout(BrivaRia.ViewDelegate d) {
        return 0;
    }

    /**
     * No anchor: offline changes are then reported without a snackbar.
     */
    @Nullable
    public static View getSnackbarAnchor(BrivaRia.ViewDelegate d) {
        return null;
    }

    public static void onResultApplied(BrivaRia.ViewDelegate d, DirLoadResult result) {
    }

    public static void onEmptyViewShown(BrivaRia.ViewDelegate d, View view) {
    }

    @Nullable
    public static Boolean shouldShowSearch(BrivaRia.ViewDelegate d) {
        // Returns null, so whether search shows is left to the fragment.
        return null;
    }

    @Nullable
    public static String getLocationTitle(BrivaRia.ViewDelegate d, Uri uri) {
        // Has no title of its own for any uri.
        return null;
    }

    public static void onSearchStateChanged(BrivaRia.ViewDelegate d, boolean closed) {
    }

    public static boolean onMenuItemSelected(BrivaRia.ViewDelegate d, int itemId) {
        // Returns false for every item id, so the menu item is not consumed here.
        return false;
    }
}
