/*
 * Shows one location's entries as a list or grid inside a RecyclerView, and starts file operations
 * on them. In onActivityCreated a subclass-made DirectoryLoader gets the starting view state. The
 * loader passes each entry list through onEntriesReady, where the premium card, date headers and
 * ad rows are spliced in. onResultLoaded then hands the result to applyListing, which switches
 * among the list, empty, error and loading views and takes the result's selection as the live one.
 * Copy, cut, move, unzip, compress, rename, new-file, delete and vault actions store their
 * operands in fragment fields before a chooser, name dialog or SAF op reads them back. The
 * ViewDelegate lets a delegate answer first, with the fragment's own default used when it returns
 * null or a resource of zero or less.
 */
package com.fenlerel.libfilemng.fragment.base;

import com.fenlerel.android.BaseApplication;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;

import archive.ArchiveUris;

import app.concurrent.ResultTask;
import app.concurrent.VoidTask;

import app.bookmarks2.BookmarkManager;

import app.browser.ActionCallback;
import app.browser.vault.RoundedIconTask;
import app.browser.BrivaRiaDefaults;
import app.browser.vault.DividerItemDecoration;
import com.fenlerel.files.EmptyHolder;
import app.browser.vault.EntryActionListener;
import app.browser.vault.EntryAdapter;
import app.browser.vault.ThumbnailManager;
import app.browser.FragmentNavRunnable;
import app.browser.FragmentTaskRunnable;
import app.browser.vault.ShortcutHelper;
import app.browser.vault.VaultPasteCallback;
import app.browser.vault.SnackbarVaultAction;
import app.browser.vault.VaultClickListener;
import app.browser.vault.ScrollTouchListener;

import accounts.CloudUris;
import app.cloud.cache.CloudCacheManager;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.android.UriHolder;
import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ads.AdContainer;
import com.fenlerel.android.ads.AdsHost;
import com.fenlerel.android.ads.AdsManager;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.android.ui.NestedScrollingRecyclerView;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.android.ui.fastscroll.FCFastScroller;
import com.fenlerel.android.ui.qualabex.PopupMenuMSTwoRowsToolbar;
import com.fenlerel.android.ui.qualabex.TwoRowMenuHelper;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.fc_common.backup.BackupMessages;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.OpenWithActivity;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.copypaste.PasteResultListener;
import com.fenlerel.libfilemng.copypaste.PasteTask;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.BookmarkAccountListEntry;
import com.fenlerel.libfilemng.entry.BookmarkListEntry;
import com.fenlerel.libfilemng.entry.DocumentFileEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.entry.NativeAdGridEntry;
import com.fenlerel.libfilemng.entry.NativeAdListEntry;
import com.fenlerel.libfilemng.entry.SortHeaderListGridEntry;
import com.fenlerel.libfilemng.entry.SubheaderListGridEntry;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.MusicPlayerTryToPlayFilter;
import com.fenlerel.libfilemng.fragment.LocalSearchEditText;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.archive.rar.RarBrivaRia;
import com.fenlerel.libfilemng.fragment.archive.zip.ZipBrivaRia;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.libfilemng.fragment.chooser.ChooserArgs;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import deepsearch.DeepSearchLoader;
import com.fenlerel.libfilemng.fragment.dialog.MenuBottomSheetDialog;
import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;
import com.fenlerel.libfilemng.fragment.documentfile.DocumentFileUtils;
import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;
import com.fenlerel.libfilemng.safpermrequest.SafRequestOp;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import app.filemng.saf.SafFiles;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.login.AccountChangedDialogListener;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.FileSaver;
import com.fenlerel.office.chat.ChatUtils;
import com.fenlerel.office.exceptions.DownloadQuotaExceededException;
import crashreport.CrashReportData;
import crashreport.ErrorDialogs;
import com.fenlerel.office.exceptions.Message;
import filesource.FileEntry;
import com.fenlerel.office.rate_dialog.CountedAction;
import com.fenlerel.registration2.types.PremiumFeatures;
import com.fenlerel.updatemanager.DirUpdateManager;
import app.util.FileUtils2;

import app.core.BasePermissionActivity;
import common.AppPackages;

import config.SpanCountRunnable;

import app.soldatra.dir.MdBrivaRiaDelegate;

import app.dialogs.TransactionDialogFactory;

import fastscroll.FastScrollViewProvider;



import filebrowser.GoPremiumProvider;
import app.filebrowser.actions.PendingOpFragment;
import app.filebrowser2.FileListProvider;

import app.accounts.RestrictionsHelper;
import app.accounts.FileClipboard;
import app.accounts.CloudHelper;
import app.accounts.RateDialogManager;

import app.gopremium.EmptyViewLayoutRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import toolbar.MenuCallback;

import actions.ActionMenu;

import app.files2.FileNameMatcher;

import navigation.BrowserView;
import navigation.ViewSettingsHost;
import navigation.MenuHost;
import app.filebrowser.actions.SelectionActionMode;
import app.accounts.HiddenFilesSettings;
import navigation.MenuActionHandler;
import navigation.NavigationMarker;
import navigation.WallpaperCropHelper;

import app.network.NetworkUtils;

import openwith.OpenWithCache;

import app.popup.DropDownPopup;

import com.fenlerel.content.PrefsNamespace;


import share.ShareBuilder;

import storage.StorageVolumeManager;


import tracking.ObjectTracker;

import app.util.ActivityHelper;
import app.util.UriUtils;

import app.util2.AppUtils;
import app.util2.DialogUtils;
import app.util2.DimensionUtils;

import pelvivik.ZipUris;

/**
 * Subclasses supply createDirLoader and createFolder. Lifecycle callbacks, the loader listener,
 * the menu callbacks and the chooser and name-dialog results all land on the same fields, so a
 * change to one path usually affects several others.
 */
public abstract class BrivaRia extends SwipeToRefreshBasicBrivaRia implements EntryActionListener, ViewSettingsHost.ViewSettingsListener,
        MenuHost.MenuCallbacks, NavigationMarker, PasteResultListener, DirectoryChooserFragment.ChooserCallbacks,
        MenuActionHandler.MenuActionListener, DirectoryLoader.DirectoryLoaderListener, NameDialogFragment.NameDialogListener,
        WallpaperCropHelper.ActivityLauncher {
    /**
     * The constructor checks only whether this is null, so it has to be set before the fragment is
     * created for an instance to get the MdBrivaRiaDelegate.
     */
    @Nullable
    public static ViewDelegate.Factory viewDelegateFactory;
    public ViewGroup overflowContainer;
    /**
     * Set by showBottomSheet. While it is non-null, a configuration change reloads the listing
     * with the context-menu flag set.
     */
    public FileEntry longPressedEntry;
    /**
     * Whether the pending operands include a folder. prepareChooser sets it, openDirectory,
     * runAfterVaultCheck and MoveOrCopyToOp read it, and cancelOperation resets it to false.
     */
    public boolean operandIsDir;
    public View rootView;
    /**
     * The last paste snackbar. onDetach dismisses it so it does not outlive the fragment's views.
     */
    public Snackbar snackbar;
    /**
     * Set from a feature flag in onCreate. setupCreateFileItem clears it after posting the hint
     * once.
     */
    public boolean showHints;
    public FastScrollViewProvider fastScrollViewProvider;
    public FCFastScroller fastScroller;
    public RecyclerView.ItemDecoration itemDecoration;
    @Nullable
    public ViewOptionsDialog viewOptionsDialog;
    /**
     * Created on first use in onEntriesReady and reused on later loads. The grid entry below works
     * the same way.
     */
    public NativeAdListEntry listAdEntry;
    public NativeAdGridEntry gridAdEntry;
    /**
     * Set in onCreate only when the host activity implements AdsHost. canShowInterstitial treats
     * null as no ad shown.
     */
    public AdsHost adHost;
    /**
     * Handed to every native ad entry, so the ad rows get null when the activity is not an
     * AdContainer.
     */
    @Nullable
    public AdContainer nativeAdHost;
    public DirectoryLoader dirLoader;
    /**
     * Non-null pins the view mode. onCreate sets it to List for storage: locations, and
     * setViewMode and switchViewMode then ignore requests for any other mode.
     */
    @Nullable
    public DirViewMode forcedViewMode;
    /**
     * Uris read from saved state in onCreate. getSelectedUris returns them until applyListing
     * replaces them with the loader's selection.
     */
    public Set<Uri> restoredSelection;
    public NestedScrollingRecyclerView recyclerView;
    public EntryAdapter adapter;
    public View emptyView;
    public TextView emptyMessageView;
    @Nullable
    public TextView emptyTitleView;
    @Nullable
    public ImageView emptyImageView;
    public View errorDetailsView;
    public Button errorButton;
    public FileExtFilter visibilityFilter;
    public MenuHost statusListener;
    public MenuActionHandler menuHelper;
    public View bannerView;
    public TextView searchPromptView;
    public ViewGroup loadingProgressView;
    /**
     * Filled by MoveOrCopyToOp with the chosen folder (a cloud placeholder uri is mapped to the
     * cloud root). openDirectory passes it to the task manager as the base uri.
     */
    public Uri convertedUri;
    /**
     * The operation the open directory chooser is for. openDirectory switches on it once a folder
     * is picked, and onSaveInstanceState keeps it under "operation".
     */
    public ChooserMode chooserMode;
    /**
     * A single operand that replaces the selection when set. unzipEntry, startUnzipChooser and
     * prepareChooser fill it, and openDirectory and cancelOperation clear it.
     */
    public Uri pendingUri;
    /**
     * This flag and highlightScrolledTo go to the loader with the scroll target in onStart and
     * onStop. applyListing resets both once a successful result has been applied.
     */
    public boolean openContextMenu;
    public boolean highlightScrolledTo;
    /**
     * Starts as Loading and stays there until the first result. applyListing moves it to Empty or
     * to the result's mode, showError to Error, and reloadDirectory to PullToRefresh. Many methods
     * act only while mode.isValid holds.
     */
    public DirViewMode viewMode = DirViewMode.Loading;
    public DirSort sortOrder = DirSort.Name;
    public boolean sortReverse = false;
    /**
     * Set through addListener. saveSortPrefs, saveViewModePref, setFileFilter, onPasteFinished and
     * RenameOp cast it to SelectionActionMode.
     */
    public ViewSettingsHost dirModel = null;
    /**
     * Replaced by each applied result's selection and shared with the adapter, so toggles made
     * here show up directly in the rows.
     */
    @NonNull
    public DirSelection selection = DirSelection.EMPTY;
    /**
     * This field and contextUri are set from the menu target in onEntryMenuItem. Compress and
     * RenameOp read them, and RenameOp clears both after starting the rename.
     */
    public FileEntry renameTarget = null;
    public Uri contextUri = null;
    public boolean selectCentered = false;
    public Uri scrollToUri = null;
    /**
     * Set by showCountedAction and kept across recreation under "show_rate". onCreate also sets
     * CONVERT when the arguments carry action code 135.
     */
    public CountedAction pendingAction = null;
    /**
     * Makes the analyzer card event fire at most once per fragment, whether a move or a delete
     * comes first.
     */
    public boolean analyzerCardShown = false;
    /**
     * When non-zero, updateSearchPrompt passes this string resource as the hint shown next to the
     * search prompt.
     */
    public int emptyTextResId = 0;
    /**
     * Read and cleared by updateEmptyViewLayout, which then asks the recycler view for one
     * relayout.
     */
    public boolean needsLayout = false;
    public VaultLoginFullScreenDialog vaultLoginDialog = null;
    /**
     * Posted with a 500 ms delay by showLoadingDelayed. It shows the spinner only if the fragment
     * is still added and the list is still Loading, so fast loads never flash it.
     */
    public Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }
            if (viewMode == DirViewMode.Loading) {
                loadingProgressView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * The last column count computed from a real width. computeColumns falls back to it when the
     * view is narrower than one grid item; it starts at 1.
     */
    public int lastSpanCount = 1;
    /**
     * Fixed at construction: either the shared DEFAULT or an MdBrivaRiaDelegate for this instance.
     */
    @NonNull
    public final ViewDelegate viewDelegate;

    /**
     * Only whether the static factory is set matters. With one set, the fragment is tracked and
     * gets an MdBrivaRiaDelegate; otherwise it shares ViewDelegate.DEFAULT. The choice is final
     * because viewDelegate is final.
     */
    public BrivaRia() {
        ViewDelegate.Factory factory = viewDelegateFactory;
        ViewDelegate delegate;
        if (factory != null) {
            ObjectTracker.track(this, "dir");
            delegate = new MdBrivaRiaDelegate(this);
        } else {
            delegate = ViewDelegate.DEFAULT;
        }
        viewDelegate = delegate;
    }

    /**
     * Builds the entry bottom sheet. The menu resource is inflated into a new ActionMenu only when
     * no preloaded menu is given; otherwise menuId is ignored. showBottomSheet passes -1 as the
     * selection count.
     */
    public static MenuBottomSheetDialog createMenuDialog(Activity context, int menuId, @Nullable ActionMenu preloadedMenu,
            MenuActionHandler handler, FileEntry entry, MenuHost.MenuCallbacks selectionModeCallbacks,
            int selectionCount) {
        MenuBottomSheetDialog dialog = new MenuBottomSheetDialog(handler, selectionModeCallbacks, entry, selectionCount);
        if (preloadedMenu == null) {
            SupportMenuInflater inflater = new SupportMenuInflater(context);
            ActionMenu menu = new ActionMenu(context);
            inflater.inflate(menuId, menu);
            preloadedMenu = menu;
        }
        dialog.menu = preloadedMenu;
        return dialog;
    }

    /**
     * Builds the two-row popup from menuId with icons tinted for the context. Its width is set
     * from the wrap-content layout params, and the popup is returned without being shown.
     */
    public static DropDownPopup createPopupToolbar(Activity context, int menuId, @Nullable ActionMenu preloadedMenu,
            View anchor, MenuCallback listener) {
        PopupMenuMSTwoRowsToolbar contentView = (PopupMenuMSTwoRowsToolbar)
                ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.mstrt_action_popup, null, false);
        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        SupportMenuInflater inflater = new SupportMenuInflater(context);
        ActionMenu menu = new ActionMenu(context);
        inflater.inflate(menuId, menu);
        contentView.setLayoutParams(listParams);
        contentView.setListener(listener);
        contentView.menu = menu;
        // ALL_MATCHING puts every inflated item into the toolbar. The popup reference is set on
        // the content view after the popup exists, so the toolbar can dismiss it.
        contentView.addItems(menu, null, TwoRowMenuHelper.ALL_MATCHING);
        BasicBrivaRia.tintMenuIcons(menu, context);

        DropDownPopup popupWindow = new DropDownPopup(anchor, context.getWindow().getDecorView());
        popupWindow.setWidth(listParams.width);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        contentView.setPopupWindow(popupWindow);
        return popupWindow;
    }

    /**
     * Left-to-right anchors open at the top end, others at the top start. The menu_sort branch of
     * onMenuItemSelected makes the same choice inline.
     */
    public static int getPopupGravity(View anchor) {
        if (VersionCompatibilityUtils.get().getLayoutDirection(anchor) == View.LAYOUT_DIRECTION_LTR) {
            return Gravity.TOP | Gravity.END;
        }
        return Gravity.TOP | Gravity.START;
    }

    /**
     * Returns a menu resource. A positive value from the delegate's getSelectionCount wins, then
     * the analyzer card toolbar when the "analyzer2" argument is set, else the default toolbar.
     */
    @Override
    public int getMenuCount() {
        int delegateMenuRes = viewDelegate.getSelectionCount();
        if (delegateMenuRes > 0) {
            return delegateMenuRes;
        }
        if (getSafeArguments().getBoolean("analyzer2")) {
            return R.menu.analyzer2_card_toolbar;
        }
        return R.menu.default_toolbar;
    }

    public LongPressMode getLongPressMode() {
        return container.getLongPressMode();
    }

    /**
     * Vault.stopped is read and reset on each call, so one stop raises at most one login dialog.
     * The flag is used up even when a dialog is already showing.
     */
    public void showVaultLogin() {
        Fragment dialogFragment = vaultLoginDialog;
        boolean dialogShown = dialogFragment != null && dialogFragment.isAdded();
        boolean stopped = Vault.stopped;
        Vault.stopped = false;
        if (stopped && !dialogShown) {
            vaultLoginDialog = new VaultLoginFullScreenDialog();
            // The flag asks the dialog to check again after the screen was turned off, rather than
            // run a first login.
            Bundle args = androidx.core.os.BundleKt.bundleOf(new kotlin.Pair<>("screen_off_validation_mode", true));
            vaultLoginDialog.setArguments(args);
            vaultLoginDialog.showInFragment(this);
        }
    }

    /**
     * Flips between search shown and search hidden. The activity must still be attached, because
     * the input method manager comes from it.
     */
    public void toggleSearch() {
        if (getActivity() == null) {
            return;
        }
        LocalSearchEditText searchText = container.getSearchEditText();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opening search: the delegate hears false first. If shouldShowSearch holds (the default),
        // a deep search replaces the inline filter.
        if (!container.isSearchVisible()) {
            viewDelegate.onSearchStateChanged(false);
            if (shouldShowSearch()) {
                Uri uri = Uri.parse("deepsearch://").buildUpon().appendPath(getCurrentUri().toString()).build();
                container.navigateTo(uri, null, null);
            } else {
                // Inline filter: the field is shown and filled with the loader's current filter,
                // gets focus and the keyboard, and the caret goes to the end.
                setSearchMode(true);
                searchText.setText(getDirLoader().getNameFilter());
                searchText.requestFocus();
                imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
                searchText.setSelection(searchText.getText().length());
                updateNavigationUi();
            }
        } else {
            // Closing search: the keyboard is hidden first, while the field still has a window
            // token.
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            setSearchMode(false);
            viewDelegate.onSearchStateChanged(true);
            // An empty filter makes the loader list the whole folder again.
            getDirLoader().setNameFilter("");
            updateNavigationUi();
        }
    }

    /**
     * Returns a name that doesn't clash with the names of the entries currently shown.
     */
    public String makeUniqueName(String name, boolean isFile) {
        return PasteTask.makeUniqueName(name, new FileNameMatcher() {
            @Override
            public boolean matches(String candidate) {
                // Compares against the names now shown in the adapter, ignoring case, and never
                // checks storage. PasteTask keeps building candidates until one matches no shown
                // entry.
                for (FileEntry e : adapter.entries) {
                    if (candidate.equalsIgnoreCase(e.getName())) {
                        return true;
                    }
                }
                return false;
            }
        }, isFile);
    }

    /**
     * Does nothing once the fragment is detached. The banner view is fetched from the container on
     * first use.
     */
    public void setBannerVisible(boolean visible) {
        if (isAdded()) {
            if (bannerView == null) {
                bannerView = container.getContentView();
            }
            bannerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void toggleSelection(FileEntry entry) {
        selection.toggle(entry);
        updateSelectionUi();
        // After each toggle the rows and menu are redrawn on a schedule, through onRefreshView.
        scheduleRestore();
    }

    @NonNull
    public Set<Uri> getSelectedUris() {
        // A selection restored from saved state takes precedence until the first load result is
        // applied; applyListing sets restoredSelection to null and the live selection is
        // used from then on.
        Set<Uri> restored = restoredSelection;
        if (restored != null) {
            return restored;
        }
        DirSelection current = this.selection;
        // The map is cloned before its keys are taken, so the set returned is a snapshot that
        // later toggles leave unchanged. The cast needs selectedEntries to be a HashMap.
        return current.isEmpty() ? Collections.<Uri>emptySet()
                : Collections.unmodifiableSet(((HashMap<Uri, ?>) ((HashMap<Uri, ?>) current.selectedEntries).clone()).keySet());
    }

    /**
     * The loader builds each result's selection from these uris.
     */
    @Override
    @Nullable
    public Set<Uri> getSelection() {
        return getSelectedUris();
    }

    @Override
    public boolean isSelectionActive() {
        return !selection.isEmpty();
    }

    @Override
    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    /**
     * Entries can be changed unless the location is read-only.
     */
    @Override
    public boolean isEditable() {
        return SafFiles.resolveWriteStatus(getCurrentUri(), null) != SafStatus.READ_ONLY;
    }

    @Override
    public void clearSelection() {
        clearSelectionAndNotify();
    }

    /**
     * A hover is handled exactly like a click on the entry.
     */
    @Override
    public boolean onEntryHovered(@NonNull FileEntry e, @NonNull View view) {
        return handleEntryClick(e, view);
    }

    @Override
    public boolean onEntryLongClicked(@NonNull FileEntry e, @NonNull View view) {
        return handleEntryLongClick(e, view);
    }

    /**
     * A touch on the entry's menu area opens the bottom sheet for that entry.
     */
    @Override
    public boolean onEntryTouched(FileEntry e, View view) {
        return onEntryMenuClicked(e, view);
    }

    /**
     * Selecting an entry here opens its properties.
     */
    @Override
    public void onEntrySelected(FileEntry e) {
        onEntryProperties(e);
    }

    @Override
    public void onSelectionChanged() {
        updateSelectionUi();
    }

    /**
     * When the action mode closes, the loader's pending scroll target is dropped.
     */
    @Override
    public void onActionModeClosed() {
        updateActions();
    }

    /**
     * The entry the list scrolls to when it is shown.
     */
    @Override
    @Nullable
    public Uri getPreviewUri() {
        return scrollToUri;
    }

    @Override
    public boolean isShowHidden() {
        return HiddenFilesSettings.isEnabled();
    }

    /**
     * The host's selection menu is being built.
     */
    @Override
    public void onCreateContextMenu(Menu menu) {
        prepareSelectionMenu(menu);
    }

    /**
     * The host closed its selection mode, so the selection is dropped.
     */
    @Override
    public void onMenuShown() {
        clearSelectionAndNotify();
    }

    /**
     * The chooser closed on a locked vault; the operands go to the vault once it is opened.
     */
    @Override
    public void onVaultClosed() {
        moveToVault(false);
    }

    /**
     * Called by the loader when a slow load is still running; the spinner is shown if the list is
     * still loading by then.
     */
    @Override
    public void onLoadStart() {
        if (isAdded()) {
            showLoadingDelayed(true);
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * @return true if a dialog is shown to the user.
     */
    public boolean showProperties(FileEntry entry) {
        // shouldBlockAction may already have shown a dialog, such as the no-internet one, so true
        // is returned then as well.
        if (shouldBlockAction(R.id.properties, entry)) {
            return true;
        }
        BasePermissionActivity activity = getMainActivity();
        if (activity == null) {
            return false;
        }
        // dialogFactory comes from the base class. A null dialog means the host app supplies none.
        Dialog propertiesDialog = dialogFactory.create(entry);
        if (propertiesDialog == null) {
            // Without a dialog from the host app, the properties dialog fragment is shown.
            TransactionDialogFactory.createDialog(R.id.properties, entry, null, null, null).showInFragment(this);
            return true;
        }
        // The same listener handles both show and dismiss, so it can dismiss the dialog on an
        // account change while it is visible.
        AccountChangedDialogListener listener = new AccountChangedDialogListener(activity, DialogInterface::dismiss);
        propertiesDialog.setOnShowListener(listener);
        propertiesDialog.setOnDismissListener(listener);
        DialogUtils.showDialog(propertiesDialog);
        // Kept so the base class can refer to the dialog now on screen.
        currentDialog = propertiesDialog;
        return true;
    }

    public void onEntryProperties(FileEntry entry) {
        showProperties(entry);
    }

    /**
     * Does nothing for a null entry. Archive entries opened outside archive fragments get an
     * archive uri and a chooser rooted at the current folder. All other cases go to
     * startUnzipChooser with the entry's own uri.
     */
    public final void unzipEntry(FileEntry entry) {
        if (entry == null) {
            return;
        }
        // Inside a zip or rar fragment, or for a non-archive entry, this branch is skipped.
        if (!(this instanceof ZipBrivaRia) && !(this instanceof RarBrivaRia) && BaseEntry.isArchive(entry)) {
            Uri archiveUri = null;
            Uri uri = UriOps.resolveUriOrSelf(entry.getUri(), true, false);
            // A zip uri is built around the resolved file uri, and rar entries are mapped by
            // ArchiveUris. For an archive that is neither, pendingUri ends up null.
            if (BaseEntry.isZip(entry)) {
                archiveUri = ZipUris.buildZipUri(uri.toString(), null, null, null);
            } else if (BaseEntry.isRar(entry)) {
                archiveUri = ArchiveUris.toRarUri(uri);
            }
            chooserMode = ChooserMode.Unzip;
            pendingUri = archiveUri;

            // don't unzip in subdirectories of Recent, FavoritePlaces or MyLibrary
            Uri currentUri = getCurrentUri();
            // In bookmarks, srf and lib locations the chooser starts at ROOT_URI, because the
            // current uri is not a real folder to extract into.
            Uri chooserRoot = currentUri.getScheme().equals("bookmarks") || currentUri.getScheme().equals("srf")
                    || currentUri.getScheme().equals("lib") ? FileEntry.ROOT_URI : currentUri;
            DirectoryChooserFragment.newInstance(chooserMode, chooserRoot).showInFragment(this);
            return;
        }
        startUnzipChooser(entry.getUri());
    }

    /**
     * Entries come back in the map's iteration order, not in list order.
     */
    public FileEntry[] getSelectedEntries() {
        Collection<FileEntry> values = selection.selectedEntries.values();
        return values.toArray(new FileEntry[values.size()]);
    }

    /**
     * The old decoration is removed first, because setItemDecoration asserts that none is set
     * before adding the grid one.
     */
    public final void applyViewMode(DirViewMode mode) {
        setItemDecoration(null);
        if (mode == DirViewMode.Grid) {
            applyGridPadding();
        }
        viewDelegate.applyViewMode(recyclerView, mode);
    }

    /**
     * The "fileSort" argument overrides the requested sort, and "fileSortReverse" overrides
     * reverse only when that key is present. For example, arguments holding only fileSort=Size
     * with reverse=true requested give setSort(Size, true).
     */
    public void onSortChanged(DirSort sort, boolean reverse) {
        DirSort savedSort = (DirSort) getSafeArguments().getSerializable("fileSort");
        setSort(savedSort != null ? savedSort : sort,
                getSafeArguments().get("fileSortReverse") != null ? getSafeArguments().getBoolean("fileSortReverse", reverse) : reverse);
    }

    /**
     * Returns the selected item if exactly 1 item is selected, or {@code null} otherwise.
     */
    @Nullable
    public FileEntry getSingleSelected() {
        // The size check is repeated on the array, because the map's values are read again.
        if (selection.size() != 1) {
            return null;
        }
        FileEntry[] entries = getSelectedEntries();
        if (entries.length != 1) {
            return null;
        }
        return entries[0];
    }

    /**
     * A non-null delegate answer wins. Analyzer screens always show the back button; otherwise it
     * shows only while search is visible.
     */
    public boolean shouldShowBackButton() {
        Boolean delegateResult = viewDelegate.shouldShowBackButton();
        if (delegateResult != null) {
            return delegateResult;
        }
        if (getSafeArguments().getBoolean("analyzer2")) {
            return true;
        }
        return container.isSearchVisible();
    }

    public DirViewMode getCurrentViewMode() {
        DirectoryLoader loader = dirLoader;
        // Reads the mode under the loader's monitor, the same lock onConfigurationChanged holds
        // while setting a scroll target.
        synchronized (loader) {
            return loader.loadParams.viewMode;
        }
    }

    /**
     * True only while the container is loading and the ad host reports an ad as shown.
     */
    public final boolean canShowInterstitial() {
        if (!container.isLoading()) {
            return false;
        }
        AdsHost host = adHost;
        return host != null && host.isAdShown(false);
    }

    public boolean shouldShowContextMenu() {
        boolean show;
        // Only the "hideContextMenu" argument decides the result: a value of zero or less shows
        // the menu.
        if (getSafeArguments().getInt("hideContextMenu") <= 0) {
            if (MonetizationUtils.shouldShowPromo() && PremiumFeatures.BOOKMARKS.isEnabled()) {
                PremiumFeatures.BOOKMARKS.isAvailable();
            }
            show = true;
        } else {
            show = false;
        }
        return show;
    }

    public void reloadData() {
        adapter.notifyDataSetChanged();
    }

    /**
     * True when nothing is selected, or when exactly one entry is selected and it is this one.
     */
    public boolean isSelectedSingleOrAll(FileEntry entry) {
        return selection.isEmpty() || selection.size() == 1 && selection.selectedEntries.containsKey(entry.getUri());
    }

    /**
     * Acts only on a valid list with a long-press mode other than Nothing. ContextMenu mode opens
     * the sheet; any other mode toggles selection.
     */
    public boolean handleEntryLongClick(@NonNull FileEntry entry, @NonNull View view) {
        if (viewMode.isValid && getLongPressMode() != LongPressMode.Nothing) {
            // Entries that are not cloud entries return false here, so the long press is left
            // unhandled.
            if (!entry.isCloud()) {
                return false;
            }
            // Folders are skipped when the container can navigate up.
            if (container.canNavigateUp() && entry.isDirectory()) {
                return false;
            }
            if (getLongPressMode() == LongPressMode.ContextMenu) {
                showBottomSheet(entry, view);
                return true;
            }
            toggleSelection(entry);
            return true;
        }
        return false;
    }

    /**
     * Runs on each onStart, so old watchers are removed before a new one is added. Without that,
     * one keystroke would set the filter several times.
     */
    public final void initSearchField() {
        if (!isAdded()) {
            return;
        }
        bannerView = container.getContentView();
        if (container.getSearchEditText() != null) {
            container.getSearchEditText().clearTextWatchers();
            searchPromptView = container.getSearchResultsView();
            updateSearchPrompt();
            // A null name filter means no search is running, so the search UI starts hidden.
            if (getDirLoader().getNameFilter() == null) {
                setSearchMode(false);
            }
            container.getSearchEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke sets the loader's name filter, and the container then gets
                    // the raw text.
                    getDirLoader().setNameFilter(s.toString());
                    container.onSearchTextChanged(s);
                }

                @Override
                public void afterTextChanged(Editable s) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            });
        }
    }

    /**
     * True when the parent of the current location is a storage: uri, which means the current
     * location is the top of a SAF tree.
     */
    public boolean isSafRoot() {
        Uri uri = UriOps.getParentUri(getCurrentUri());
        return uri != null && isSafUri(uri);
    }

    /**
     * Order of precedence: a forced mode, which is applied but never saved; then a "viewMode"
     * argument, which is applied and saved; then the requested mode, which is sent to the loader
     * and saved.
     */
    @Override
    public void setViewMode(DirViewMode mode) {
        DirViewMode forced = forcedViewMode;
        if (forced != null) {
            setViewModeInternal(forced, false);
            return;
        }
        if (getSafeArguments().containsKey("viewMode")) {
            setViewModeInternal((DirViewMode) AppUtils.readSerializable(getSafeArguments(), "viewMode"), true);
        } else {
            getDirLoader().setViewMode(mode);
            saveViewModePref(mode);
        }
    }

    public boolean isSafUri() {
        return isSafUri(getCurrentUri());
    }

    /**
     * SAF locations are the storage: uris, which DocumentFileFragment lists.
     */
    public static boolean isSafUri(Uri uri) {
        return "storage".equals(uri.getScheme());
    }

    /**
     * The folder behind a shown location, which per-folder settings and write checks use: a deep
     * search is unwrapped and a content uri resolved to the file behind it, if any.
     */
    public static Uri resolveLocation(Uri uri) {
        return UriOps.resolveUriOrSelf(UriOps.unwrapDeepSearch(uri), false, true);
    }

    /**
     * The primary storage root, which has no parent to show.
     */
    public static boolean isLocalRoot(Uri uri) {
        return "file".equals(uri.getScheme())
                && Environment.getExternalStorageDirectory().getPath().equals(uri.getPath());
    }

    /**
     * Bookmark rows stand for a file elsewhere: deleting or renaming them changes only the bookmark.
     */
    public static boolean isShortcut(FileEntry entry) {
        return entry instanceof BookmarkListEntry || entry instanceof BookmarkAccountListEntry;
    }

    /**
     * The read-only peek into a backed-up device folder, opened from the backup settings.
     */
    public boolean isSpecialSource() {
        return getSafeArguments().getBoolean("backup_pref_dir", false);
    }

    /**
     * A result that arrives after the view is gone is dropped.
     */
    @Override
    public final void onResultLoaded(@Nullable DirLoadResult result) {
        if (getView() == null) {
            return;
        }
        // Cached results only fill a list that has nothing yet. Once a valid list or an error is
        // shown, fresh loads alone replace it.
        if (result != null && result.fromCache) {
            DirViewMode mode = viewMode;
            if (mode.isValid || mode == DirViewMode.Error) {
                return;
            }
        }
        applyListing(result);
    }

    /**
     * A list that is not valid counts as fully visible. The first or the last item not being laid
     * out means it is not.
     */
    public final boolean isAllItemsVisible() {
        if (!viewMode.isValid) {
            return true;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View firstItem = layoutManager.findViewByPosition(0);
        if (firstItem == null) {
            return false;
        }
        View lastItem = layoutManager.findViewByPosition(adapter.entries.size() - 1);
        if (lastItem == null) {
            return false;
        }
        // Compares the height from the first item's top to the last item's bottom with the toolbar
        // height. For example, 0 to 300 px against a 320 px toolbar gives true.
        return lastItem.getBottom() - firstItem.getTop() <= container.getToolbarHeight();
    }

    /**
     * getSearchTerm() must be non-null and the location prefix non-empty. True only when the
     * last name ends with the suffix, ignoring case, and no other name in the prefix does.
     */
    public boolean isSingleMatchingLocation() {
        ArrayList<LocationInfo> locationPrefix = getLocationPath();
        String lastName = locationPrefix.get(locationPrefix.size() - 1).name;
        // Names are lower-cased and the term is used as given. For example, with names "Files",
        // "Photos" and "photos" and the term "photos", two names match, so the result is false.
        if (!TextUtils.isEmpty(lastName) && lastName.toLowerCase().endsWith(getSearchTerm())) {
            int matchingLocationsNumber = 0;
            for (LocationInfo locationInfo : locationPrefix) {
                String name = locationInfo.name;
                if (!TextUtils.isEmpty(name) && name.toLowerCase().endsWith(getSearchTerm())) {
                    matchingLocationsNumber++;
                }
            }
            return matchingLocationsNumber == 1;
        }
        return false;
    }

    /**
     * A move without a single entry: selection and operandIsDir decide the operands, and
     * "move_dialog" is passed as the new file name argument.
     */
    public void moveToVault(boolean global) {
        runAfterVaultCheck(null, "move_dialog", global);
    }

    public void openChooser(@Nullable FileEntry target, ChooserMode operation) {
        prepareChooser(target, operation);
        // prepareChooser must run first, because the op reads chooserMode, pendingUri and
        // operandIsDir from the fragment. The activity must be a PendingOpFragment.
        new MoveOrCopyToOp(this, operandIsDir, operation == ChooserMode.CopyTo).requestAccess((PendingOpFragment) getActivity());
    }

    /**
     * @return {@code true} if the action can't be done now and was handled here.
     */
    public boolean shouldBlockAction(@IdRes int actionId, @Nullable FileEntry selectedEntry) {
        // open_with2 passes when the entry has an offline copy. Without one it falls through to
        // the network check, like the other listed actions.
        if (actionId == R.id.open_with2) {
            if (selectedEntry != null && selectedEntry.getAvailableOfflineFilePath() != null) {
                return false;
            }
        } else if (actionId != R.id.general_share && actionId != R.id.convert && actionId != R.id.edit
                && actionId != R.id.rename && actionId != R.id.move && actionId != R.id.copy && actionId != R.id.cut
                && actionId != R.id.delete && actionId != R.id.move_to_vault && actionId != R.id.unzip
                && actionId != R.id.share && actionId != R.id.compress && actionId != R.id.versions
                && actionId != R.id.properties && actionId != R.id.create_shortcut && actionId != R.id.menu_new_folder
                && actionId != R.id.menu_edit && actionId != R.id.menu_paste && actionId != R.id.menu_copy
                && actionId != R.id.menu_cut && actionId != R.id.menu_delete && actionId != R.id.download) {
            return false;
        }
        // Online, only renaming an entry that is still uploading is stopped, with a pending-upload
        // dialog.
        FragmentActivity activity = getActivity();
        if (NetworkUtils.isNetworkOnline()) {
            if (actionId == R.id.rename && selectedEntry != null && selectedEntry.isUploading()) {
                if (activity != null) {
                    FragmentActivity activity2 = getActivity();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity2);
                    builder.setTitle(R.string.pending_upload);
                    builder.setMessage(R.string.pending_upload_msg_v2);
                    builder.setNegativeButton(R.string.ok, null);
                    builder.show();
                }
                return true;
            }
            return false;
        }
        // Offline, an uploading entry may still be deleted when the cloud cache holds it, and its
        // properties may always be shown. Everything else in the list gets the no-internet dialog.
        if (selectedEntry != null && selectedEntry.isUploading()) {
            if (actionId == R.id.delete) {
                Uri uri = selectedEntry.getUri();
                if (CloudCacheManager.getInstance().getEntry(uri) == null) {
                    return false;
                }
            }
            if (actionId == R.id.properties) {
                return false;
            }
        }
        if (activity != null) {
            ErrorDialogs.showNoInternetDialog(activity, null);
        }
        return true;
    }

    /**
     * Updates the display status after the selected count changes.
     */
    public void updateSelectionUi() {
        MenuHost host = this.statusListener;
        if (host != null) {
            int selectedCount = selection.size();
            String statusMsg;
            // Analyzer screens show the count with the summed decrypted size, such as two files of
            // 1 MB and 3 MB shown with a short form of 4 MB. Other screens take the delegate's
            // text.
            if (getSafeArguments().getBoolean("analyzer2")) {
                long size = 0L;
                for (FileEntry item : selection.getEntries()) {
                    size += item.getDecryptedSize();
                }
                String sizeAsText = FileUtils2.formatFileSizeShort(size);
                statusMsg = BaseApplication.get().getString(R.string.files_selected, Integer.valueOf(selection.size()), sizeAsText);
            } else {
                statusMsg = viewDelegate.getSelectionStatusText(selection.size());
            }
            host.setMenuItemLabel(selectedCount, statusMsg);
        }
        // The options menu is refreshed even when no menu host is set.
        container.refreshOptionsMenu();
        if (isAnalyzerEnabled()) {
            container.setSelectedCount(getSelectedEntries().length);
        }
    }

    /**
     * Nothing is saved for DirSort.Nothing or when the host doesn't persist view settings. Schemes
     * in specialSchemes keep the sort only in the controller's schemeViewModes map. Other locations
     * write preferences, keyed by the resolved location uri, and only when the values differ from
     * what is stored.
     */
    public final void saveSortPrefs() {
        ViewSettingsHost model = this.dirModel;
        if (model != null) {
            DirSort sort = this.sortOrder;
            boolean reverse = this.sortReverse;
            // dirModel must be a SelectionActionMode; any other ViewSettingsHost fails this cast.
            SelectionActionMode controller = (SelectionActionMode) model;
            // DirSort.Nothing is never stored.
            if (sort != DirSort.Nothing) {
                if (shouldPersistViewMode()) {
                    String scheme = getCurrentUri().getScheme();
                    // Special schemes keep the sort only in the controller's in-memory map, under
                    // the scheme name joined to the key prefix.
                    if (SelectionActionMode.specialSchemes.contains(scheme)) {
                        controller.schemeViewModes.put(scheme + "default_sort", sort);
                        controller.schemeViewModes.put(scheme + "default_sort_reverse", reverse);
                    } else {
                        Uri uri = resolveLocation(getCurrentUri());
                        DirSort savedSort = DirSort.getDefaultSort(SelectionActionMode.getPrefs(uri), uri);
                        boolean savedReverse = DirSort.isDefaultSortReversed(SelectionActionMode.getPrefs(uri), uri, false);
                        // Preferences are written only when the stored sort is missing or
                        // different, or the stored reverse flag differs.
                        if (savedSort == null || savedSort != sort || savedReverse != reverse) {
                            String key = uri.toString();
                            if (TextUtils.isEmpty(key)) {
                                Debug.reportNonFatal();
                            }
                            PrefsNamespace prefs = SelectionActionMode.getPrefs(uri);
                            // The ordinal is stored plus one. The third constant (ordinal 2), for
                            // example, is written as 3.
                            prefs.push("default_sort" + key, sort.ordinal() + 1);
                            prefs.push("default_sort_reverse" + key, reverse);
                        }
                    }
                }
            }
        }
    }

    /**
     * Edits the loaded list in place, in this order: the premium card at 0, the delegate's
     * changes, the date headers, then the ad rows. Each step's positions account for the rows
     * added before it.
     */
    @Override
    public void onEntriesReady(List<FileEntry> entries, DirViewState loadParams) {
        DirViewMode gridMode = DirViewMode.Grid;
        boolean isEmpty = entries.isEmpty();
        DirViewMode mode = loadParams.viewMode;
        DirSort sort = loadParams.sort;
        if (mode == gridMode && entries.size() > 0 && !groupsByDate()) {
            entries.get(0).isDirectory();
            entries.get(entries.size() - 1).isDirectory();
        }
        // When the card is present, displaceOther is 1, so the header and ad logic starts after
        // it.
        FileEntry goPremium = getGoPremiumEntry();
        int displaceOther;
        if (goPremium != null) {
            // the go premium card shifts the other positions by 1
            entries.add(0, goPremium);
            displaceOther = 1;
        } else {
            displaceOther = 0;
        }
        // isEmpty was taken before the card was added, so the delegate learns whether the folder
        // itself had entries.
        viewDelegate.onEntriesLoaded(entries, mode, displaceOther, isEmpty);
        // Date headers are used only by fragments that group by date. A failed entry right after
        // the card is skipped.
        if (groupsByDate() && !entries.isEmpty() && displaceOther < entries.size()) {
            if (entries.get(displaceOther).isFailed()) {
                displaceOther++;
            }
            List<String> datesAdded = new ArrayList<>();
            // Inserting a header at the current index pushes the entry one place on. The next pass
            // meets the same entry, finds its key already added, and moves on. For example, A and
            // B in one month and C in another give header1, A, B, header2, C.
            for (; displaceOther < entries.size(); displaceOther++) {
                FileEntry entry = entries.get(displaceOther);
                long headerTime;
                // A Created sort groups by access time; any other sort groups by timestamp.
                // Entries whose time is 0 get no header.
                if (sort == DirSort.Created) {
                    headerTime = entry.getAccessTime();
                } else {
                    headerTime = entry.getTimestamp();
                }
                if (headerTime != 0L) {
                    String headerKey = BaseEntry.formatDate("MMM yyyy", headerTime);
                    FileEntry header = viewDelegate.createHeaderEntry(headerKey, 0, mode);
                    if (header == null) {
                        header = new SortHeaderListGridEntry(headerKey, 0);
                    }
                    // Keys are compared with every header added so far, so a month met again later
                    // in the list gets no second header.
                    if (!datesAdded.contains(headerKey)) {
                        entries.add(displaceOther, header);
                        datesAdded.add(headerKey);
                    }
                }
            }
        }
        // Nothing is added to an empty list. isAdsEnabled is false here unless a subclass turns it
        // on.
        if (isAdsEnabled() && !entries.isEmpty()) {
            if (mode == DirViewMode.List) {
                // firstAdd is 1 for any non-empty list, so the first ad goes right after the top
                // row.
                int firstAdd = Math.min(1, entries.size());
                if (listAdEntry == null) {
                    listAdEntry = new NativeAdListEntry(AdLogic.NativeAdPosition.OS_RECENT_FILES_LIST,
                            AdLogic.NativeAdPosition.OS_RECENT_FILES_GRID, nativeAdHost, false);
                }
                entries.add(firstAdd, listAdEntry);
                int listItemSize = BaseApplication.get().getResources()
                        .getDimensionPixelSize(R.dimen.fb_list_item_height_two_line);
                Point screenSize = new Point();
                ((WindowManager) BaseApplication.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                        .getSize(screenSize);
                // items that fit on the screen, plus the first ad and one more
                int maxItems = (int) Math.ceil((double) screenSize.y / listItemSize) + firstAdd + 1;
                // For example, a 1920 px screen and 72 px rows give ceil(26.67) + 1 + 1 = 29. With
                // 40 entries plus the first ad (41 rows) the second ad goes in at 29. With 20
                // entries, 21 - 1 + 1 < 29, so no second ad is added.
                int upperBound = Math.min(maxItems, entries.size());
                // don't add the second ad if it's too close to the first one
                if (upperBound - firstAdd + 1 < maxItems) {
                    upperBound = firstAdd;
                }
                if (firstAdd != upperBound) {
                    entries.add(upperBound, new NativeAdListEntry(AdLogic.NativeAdPosition.OS_RECENT_FILES_LIST,
                            AdLogic.NativeAdPosition.OS_RECENT_FILES_GRID, nativeAdHost, true));
                }
            } else if (mode == gridMode) {
                // The grid ad goes just before the first subheader, or at the top when there is
                // none.
                int listSize = entries.size();
                int firstItemToAdd = 0;
                for (int i = 0; i < listSize; i++) {
                    if (entries.get(i) instanceof SubheaderListGridEntry) {
                        firstItemToAdd = i;
                        break;
                    }
                }
                firstItemToAdd = Math.min(firstItemToAdd, listSize);
                if (gridAdEntry == null) {
                    gridAdEntry = new NativeAdGridEntry(AdLogic.NativeAdPosition.OS_RECENT_FILES_LIST,
                            AdLogic.NativeAdPosition.OS_RECENT_FILES_GRID, nativeAdHost, false);
                }
                // The same grid ad entry is reused, so it appears at one place only.
                entries.add(firstItemToAdd, gridAdEntry);
            } else {
                Debug.assrt(false);
            }
        }
    }

    /**
     * The controller's view mode is updated, and the options menu invalidated, even when nothing
     * is persisted. Only valid modes are written. Special schemes keep the mode in schemeViewModes;
     * other locations store arrIndex in the default preferences under the location's full key.
     */
    public final void saveViewModePref(DirViewMode newViewMode) {
        ViewSettingsHost model = this.dirModel;
        if (model != null) {
            SelectionActionMode controller = (SelectionActionMode) model;
            controller.viewMode = newViewMode;
            if (shouldPersistViewMode()) {
                // savedMode is the value just set, so the check is on newViewMode itself.
                DirViewMode savedMode = controller.viewMode;
                if (savedMode != null && savedMode.isValid) {
                    String scheme = getCurrentUri().getScheme();
                    if (SelectionActionMode.specialSchemes.contains(scheme)) {
                        controller.schemeViewModes.put(scheme + "default_view_mode", newViewMode);
                    } else {
                        Uri currentUri = getCurrentUri();
                        DirViewMode modeToSave = controller.viewMode;
                        Uri uri = resolveLocation(currentUri);
                        DirViewMode stored = DirViewMode.loadForUri(SelectionActionMode.getPrefs(uri), uri);
                        if (stored == null || stored != modeToSave) {
                            String key = uri.toString();
                            if (TextUtils.isEmpty(key)) {
                                Debug.reportNonFatal();
                            }
                            PrefsNamespace prefs = SelectionActionMode.getPrefs(uri);
                            String prefKey = "default_view_mode" + key;
                            if (modeToSave == null) {
                                prefs.remove(prefKey);
                            } else {
                                prefs.push(prefKey, modeToSave.arrIndex);
                            }
                        }
                    }
                }
            }
            // The menu is rebuilt whether or not anything was persisted.
            controller.activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * folder is the entry being renamed. For a file: entry, the name is checked in that entry's
     * parent. With no such entry, it is checked in the current folder, and only for file
     * locations; every other scheme answers true without checking.
     */
    @Override
    public boolean isNameAvailable(@Nullable Uri folder, String name, @Nullable boolean[] result) {
        File parentFile;
        if (folder != null && "file".equals(folder.getScheme())) {
            parentFile = new File(folder.getPath()).getParentFile();
        } else {
            if (!getCurrentUri().getScheme().equals("file")) {
                return true;
            }
            parentFile = new File(getCurrentUri().getPath());
        }
        File file = new File(parentFile, name);
        if (!file.exists()) {
            return true;
        }
        // A change of case only on the same entry is allowed. For example, renaming "notes.txt" to
        // "Notes.txt" finds a file that exists, but the names differ only by case, so true is
        // returned.
        String existingName = UriOps.getFileName(folder);
        if (!name.equals(existingName) && name.equalsIgnoreCase(existingName)) {
            return true;
        }
        // result[0] tells the caller whether the clashing name belongs to a folder.
        if (result != null) {
            result[0] = file.isDirectory();
        }
        return false;
    }

    /**
     * A load failed; by default its error is shown in place of the list.
     */
    public void handleLoadError(@NonNull DirLoadResult result) {
        showError(result);
    }

    public void showError(@NonNull DirLoadResult result) {
        // The list is cleared first so no stale rows show behind the error.
        showLoadingState(false);
        errorDetailsView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        viewMode = DirViewMode.Error;
        TextView errorMessage = (TextView) getView().findViewById(R.id.error_message);
        errorMessage.setText(ErrorDialogs.getErrorMessage(result.error, null, null));
        // Errors that are neither server answers nor network failures can be reported.
        boolean showReportLogs = ErrorDialogs.getApiException(result.error) == null
                && !AppUtils.isNetworkError(result.error);
        // The container gets the error whether or not the report button is shown.
        container.onLoadError(result.error);
        if (showReportLogs) {
            errorButton.setText(R.string.send_report);
            errorButton.setVisibility(View.VISIBLE);
            // A failure while opening the report dialog is only logged.
            errorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ErrorDialogs.showReportDialog(getActivity(), null, new CrashReportData(result.error, null));
                    } catch (Throwable e) {
                        Debug.logException(e);
                    }
                }
            });
        } else {
            errorButton.setVisibility(View.GONE);
        }
        // Pull-to-refresh and the spinner both stop, so the error view is the only state shown.
        stopRefreshing();
        showLoadingDelayed(false);
    }

    /**
     * Three outcomes: an error result goes to handleLoadError, a successful one is shown, and a
     * null result or one Debug.assrt does not pass switches to Loading unless a pull-to-refresh is
     * running. The padding, selection UI and nav post at the end run in every case.
     */
    public void applyListing(@Nullable DirLoadResult result) {
        if (result != null && Debug.assrt(result.backgroundLoaded)) {
            if (result.error != null) {
                handleLoadError(result);
            } else {
                // These were already given to the loader for this result, so they are reset to
                // keep them from applying to the next load.
                scrollToUri = null;
                openContextMenu = false;
                highlightScrolledTo = false;
                DirViewMode resultViewMode = result.viewState.viewMode;
                // Passing true only makes the list visible. It does not clear the rows.
                showLoadingState(true);
                errorDetailsView.setVisibility(View.GONE);
                // Empty title and icon are set only when provided. The message follows the
                // priority below unless the delegate shows its own.
                if (result.empty) {
                    DirViewState params = result.viewState;
                    this.viewMode = DirViewMode.Empty;
                    View empty = this.emptyView;
                    if (empty != null) {
                        empty.setVisibility(View.VISIBLE);
                        if (emptyTitleView != null) {
                            String emptyTitle = getEmptyTitle();
                            if (emptyTitle != null) {
                                emptyTitleView.setText(emptyTitle);
                            }
                        }
                        if (emptyImageView != null) {
                            int iconRes = getEmptyIconResId();
                            if (iconRes > 0) {
                                emptyImageView.setImageResource(iconRes);
                            }
                        }
                        // Message priority: search text set, then the no-matches text; else the
                        // exclude filter's own empty message; else getEmptyMessage. For example,
                        // the search "abc" with no hits shows getNoMatchesText.
                        if (!viewDelegate.hasCustomEmptyMessage() && emptyMessageView != null) {
                            int resId;
                            if (!TextUtils.isEmpty(params.searchText)) {
                                resId = getNoMatchesText();
                            } else {
                                FileExtFilter filter = params.excludeFilter;
                                if (filter != null) {
                                    resId = filter.getEmptyMessage();
                                } else {
                                    resId = 0;
                                }
                            }
                            String emptyText;
                            if (resId <= 0) {
                                emptyText = getEmptyMessage();
                            } else {
                                emptyText = getString(resId);
                            }
                            if (emptyText != null) {
                                emptyMessageView.setText(emptyText);
                            }
                        }
                    }
                    updateEmptyViewLayout();
                } else {
                    this.emptyView.setVisibility(View.GONE);
                    // The layout manager is set before viewMode is updated, so applyLayoutManager
                    // still sees the old mode for any early checks.
                    applyLayoutManager(resultViewMode);
                    this.viewMode = resultViewMode;
                }
                // The context menu button is decided again for each result.
                adapter.showMenu = shouldShowContextMenu();
                stopRefreshing();
                showLoadingDelayed(false);
                // From here on the loader's selection is the live one, and the adapter shares the
                // same object. Both are set before setEntries, so the new rows bind with the new
                // selection.
                restoredSelection = null;
                selection = result.selection;
                adapter.selection = selection;
                adapter.setEntries(result.entries, resultViewMode, sortOrder);
                // -1 means no scroll target. Otherwise the list scrolls so the target is at the
                // top, and the same index can open its menu or be highlighted.
                if (result.scrollIndex > -1) {
                    if (Debug.assrt(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                        ((LinearLayoutManager) recyclerView.getLayoutManager())
                                .scrollToPositionWithOffset(result.scrollIndex, 0);
                    }
                    if (result.viewState.openContextMenu) {
                        adapter.pendingPosition = result.scrollIndex;
                    }
                    if (result.viewState.highlight) {
                        adapter.selectedPosition = result.scrollIndex;
                    }
                    getActivity();
                }
                // The delegate hears about the result after the rows are in place.
                viewDelegate.onResultApplied(result);
                ViewOptionsDialog dlg = viewOptionsDialog;
                if (dlg != null) {
                    for (ViewOptionsDialog.ItemAdapter items : dlg.ribbonAdapter.itemAdapters) {
                        // The ribbon adapter may hold null slots; only bound ribbons are refreshed.
                        if (items != null) {
                            items.refreshSelection();
                        }
                    }
                }
                // Any ribbon popup that is open was refreshed just above, and the title bar
                // follows the new listing.
                BrowserView host = container;
                if (host != null) {
                    host.updateTitleBar();
                }
            }
        } else if (viewMode != DirViewMode.PullToRefresh) {
            // don't change anything until pull-to-refresh ends
            showLoadingState(false);
            errorDetailsView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.GONE);
            // While a pull-to-refresh is running, a missing result leaves the old list in place.
            viewMode = DirViewMode.Loading;
            showLoadingDelayed(true);
        }
        // Padding follows the final mode. The selection UI is refreshed, and a nav runnable with
        // code 2 is posted to run after this pass.
        applyViewPadding(viewMode, recyclerView);
        updateSelectionUi();
        BaseApplication.mainHandler.post(new FragmentNavRunnable(this, 2));
    }

    /**
     * A pull keeps the current rows and sets PullToRefresh, so applyListing does not blank the
     * list while waiting. Any other reload notifies the ads host.
     */
    public void reloadDirectory(boolean pullToRefresh) {
        if (pullToRefresh) {
            // The scroll target is dropped so a refresh keeps the user where they are.
            viewMode = DirViewMode.PullToRefresh;
            getDirLoader().setScrollTarget(null, false, false);
        } else {
            AdsManager.notifyAdsHost(getActivity(), false);
        }
        getDirLoader().onContentChanged();
        if (pullToRefresh) {
            FragmentActivity activity = getActivity();
            // The activity is told about pulls only, and only when it implements ActionCallback.
            if (activity instanceof ActionCallback) {
                ((ActionCallback) activity).invoke();
            }
        }
    }

    /**
     * Only newUri is used: the loader scrolls to it with highlight and reloads.
     */
    public void refreshToUri(@Nullable Uri oldUri, @NonNull Uri newUri) {
        if (!isAdded()) {
            return;
        }
        // The scroll target is set before the refresh so the new result carries the index.
        getDirLoader().setScrollTarget(newUri, false, true);
        getDirLoader().refreshContent();
    }

    public boolean handleEntryClick(@NonNull FileEntry entry, @NonNull View view) {
        Debug.assrt(entry.isEnabled());
        // Any non-null answer from the delegate counts as handled, whatever its value.
        if (viewDelegate.onEntryClick(entry) == null) {
            // With nothing selected the entry opens. With a selection, an openable entry ends the
            // selection and opens when the container can navigate up, and a cloud entry is
            // toggled. Anything else is ignored.
            if (selection.isEmpty()) {
                onEntryClicked(entry);
            } else if (container.canNavigateUp() && BaseEntry.isOpenable(entry, container)) {
                clearSelectionAndNotify();
                openEntryItem(entry);
            } else if (entry.isCloud()) {
                toggleSelection(entry);
                return true;
            }
            // Only a toggle returns true. Opening an entry returns false.
            return false;
        }
        return true;
    }

    /**
     * The activity is told only when it is a FileListProvider.
     */
    public void notifyFileOpened(String entUri, String name, String extension, long size, boolean shared, String mimeType) {
        if (getActivity() instanceof FileListProvider) {
            ((FileListProvider) getActivity()).onEntryReady(entUri, name, extension, size, shared, mimeType);
        }
    }

    /**
     * With an entry, the folder flag comes from it and the count is -1. Otherwise it comes from
     * the selection or operandIsDir, and the count is the selection size only when no folder is
     * involved.
     */
    public final void runAfterVaultCheck(@Nullable FileEntry entry, @Nullable String newFileName, boolean global) {
        boolean folder;
        int selectionCount;
        if (entry != null) {
            folder = entry.isDirectory();
            selectionCount = -1;
        } else {
            folder = selection.hasDirectory() || operandIsDir;
            selectionCount = !folder ? selection.size() : -1;
        }
        // Vault access is requested first. The callback runs the move once access is granted.
        Vault.requestAccess(getActivity(), new VaultPasteCallback(this, selectionCount, global, entry, newFileName));
    }

    /**
     * The chooser returned a folder. The delegate may take it over; otherwise chooserMode picks
     * the action. Every path clears pendingUri and returns true.
     */
    @Override
    public boolean openDirectory(Uri pendingFolder) {
        if (viewDelegate.onLocationChosen(pendingFolder)) {
            return true;
        }
        // A pending single uri replaces the selection as the operand.
        Uri[] urisSelected = pendingUri != null ? new Uri[]{pendingUri} : selection.getUris();
        ChooserMode mode = this.chooserMode;
        if (mode == ChooserMode.Move) {
            dismissDialog();
            getActivity();
            // The analyzer move is reported once per fragment, and a missing card argument is
            // reported as well.
            if (getSafeArguments().getBoolean("analyzer2", false) && !analyzerCardShown) {
                String selectedCard = getSafeArguments().getString("analyzer2_selected_card");
                Debug.reportIf(selectedCard == null,
                        "EVENT_ANALYZER_FREEUP_SPACE_FROM_CARD, empty ANALYZER2_SELECTED_CARD, move dir is : " + pendingFolder);
                AnalyticsEvent event = Analytics.createEvent("analyzer_freeup_space_from_card");
                event.putParam("freeup_space_from", selectedCard);
                event.dispatch();
                analyzerCardShown = true;
            }
            // Moving into the folder already shown is skipped.
            if (!UriUtils.isSameUri(getCurrentUri(), pendingFolder)) {
                container.getTaskManager().cutAndPasteDirect(urisSelected, convertedUri, pendingFolder, this, operandIsDir);
            }
        } else if (mode == ChooserMode.CopyTo) {
            getActivity();
            PrivoViaManager copyManager = container.getTaskManager();
            // Copy-to goes through the clipboard: the uris are stored as a copy from convertedUri,
            // then pasted into the chosen folder.
            copyManager.storeClipboard(false, R.plurals.number_copy_items, urisSelected, convertedUri, true, operandIsDir);
            PasteArgs copyArgs = new PasteArgs();
            copyArgs.targetFolder.uri = pendingFolder;
            copyManager.pasteFromClipboard(copyArgs, this);
        } else if (mode == ChooserMode.Unzip) {
            getActivity();
            PrivoViaManager manager = container.getTaskManager();
            Uri source = this.pendingUri;
            // The fragment is made the manager's listener before the extract op asks for access,
            // so onPasteFinished gets the result.
            manager.listener = this;
            new PrivoViaManager.ExtractOp(source, pendingFolder).requestAccess(manager.opActivity);
        } else if (mode == ChooserMode.UnzipMultiple) {
            getActivity();
            ArrayList<Uri> toBeProcessed = new ArrayList<>();
            // With neither a pending uri nor a selection there is nothing to extract, so it
            // returns at once.
            if (Debug.wtf(this.pendingUri == null && selection.isEmpty())) {
                return true;
            }
            Uri source = this.pendingUri;
            if (source != null) {
                toBeProcessed.add(source);
            } else {
                toBeProcessed.addAll(Arrays.asList(selection.getUris()));
            }
            PrivoViaManager manager = container.getTaskManager();
            // Archives are stored as cut items with the first one as base, then pasted into the
            // target. The clipboard is cleared afterwards so they do not stay pasteable.
            manager.storeClipboard(false, R.plurals.number_cut_items, toBeProcessed.toArray(new Uri[toBeProcessed.size()]),
                    toBeProcessed.iterator().next(), true, true);
            PasteArgs args = new PasteArgs();
            args.targetFolder.uri = pendingFolder;
            manager.pasteFromClipboard(args, this);
            FileClipboard.clear();
        }
        this.pendingUri = null;
        return true;
    }

    /**
     * Nothing happens when the values are unchanged, so no reload and no preference write.
     */
    public void setSort(DirSort sort, boolean reverse) {
        if (sort == this.sortOrder && reverse == this.sortReverse) {
            return;
        }
        this.sortReverse = reverse;
        this.sortOrder = sort;
        getDirLoader().setSort(this.sortOrder, this.sortReverse);
        saveSortPrefs();
    }

    /**
     * targetUriParameter, when given, is the resolved location of the entry. The folder to open
     * depends on the scheme family below, and the entry's uri becomes the scroll target so it is
     * highlighted.
     */
    public void openContainingFolder(@NonNull FileEntry entry, @Nullable Uri targetUriParameter) {
        Uri entUri;
        if (targetUriParameter != null) {
            entUri = targetUriParameter;
        } else {
            entUri = entry.getUri();
        }
        String entUriStr = entUri.toString();
        String scheme = entUri.getScheme();
        Uri targetUri = null;
        // For storage, ftp and smb: the entry's parent, or the resolved target when one is given.
        if (scheme.equals("storage") || scheme.equals("ftp") || scheme.equals("smb")) {
            if (targetUriParameter == null) {
                targetUri = UriOps.getParentUri(entry.getUri());
            } else {
                targetUri = UriOps.resolveUri(entUri);
            }
            // When the parent would be the root, the entry's own uri is opened instead.
            if (targetUri.equals(FileEntry.ROOT_URI)) {
                targetUri = entUri;
            }
            // Bookmark rows open the parent of the file they point to, not of the bookmark.
            if (isShortcut(entry)) {
                FileEntry target = UriOps.createEntry(targetUri, null);
                if (target != null) {
                    targetUri = UriOps.getParentUri(target.getUri());
                }
            }
        } else if (scheme.equals("content")) {
            // Document uris open their tree subfolder. Other content uris open the entry's parent.
            if (DocumentFile.isDocumentUri(getActivity(), entUri)) {
                DocumentFile docFile = DocumentFile.fromSingleUri(getActivity(), entUri);
                if (docFile != null) {
                    DocumentFile parent = UriOps.getTreeSubdirFile(docFile);
                    if (parent != null) {
                        targetUri = parent.getUri();
                        if (isShortcut(entry)) {
                            targetUri = UriOps.getParentUri(UriOps.createEntry(targetUri, null).getUri());
                        }
                    }
                }
            } else {
                targetUri = UriOps.getParentUri(entry.getUri());
            }
        } else {
            // Local roots and known volumes open themselves, because they have no parent to show.
            if (isLocalRoot(entUri) || StorageVolumeManager.isKnownVolume(entUri.getPath())) {
                targetUri = entUri;
            }
            int lastSlash = entUriStr.lastIndexOf('/');
            if (targetUri == null && lastSlash > 0) {
                targetUri = Uri.parse(entUriStr.substring(0, lastSlash + 1));
                // A local folder that no longer exists gets a toast and no navigation.
                if (targetUri.getScheme().equals("file") && !new File(targetUri.getPath()).exists()) {
                    BaseApplication.mainHandler.post(BackupMessages.FOLDER_MISSING_TOAST);
                    return;
                }
            }
        }
        if (targetUri == null) {
            return;
        }
        // Both flags ask the destination to highlight the entry, and the delegate may add more
        // extras.
        Bundle extras = new Bundle();
        extras.putBoolean("highlightWhenScrolledTo", true);
        extras.putBoolean("xargs-shortcut", true);
        viewDelegate.addOpenExtras(entry, extras);
        container.navigateTo(targetUri, entUri, extras);
    }

    /**
     * A positive delegate resource wins, then the analyzer selection toolbar, then the default
     * selection toolbar.
     */
    @Override
    public int getMenuResId() {
        int delegateMenuResId = viewDelegate.getMenuResId();
        if (delegateMenuResId > 0) {
            return delegateMenuResId;
        }
        if (getSafeArguments().getBoolean("analyzer2")) {
            return R.menu.analyzer2_selection_toolbar;
        }
        return R.menu.selection_toolbar;
    }

    /**
     * Ignored while a mode is forced. Otherwise the first visible entry is kept as the scroll
     * target, so the position survives the switch.
     */
    public void switchViewMode(DirViewMode newViewMode) {
        if (forcedViewMode != null) {
            return;
        }
        getDirLoader().setScrollTarget(getCurrentFirstUri(), false, false);
        getDirLoader().setViewMode(newViewMode);
        saveViewModePref(newViewMode);
    }

    /**
     * Navigates to uri, the location of entry (when known).
     */
    public void openEntry(@NonNull Uri uri, @Nullable FileEntry entry, @Nullable Bundle extras) {
        openUri(uri, entry, extras);
    }

    /**
     * FTP and SMB locations are refused when their restriction is set. Each uri prefix is checked
     * only against its own key.
     */
    public void openUri(@NonNull Uri uri, @Nullable FileEntry entry, @Nullable Bundle extras) {
        // Each restriction key covers only its own scheme.
        if (RestrictionsHelper.isProxyRestricted("SupportFTP") && uri.toString().startsWith("ftp")
                || RestrictionsHelper.isProxyRestricted("SupportLocalNetwork") && uri.toString().startsWith("smb")) {
            RestrictionsHelper.showAccessDeniedDialog(getActivity());
            return;
        }
        // Opening an archive counts as opening a file, so it is reported and added to recent files
        // before navigating into it.
        if (entry != null) {
            if (BaseEntry.isArchive(entry)) {
                notifyFileOpened(uri.toString(), entry.getName(), entry.getMimeTypeName(), entry.getDecryptedSize(),
                        entry.isLoaded(), entry.getMimeType());
                CloudHelper.sendRecentFile(entry);
            }
            String ext = entry.getMimeTypeName();
            if (extras == null) {
                extras = new Bundle();
            }
            if (ext != null) {
                extras.putString("xargs-ext-from-mime", ext);
            }
            // Remote entries add whether they are loaded, under the shared flag.
            if (entry.isRemote()) {
                extras.putBoolean("xargs-is-shared", entry.isLoaded());
            }
            viewDelegate.addOpenExtras(entry, extras);
        }
        // The old scroll target is cleared so the new location does not scroll to a stale uri.
        getDirLoader().setScrollTarget(null, false, false);
        container.navigateTo(uri, null, extras);
    }

    /**
     * The delegate is always told. The mode switches only between List and Grid; other modes stay
     * as they are.
     */
    public void toggleViewMode() {
        DirViewMode gridMode = DirViewMode.Grid;
        viewDelegate.toggleViewMode();
        DirViewMode current = viewMode;
        DirViewMode listMode = DirViewMode.List;
        if (current == listMode) {
            switchViewMode(gridMode);
        } else if (current == gridMode) {
            switchViewMode(listMode);
        }
    }

    public void updateActions() {
        getDirLoader().setScrollTarget(null, false, false);
    }

    /**
     * A click on an entry while nothing is selected: folders open in place, files in the viewer.
     */
    public void onEntryClicked(FileEntry entry) {
        if (BaseEntry.isOpenable(entry, container)) {
            openEntryItem(entry);
        } else {
            onEntryOpened(entry, null);
        }
    }

    public void openEntryItem(FileEntry entry) {
        openUri(entry.getUri(), entry, null);
    }

    /**
     * Picks a message by cut or copy and by whether the target is in the vault, then offers an
     * undo-style action for 5000 ms.
     */
    public void showPasteSnackbar(@Nullable FileEntry entry, int count, PasteArgs args) {
        if (getActivity() == null) {
            return;
        }
        boolean isCut = args.isCut;
        boolean movedToVault = false;
        boolean removeFromVault = true;
        String message;
        // When moving into the vault from outside, removeFromVault is false and the action label
        // reads "move to". When moving out of the vault, it stays true.
        if (isCut) {
            Uri uri = args.targetFolder.uri;
            if (VaultUtils.isVaultUri(uri)) {
                message = BaseApplication.getPluralString(R.plurals.fc_vault_items_moved_to, count, count);
                // When both ends are vault uris, the action removes the files from the vault.
                removeFromVault = VaultUtils.isVaultUri(args.base.uri);
                movedToVault = true;
            } else {
                message = BaseApplication.getPluralString(R.plurals.fc_vault_items_moved_from, count, count);
            }
        } else {
            Uri uri = args.targetFolder.uri;
            if (VaultUtils.isVaultUri(uri)) {
                message = BaseApplication.getPluralString(R.plurals.fc_vault_items_copied_to, count, count);
                removeFromVault = VaultUtils.isVaultUri(args.base.uri);
            } else {
                message = BaseApplication.getPluralString(R.plurals.fc_vault_items_copied_from, count, count);
            }
        }
        NestedScrollingRecyclerView filesView = (NestedScrollingRecyclerView) getActivity().findViewById(R.id.files);
        // The snackbar is anchored to the fragment's root view, with an 8 dp margin on every side.
        Snackbar bar = snackbar = Snackbar.make(rootView, message, 5000);
        if (movedToVault) {
            bar.addCallback(new SnackbarVaultAction(this));
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
        int margin = DimensionUtils.dpToPx(8.0F);
        layoutParams.setMargins(margin, margin, margin, margin);
        snackbar.getView().setLayoutParams(layoutParams);
        // Touches on the file list are watched while the snackbar is up.
        filesView.setOnTouchListener(new ScrollTouchListener(this, filesView));
        String actionText = BaseApplication.getStringById(removeFromVault ? R.string.fc_vault_remove_file_button_text
                : R.string.fc_vault_move_to_button_text);
        // The click listener gets the remove-or-move choice and the entry, which is null for
        // pastes.
        snackbar.setAction(actionText, new VaultClickListener(this, removeFromVault, entry));
        snackbar.show();
    }

    /**
     * Always returns true, so a long press or menu touch counts as handled once the sheet is
     * shown.
     */
    @SuppressLint("RestrictedApi")
    public boolean showBottomSheet(FileEntry entry, View view) {
        longPressedEntry = entry;
        // The selection count -1 marks a single-entry sheet. The menu resource comes from
        // getContextMenuRes.
        createMenuDialog(getActivity(), getContextMenuRes(), null, menuHelper, entry, null, -1)
                .show(getFragmentManager(), "menu_bottom_sheet_tag");
        return true;
    }

    public boolean isConvertEnabled() {
        return container.isConvertEnabled();
    }

    public void clearSelectionAndNotify() {
        selection.clear();
        // Every row is rebound so no check mark is left behind.
        adapter.notifyDataSetChanged();
        updateSelectionUi();
    }

    /**
     * A press on the FAB (FileBrowserActivity.onAddButtonClicked): a running selection ends before
     * the FAB's menu opens.
     */
    public void onFabPressed() {
        if (!selection.isEmpty()) {
            clearSelectionAndNotify();
        }
    }

    /**
     * A null entry means the selection. An entry that belongs to the selection copies the whole
     * selection; any other entry copies itself alone.
     */
    public void copySelection(FileEntry selectedEntry) {
        boolean folder;
        Uri[] uris;
        if (selectedEntry == null) {
            folder = selection.hasDirectory();
            uris = selection.getUris();
        } else {
            folder = selectedEntry.isDirectory();
            if (selection.selectedEntries.containsKey(selectedEntry.getUri())) {
                uris = selection.getUris();
            } else {
                uris = new Uri[]{selectedEntry.getUri()};
            }
        }
        // The current folder is the clipboard's base. The selection ends and the host menu closes,
        // so statusListener must already be set.
        container.getTaskManager().storeClipboard(false, R.plurals.number_copy_items, uris, getCurrentUri(), false, folder);
        clearSelectionAndNotify();
        statusListener.dismissMenu();
    }

    /**
     * An entry is opened in the viewer (or the app that handles it).
     */
    public void onEntryOpened(FileEntry entry, Bundle extras) {
        openEntry(entry, extras);
    }

    /**
     * The viewer gets the list's sort, so it can step through files in the same order.
     */
    public void openEntry(FileEntry entry, Bundle extras) {
        if (getActivity() instanceof FileListProvider) {
            notifyFileOpened(entry.getUri().toString(), entry.getName(), entry.getMimeTypeName(), entry.getDecryptedSize(),
                    entry.isLoaded(), entry.getMimeType());
        }
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putSerializable("EXTRA_SORT_BY", sortOrder);
        extras.putBoolean("EXTRA_SORT_REVERSE", sortReverse);
        Uri currentDirectoryUri = getCurrentUri();
        // Recent, shared and special-parent listings pass their own uri as the parent.
        if (CloudUris.isRecentFilesUri(currentDirectoryUri) || CloudUris.isSharedUri(currentDirectoryUri)
                || FileEntry.SPECIAL_PARENT_URI.equals(currentDirectoryUri)) {
            extras.putParcelable("UriParent", currentDirectoryUri);
        }
        CloudHelper.sendRecentFile(entry);
        container.openEntry(null, entry, extras);
    }

    /**
     * args must be non-null. In the vault, Vault.needsPremium may stop the paste, based on the
     * clipboard size kept in preferences (0 when missing) and whether it holds folders.
     */
    public void pasteInto(@Nullable PasteArgs args) {
        Uri uri = getCurrentUri();
        if (VaultUtils.isVaultUri(uri) && Vault.needsPremium(getActivity(),
                BaseApplication.get().getSharedPreferences("fileBroserClipboard", Context.MODE_PRIVATE).getInt("size", 0),
                args.hasDir, getCurrentUri())) {
            return;
        }
        getActivity();
        getCurrentUri();
        // The target is always the folder shown now.
        args.targetFolder.uri = getCurrentUri();
        container.getTaskManager().pasteFromClipboard(args, this);
    }

    @Override
    public boolean onItemSelected(MenuItem item, FileEntry entry) {
        return onEntryMenuItem(item, entry);
    }

    /**
     * An item of an entry's context menu was picked; true when it was handled.
     */
    public boolean onEntryMenuItem(MenuItem item, FileEntry entry) {
        // The target is entry.getChild(itemId). Its uri, the entry itself and its folder flag are
        // stored before anything else, because rename, compress and the choosers read them later.
        int itemId = item.getItemId();
        FileEntry target = entry.getChild(itemId);
        renameTarget = target;
        contextUri = target.getUri();
        operandIsDir = target.isDirectory();
        // Only a delegate answer of true stops here; null and false both fall through.
        Boolean delegateResult = viewDelegate.onContextItemSelected(itemId, entry);
        if (delegateResult != null && delegateResult) {
            return true;
        }
        String suggestedName = null;
        // Rename, properties and compress skip this chain and end in a transaction dialog. Each
        // other item is handled in the chain and returns without a dialog.
        if (itemId != R.id.rename && itemId != R.id.properties && itemId != R.id.compress) {
            if (itemId == R.id.delete) {
                // Deletes the whole selection when the target belongs to a selection of more than
                // one; otherwise only the target.
                deleteEntries(getOperationEntries(target));
            } else if (itemId == R.id.open_with2) {
                // The event records the file type and the storage label of the current location.
                Analytics.logEvent("open_with", "ext", target.getMimeTypeName(), "storage",
                        UriUtils.getStorageLabel(resolveLocation(getCurrentUri()), false));
                Intent intent = new Intent(getContext(), OpenWithActivity.class);
                // The uri is resolved in the background. A quota error stops the launch and shows
                // its dialog on the main thread.
                new ResultTask() {
                    // Set off the main thread and read in onPostExecute on the main thread.
                    public boolean quotaExceeded;

                    @Override
                    public Object compute() {
                        Uri uri = UriOps.resolveUriOrSelf(target.getUri(), true, false);
                        // A local copy is made only when needed, read from the file itself (the
                        // download link is asked for its quota answer only). A quota error
                        // launches nothing.
                        if (OpenWithCache.needsLocalCopy(uri, target.getMimeType(), target.getMimeTypeName())) {
                            try {
                                target.getQuotaExceededUri(null);
                            } catch (DownloadQuotaExceededException e) {
                                BaseApplication.mainHandler.post(() -> ErrorDialogs.showError(getActivity(), e, null));
                                quotaExceeded = true;
                                return null;
                            }
                            // The shared cache is created on first use.
                            if (OpenWithCache.instance == null) {
                                OpenWithCache.instance = new OpenWithCache();
                            }
                            return OpenWithCache.getUri(uri, target.getName());
                        }
                        return uri;
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        Uri uri = (Uri) result;
                        // Nothing is launched after a quota error or once the fragment is
                        // detached.
                        if (!quotaExceeded && getActivity() != null) {
                            intent.putExtra("EXTRA_URI", uri);
                            intent.putExtra("EXTRA_MIME", target.getMimeType());
                            intent.putExtra("EXTRA_PARENT", getCurrentUri());
                            intent.putExtra("EXTRA_NAME", target.getName());
                            intent.putExtra("EXTRA_FILE_ID", target.getId());
                            intent.putExtra("EXTRA_AVAILABLE_OFFLINE_PATH", target.getAvailableOfflineFilePath());
                            intent.putExtra("EXTRA_HEAD_REVISION", target.getHeadRevision());
                            intent.putExtra("EXTRA_REAL_URI", target.getUri());
                            intent.putExtra("EXTRA_PARENT_URI", UriOps.getParentUri(target.getUri()));
                            // The chooser starts for result with request code 8.
                            getActivity().startActivityForResult(intent, 8);
                        }
                    }
                }.executeOnExecutor(AppUtils.BACKGROUND_EXECUTOR, new Void[0]);
            } else if (itemId == R.id.move) {
                openChooser(target, ChooserMode.Move);
            } else if (itemId == R.id.unzip) {
                // With a selection, several operands open the multi-extract chooser, and one goes
                // to unzipEntry. With no selection the target itself is used.
                if (!this.selection.isEmpty()) {
                    FileEntry[] entries = getOperationEntries(target);
                    if (entries.length > 0) {
                        if (entries.length > 1) {
                            if (!this.selection.isEmpty()) {
                                startUnzipChooser(null);
                            }
                        } else {
                            unzipEntry(entries[0]);
                        }
                    }
                } else {
                    unzipEntry(target);
                }
            } else if (itemId == R.id.copy) {
                // copySelection has already refreshed the selection UI; the call after it runs it
                // once more.
                copySelection(target);
                updateSelectionUi();
            } else if (itemId == R.id.cut) {
                cutSelection(target);
            } else if (itemId == R.id.add_bookmark) {
                // Both bookmark actions act on the same operands as delete. Adding is subject to
                // BookmarkManager's allowance check.
                BookmarkManager.startTasksIfAllowed(new FragmentTaskRunnable(this, 1), getOperationEntries(target));
            } else if (itemId == R.id.delete_bookmark) {
                BookmarkManager.startTasks(new FragmentNavRunnable(this, 1), getOperationEntries(target));
            } else if (itemId == R.id.open_containing_folder) {
                // The location is resolved first, then the containing folder opens with the
                // resolved uri.
                UriOps.getEntryAsync(target.getUri(), target, new UriOps.UriCallback() {
                    @Override
                    public void onResult(@Nullable Uri uri) {
                        openContainingFolder(target, uri);
                    }
                }, null);
            } else {
                if (itemId == R.id.create_shortcut) {
                    Uri uri = getCurrentUri();
                    // Entries for which isVisible is false get the shortcut at once. The others
                    // first build a rounded icon on the thread pool.
                    if (!target.isVisible()) {
                        ShortcutHelper.createShortcutFromEntry(target, uri);
                    } else {
                        new RoundedIconTask(target, uri).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                    return true;
                }
                if (itemId == R.id.set_as_wallpaper) {
                    // Wallpaper cropping is started with this fragment as the activity launcher.
                    WallpaperCropHelper.cropAndSetWallpaper(this, null, target);
                    return true;
                }
                if (itemId == R.id.general_share) {
                    Analytics.createEvent("share_link_counts").dispatch();
                    // Sharing is refused when the send-file restriction is set.
                    if (RestrictionsHelper.isProxyRestricted("SupportSendFile")) {
                        RestrictionsHelper.showAccessDeniedDialog(getActivity());
                        return true;
                    }
                    // Automated test runs skip the share sheet.
                    if (!ActivityHelper.isAutomatedTest()) {
                        getDirLoader().setScrollTarget(getCurrentFirstUri(), false, false);
                        // Cloud files are shared with the name "Cloud Drive". Otherwise the name
                        // is suggestedName, which is still null at this point.
                        String appName = UriOps.isMsCloudUri(target.getUri()) ? "Cloud Drive" : suggestedName;
                        ShareBuilder shareBuilder = new ShareBuilder(getActivity());
                        // Share results come back with request code 200.
                        shareBuilder.requestCode = 200;
                        shareBuilder.appName = appName;
                        shareBuilder.addEntry(target);
                        ChatUtils.share(shareBuilder);
                    }
                } else {
                    if (itemId == R.id.versions) {
                        VersionsFragment.showVersions(getActivity(), target.getUri());
                        return true;
                    }
                    // A single-entry vault move: the entry decides the folder flag.
                    if (itemId == R.id.move_to_vault) {
                        runAfterVaultCheck(target, null, false);
                    }
                }
            }
            // Reached only by items none of the branches above returned for, such as available
            // offline.
            if (itemId == R.id.available_offline) {
                View anchor = viewDelegate.getSnackbarAnchor();
                FileEntry[] entries = getSelectedEntries();
                // With more than one selected entry the whole selection changes, and a single
                // message covers them all.
                if (entries.length > 1) {
                    boolean checked = item.isChecked();
                    boolean connected = NetworkUtils.isNetworkOnline();
                    String message;
                    // Checked means the files are being made available offline. With no connection
                    // the text says they will be set once back online.
                    if (checked) {
                        if (connected) {
                            message = String.format(BaseApplication.get().getString(R.string.available_offline_set_multiple),
                                    Integer.valueOf(entries.length));
                        } else {
                            message = BaseApplication.getStringWithArgs(R.string.available_offline_no_internet_set_multiple,
                                    entries.length);
                        }
                    } else {
                        message = BaseApplication.get().getString(R.string.available_offline_removed_multiple);
                    }
                    // A snackbar needs the delegate's anchor. Without one, a long toast is shown.
                    if (anchor != null) {
                        AppUtils.makeSnackbar(anchor, message).show();
                    } else {
                        Toast.makeText(BaseApplication.get(), message, Toast.LENGTH_LONG).show();
                    }
                    for (FileEntry selected : entries) {
                        CloudHelper.setAvailableOffline(selected, checked, null, true);
                    }
                    scheduleRestore();
                    return true;
                }
                // One entry: CloudHelper shows its own feedback at the anchor.
                CloudHelper.setAvailableOffline(target, item.isChecked(), anchor, true);
                scheduleRestore();
                return true;
            }
            // Unhandled items return false so the caller can try them.
            return false;
        }
        ArrayList<Uri> selectedUris;
        // Properties of one entry, or of none selected, use the single dialog. Otherwise the
        // delegate may show a multi-entry view, and the dialog gets the selected uris when it does
        // not.
        if (itemId == R.id.properties) {
            if (isSelectedSingleOrAll(entry)) {
                selectedUris = null;
            } else {
                selectedUris = new ArrayList<>(this.selection.selectedEntries.keySet());
            }
            if (selectedUris == null) {
                if (showProperties(target)) {
                    return true;
                }
            } else if (viewDelegate.showMultiProperties(this.selection)) {
                return true;
            }
        } else if (itemId == R.id.compress) {
            getActivity();
            getCurrentUri();
            // The owner name plus ".zip" is made unique among the shown names. For example,
            // "Report" gives "Report.zip" unless that name is already listed.
            suggestedName = makeUniqueName(target.getOwnerName() + ".zip", false);
            selectedUris = null;
        } else {
            if (itemId != R.id.rename) {
                // Only rename may reach here besides properties and compress; any other id is
                // reported.
                Debug.unhandled(itemId);
            }
            selectedUris = null;
        }
        // The dialog gets the target's location info and, for several entries, their uris.
        TransactionDialogFactory.createDialog(itemId, target, UriOps.getLocationInfo(target.getUri()), suggestedName, selectedUris)
                .showInFragment(this);
        // Returns false even after showing the dialog.
        return false;
    }

    /**
     * Read-only locations do nothing. Otherwise the default folder name is made unique among the
     * shown entries before the dialog opens.
     */
    public void createNewFolder() {
        if (SafFiles.resolveWriteStatus(getCurrentUri(), getActivity()) == SafStatus.READ_ONLY) {
            return;
        }
        TransactionDialogFactory.createDialog(R.id.menu_new_folder, null, null,
                makeUniqueName(BaseApplication.get().getString(R.string.default_new_folder_name), true), null).showInFragment(this);
    }

    public void onEntryMenu(@NonNull FileEntry selectedEntry, Menu menu) {
        prepareEntryMenu(selectedEntry, menu);
    }

    /**
     * Sets up the context menu of a single entry.
     */
    public void prepareEntryMenu(@NonNull FileEntry selectedEntry, Menu menu) {
        // Analyzer screens hide everything except move, delete, properties and open containing
        // folder.
        if (getSafeArguments().getBoolean("analyzer2")) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
            BasicBrivaRia.setMenuItemVisible(menu, R.id.move, true);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.delete, true);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.properties, true);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.open_containing_folder, true);
            return;
        }
        container.refreshOptionsMenu();
        // Share is shown for files, and for folders only when they are remote.
        boolean showShare = !selectedEntry.isDirectory() || selectedEntry.isRemote();
        FileExtFilter musicFilter = new MusicPlayerTryToPlayFilter();
        BasicBrivaRia.setMenuItemVisible(menu, R.id.music_play, musicFilter.accepts(selectedEntry.getMimeTypeName()));
        BasicBrivaRia.setMenuItemVisible(menu, R.id.music_play_next, musicFilter.accepts(selectedEntry.getMimeTypeName()));
        BasicBrivaRia.setMenuItemVisible(menu, R.id.music_add_to_queue, musicFilter.accepts(selectedEntry.getMimeTypeName()));
        // Moving to the vault needs premium and an entry that is both versioned and deletable.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.move_to_vault,
                Vault.isPremium() && selectedEntry.isVersioned() && selectedEntry.isDeletable());
        // Rename shows only when isShareable is true for the entry.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.rename, selectedEntry.isShareable());
        BasicBrivaRia.setMenuItemVisible(menu, R.id.delete, selectedEntry.isDeletable());
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_delete, selectedEntry.isDeletable());
        // some actions are disabled in read-only locations
        boolean isReadOnly = SafFiles.resolveWriteStatus(resolveLocation(getCurrentUri()), null) == SafStatus.READ_ONLY;
        // Move and cut need the same two conditions. Unzip also needs a real archive that is not a
        // bookmark row.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.move, selectedEntry.isVersioned() && selectedEntry.isDeletable());
        BasicBrivaRia.setMenuItemVisible(menu, R.id.unzip,
                !isShortcut(selectedEntry) && selectedEntry.isVersioned() && BaseEntry.isArchive(selectedEntry));
        BasicBrivaRia.setMenuItemVisible(menu, R.id.properties, true);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.create_shortcut,
                !isShortcut(selectedEntry) && ShortcutManagerCompat.isRequestPinShortcutSupported(BaseApplication.get()));
        BasicBrivaRia.setMenuItemVisible(menu, R.id.cut, selectedEntry.isVersioned() && selectedEntry.isDeletable());
        BasicBrivaRia.setMenuItemVisible(menu, R.id.share, showShare);
        // Compress is hidden for archives and in read-only locations.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.compress, !BaseEntry.isArchive(selectedEntry) && !isReadOnly);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.set_as_wallpaper,
                selectedEntry.getMimeType() != null && selectedEntry.getMimeType().startsWith("image/")
                        && !DeviceUtils.isWallpaperUnsupported() && !DeviceUtils.isWallpaperRestricted());
        // Bookmark items need the feature both enabled and available, and then exactly one of add
        // and delete shows.
        if (PremiumFeatures.BOOKMARKS.isEnabled() && PremiumFeatures.BOOKMARKS.isAvailable()) {
            boolean isBookmarked = BookmarkManager.containsBookmark(selectedEntry.getUri());
            BasicBrivaRia.setMenuItemVisible(menu, R.id.add_bookmark, !isBookmarked);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.delete_bookmark, isBookmarked);
        } else {
            BasicBrivaRia.setMenuItemVisible(menu, R.id.add_bookmark, false);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.delete_bookmark, false);
        }
        // Convert applies only to files, and only when the feature is on and the container allows
        // it.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.convert, isConvertEnabled() && !selectedEntry.isDirectory()
                && PremiumFeatures.CONVERT.isAvailable() && PremiumFeatures.CONVERT.isEnabled());
        // Select all is decided by the delegate and only once the list is valid.
        if (viewMode.isValid) {
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_select_all, viewDelegate.canSelectAll(selection));
        }
        String ext = selectedEntry.getMimeTypeName();
        // Shortcut creation is hidden for files without an extension, for unsupported extensions,
        // and while the licence is a managed (ACE) one with restrictions.
        if (!selectedEntry.isDirectory() && TextUtils.isEmpty(ext) || FileUtils2.isAppleIworkExtension(ext)
                || app.accounts.RestrictionsHelper.isProxyRestricted("create_shortcut")) {
            BasicBrivaRia.setMenuItemVisible(menu, R.id.create_shortcut, false);
        }
        // The general share item and the upload status item are always hidden in this menu.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.general_share, false);
        // Versions show only in offline-files fragments, for entries that have versions.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.versions,
                isOfflineFiles() && VersionsFragment.isVersionable(selectedEntry));
        BasicBrivaRia.setMenuItemVisible(menu, R.id.upload_status, false);
        // The offline item shows only for cloud files, with its check set from the entry's current
        // state.
        if (canBeAvailableOffline(selectedEntry)) {
            BasicBrivaRia.setMenuItemVisible(menu, R.id.available_offline, true);
            BasicBrivaRia.setAvailableOfflineChecked(menu, selectedEntry.isAvailableOffline());
        } else {
            BasicBrivaRia.setMenuItemVisible(menu, R.id.available_offline, false);
        }
        // The delegate runs last, so its choices override everything above.
        viewDelegate.prepareEntryMenu(selectedEntry, menu);
    }

    /**
     * The chooser or SAF request ended without a result, so the operands are dropped and a refresh
     * is scheduled.
     */
    @Override
    public void cancelOperation() {
        viewDelegate.onChooserClosed();
        operandIsDir = false;
        pendingUri = null;
        scheduleRefresh();
    }

    @Override
    public void setFileFilter(FileExtFilter filter) {
        // An equal filter is ignored, so the loader does not reload for nothing.
        if (Objects.equals(this.visibilityFilter, filter)) {
            return;
        }
        // A filter fixed in the arguments is sent to the loader instead, and the field keeps its
        // old value.
        if (getSafeArguments().containsKey("fileVisibilityFilter")) {
            getDirLoader().setExtFilter((FileExtFilter) getSafeArguments().getParcelable("fileVisibilityFilter"));
        } else {
            this.visibilityFilter = filter;
            getDirLoader().setExtFilter(filter);
        }
        // The controller gets the field's value.
        ViewSettingsHost model = this.dirModel;
        if (model != null) {
            ((SelectionActionMode) model).setFilter(this.visibilityFilter);
        }
    }

    /**
     * Sets up the context menu when several entries are selected.
     */
    public void prepareMultiSelectionMenu(Menu menu) {
        DirSelection.BookmarkOption deleteOption = DirSelection.BookmarkOption.DELETE;
        DirSelection.BookmarkOption addOption = DirSelection.BookmarkOption.ADD;
        DirSelection.BookmarkOption neitherOption = DirSelection.BookmarkOption.NEITHER;
        // Share shows only when no folder is selected.
        boolean noDirsSelected = this.selection.directoryCount == 0;
        BasicBrivaRia.setMenuItemVisible(menu, R.id.open_containing_folder, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.rename, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.create_shortcut, false);
        // Delete, cut and move depend on DirSelection.canModify.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.delete, this.selection.canModify());
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_delete, this.selection.canModify());
        BasicBrivaRia.setMenuItemVisible(menu, R.id.cut, this.selection.canModify());
        BasicBrivaRia.setMenuItemVisible(menu, R.id.move, this.selection.canModify());
        BasicBrivaRia.setMenuItemVisible(menu, R.id.unzip, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.set_as_wallpaper, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.share, noDirsSelected);
        boolean showCompress;
        if (noDirsSelected) {
            showCompress = false;
            try {
                Objects.requireNonNull(this.selection);
                showCompress = true;
            } catch (NoSuchElementException e) {
            }
        } else {
            showCompress = true;
        }
        BasicBrivaRia.setMenuItemVisible(menu, R.id.compress, showCompress);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.open_with2, false);
        DirSelection current = this.selection;
        DirSelection.BookmarkOption bookmarkOption;
        // All selected bookmarked gives DELETE, none bookmarked gives ADD, a mix gives NEITHER.
        // For example, three selected with one bookmarked hides both items.
        if (!current.selectedEntries.isEmpty()) {
            boolean hasNotBookmarked = false;
            boolean hasBookmarked = false;
            for (FileEntry entry : current.selectedEntries.values()) {
                if (BookmarkManager.containsBookmark(entry.getUri())) {
                    hasBookmarked = true;
                    continue;
                }
                hasNotBookmarked = true;
            }
            if (!hasNotBookmarked || !hasBookmarked) {
                if (hasNotBookmarked) {
                    bookmarkOption = addOption;
                } else if (hasBookmarked) {
                    bookmarkOption = deleteOption;
                } else {
                    bookmarkOption = neitherOption;
                }
            } else {
                bookmarkOption = neitherOption;
            }
        } else {
            bookmarkOption = neitherOption;
        }
        if (bookmarkOption == addOption) {
            BasicBrivaRia.setMenuItemVisible(menu, R.id.add_bookmark, true);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.delete_bookmark, false);
        } else if (bookmarkOption == deleteOption) {
            BasicBrivaRia.setMenuItemVisible(menu, R.id.add_bookmark, false);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.delete_bookmark, true);
        } else if (bookmarkOption == neitherOption) {
            BasicBrivaRia.setMenuItemVisible(menu, R.id.add_bookmark, false);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.delete_bookmark, false);
        }
        BasicBrivaRia.setMenuItemVisible(menu, R.id.convert, false);
        if (viewMode.isValid) {
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_select_all, viewDelegate.canSelectAll(this.selection));
        }
        BasicBrivaRia.setMenuItemVisible(menu, R.id.general_share, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.versions, false);
        // available offline is shown only when all selected entries support it and share the same state
        Collection<FileEntry> items = this.selection.getEntries();
        boolean offlineChecked = false;
        boolean showOffline = false;
        // The offline item shows only when every selected entry is a cloud file and all share the
        // same state. For example, two offline files and one online file hide it.
        if (!items.isEmpty()) {
            Boolean state = null;
            boolean consistent = true;
            Iterator<FileEntry> iterator = items.iterator();
            while (iterator.hasNext()) {
                FileEntry entry = iterator.next();
                if (!canBeAvailableOffline(entry)) {
                    consistent = false;
                    break;
                }
                // The first entry sets the state the others must match.
                if (state == null) {
                    state = entry.isAvailableOffline();
                    continue;
                }
                if (entry.isAvailableOffline() != state.booleanValue()) {
                    consistent = false;
                    break;
                }
            }
            // For an empty selection the item stays hidden.
            if (consistent) {
                offlineChecked = state;
                showOffline = true;
            }
        }
        BasicBrivaRia.setMenuItemVisible(menu, R.id.available_offline, showOffline);
        if (showOffline) {
            BasicBrivaRia.setAvailableOfflineChecked(menu, offlineChecked);
        }
        // The vault move needs premium and a selection that can be changed.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.move_to_vault, Vault.isPremium() && this.selection.canModify());
        BasicBrivaRia.setMenuItemVisible(menu, R.id.music_play, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.music_add_to_queue, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.music_play_next, false);
        // The delegate may override any item set above.
        viewDelegate.prepareMultiSelectionMenu(menu);
    }

    public void prepareSelectionMenu(Menu menu) {
        // Analyzer screens: select all until everything is selected, delete and move for any
        // selection, properties and open containing folder for exactly one.
        if (getSafeArguments().getBoolean("analyzer2")) {
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_select_all, !selection.isAllSelected());
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_delete, !selection.isEmpty());
            BasicBrivaRia.setMenuItemVisible(menu, R.id.move, !selection.isEmpty());
            BasicBrivaRia.setMenuItemVisible(menu, R.id.properties, selection.size() == 1);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.open_containing_folder, selection.size() == 1);
            return;
        }
        // Find is hidden while search is already showing.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_find, !container.isSearchVisible());
        // With nothing selected this is the folder toolbar, so all items for selections and
        // special locations are hidden.
        if (selection.isEmpty()) {
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_trash_empty, false);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_trash_restore_all, false);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_trash_restore_selected, false);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_clear_recent, false);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_add, false);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_lan_add, false);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_lan_scan, false);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_ftp_add, false);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_edit, false);
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_delete, false);
            // A forced mode hides the view-mode switch.
            if (forcedViewMode != null) {
                BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_switch_view_mode, false);
            }
            // Paste needs a task manager and a non-empty clipboard.
            boolean canPaste = true;
            if (container.getTaskManager() != null && !FileClipboard.isEmpty()) {
                // A cut can't be pasted back into its own folder. For example, files cut from /A
                // can't be pasted while /A is shown. A cut with no known base can't be pasted at
                // all.
                if (FileClipboard.isCut()) {
                    Uri source = FileClipboard.getBaseUri();
                    if (source != null) {
                        canPaste = !UriUtils.isSameUri(source, getCurrentUri());
                    } else {
                        canPaste = false;
                    }
                }
            } else {
                canPaste = false;
            }
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_paste, canPaste);
            // Subclasses adjust the toolbar menu after the shared items are set.
            updateOptionsMenu(menu);
        } else {
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_trash_restore_selected, false);
            // For several selected entries the handler fills the menu with no entry. For one, it
            // gets that entry; when the map yields none, the method returns before the delegate
            // runs.
            if (selection.size() > 1) {
                MenuActionHandler handler = this.menuHelper;
                if (handler != null) {
                    handler.populateMenu(menu, null);
                }
            } else {
                FileEntry entry = getSingleSelected();
                if (entry == null) {
                    return;
                }
                MenuActionHandler handler = this.menuHelper;
                if (handler != null) {
                    handler.populateMenu(menu, entry);
                }
            }
            // Read-only locations can't give up their files, so cut is hidden.
            if (SafFiles.resolveWriteStatus(resolveLocation(getCurrentUri()), null) == SafStatus.READ_ONLY) {
                BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_cut, false);
            }
        }
        viewDelegate.prepareSelectionMenu(menu);
    }

    /**
     * Unlike copy, an entry given here is cut alone even when it belongs to the selection.
     */
    public void cutSelection(FileEntry selectedEntry) {
        boolean folder;
        Uri[] uris;
        if (selectedEntry == null) {
            folder = selection.hasDirectory();
            uris = selection.getUris();
        } else {
            folder = selectedEntry.isDirectory();
            uris = new Uri[]{selectedEntry.getUri()};
        }
        PrivoViaManager manager = container.getTaskManager();
        Uri uri = getCurrentUri();
        // The CutOp asks for write access on the current folder before anything is put on the
        // clipboard.
        new PrivoViaManager.CutOp(uris, uri, false, folder).requestAccess(manager.opActivity);
        clearSelectionAndNotify();
        // statusListener must be set, as in copySelection.
        statusListener.dismissMenu();
    }

    /**
     * Sets up the operands before showing the location chooser.
     *
     * @param target the entry the user touched, or null when started from the selection menu
     */
    public void prepareChooser(@Nullable FileEntry target, ChooserMode chooserMode) {
        // With no target, or a target that is selected, the operands are the selection and
        // pendingUri is left as it is. An unselected target becomes the only operand.
        if (target == null) {
            operandIsDir = selection.hasDirectory();
        } else if (selection.selectedEntries.containsKey(target.getUri())) {
            operandIsDir = selection.hasDirectory();
        } else {
            pendingUri = target.getUri();
            operandIsDir = target.isDirectory();
        }
        // chooserMode is set last. openDirectory and MoveOrCopyToOp read it after the chooser
        // returns.
        this.chooserMode = chooserMode;
    }

    /**
     * Called when a task manager operation ends. The delegate hears first, then delete clean-up,
     * scroll to the new entry, counters, the vault snackbar and the cancel toast run. Every path
     * that passes the isAdded check ends with refresh, menu dismissal and cleared selection.
     */
    @Override
    public void onPasteFinished(PrivoViaManager.OpType opType, PrivoViaManager.OpResult result,
            List<FileEntry> results, PasteArgs args, Throwable failure) {
        PrivoViaManager.OpType pasteType = PrivoViaManager.OpType.Paste;
        PrivoViaManager.OpResult success = PrivoViaManager.OpResult.Success;
        if (!isAdded()) {
            return;
        }
        viewDelegate.onOperationFinished(opType, result, results, args);
        // The first visible entry is kept so the listing does not jump when it reloads.
        getDirLoader().setScrollTarget(getCurrentFirstUri(), false, false);
        // After deletes, the deep search results drop the deleted entries and the controller trims
        // breadcrumbs that pointed at them.
        if (opType == PrivoViaManager.OpType.DeleteToBin || opType == PrivoViaManager.OpType.PermanentDelete) {
            if (result == success) {
                getActivity();
            }
            if (this instanceof DeepSearchFragment) {
                DeepSearchLoader searchLoader = ((DeepSearchFragment) this).getLoader();
                if (results != null) {
                    Iterator<FileEntry> iterator = results.iterator();
                    while (iterator.hasNext()) {
                        Uri resultUri = iterator.next().getUri();
                        // Local results are dropped only when the file is really gone. Other
                        // schemes are dropped without a check.
                        if (resultUri.getScheme().equals("file")) {
                            if (!new File(resultUri.getPath()).exists()) {
                                searchLoader.results.remove(resultUri);
                            }
                            continue;
                        }
                        searchLoader.results.remove(resultUri);
                    }
                    // The search is reloaded once, after all removals.
                    searchLoader.requestReload();
                    searchLoader.refreshContent();
                }
            }
            ((SelectionActionMode) dirModel).trimBreadCrumbs(results);
        }
        PrivoViaManager.OpType compressType = PrivoViaManager.OpType.Compress;
        // A single new file or archive becomes the scroll target with highlight.
        if ((opType == compressType || opType == pasteType) && result == success && Debug.assrt(results != null)
                && results.size() == 1) {
            Uri resultUri = results.iterator().next().getUri();
            getDirLoader().setScrollTarget(resultUri, false, true);
            if (args != null && getMainActivity() instanceof FileBrowserActivity && args.showPdfFabDialog) {
                new Intent().setData(resultUri);
            }
        }
        // results must be non-null for a successful paste, because isEmpty is called on it.
        if (opType == pasteType && result == success && !results.isEmpty()) {
            Uri resultUri = results.iterator().next().getUri();
            if (!VaultUtils.isVaultUri(resultUri)) {
                // Pastes outside the vault count as MOVE, EXTRACT or COPY, in that order of
                // checks.
                if (args != null && args.isCut) {
                    showCountedAction(results, CountedAction.MOVE);
                } else if (args != null && args.isArchiveExtraction) {
                    showCountedAction(results, CountedAction.EXTRACT);
                } else {
                    showCountedAction(results, CountedAction.COPY);
                }
            }
        }
        // A successful compress outside the vault counts as ARCHIVE.
        if (opType == compressType && result == success) {
            Uri resultUri = results.iterator().next().getUri();
            if (!VaultUtils.isVaultUri(resultUri)) {
                showCountedAction(results, CountedAction.ARCHIVE);
            }
        }
        // Pastes into the vault count as vault moves and get the undo snackbar.
        if (opType == pasteType && result == success && !results.isEmpty()) {
            Uri resultUri = results.iterator().next().getUri();
            if (VaultUtils.isVaultUri(resultUri)) {
                CountedAction.MOVE_TO_VAULT.increment();
                showPasteSnackbar(null, results.size(), args);
            }
        }
        // A cancelled upload from elsewhere into the cloud gets a short toast.
        if (opType == pasteType && result == PrivoViaManager.OpResult.Cancelled && args != null
                && UriOps.isMsCloudUri(args.targetFolder.uri) && !UriOps.isMsCloudUri(args.base.uri)) {
            BaseApplication.showShortToast(R.string.upload_file_canceled_msg);
        }
        // These three run for every outcome once the fragment is added.
        scheduleRefresh();
        statusListener.dismissMenu();
        clearSelectionAndNotify();
    }

    public void deleteEntries(FileEntry[] entries) {
        Bundle arguments = getSafeArguments();
        String selectedCard;
        // The analyzer card is attached to the first delete only, and the flag stops it from being
        // sent again.
        if (arguments.getBoolean("analyzer2", false) && !analyzerCardShown) {
            selectedCard = getSafeArguments().getString("analyzer2_selected_card");
            Debug.assrt(selectedCard != null);
            analyzerCardShown = true;
        } else {
            selectedCard = null;
        }
        // The activity must implement PasteResultListener; this cast throws otherwise.
        PasteResultListener listener = (PasteResultListener) getActivity();
        container.getTaskManager().deleteEntries(entries, getCurrentUri(), true, listener, selectedCard,
                getSafeArguments().getBoolean("analyzer2"));
        // The selection ends right away, before the delete finishes.
        clearSelectionAndNotify();
    }

    /**
     * The counter goes up for any non-empty result. A rate prompt is queued for single results and
     * for every ARCHIVE, but never for MOVE. For example, copying three files counts but queues
     * nothing, while compressing three queues ARCHIVE.
     */
    public final void showCountedAction(List<FileEntry> results, CountedAction action) {
        if (results.size() >= 1 && action != null) {
            action.increment();
            getActivity();
            if ((results.size() == 1 || CountedAction.ARCHIVE == action) && CountedAction.MOVE != action) {
                pendingAction = action;
            }
        }
    }

    /**
     * Exact, case-sensitive match on the shown names. Null while the list is not valid.
     */
    public Uri findUriByName(@NonNull String name, @Nullable boolean[] isDir) {
        if (!viewMode.isValid) {
            return null;
        }
        for (FileEntry e : adapter.entries) {
            if (name.equals(e.getName())) {
                if (isDir != null) {
                    isDir[0] = e.isDirectory();
                }
                return e.getUri();
            }
        }
        return null;
    }

    /**
     * The selection ends, the target is highlighted, and the listing reloads to reach it.
     */
    public void setScrollTarget(Uri target) {
        clearSelectionAndNotify();
        this.scrollToUri = target;
        highlightScrolledTo = true;
        getDirLoader().setScrollTarget(target, false, true);
        getDirLoader().onContentChanged();
    }

    /**
     * Saving is not supported by this fragment. The call is reported and returns true.
     */
    @Override
    public boolean saveEntry(Uri origDest, Uri uri, FileEntry entry, String mimeType, String ext,
            String name) {
        Debug.assrt(false);
        return true;
    }

    /**
     * A null uri takes the first selected uri, so the selection must not be empty. A given uri is
     * also stored as the pending operand.
     */
    public final void startUnzipChooser(@Nullable Uri uri) {
        if (uri == null) {
            uri = selection.getUris()[0];
        } else {
            this.pendingUri = uri;
        }
        // Rar uris are mapped to the archive file itself.
        if (uri.getScheme().equals("rar")) {
            uri = UriOps.resolveUri(ArchiveUris.getArchiveUri(uri));
        } else {
            // Zip uris are walked up until the scheme is no longer zip, so the chooser starts
            // outside the archive.
            while (uri.getScheme().equals("zip")) {
                uri = ZipUris.getParentUri(uri);
            }
        }
        // The mode is always UnzipMultiple, even for a single archive.
        chooserMode = ChooserMode.UnzipMultiple;
        DirectoryChooserFragment.newInstance(chooserMode, uri).showInFragment(this);
    }

    /**
     * Defaults to true, meaning deep search instead of the inline filter.
     */
    public boolean shouldShowSearch() {
        Boolean delegateResult = viewDelegate.shouldShowSearch();
        if (delegateResult != null) {
            return delegateResult;
        }
        return true;
    }

    /**
     * Always shows the bottom sheet and returns true.
     */
    public boolean onEntryMenuClicked(FileEntry entry, View view) {
        return showBottomSheet(entry, view);
    }

    /**
     * The handler is building a menu for one entry or for the selection.
     */
    @Override
    public void onPrepareMenu(Menu menu, @Nullable FileEntry selectedEntry) {
        prepareMenu(menu, selectedEntry);
    }

    /**
     * Sets up the context menu of one entry, or of the selection when selectedEntry is null.
     */
    public void prepareMenu(Menu menu, @Nullable FileEntry selectedEntry) {
        // One selected or none with an entry given: the single menu. Otherwise the multi-selection
        // menu, where the entry is expected to be null.
        if (selection.size() <= 1 && Debug.assrt(selectedEntry != null)) {
            onEntryMenu(selectedEntry, menu);
        } else {
            Debug.assrt(selectedEntry == null);
            prepareMultiSelectionMenu(menu);
        }
    }

    /**
     * target must be non-null. A target inside a selection of more than one gives all selected
     * entries. For example, with three selected, a selected target gives three and an unselected
     * one gives one.
     */
    public FileEntry[] getOperationEntries(@Nullable FileEntry target) {
        if (selection.selectedEntries.containsKey(target.getUri()) && selection.size() != 1) {
            return getSelectedEntries();
        }
        return new FileEntry[]{target};
    }

    /**
     * Analyzer screens return the current uri, so the chooser knows where the analysis started.
     * Other screens return null.
     */
    public Uri getAnalyzerUri() {
        if (getSafeArguments().getBoolean("analyzer2")) {
            return getCurrentUri();
        }
        Vault.isPremium();
        return null;
    }

    /**
     * Null removes the current decoration, if any. A non-null decoration is added only after the
     * old one was removed, which is the order applyViewMode keeps.
     */
    public void setItemDecoration(@Nullable RecyclerView.ItemDecoration decoration) {
        if (decoration == null) {
            RecyclerView.ItemDecoration current = itemDecoration;
            if (current != null) {
                recyclerView.removeItemDecoration(current);
                itemDecoration = null;
            }
            return;
        }
        Debug.assrt(itemDecoration == null);
        itemDecoration = decoration;
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    public void setMenuHandler(MenuActionHandler handler) {
        this.menuHelper = handler;
    }

    public int getContextMenuRes() {
        int delegateContextMenuRes = viewDelegate.getContextMenuRes();
        if (delegateContextMenuRes > 0) {
            return delegateContextMenuRes;
        }
        return R.menu.entry_context_menu;
    }

    /**
     * The corner-radius size is used as the side padding. clipToPadding is off so items scroll
     * under the top and bottom padding.
     */
    public void applyGridPadding() {
        setItemDecoration(viewDelegate.getGridItemDecoration());
        int padding = BaseApplication.get().getResources().getDimensionPixelSize(R.dimen.fb_item_corner_radius);
        int topPadding = getResources().getDimensionPixelSize(R.dimen.fb_grid_top_padding);
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.fb_grid_bottom_padding);
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(padding, topPadding, padding, bottomPadding);
    }

    /**
     * Loader id 0 being registered already means this listing was set up before, so nothing is
     * rebuilt.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (LoaderManager.getInstance(this).getLoader(0) != null) {
            return;
        }
        // Each subclass makes its own loader. Its listener must still be EMPTY_LISTENER before
        // this fragment takes it.
        DirectoryLoader loader = createDirLoader();
        dirLoader = loader;
        // a new loader can only be assigned here
        Debug.assrt(loader.listener == DirectoryLoader.EMPTY_LISTENER);
        loader.listener = this;
        // a sort given in the arguments (root list, versions, library folders) applies from the start
        onSortChanged(sortOrder, sortReverse);
        // The first load uses the fragment's mode and sort, which onSortChanged has just adjusted.
        DirViewState params = dirLoader.createLoadParams();
        params.viewMode = viewMode;
        params.sort = sortOrder;
        params.sortReversed = sortReverse;
        // Folders come first only at a cloud account root.
        params.foldersFirst = UriOps.isMsCloudAccountRroot(getCurrentUri());
        params.backupSettingsMode = getSafeArguments().getBoolean("backup_pref_dir", false);
        // Date-grouped fragments turn off grouped sorting, so the date headers decide the order.
        if (groupsByDate()) {
            params.groupedSort = false;
        } else {
            params.groupedSort = true;
        }
        // Include and exclude filters come straight from the arguments.
        params.includeFilter = (FileExtFilter) getSafeArguments().getParcelable("fileEnableFilter");
        params.excludeFilter = (FileExtFilter) getSafeArguments().getParcelable("fileVisibilityFilter");
        // The delegate may change any parameter. The state is then set before the loader starts.
        viewDelegate.onCreateLoadParams(params);
        dirLoader.setState(params);
        dirLoader.initLoader(LoaderManager.getInstance(this));
    }

    /**
     * The delegate sees results before the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        viewDelegate.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The delegate is attached right after the base class.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        viewDelegate.onAttach(activity);
    }

    /**
     * Lets a subclass take the back press before the container and the search field do.
     */
    public boolean handleBack() {
        return false;
    }

    /**
     * Order: the subclass, then the container, then an open inline search is closed. False lets
     * the host handle the back press.
     */
    @Override
    public boolean onBackPressed() {
        if (handleBack()) {
            return true;
        }
        if (container.consumeBackPress()) {
            return true;
        }
        // Only the inline filter is closed here. A deep search is left to the container.
        if (!shouldShowSearch() && container.isSearchVisible()) {
            toggleSearch();
            return true;
        }
        return false;
    }

    /**
     * Padding is applied again for a valid list, and a valid list with ads reloads so the ad
     * positions follow the new screen height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DirViewMode mode = viewMode;
        if (mode.isValid) {
            applyViewPadding(mode, recyclerView);
        }
        // Ads depend on the screen size in onEntriesReady, so a valid list is laid out again when
        // ads are on.
        if (isAdsEnabled() && viewMode.isValid) {
            getDirLoader().requestReload();
        }
        viewDelegate.onConfigurationChanged(newConfig);
        // With a context entry open, the listing reloads with the context-menu flag, so the menu
        // comes back after the change.
        if (longPressedEntry == null) {
            return;
        }
        DirectoryLoader loader = getDirLoader();
        synchronized (loader) {
            loader.setScrollTarget(null, true, false);
        }
        getDirLoader().refreshContent();
    }

    /**
     * State is restored from saved state when there is any, otherwise from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            Parcelable[] parcels = savedInstanceState.getParcelableArray("selection");
            if (parcels != null) {
                Uri[] uris = new Uri[parcels.length];
                // System.arraycopy checks each element at run time and throws ArrayStoreException
                // for one that is not a Uri.
                System.arraycopy(parcels, 0, uris, 0, parcels.length);
                restoredSelection = new HashSet<>(Arrays.asList(uris));
            } else if (savedInstanceState.containsKey("extra_should_read_selection_state")) {
                // Large selections were written to a cache file by onSaveInstanceState. The file
                // is deleted whether or not reading it worked.
                File stateFile = new File(BaseApplication.get().getCacheDir(), "selection_state.tmp");
                if (stateFile.exists()) {
                    try {
                        DirSelection.SelectionState selectionState = (DirSelection.SelectionState)
                                new ObjectInputStream(new FileInputStream(stateFile)).readObject();
                        restoredSelection = new HashSet<>(selectionState.getUris());
                    } catch (Exception ex) {
                        Debug.logException(ex);
                    } finally {
                        stateFile.delete();
                    }
                }
            }
            // The remaining keys mirror onSaveInstanceState one to one.
            contextUri = (Uri) savedInstanceState.getParcelable("context_entry");
            selectCentered = savedInstanceState.getBoolean("select_centered");
            scrollToUri = (Uri) savedInstanceState.getParcelable("scrollToUri");
            openContextMenu = savedInstanceState.getBoolean("open_context_menu");
            chooserMode = (ChooserMode) AppUtils.readSerializable(savedInstanceState, "operation");
            convertedUri = (Uri) savedInstanceState.getParcelable("convertedCurrentUri");
            pendingUri = (Uri) savedInstanceState.getParcelable("toBeProcessedUri");
            highlightScrolledTo = savedInstanceState.getBoolean("highlightWhenScrolledTo");
            pendingAction = (CountedAction) savedInstanceState.getSerializable("show_rate");
        } else {
            Bundle args = getSafeArguments();
            scrollToUri = (Uri) args.getParcelable("scrollToUri");
            openContextMenu = args.getBoolean("open_context_menu");
            highlightScrolledTo = args.getBoolean("highlightWhenScrolledTo");
            // Action code 135 from the arguments queues the CONVERT counted action.
            if (args.getInt("action_code_extra", -1) == 135) {
                pendingAction = CountedAction.CONVERT;
            }
        }
        // The keyboard stays hidden when the fragment's window appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        FragmentActivity activity = getActivity();
        if (activity instanceof AdsHost) {
            adHost = (AdsHost) activity;
        }
        // Hosts that do not implement AdContainer leave nativeAdHost null, so no list ads are shown.
        if (activity instanceof AdContainer) {
            nativeAdHost = (AdContainer) activity;
        }
        // Hints are on unless the feature flag disables them.
        showHints = !app.connect.login.FeatureFlags.getBoolean("disableHintFeatures");
        // SAF locations always use the list and a name sort.
        if (isSafUri()) {
            forcedViewMode = DirViewMode.List;
            setupSort(DirSort.Name, false);
        }
    }

    /**
     * Inflates the list, empty, loading and error views. The list starts cleared, and the spinner
     * appears after 500 ms unless a result arrives first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dir_fragment, group, false);
        rootView = v;
        loadingProgressView = (ViewGroup) v.findViewById(R.id.loading_progress);
        // All items count as visible until the first layout measures them.
        container.setAllItemsVisible(true);
        showLoadingDelayed(true);
        (recyclerView = (NestedScrollingRecyclerView) v.findViewById(R.id.files))
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public int lastWidth = -1;
            public int lastHeight = -1;

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // Every layout change posts an empty-view update. Size checks and column counts
                // run only when the size really changed.
                Handler handler = BaseApplication.mainHandler;
                handler.post(new EmptyViewLayoutRunnable(BrivaRia.this));
                if (lastWidth == view.getWidth() && lastHeight == view.getHeight()) {
                    return;
                }
                lastWidth = view.getWidth();
                lastHeight = view.getHeight();
                // The container learns whether the list fits without scrolling.
                container.setAllItemsVisible(isAllItemsVisible());
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Only grids need their span count recomputed, and that runs after the current
                // layout pass.
                if (!(layoutManager instanceof GridLayoutManager)) {
                    return;
                }
                GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
                handler.post(new SpanCountRunnable(BrivaRia.this, gridManager));
            }
        });
        // No item animations, so rows are swapped at once when entries change.
        recyclerView.setItemAnimator(null);
        adapter = new EntryAdapter(getActivity(), this, this);
        recyclerView.setAdapter(adapter);
        // Clears the adapter and sets a List layout manager when none is set yet.
        showLoadingState(false);
        applyViewPadding(viewMode, recyclerView);
        ViewGroup dirContainer = (ViewGroup) v.findViewById(R.id.dir_container);
        // A layout of zero or less from the delegate means the default empty view.
        int layoutId = viewDelegate.getEmptyLayout();
        dirContainer.addView(emptyView = inflater.inflate(layoutId <= 0 ? R.layout.dir_fragment_empty_view : layoutId,
                dirContainer, false));
        emptyView.setVisibility(View.GONE);
        View empty = emptyView;
        if (empty != null) {
            emptyMessageView = (TextView) empty.findViewById(R.id.empty_list_message);
            emptyImageView = (ImageView) emptyView.findViewById(R.id.empty_list_image);
            emptyTitleView = (TextView) emptyView.findViewById(R.id.empty_list_title);
        }
        // The same rule applies to the loading layout.
        int loadingLayoutId = viewDelegate.getLoadingLayout();
        View progressView = inflater.inflate(loadingLayoutId <= 0 ? R.layout.files_progress_view : loadingLayoutId,
                loadingProgressView, false);
        loadingProgressView.addView(progressView);
        errorDetailsView = v.findViewById(R.id.error_details);
        errorButton = (Button) v.findViewById(R.id.error_button);
        overflowContainer = (ViewGroup) v.findViewById(R.id.overflow);
        // Subclasses may add a view to the overflow area.
        View extraOverflowView = getExtraOverflowView();
        if (extraOverflowView != null) {
            overflowContainer.addView(extraOverflowView);
        }
        // Analyzer screens use the container's buttons: positive opens the move chooser for the
        // selection, negative ends the selection.
        if (isAnalyzerEnabled()) {
            container.getPositiveButton().setText(BaseApplication.get().getResources().getString(R.string.fc_menu_move));
            container.setSelectedCount(getSelectedEntries().length);
            container.getPositiveButton().setOnClickListener(button -> openChooser(null, ChooserMode.Move));
            container.getNegativeButton().setOnClickListener(button -> clearSelectionAndNotify());
        }
        return v;
    }

    /**
     * The loader is destroyed first, so no result reaches a fragment being torn down.
     */
    @Override
    public void onDestroy() {
        LoaderManager.getInstance(this).destroyLoader(0);
        viewDelegate.onDestroy();
        super.onDestroy();
        // When a search term is set and exactly one path name matches it, the activity is tracked
        // under "delegate".
        if (getActivity() != null && getSearchTerm() != null && isSingleMatchingLocation()) {
            ObjectTracker.track(getActivity(), "delegate");
        }
    }

    @Override
    public void onDetach() {
        BaseTransientBottomBar bar = snackbar;
        if (bar != null) {
            bar.dismiss();
        }
        super.onDetach();
    }

    /**
     * Hiding clears the adapter's selection. Showing again reloads the listing and shows the
     * spinner if the load is slow.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            EntryAdapter listAdapter = this.adapter;
            if (listAdapter != null) {
                listAdapter.clearSelection();
            }
            return;
        }
        BaseApplication.mainHandler.post(new FragmentTaskRunnable(this, 0));
        getDirLoader().requestReload();
        getDirLoader().refreshContent();
        showLoadingDelayed(true);
    }

    /**
     * Home while search is open closes the search. The base class then gets a chance, and after
     * that the delegate.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home && container.isSearchVisible()) {
            Debug.assrt(shouldShowBackButton());
            toggleSearch();
            return true;
        }
        if (super.onMenuItemSelected(item)) {
            return true;
        }
        // Every other toolbar action drops the scroll target and clears the adapter's selection
        // first.
        getDirLoader().setScrollTarget(null, false, false);
        adapter.clearSelection();
        if (viewDelegate.onMenuItemSelected(itemId)) {
            return true;
        }
        // Select all copies the full entry map and the totals, so the counters match the new
        // selection.
        if (itemId == R.id.menu_select_all) {
            DirSelection current = this.selection;
            // Cloned, so later toggles do not change the full map.
            current.selectedEntries = (Map) ((HashMap) current.mutableEntries).clone();
            current.undeletableCount = current.totalUndeletableCount;
            current.directoryCount = current.totalDirectoryCount;
            adapter.notifyDataSetChanged();
            updateSelectionUi();
        } else if (itemId == R.id.menu_copy) {
            copySelection(null);
        } else if (itemId == R.id.menu_cut) {
            cutSelection(null);
        } else if (itemId == R.id.menu_delete) {
            deleteEntries(getSelectedEntries());
        } else if (itemId == R.id.menu_find) {
            toggleSearch();
        } else if (itemId == R.id.menu_browse) {
            container.pickFile();
        } else if (itemId == R.id.menu_new_folder) {
            createNewFolder();
        } else if (itemId == R.id.menu_paste) {
            PasteArgs pasteArgs = new PasteArgs();
            pasteArgs.hasDir = FileClipboard.hasDirectories();
            pasteInto(pasteArgs);
        } else if (itemId == R.id.move_to_vault) {
            runAfterVaultCheck(null, null, false);
        } else {
            // With a selection, the menu handler also gets the item with the first selected entry.
            if (!this.selection.isEmpty()) {
                menuHelper.onEntryMenuItemClick(item, getSelectedEntries()[0]);
            }
            if (itemId == R.id.menu_sort) {
                // The options popup is built inline and anchored at the view's top corner on the
                // layout-direction side. Only one may be open at a time.
                Debug.assrt(viewOptionsDialog == null);
                ViewOptionsDialog dialog = new ViewOptionsDialog(this, getView());
                viewOptionsDialog = dialog;
                View view = dialog.inflater.inflate(R.layout.ribbons_popup, null);
                view.setBackground(new ColorDrawable(ContextCompat.getColor(dialog.context, R.color.transparent)));
                RecyclerView ribbonsList = (RecyclerView) view.findViewById(R.id.ribbons_list);
                ribbonsList.setItemAnimator(null);
                ribbonsList.setLayoutManager(new LinearLayoutManager(dialog.context));
                ribbonsList.setAdapter(dialog.ribbonAdapter = dialog.new RibbonAdapter());
                DividerItemDecoration divider = new DividerItemDecoration(dialog.context);
                int dividerRes = !dialog.isDarkTheme ? R.drawable.list_divider_light_1dp : R.drawable.list_divider_dark_1dp;
                Drawable drawable = ContextCompat.getDrawable(dialog.context, dividerRes);
                // A missing divider drawable throws instead of drawing nothing.
                if (drawable == null) {
                    throw new IllegalArgumentException("Drawable cannot be null.");
                }
                divider.divider = drawable;
                ribbonsList.addItemDecoration(divider);
                (dialog.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)).setOnDismissListener(dialog);
                dialog.popupWindow.setTouchable(true);
                dialog.popupWindow.setOutsideTouchable(true);
                dialog.popupWindow.setFocusable(true);
                dialog.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                dialog.popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(dialog.context,
                        !dialog.isDarkTheme ? R.drawable.anchored_popup_overflow_background
                                : R.drawable.anchored_popup_overflow_background_dark));
                dialog.popupWindow.setElevation(DimensionUtils.dpToPx(10.0F));
                boolean ltr = VersionCompatibilityUtils.get().getLayoutDirection(dialog.anchorView) == View.LAYOUT_DIRECTION_LTR;
                dialog.popupWindow.showAtLocation(dialog.anchorView, ltr ? Gravity.TOP | Gravity.END : Gravity.TOP | Gravity.START,
                        0, 0);
                dialog.fragment.getCurrentViewMode();
                CheckBox reverseCheckBox = dialog.checkBox;
                if (reverseCheckBox != null) {
                    reverseCheckBox.isChecked();
                }
                dialog.accountListener.onShow(dialog.dismissListener);
            } else if (itemId == R.id.manage_in_fc) {
                // prompt to update the file commander before managing a cloud folder in it
                Uri uri = getCurrentUri();
                FragmentActivity activity = getActivity();
                // Cloud folders prompt to install an update when a matching file manager is
                // installed that lacks cloud support. Every other case is reported.
                if (UriOps.isMsCloudUri(uri)) {
                    if (AppUtils.findInstalledPackage(AppPackages.getFcPackages()) != null
                            && !DirectoryChooserFragment.hasMsCloudSupport()) {
                        FileSaver.showInstallPrompt(activity);
                        return true;
                    }
                }
                Debug.reportNonFatal();
            } else if (itemId == R.id.menu_show_all_files) {
                // The same location opens again with the shortcut flag.
                Bundle extras = androidx.core.os.BundleKt.bundleOf(new kotlin.Pair<>("xargs-shortcut", true));
                container.navigateTo(getCurrentUri(), null, extras);
            } else if (itemId == R.id.menu_switch_view_mode) {
                toggleViewMode();
            } else if (itemId == R.id.menu_create_new_file) {
                // A new ".txt" file is offered only where writing is allowed, with a name unique
                // among the shown entries.
                if (SafFiles.resolveWriteStatus(getCurrentUri(), getActivity()) != SafStatus.READ_ONLY) {
                    TransactionDialogFactory.createDialog(R.id.menu_create_new_file, null, null,
                            makeUniqueName(BaseApplication.get().getString(R.string.new_file) + ".txt", false), null).showInFragment(this);
                }
            } else if (item.getItemId() == R.id.open_soldatra_bin) {
                String[] packages = AppPackages.SOLDATRA_PACKAGES;
                // With none of the packages installed, the store page of the first one opens with
                // tracking parameters.
                String installedPackage = AppUtils.findInstalledPackage(packages);
                if (installedPackage == null || installedPackage.trim().isEmpty()) {
                    FragmentActivity activity = getActivity();
                    HashMap<String, String> extraData = new HashMap<>();
                    extraData.put("open_soldatra_bin", "yes");
                    String url = MonetizationUtils.addTrackingParams(String.format("market://details?id=%s", packages[0]),
                            MonetizationUtils.getActionSourceName(14), extraData);
                    ActivityHelper.startActivitySafe(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                FragmentActivity activity = getActivity();
                String packageName = AppUtils.findInstalledPackage(packages);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Otherwise the installed package's browser activity opens on the bin uri in a new
                // task.
                intent.setClassName(packageName, "com.fenlerel.files.SoldaTraBrowser");
                intent.setData(FileEntry.BIN_URI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityHelper.startActivitySafe(activity, intent);
                return true;
            } else {
                // Items not listed here return false so other handlers can take them.
                return false;
            }
        }
        return true;
    }

    /**
     * The subclass hook runs before the base pause.
     */
    @Override
    public void onPause() {
        onPauseHook();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewDelegate.onResume();
    }

    /**
     * The first visible entry is saved as the scroll target, so the list returns to it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("scrollToUri", getCurrentFirstUri());
        outState.putBoolean("open_context_menu", openContextMenu);
        outState.putParcelable("context_entry", contextUri);
        outState.putBoolean("select_centered", selectCentered);
        outState.putSerializable("operation", chooserMode);
        outState.putParcelable("convertedCurrentUri", convertedUri);
        outState.putParcelable("toBeProcessedUri", pendingUri);
        outState.putBoolean("highlightWhenScrolledTo", highlightScrolledTo);
        outState.putSerializable("show_rate", pendingAction);
        // Up to 1250 uris go in the bundle. Larger selections, such as 2000, go to the cache file,
        // and a flag tells onCreate to read it.
        if (selection.getUris().length <= 1250) {
            outState.putParcelableArray("selection", selection.getUris());
        } else {
            // large selections don't fit in the bundle, so they are written to a cache file
            DirSelection.SelectionState selectionState = new DirSelection.SelectionState();
            selectionState.addUris(selection.getUris());
            try {
                // A write failure is only logged, and the selection is then not restored.
                File stateFile = new File(BaseApplication.get().getCacheDir(), "selection_state.tmp");
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(stateFile));
                out.writeObject(selectionState);
                out.flush();
                out.close();
                outState.putBoolean("extra_should_read_selection_state", true);
            } catch (Exception ex) {
                Debug.logException(ex);
            }
        }
    }

    /**
     * The loader gets the saved scroll target and flags before the base start. Updates are
     * observed until stop, and the search field is wired again.
     */
    @Override
    public void onStart() {
        getDirLoader().setScrollTarget(scrollToUri, openContextMenu, highlightScrolledTo);
        super.onStart();
        DirUpdateManager.observeUntilStop(this, adapter);
        initSearchField();
        // onPostStart runs only when the container has a search layout.
        if (container.getSearchLayout() != null) {
            onPostStart();
        }
    }

    /**
     * Without a target, the first visible entry is kept so the position comes back on the next
     * start.
     */
    @Override
    public void onStop() {
        if (scrollToUri == null) {
            scrollToUri = getCurrentFirstUri();
        }
        getDirLoader().setScrollTarget(scrollToUri, openContextMenu, highlightScrolledTo);
        super.onStop();
    }

    /**
     * The fast scroller is tied to the recycler view after the view exists.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fastScrollViewProvider = new FastScrollViewProvider(recyclerView.getListener(), container);
        (fastScroller = (FCFastScroller) view.findViewById(R.id.recycler_view_fast_scroller)).setRecyclerView(recyclerView);
        fastScroller.setViewProvider(fastScrollViewProvider);
    }

    public DirectoryLoader getDirLoader() {
        return dirLoader;
    }

    /**
     * Sets the layout manager of the recycler view for the given view mode.
     */
    public final void applyLayoutManager(DirViewMode mode) {
        // Existing managers are kept when they already fit, so scroll position is not lost. New
        // ones are set only after applyViewMode.
        LinearLayoutManager layoutManager;
        if (mode == DirViewMode.List) {
            // A LinearLayoutManager that is not a grid is kept for List.
            if (recyclerView.getLayoutManager() != null && !(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
                applyViewMode(mode);
                return;
            }
            // A new list manager clears the grid padding.
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setClipToPadding(true);
            recyclerView.setPadding(0, 0, 0, 0);
            applyViewMode(mode);
        } else {
            if (mode != DirViewMode.Grid) {
                Debug.assrtWithMessage(false, mode.toString());
                return;
            }
            // A grid with the right span count is kept. Otherwise a new one is made with the
            // current column count.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager
                    && ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount() == getGridColumns()) {
                applyViewMode(mode);
                return;
            }
            int columns = getGridColumns();
            GridLayoutManager gridManager = new GridLayoutManager(getContext(), columns);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Failed entries span the whole row; every other entry takes one cell.
                    if (adapter.entries.get(position).isFailed()) {
                        return gridManager.getSpanCount();
                    }
                    return 1;
                }
            });
            applyViewMode(mode);
            layoutManager = gridManager;
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void setMenuHost(MenuHost host) {
        this.statusListener = host;
    }

    @DrawableRes
    public int getEmptyIconResId() {
        return viewDelegate.getEmptyIconRes();
    }

    /**
     * true only makes the list visible. false replaces the rows with the premium card (only while
     * Loading or PullToRefresh) plus anything the delegate adds.
     */
    public final void showLoadingState(boolean loaded) {
        DirViewMode mode = DirViewMode.List;
        recyclerView.setVisibility(View.VISIBLE);
        if (loaded) {
            return;
        }
        // clear the file list to confirm visually that a new load was requested
        ArrayList<FileEntry> entries = new ArrayList<>();
        int premiumCount = 0;
        DirViewMode current = viewMode;
        if (current == DirViewMode.PullToRefresh || current == DirViewMode.Loading) {
            FileEntry goPremiumEntry = getGoPremiumEntry();
            if (goPremiumEntry != null) {
                entries.add(goPremiumEntry);
                premiumCount = 1;
            }
        }
        viewDelegate.onLoadingEntries(entries, premiumCount);
        // The layout manager starts as a list if none has been set yet.
        if (recyclerView.getLayoutManager() == null) {
            applyLayoutManager(mode);
        }
        adapter.setEntries(entries, mode, sortOrder);
    }

    /**
     * The "view_mode_transient" argument keeps view settings in memory only.
     */
    public boolean shouldPersistViewMode() {
        return !getSafeArguments().getBoolean("view_mode_transient", false);
    }

    @Override
    public void addListener(ViewSettingsHost model) {
        this.dirModel = model;
    }

    /**
     * Falls back to the empty-folder text when the delegate gives zero or less.
     */
    public int getEmptyTitleRes() {
        int delegateResId = viewDelegate.getEmptyMessageRes();
        return delegateResId <= 0 ? R.string.empty_folder : delegateResId;
    }

    /**
     * The prompt names the last location in the path. An unknown location leaves the prompt
     * unchanged.
     */
    public void updateSearchPrompt() {
        List<LocationInfo> locations = UriOps.getLocationInfo(getCurrentUri());
        if (locations == null) {
            return;
        }
        String name = locations.get(locations.size() - 1).name;
        int hintRes = emptyTextResId;
        String hint = hintRes != 0 ? getString(hintRes) : null;
        container.setSearchPrompt(String.format(getString(R.string.search_in_prompt_v2), name), hint);
    }

    /**
     * A null name means the dialog was cancelled. A cancelled zip also ends the selection.
     */
    @Override
    public void onNameSubmitted(Bundle extras, NameDialogFragment.NameDlgType opTag, String newName) {
        NameDialogFragment.NameDlgType newZip = NameDialogFragment.NameDlgType.NewZip;
        if (newName == null) {
            if (opTag == newZip) {
                clearSelectionAndNotify();
            }
            return;
        }
        // Folder creation errors are shown to the user.
        if (opTag == NameDialogFragment.NameDlgType.NewFolder) {
            try {
                createFolder(newName);
            } catch (Throwable e) {
                ErrorDialogs.showError(getActivity(), e, null);
            }
        } else if (opTag == newZip) {
            PrivoViaManager manager = container.getTaskManager();
            // The zip operands come from the menu target, or the whole selection when the target
            // is part of a larger selection.
            FileEntry[] entries = getOperationEntries(renameTarget);
            Uri uri = getCurrentUri();
            manager.listener = this;
            new PrivoViaManager.CompressOp(entries, uri, newName).requestAccess(manager.opActivity);
        } else if (opTag == NameDialogFragment.NameDlgType.Rename) {
            // The rename itself reads contextUri and renameTarget from the fragment that is
            // current when the op runs.
            new RenameOp(getCurrentUri(), newName, null).requestAccess((PendingOpFragment) getActivity());
        } else if (opTag == NameDialogFragment.NameDlgType.NewFile) {
            // The new-file op keeps this fragment to refresh it afterwards.
            new NewFileOp(newName, this).requestAccess((PendingOpFragment) getActivity());
        } else {
            Debug.assrt(false);
        }
    }

    /**
     * Null when no message resource applies.
     */
    @Nullable
    public String getEmptyMessage() {
        int resId = getEmptyTitleRes();
        return resId <= 0 ? null : getString(resId);
    }

    /**
     * The first time the item is enabled in a FileBrowserActivity, a hint is posted 100 ms later;
     * showHints then stops it from repeating.
     */
    public void setupCreateFileItem(Menu menu, boolean enabled) {
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_create_new_file, enabled);
        if (showHints && enabled && getActivity() instanceof FileBrowserActivity) {
            showHints = false;
            BaseApplication.mainHandler.postDelayed(new FragmentNavRunnable(this, 0), 100L);
        }
    }

    /**
     * Showing waits 500 ms through loadingRunnable. Hiding cancels a pending show and hides the
     * spinner at once.
     */
    public void showLoadingDelayed(boolean loading) {
        if (loading) {
            BaseApplication.mainHandler.postDelayed(loadingRunnable, 500L);
        } else {
            BaseApplication.mainHandler.removeCallbacks(loadingRunnable);
            loadingProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Saving several entries is not supported here. The call is reported and returns false.
     */
    @Override
    public boolean saveEntries(FileEntry[] selectedEntries) {
        Debug.assrt(false);
        return false;
    }

    @Nullable
    public String getEmptyTitle() {
        return viewDelegate.getEmptyTitle();
    }

    /**
     * Disabling clears the text, which also clears the loader's filter through the watcher. The
     * drawer stays locked closed while searching.
     */
    public void setSearchMode(boolean enabled) {
        int visibility;
        if (enabled) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        LocalSearchEditText searchText = container.getSearchEditText();
        searchText.setVisibility(visibility);
        if (!enabled) {
            searchText.setText("");
        }
        if (Debug.assrt(searchPromptView != null)) {
            searchPromptView.setVisibility(visibility);
            // Chats show a formatted "search in" prompt; other fragments show the location's name.
            String name = getLocationPath().get(getLocationPath().size() - 1).name;
            String prompt = this instanceof ChatsFragment
                    ? String.format(getString(R.string.search_in_prompt_v2), getString(R.string.chats_fragment_title))
                    : name;
            searchPromptView.setText(prompt);
        }
        View searchBar = container.getSearchLayout();
        if (searchBar != null) {
            searchBar.setVisibility(visibility);
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof FileBrowserActivity) {
            FileBrowserActivity drawerActivity = (FileBrowserActivity) activity;
            if (drawerActivity.drawerCallback != null && drawerActivity.drawerLayoutMode) {
                drawerActivity.getDrawerLayout().setDrawerLockMode(
                        enabled ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
        container.updateTitleBar();
    }

    /**
     * Position 0 and an empty list both give null. GridLayoutManager extends LinearLayoutManager,
     * so the first branch covers grids as well.
     */
    @Nullable
    public Uri getCurrentFirstUri() {
        FileEntry entry = null;
        if (viewMode.isValid) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int position;
            if (layoutManager instanceof LinearLayoutManager) {
                position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                position = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            } else {
                position = -1;
            }
            if (position > 0) {
                entry = adapter.entries.get(position);
            }
        }
        return entry != null ? entry.getUri() : null;
    }

    /**
     * Only sets the fields, without a loader call or a preference write. Reverse together with
     * DirSort.Nothing is asserted against.
     */
    public void setupSort(DirSort dirSort, boolean reverse) {
        this.sortOrder = dirSort;
        this.sortReverse = reverse;
        Debug.assrt(dirSort != DirSort.Nothing || !reverse);
    }

    /**
     * The card needs a GoPremiumProvider container, no "hideGoPremiumCard" argument, no search
     * showing, and an attached activity.
     */
    @Nullable
    public FileEntry getGoPremiumEntry() {
        if (!(container instanceof GoPremiumProvider)) {
            return null;
        }
        if (getSafeArguments().getInt("hideGoPremiumCard") > 0) {
            return null;
        }
        if (container.isSearchVisible()) {
            return null;
        }
        GoPremiumProvider provider = (GoPremiumProvider) getActivity();
        if (provider == null) {
            return null;
        }
        return provider.getGoPremiumEntry();
    }

    /**
     * save decides whether the mode is also stored.
     */
    public void setViewModeInternal(DirViewMode mode, boolean save) {
        getDirLoader().setViewMode(mode);
        if (save) {
            saveViewModePref(mode);
        }
    }

    public int getGridColumns() {
        return computeColumns(true);
    }

    public final void updateEmptyViewLayout() {
        if (emptyView.getVisibility() == View.GONE) {
            RecyclerView view = recyclerView;
            if (view != null && needsLayout) {
                needsLayout = false;
                view.requestLayout();
            }
            return;
        }
        viewDelegate.onEmptyViewShown(emptyView);
    }

    /**
     * Pane mode uses a fixed column count. Otherwise the width is divided by the item width, e.g.
     * 1080 / 360 = 3. A result under 1 reuses the last count. getView must be non-null.
     */
    public int computeColumns(boolean gridMode) {
        if (isContainerFeatureOn() && gridMode) {
            return getResources().getInteger(R.integer.fb_files_grid_columns);
        }
        int columns = getView().getWidth() / getGridItemWidth();
        if (columns < 1) {
            columns = lastSpanCount;
        } else {
            lastSpanCount = columns;
        }
        return columns;
    }

    public int getGridItemWidth() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.fb_file_grid_item_width);
    }

    @Override
    public boolean isMenuEnabled() {
        return true;
    }

    public View getExtraOverflowView() {
        return null;
    }

    /**
     * Hook called from onStart when the container has a search layout.
     */
    public void onPostStart() {}

    /**
     * Subclasses may map adapter positions to uris; null means none.
     */
    @Nullable
    public Set<Uri> getUrisForPositions(int[] positions) {
        return null;
    }

    @SuppressLint("RestrictedApi")
    public void onPauseHook() {}

    /**
     * Only versions fragments group by date.
     */
    public boolean groupsByDate() {
        return this instanceof VersionsFragment;
    }

    /**
     * Called once, in onActivityCreated. The loader's listener must still be EMPTY_LISTENER.
     */
    public abstract DirectoryLoader createDirLoader();

    /**
     * Creates a new folder; throws if the folder can't be created.
     */
    public abstract void createFolder(String name) throws Exception;

    /**
     * A non-null term lets onDestroy check isSingleMatchingLocation.
     */
    public String getSearchTerm() {
        return null;
    }

    public int getNoMatchesText() {
        return R.string.no_matches;
    }

    /**
     * True when nested in another fragment.
     */
    public boolean isHosted() {
        return getParentFragment() != null;
    }

    /**
     * Scheduled after the selection or the offline state changed: the rows and the menu are drawn
     * again.
     */
    @Override
    public void onRefreshView() {
        if (adapter != null) {
            reloadData();
        }
        container.refreshOptionsMenu();
    }

    /**
     * A pull on the list reloads the folder in place.
     */
    @Override
    public void updateDirView() {
        reloadDirectory(true);
    }

    /**
     * Start shows the swipe spinner; stop goes through stopRefreshing.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            getSwipeToRefresh().setRefreshing(true);
        } else {
            stopRefreshing();
        }
    }

    /**
     * Same as switchViewMode, which already saves the mode.
     */
    public void setViewModeAndSave(DirViewMode mode) {
        switchViewMode(mode);
    }

    /**
     * Lets a subclass adjust the toolbar menu while nothing is selected, after the common items.
     */
    public void updateOptionsMenu(Menu menu) {
        setupCreateFileItem(menu, isEditable());
    }

    /**
     * The folder the move chooser starts in.
     */
    public Uri getMoveRoot() {
        return getCurrentUri();
    }

    /**
     * The pending operation was refused, so its operands are dropped.
     */
    public void onOperationCanceled() {
        cancelOperation();
    }

    /**
     * The loader of the list; paged and search fragments narrow the type.
     */
    public DirectoryLoader getLoader() {
        return getDirLoader();
    }

    /**
     * Only cloud files, not folders, can be kept available offline.
     */
    public static boolean canBeAvailableOffline(FileEntry entry) {
        return CloudUris.isCloudUri(entry.getUri()) && !entry.isDirectory();
    }

    /**
     * Hosts that show the list in a pane use a fixed number of grid columns.
     */
    public boolean isContainerFeatureOn() {
        return container.isPaneMode();
    }

    /**
     * Ads rows are off unless a subclass turns them on.
     */
    public boolean isAdsEnabled() {
        return false;
    }

    /**
     * Subclasses may close on back; the default is false.
     */
    public boolean shouldCloseOnBack() {
        return false;
    }

    /**
     * Serializable, so a pending op can be run later. It acts on whatever BrivaRia is current
     * at that time, not on the one that created it.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static class MoveOrCopyToOp extends FolderAndEntriesSafOp {
        private static final long serialVersionUID = 4796457329613542878L;
        /**
         * This flag and useFragmentMoveRoot pick the chooser root; the first constructor leaves
         * both true.
         */
        private boolean multipleSelection = true;
        private boolean useFragmentMoveRoot = true;
        private boolean isCopyTo;

        /**
         * The folder is the fragment's current location, the source of the operands.
         */
        public MoveOrCopyToOp(BrivaRia fragment, boolean isDir, boolean isCopyTo) {
            folder.uri = fragment.getCurrentUri();
            this.isCopyTo = isCopyTo;
        }

        /**
         * Copy-to never needs write access to the source, so it is never protected. A move checks
         * the folder's SAF status.
         */
        @Override
        public SafStatus checkStatus(Activity activity) {
            if (isCopyTo) {
                return SafStatus.NOT_PROTECTED;
            }
            return SafFiles.resolveWriteStatus(folder.uri, activity);
        }

        /**
         * Looks up whichever fragment is current when the op runs, and needs a pending uri or a
         * selection there.
         */
        @Override
        public void processEntries(PendingOpFragment activity) {
            try {
                Fragment fragment = activity.getCurrentFragment();
                if (!(fragment instanceof BrivaRia)) {
                    return;
                }
                BrivaRia brivaRia = (BrivaRia) fragment;
                Set<Uri> selected = brivaRia.getSelectedUris();
                Uri[] uris = selected.toArray(new Uri[0]);
                if (brivaRia.pendingUri != null || uris.length != 0) {
                    ChooserMode mode = brivaRia.chooserMode;
                    if (mode == ChooserMode.Move || mode == ChooserMode.CopyTo) {
                        // The source folder is stored as the base uri for the later paste, with
                        // the cloud placeholder mapped to the cloud root.
                        Uri target = brivaRia.convertedUri = folder.uri;
                        if (FileEntry.MS_CLOUD_URI.equals(target)) {
                            brivaRia.convertedUri = CloudUris.getRootUri();
                        }
                        // Root choice: the fragment's move root by default; else null for multiple
                        // selections, else the source folder.
                        Uri root = useFragmentMoveRoot ? brivaRia.getMoveRoot() : multipleSelection ? null : folder.uri;
                        ChooserArgs args = DirectoryChooserFragment.buildArgs(brivaRia.chooserMode, root, true, null,
                                brivaRia.getAnalyzerUri());
                        args.hasDirInMoveOp = brivaRia.operandIsDir;
                        // Backup-to-root crossing is turned off for moves only.
                        args.disableBackupToRootCross = !isCopyTo;
                        Uri pending = brivaRia.pendingUri;
                        // Each operand's parent is passed, so the chooser knows where the operands
                        // already are.
                        if (pending != null) {
                            args.operandsParentDirs.add(new UriHolder(UriOps.getParentUri(pending)));
                        }
                        for (Uri uri : uris) {
                            args.operandsParentDirs.add(new UriHolder(UriOps.getParentUri(uri)));
                        }
                        DirectoryChooserFragment.newInstance(args).showInFragment(brivaRia);
                    }
                }
            } catch (Throwable e) {
                // the chooser is simply not shown
            }
        }

        /**
         * Used when the root is not taken from the fragment.
         */
        public MoveOrCopyToOp(Uri uri, boolean isDir, boolean multipleSelection, boolean useFragmentMoveRoot,
                boolean isCopyTo) {
            folder.uri = uri;
            this.multipleSelection = multipleSelection;
            this.useFragmentMoveRoot = useFragmentMoveRoot;
            this.isCopyTo = isCopyTo;
        }
    }

    /**
     * Creates a file in the current folder on a background task, then shows it in the list.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static class NewFileOp extends FolderAndEntriesSafOp {
        public static final int FLAGS = 0;
        private static final long serialVersionUID = 3458336326886420813L;
        private String name;
        /**
         * transient, so the fragment is not written when the op is serialized.
         */
        public transient BrivaRia fragment;
        /**
         * A storage label for the folder, taken when the op is built.
         */
        private String src;

        public NewFileOp(String name, BrivaRia fragment) {
            this.name = name;
            this.fragment = fragment;
            folder.uri = fragment.getCurrentUri();
            src = UriUtils.getStorageLabel(folder.uri, false);
        }

        @Override
        @SuppressLint("StaticFieldLeak")
        public void processEntries(PendingOpFragment activity) {
            new VoidTask() {
                public FileEntry created = null;
                public Throwable error = null;

                @Override
                public void doInBackground() {
                    try {
                        // Creation and any failure both happen off the main thread. onPostExecute
                        // reads the result on the main thread.
                        created = UriOps.createFile(folder.uri, name, fragment.getCurrentUri());
                    } catch (Throwable e) {
                        error = e;
                    }
                }

                @Override
                public void onPostExecute() {
                    Throwable err = error;
                    // A thrown error is shown. A null result is shown as a message naming the
                    // file.
                    if (err != null) {
                        ErrorDialogs.showError(activity, err, null);
                        return;
                    }
                    FileEntry entry = created;
                    if (entry == null) {
                        ErrorDialogs.showError(activity,
                                new Message(BaseApplication.getStringWithArgs(R.string.fc_create_new_file_error_msg, name),
                                        false, false), null);
                        return;
                    }
                    Uri uri = entry.getUri();
                    // Files created outside the vault count toward the rate dialog.
                    if (!VaultUtils.isVaultUri(uri)) {
                        CountedAction action = CountedAction.CREATE_FILE;
                        action.increment();
                        RateDialogManager.showRateDialog(activity, action);
                    }
                    // Local files refresh straight to the new uri.
                    if ("file".equals(uri.getScheme())) {
                        fragment.refreshToUri(null, uri);
                        return;
                    }
                    // SAF-converted files are shown through their local path when it can be found.
                    if (isNeedsConversionToSaf()) {
                        String path = DocumentFileUtils.getFullPath(uri);
                        if (path != null) {
                            fragment.refreshToUri(null, Uri.fromFile(new File(path)));
                            return;
                        }
                    }
                    fragment.refreshToUri(null, created.getUri());
                }
            }.start();
        }
    }

    /**
     * Renames the fragment's context entry on a background task, then moves the cached thumbnails
     * to the new key.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static class RenameOp extends FolderAndEntriesSafOp {
        private static final long serialVersionUID = 3745841142875140927L;
        private String _newName;

        /**
         * Only the folder and the new name are kept. The entry comes from the fragment when the op
         * runs.
         */
        public RenameOp(Uri uri, String newName, EmptyHolder holder) {
            folder.uri = uri;
            _newName = newName;
        }

        @Override
        public void processEntries(PendingOpFragment activity) {
            Fragment current = activity.getCurrentFragment();
            if (!(current instanceof BrivaRia)) {
                return;
            }
            BrivaRia fragment = (BrivaRia) current;
            // Both the context uri and the target must still be set; otherwise the rename does
            // nothing.
            Uri oldUri = fragment.contextUri;
            if (oldUri == null) {
                return;
            }
            FileEntry entry = fragment.renameTarget;
            if (entry == null) {
                return;
            }
            // The old thumbnail key is taken before renaming, while the entry still has its old
            // name.
            String oldKey = ThumbnailManager.buildKey(entry);
            Uri uri = entry.getUri();
            boolean inVault = VaultUtils.isVaultUri(uri);
            ArrayList<FileEntry> changed = new ArrayList<>();
            changed.add(entry);
            // Outside the vault, ops that need SAF conversion rename through a DocumentFileEntry
            // made from the context uri.
            FileEntry target = inVault || !isNeedsConversionToSaf() ? entry
                    : new DocumentFileEntry(SafFiles.documentFileFromUri(fragment.contextUri), entry.getUri());
            new ResultTask() {
                @Override
                public Object compute() {
                    Throwable error;
                    try {
                        // The task returns the Throwable, or null on success.
                        target.rename(_newName);
                        error = null;
                    } catch (Throwable e) {
                        error = e;
                    }
                    return error;
                }

                @Override
                public void onPostExecute(Object result) {
                    Throwable error = (Throwable) result;
                    if (error != null) {
                        ErrorDialogs.showError(activity, error, null);
                    } else {
                        String newKey;
                        // A converted rename builds the new local file from the old parent and the
                        // new name. For example, /d/a.txt renamed to b.txt refreshes to /d/b.txt.
                        if (target != entry) {
                            String path = UriOps.getFilePath(entry.getUri());
                            File parentFile = new File(path).getParentFile();
                            File file = new File(parentFile, _newName);
                            fragment.refreshToUri(oldUri, Uri.fromFile(file));
                            newKey = ThumbnailManager.buildKey(new FileListEntry(file));
                        } else {
                            fragment.refreshToUri(oldUri, target.getUri());
                            newKey = ThumbnailManager.buildKey(target);
                        }
                        // Thumbnails move only for entries for which isVisible is true.
                        if (entry.isVisible()) {
                            // move the cached thumbnails to the new name
                            ThumbnailManager loader = EntryAdapter.stateTracker;
                            Bitmap bitmap = loader.cachedBitmaps.remove(oldKey);
                            if (bitmap != null && newKey != null) {
                                loader.cachedBitmaps.put(newKey, bitmap);
                            }
                            // Memory cache keys are the base key, a NUL character and a suffix.
                            // For example, K1 followed by NUL and "s" becomes K2 followed by NUL
                            // and "s".
                            String prefix = oldKey + "\0";
                            for (Map.Entry<String, Object> cached : loader.memoryCache.snapshot().entrySet()) {
                                if (!cached.getKey().startsWith(prefix)) {
                                    continue;
                                }
                                String key = cached.getKey();
                                loader.memoryCache.remove(key);
                                if (newKey == null) {
                                    continue;
                                }
                                String movedKey = new StringBuilder(newKey)
                                        .append(key.substring(key.indexOf("\0"))).toString();
                                loader.memoryCache.put(movedKey, cached.getValue());
                            }
                        }
                        ((SelectionActionMode) fragment.dirModel).trimBreadCrumbs(changed);
                    }
                }
            }.executeOnExecutor(AppUtils.BACKGROUND_EXECUTOR, new Void[0]);
            // Cleared at once; the task already holds the entry and uri it needs.
            fragment.contextUri = null;
            fragment.renameTarget = null;
            fragment.selectCentered = false;
        }
    }

    /**
     * Contract for the delegate: a null Boolean means no opinion, and the fragment uses its own
     * default. An int resource of zero or less means the fragment's default resource is used.
     * DEFAULT forwards every call to BrivaRiaDefaults.
     */
    public interface ViewDelegate {
        /**
         * Shared by every fragment built without a factory. Each method passes itself to
         * BrivaRiaDefaults.
         */
        ViewDelegate DEFAULT = new ViewDelegate() {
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
            public void onLoadingEntries(List entries, int offset) {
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
            public void onOperationFinished(PrivoViaManager.OpType opType, PrivoViaManager.OpResult result, List results,
                    PasteArgs args) {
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
            public void onEntriesLoaded(List entries, DirViewMode mode, int offset, boolean empty) {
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
        };

        void applyViewMode(NestedScrollingRecyclerView view, DirViewMode mode);

        /**
         * true consumes the item; null or false lets the fragment handle it.
         */
        @Nullable
        Boolean onContextItemSelected(int itemId, FileEntry entry);

        boolean hasCustomContent();

        /**
         * Returning null makes onEntriesReady fall back to a SortHeaderListGridEntry.
         */
        @Nullable
        FileEntry createHeaderEntry(String title, int position, DirViewMode mode);

        /**
         * Null lets shouldShowBackButton use its own rules.
         */
        @Nullable
        Boolean shouldShowBackButton();

        boolean hasCustomEmptyMessage();

        /**
         * Zero or less means entry_context_menu.
         */
        int getContextMenuRes();

        int getEmptyIconRes();

        void addOpenExtras(@NonNull FileEntry entry, @NonNull Bundle extras);

        RecyclerView.ItemDecoration getGridItemDecoration();

        void reset();

        void prepareMultiSelectionMenu(Menu menu);

        int getEmptyMessageRes();

        /**
         * offset is 1 when the premium card is already first, else 0.
         */
        void onLoadingEntries(List<FileEntry> entries, int offset);

        boolean canSelectAll(DirSelection selection);

        @Nullable
        String getSelectionStatusText(int count);

        int getLoadingLayout();

        /**
         * true means the chosen folder was handled and openDirectory stops.
         */
        boolean onLocationChosen(Uri uri);

        /**
         * Zero or less means the analyzer or default selection toolbar.
         */
        int getMenuResId();

        void toggleViewMode();

        void onChooserClosed();

        void prepareSelectionMenu(Menu menu);

        void onOperationFinished(PrivoViaManager.OpType opType, PrivoViaManager.OpResult result,
                List<FileEntry> results, PasteArgs args);

        /**
         * getMenuCount returns a positive value from here directly as the menu resource.
         */
        int getSelectionCount();

        @Nullable
        String getEmptyTitle();

        void onEntriesLoaded(List<FileEntry> entries, DirViewMode mode, int offset, boolean empty);

        boolean showMultiProperties(DirSelection selection);

        void onAttach(Activity activity);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onConfigurationChanged(Configuration configuration);

        void onDestroy();

        void onResume();

        /**
         * A non-null answer means the click was handled, whatever its value.
         */
        @Nullable
        Boolean onEntryClick(@NonNull FileEntry entry);

        void prepareEntryMenu(@NonNull FileEntry entry, Menu menu);

        /**
         * Called after the fragment has filled in the load parameters and before the loader gets
         * them.
         */
        void onCreateLoadParams(DirViewState params);

        /**
         * Zero or less means the default empty layout.
         */
        @LayoutRes
        int getEmptyLayout();

        View getSnackbarAnchor();

        void onResultApplied(@NonNull DirLoadResult result);

        void onEmptyViewShown(View view);

        /**
         * Null means the default, which is true.
         */
        @Nullable
        Boolean shouldShowSearch();

        String getLocationTitle(@NonNull Uri uri);

        void onSearchStateChanged(boolean closed);

        boolean onMenuItemSelected(@IdRes int itemId);

        /**
         * Only whether a factory is set matters; the constructor never calls it.
         */
        interface Factory {}
    }
}
