/*
 * Gives a BrivaRia a view delegate in which each interface hook forwards to the static
 * BrivaRiaDefaults method of the same name. Each call passes the delegate itself as the first
 * argument and the hook's own arguments after it, unchanged. The BrivaRia is fixed at construction
 * and kept in dir for subclasses and for the defaults that receive this delegate. The six public
 * final methods with empty bodies do nothing, and subclasses cannot replace them. All other hooks
 * can be overridden one at a time.
 */
package app.files.actions;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.browser.BrivaRiaDefaults;
import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;

import com.fenlerel.android.ui.NestedScrollingRecyclerView;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirSelection;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

import filesource.FileEntry;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base of the view delegates that a BrivaRia gets when BrivaRia.viewDelegateFactory is set. Every
 * hook answers as ViewDelegate.DEFAULT does (BrivaRiaDefaults); subclasses override the ones they
 * change.
 */
public class BrivaRiaCallbacks implements BrivaRia.ViewDelegate {
    /**
     * Shared holder with no members; it exists only as this static field.
     */
    public static final Companion Companion = new Companion();
    /**
     * Set once in the constructor; it cannot be null, because the constructor rejects null first.
     */
    public final BrivaRia dir;

    /**
     * Final and empty, so calling it has no effect, and no subclass can give it one.
     */
    public final void onEntriesChanged() {
    }

    public BrivaRiaCallbacks(BrivaRia dir) {
        // Fails fast with an exception before the field is assigned, so dir is never null.
        Intrinsics.checkNotNullParameter(dir, "dir");
        this.dir = dir;
    }

    public final void onRefreshRequested() {
    }

    public final void onLoadStarted() {
    }

    public final void onViewModeUpdated() {
    }

    public final void onFilterChanged() {
    }

    public final void onSelectionChanged() {
    }

    public final void onLoadFinished() {
    }

    /**
     * The hooks from here on keep no state of their own; each result comes only from the
     * BrivaRiaDefaults call it forwards to.
     */
    @Override
    public void applyViewMode(NestedScrollingRecyclerView view, DirViewMode mode) {
        BrivaRiaDefaults.applyViewMode(this, view, mode);
    }

    @Override
    public Boolean onContextItemSelected(int itemId, FileEntry entry) {
        return BrivaRiaDefaults.onContextItemSelected(this, itemId, entry);
    }

    @Override
    public boolean hasCustomContent() {
        return BrivaRiaDefaults.hasCustomContent(this);
    }

    @Override
    public FileEntry createHeaderEntry(String title, int position, DirViewMode mode) {
        return BrivaRiaDefaults.createHeaderEntry(this, title, position, mode);
    }

    @Override
    public Boolean shouldShowBackButton() {
        return BrivaRiaDefaults.shouldShowBackButton(this);
    }

    @Override
    public boolean hasCustomEmptyMessage() {
        return BrivaRiaDefaults.hasCustomEmptyMessage(this);
    }

    @Override
    public int getContextMenuRes() {
        return BrivaRiaDefaults.getContextMenuRes(this);
    }

    @Override
    public int getEmptyIconRes() {
        return BrivaRiaDefaults.getEmptyIconRes(this);
    }

    @Override
    public void addOpenExtras(FileEntry entry, Bundle extras) {
        BrivaRiaDefaults.addOpenExtras(this, entry, extras);
    }

    @Override
    public RecyclerView.ItemDecoration getGridItemDecoration() {
        return BrivaRiaDefaults.getGridItemDecoration(this);
    }

    @Override
    public void reset() {
        BrivaRiaDefaults.reset(this);
    }

    @Override
    public void prepareMultiSelectionMenu(Menu menu) {
        BrivaRiaDefaults.prepareMultiSelectionMenu(this, menu);
    }

    @Override
    public int getEmptyMessageRes() {
        return BrivaRiaDefaults.getEmptyMessageRes(this);
    }

    @Override
    public void onLoadingEntries(List<FileEntry> entries, int offset) {
        BrivaRiaDefaults.onLoadingEntries(this, entries, offset);
    }

    @Override
    public boolean canSelectAll(DirSelection selection) {
        return BrivaRiaDefaults.canSelectAll(this, selection);
    }

    @Override
    public String getSelectionStatusText(int count) {
        return BrivaRiaDefaults.getSelectionStatusText(this, count);
    }

    @Override
    public int getLoadingLayout() {
        return BrivaRiaDefaults.getLoadingLayout(this);
    }

    @Override
    public boolean onLocationChosen(Uri uri) {
        return BrivaRiaDefaults.onLocationChosen(this, uri);
    }

    @Override
    public int getMenuResId() {
        return BrivaRiaDefaults.getMenuResId(this);
    }

    @Override
    public void toggleViewMode() {
        BrivaRiaDefaults.toggleViewMode(this);
    }

    @Override
    public void onChooserClosed() {
        BrivaRiaDefaults.onChooserClosed(this);
    }

    @Override
    public void prepareSelectionMenu(Menu menu) {
        BrivaRiaDefaults.prepareSelectionMenu(this, menu);
    }

    @Override
    public void onOperationFinished(PrivoViaManager.OpType opType, PrivoViaManager.OpResult result,
            List<FileEntry> results, PasteArgs args) {
        BrivaRiaDefaults.onOperationFinished(this, opType, result, results, args);
    }

    @Override
    public int getSelectionCount() {
        return BrivaRiaDefaults.getSelectionCount(this);
    }

    @Override
    public String getEmptyTitle() {
        return BrivaRiaDefaults.getEmptyTitle(this);
    }

    @Override
    public void onEntriesLoaded(List<FileEntry> entries, DirViewMode mode, int offset, boolean empty) {
        BrivaRiaDefaults.onEntriesLoaded(this, entries, mode, offset, empty);
    }

    @Override
    public boolean showMultiProperties(DirSelection selection) {
        return BrivaRiaDefaults.showMultiProperties(this, selection);
    }

    @Override
    public void onAttach(Activity activity) {
        BrivaRiaDefaults.onAttach(this, activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BrivaRiaDefaults.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        BrivaRiaDefaults.onConfigurationChanged(this, configuration);
    }

    @Override
    public void onDestroy() {
        BrivaRiaDefaults.onDestroy(this);
    }

    @Override
    public void onResume() {
        BrivaRiaDefaults.onResume(this);
    }

    @Override
    public Boolean onEntryClick(FileEntry entry) {
        return BrivaRiaDefaults.onEntryClick(this, entry);
    }

    @Override
    public void prepareEntryMenu(FileEntry entry, Menu menu) {
        BrivaRiaDefaults.prepareEntryMenu(this, entry, menu);
    }

    @Override
    public void onCreateLoadParams(DirViewState params) {
        BrivaRiaDefaults.onCreateLoadParams(this, params);
    }

    @Override
    public int getEmptyLayout() {
        return BrivaRiaDefaults.getEmptyLayout(this);
    }

    @Override
    public View getSnackbarAnchor() {
        return BrivaRiaDefaults.getSnackbarAnchor(this);
    }

    @Override
    public void onResultApplied(DirLoadResult result) {
        BrivaRiaDefaults.onResultApplied(this, result);
    }

    @Override
    public void onEmptyViewShown(View view) {
        BrivaRiaDefaults.onEmptyViewShown(this, view);
    }

    @Override
    public Boolean shouldShowSearch() {
        return BrivaRiaDefaults.shouldShowSearch(this);
    }

    @Override
    public String getLocationTitle(Uri uri) {
        return BrivaRiaDefaults.getLocationTitle(this, uri);
    }

    @Override
    public void onSearchStateChanged(boolean closed) {
        BrivaRiaDefaults.onSearchStateChanged(this, closed);
    }

    @Override
    public boolean onMenuItemSelected(int itemId) {
        return BrivaRiaDefaults.onMenuItemSelected(this, itemId);
    }

    /**
     * Has no fields or methods, so the Companion field above carries no behaviour.
     */
    public static final class Companion {
    }
}
