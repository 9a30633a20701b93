/*
 * Contract between the file browser's fragments and the screen that hosts them. It covers
 * navigation, titles, search, selection, progress, the action buttons and the app bar. Only some
 * methods are abstract. The defaults either do nothing, return a fixed answer, or forward to
 * another member. So overriding a base method such as getContentView, getSearchLayout,
 * setLocationTitle, getPositiveButton or onLoadError also changes the defaults built on it.
 */
package navigation;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.fragment.LocalSearchEditText;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.LongPressMode;
import com.fenlerel.office.OfficeHost;

import java.util.List;

import app.filemanager.DeleteResultDialogs;

import filebrowser.NavigationListener;

import filesource.FileEntry;

public interface BrowserView extends FragmentNavigator, OfficeHost.Callbacks, DeleteResultDialogs.DeleteResultCallback,
        NavigationListener {
    /**
     * hideProgress routes through this with false.
     */
    void setProgressVisible(boolean progress);

    /**
     * Shows the title of the location.
     */
    default void showLocationTitle(CharSequence title) {
        // setLocationTitle does nothing by default, so a title appears only on hosts that override
        // it.
        setLocationTitle(title);
    }

    boolean isEntrySelectable(@NonNull FileEntry entry);

    void openEntry(@Nullable final Uri parentUri, @NonNull final FileEntry entry, @Nullable Bundle extras);

    default void refreshCurrentView() {
    }

    /**
     * Returns true when the host used the back press itself.
     */
    default boolean consumeBackPress() {
        return false;
    }

    default View getRootView() {
        // Is null until the host has a content view; isReady uses the same check.
        return getContentView();
    }

    default void setTitleRes(int titleRes) {
    }

    boolean isPickerMode();

    /**
     * True once the host has its content view, so fragments can lay themselves out against it.
     */
    default boolean isReady() {
        return getContentView() != null;
    }

    default boolean isCollapsed() {
        return false;
    }

    void setToolbarTitleRes(int toolbarTitleRes);

    default void setLocationSubtitle(@Nullable String subtitle) {
    }

    LocalSearchEditText getSearchEditText();

    default void clearSelection() {
    }

    PrivoViaManager getTaskManager();

    default boolean isAllSelected() {
        return false;
    }

    @NonNull
    LongPressMode getLongPressMode();

    default boolean isSearchVisible() {
        // With the default null layout this is false. Otherwise only View.VISIBLE counts, so
        // INVISIBLE and GONE both give false.
        View layout = getSearchLayout();
        return layout != null && layout.getVisibility() == View.VISIBLE;
    }

    default TextView getPathLabel() {
        return null;
    }

    default boolean isRootVisible() {
        return false;
    }

    boolean isLoading();

    AppBarLayout getAppBarLayout();

    default void closeSearch() {
        // Only fires the onSearchClosed hook; nothing here hides getSearchLayout.
        onSearchClosed();
    }

    default Button getActionButton() {
        // Is null unless the host overrides getPositiveButton.
        return getPositiveButton();
    }

    default void showError(Throwable e) {
        // Nothing happens unless the host overrides onLoadError.
        onLoadError(e);
    }

    boolean isMultiSelecting();

    void updateBreadcrumbs(List<LocationInfo> breadCrumbs, Fragment fragment);

    default boolean isRecentVisible() {
        return false;
    }

    void dismissDialogs();

    boolean canNavigateUp();

    void onResumeUi();

    default void hideProgress() {
        setProgressVisible(false);
    }

    default void updateTitleBar() {
    }

    default Button getBottomButton() {
        // Is null unless the host overrides getNegativeButton.
        return getNegativeButton();
    }

    default boolean isFabVisible() {
        return false;
    }

    boolean isInSelectionMode();

    default boolean isActionModeActive() {
        // Follows isInSelectionMode unless overridden.
        return isInSelectionMode();
    }

    /**
     * isReady, getRootView and, through them, layout by fragments depend on this being non-null.
     */
    View getContentView();

    /* The host's modes and parts; a plain browser host has none of these. */

    default void setSearchHint(@Nullable String text) {
    }

    /**
     * The search prompt ("search in" the folder) and the hint under it.
     */
    default void setSearchPrompt(@Nullable String prompt, @Nullable String hint) {
        // The default passes only the prompt on, so a host that shows the hint must override this
        // method.
        setSearchHint(prompt);
    }

    /**
     * The text typed in the search field changed.
     */
    default void onSearchTextChanged(CharSequence text) {
    }

    /**
     * Number of entries picked in the storage analyzer, for hosts that show it.
     */
    default void setSelectedCount(int count) {
    }

    /**
     * Whether every entry of the list fits on the screen, for hosts that collapse their bars.
     */
    default void setAllItemsVisible(boolean visible) {
    }

    default int getToolbarHeight() {
        AppBarLayout bar = getAppBarLayout();
        // Is 0 when the host has no app bar, and also before layout, since getHeight is 0 until
        // the view is measured and laid out.
        return bar != null ? bar.getHeight() : 0;
    }

    /**
     * Whether the user may switch between list and grid here.
     */
    default boolean canChangeViewMode() {
        return true;
    }

    /**
     * Hosts that can convert files offer the convert action.
     */
    default boolean isConvertEnabled() {
        return false;
    }

    default boolean collapseFab() {
        return false;
    }

    default Button getPositiveButton() {
        // Returning null here makes getActionButton null too.
        return null;
    }

    default Button getNegativeButton() {
        return null;
    }

    default boolean isSaveMode() {
        return false;
    }

    default boolean isCopyMode() {
        return false;
    }

    default boolean isDialogMode() {
        return false;
    }

    default boolean isMultiSelect() {
        return false;
    }

    default boolean isReadOnly() {
        return false;
    }

    default boolean isEmbedded() {
        return false;
    }

    default boolean isPaneMode() {
        return false;
    }

    default boolean isLargeScreen() {
        return false;
    }

    default boolean isChangingTheme() {
        return false;
    }

    default boolean isPaused() {
        return false;
    }

    default boolean isSearchEnabled() {
        return true;
    }

    default boolean showsBreadcrumbs() {
        return true;
    }

    default boolean hasCloudAccounts() {
        return false;
    }

    default boolean isEntryDisabled(FileEntry fileEntry) {
        return false;
    }

    default int getToolbarOffset() {
        return 0;
    }

    default void setLocationTitle(CharSequence title) {
    }

    default void setHomeIndicator(int drawable) {
    }

    default void setFabVisibility(int visibility) {
    }

    default void onSearchModeChanged(boolean active) {
    }

    default void onSearchOpened() {
    }

    default void onSearchClosed() {
    }

    default void onEntriesLoaded() {
    }

    default void onEntriesSelected() {
    }

    default void onLoadError(Throwable t) {
    }

    default void refreshOptionsMenu() {
    }

    default void updateFab() {
    }

    default boolean onFabClicked() {
        return false;
    }

    default void pickFile() {
    }

    default TextView getSearchResultsView() {
        return null;
    }

    default View getSearchLayout() {
        return null;
    }

    default View getProgressLayout() {
        return null;
    }

    /**
     * Locations reported by the shown fragment go to the breadcrumbs.
     */
    @Override
    default void onLocationChanged(List<LocationInfo> locationInfos, Fragment fragment) {
        // Hands the list and fragment over unchanged, so a host gets breadcrumb updates by
        // implementing updateBreadcrumbs alone.
        updateBreadcrumbs(locationInfos, fragment);
    }
}
