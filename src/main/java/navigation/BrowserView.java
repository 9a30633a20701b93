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

import filesource.FileEntry;

/**
 * Everything the file browser host exposes to its fragments: title and subtitle, progress,
 * selection and multi-select state, search field, toolbar, FAB, breadcrumbs and buttons. Through
 * the extended interfaces it also navigates and receives office host and delete-result callbacks.
 */
public interface BrowserView extends FragmentNavigator, OfficeHost.Callbacks, DeleteResultDialogs.DeleteResultCallback {
    void setProgressVisible(boolean progress);

    void setTitle2(CharSequence title);

    boolean isEntrySelectable(@NonNull FileEntry entry);

    void openEntry(@Nullable final Uri parentUri, @NonNull final FileEntry entry, @Nullable Bundle extras);

    void refreshCurrentView();

    boolean consumeBackPress();

    View getRootView();

    void setTitleRes(int titleRes);

    boolean isPickerMode();

    boolean isCollapsed();

    void setToolbarTitleRes(int toolbarTitleRes);

    void setSubtitle2(@Nullable String subtitle);

    LocalSearchEditText getSearchEditText();

    void clearSelection();

    PrivoViaManager getTaskManager();

    boolean isAllSelected();

    @NonNull
    LongPressMode getLongPressMode();

    boolean isSearchVisible();

    TextView getPathLabel();

    boolean isRootVisible();

    boolean isLoading();

    AppBarLayout getAppBarLayout();

    void closeSearch();

    Button getActionButton();

    void showError(Throwable e);

    boolean isMultiSelecting();

    void updateBreadcrumbs(List<LocationInfo> breadCrumbs, Fragment fragment);

    boolean isRecentVisible();

    void dismissDialogs();

    boolean canNavigateUp();

    void onResumeUi();

    void hideProgress();

    void updateTitleBar();

    Button getBottomButton();

    boolean isFabVisible();

    boolean isInSelectionMode();

    boolean isActionModeActive();

    View getContentView();
}
