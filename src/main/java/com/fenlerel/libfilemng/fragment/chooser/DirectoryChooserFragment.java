/*
 * Runs a full-screen chooser dialog that browses folders through one child fragment at a time in
 * content_container_dir_chooser and reports the user's choice to a ChooserCallbacks listener. The
 * ChooserArgs read in onCreate select a ChooserMode, which sets the title, buttons and footer and
 * decides what confirm does: save a named file, hand over selected entries, open the shown folder,
 * or nothing. navigateLegacy checks restrictions, builds the child fragment with chooser-specific
 * arguments and shows it through showBrivaRia, which pushes the previous folder onto the child
 * back stack. The child then calls updateBreadcrumbs, and that call and onEntriesLoaded run
 * dismissDialogs, which recomputes the toolbar items and the confirm state from currentFragment,
 * locationInfos and selectedCount. Saves to file URIs pass through SaveRequestOp or
 * SaveMultipleOp, which obtain storage access before calling the same callbacks.
 */
package com.fenlerel.libfilemng.fragment.chooser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import navigation.BrowserView;
import navigation.FragmentFactory;
import navigation.MenuActionHandler;
import navigation.MenuHost;
import navigation.ShortcutNavigator;
import navigation.WallpaperCropHelper;

import app.prefs.AccountReceiverFactory;

import app.market.KnownPackages;
import com.android.billingclient.api.f0_2;
import com.google.android.material.appbar.AppBarLayout;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.BaseSecureActivity;
import com.fenlerel.android.UriHolder;
import com.fenlerel.android.ui.BreadCrumbs;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.files.ActivityCallbacks;
import com.fenlerel.libfilemng.FileUriLoadTask;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.copypaste.PasteResultListener;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.ContentEntry;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.filters.FalseFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.LocalSearchEditText;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.archive.rar.RarBrivaRia;
import com.fenlerel.libfilemng.fragment.archive.zip.ZipBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BasicFragment;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.base.LongPressMode;
import com.fenlerel.libfilemng.fragment.dialog.BaseDialogFragment;
import com.fenlerel.libfilemng.fragment.remoteshares.RemoteSharesFragment;
import com.fenlerel.libfilemng.fragment.root.RootBrivaRia;
import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.FileSaver;
import com.fenlerel.office.FileSaverMode;
import com.fenlerel.office.exceptions.FolderNotFoundException;
import com.fenlerel.office.exceptions.NeedsStoragePermission;
import com.fenlerel.office.filesList.SDCardUnmountedException;
import com.fenlerel.office.AccountApi;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.office.ui.FullscreenDialog;
import com.fenlerel.util.sdenv.StorageType;

import filesource.FileEntry;

import java.io.File;
import java.util.List;
import java.util.Objects;

import accounts.CloudUris;

import app.accounts.Checkable;
import app.accounts.HelpLauncher;
import app.accounts.RestrictionsHelper;

import app.cloud.api.DispatchingClickListener;

import app.concurrent.VoidTask;

import debugging.DebugConfig;

import app.entries.PurchaseUtils;

import app.features.FeatureFlags;

import app.filebrowser.actions.BreadCrumbsBinding;
import app.filebrowser.actions.OptionsMenuDelegate;
import app.filebrowser.actions.PendingOpFragment;
import app.filebrowser.actions.SelectionActionMode;
import app.filebrowser.actions.StoragePermissionDialog;

import app.ftp.FtpProvider;

import app.lib.LibAccessCallback;

import smb.SmbProvider;

import app.storage.uri.StorageUriUtils;

import app.tagmanager.TagManager;

import app.util.FileUtils2;
import app.util.FontUtils;
import app.util.IntentHelper;
import app.util.UriUtils;

import app.util2.AppUtils;
import app.util2.DialogUtils;
import app.util2.MimeTypes;
import app.connect.ThemeUtils;

import storage.StorageVolumeManager;

import listeners.FileListener;

public class DirectoryChooserFragment extends BaseDialogFragment implements FileListener, DialogInterface.OnKeyListener,
        WallpaperCropHelper.WallpaperCallback, WallpaperCropHelper.ActivityLauncher,
        BrowserView, MenuHost, PasteResultListener, AccountApi.AccountListener {
    /**
     * Passed to Toolbar.setSubtitle(int) as a string resource id in Move and CopyTo modes; it is
     * static and mutable, so a change affects every chooser created afterwards.
     */
    public static int defaultSubtitle = -1;
    /**
     * canConfirm rejects a SaveAs name containing any of these characters anywhere, so "a:b" or
     * "x/y" keep the confirm button disabled.
     */
    public static final Character INVALID_FILE_NAME_CHARS[] = {'/', '\\', '?', '*', '"', ':', '<', '>', '|'};
    /**
     * Deserialized in onCreate and then changed in place (initialDir, enabledFilter, extOriginal,
     * fileName, saveAsDir), so later reads see the adjusted values, not what the caller passed.
     */
    public ChooserArgs args;
    public EntryMenuHelper menuHelper;
    public BreadCrumbs breadCrumbs;
    public TextView confirmButton;
    public Button cancelButton;
    /**
     * Set by the save_copy menu action, read by the result branch for request 1000, and cleared in
     * onPasteFinished; it is not saved in the instance state.
     */
    public FileEntry pendingEntry; // Entry to save a copy of
    public LocalSearchEditText searchEditText;
    public View searchLayout;
    public TextView searchResultsView;
    /**
     * Set by showBrivaRia, by updateBreadcrumbs and on restore in onCreateView; transactions are
     * committed asynchronously, so it can differ from getCurrentFragment until the commit runs.
     */
    public BrivaRia currentFragment;
    /**
     * Path reported by the child fragment; its last element is the location getLastLocationUri
     * returns, and it stays null until the first updateBreadcrumbs.
     */
    public List<LocationInfo> locationInfos;
    public FullscreenDialog dialog;
    public PrivoViaManager taskManager;
    /**
     * Updated only through setMenuItemLabel; canConfirm needs it above zero in modes flagged
     * pickMultiple.
     */
    public int selectedCount;
    public EditText fileNameEdit;
    public TextView fileNameExt;
    public View fileNameWrapper;

    /**
     * The args travel as a Serializable under "args-key", the key onCreate reads back, so they
     * survive fragment re-creation.
     */
    public static DirectoryChooserFragment newInstance(ChooserArgs args) {
        Bundle b = new Bundle();
        b.putSerializable("args-key", args);
        DirectoryChooserFragment ret = new DirectoryChooserFragment();
        ret.setArguments(b);
        return ret;
    }

    /**
     * Shorthand for buildArgs with no login-only restriction, no enabled filter and no excluded
     * root.
     */
    public static DirectoryChooserFragment newInstance(ChooserMode mode, Uri initialLocation) {
        final ChooserArgs args = buildArgs(mode, initialLocation, false, null, null);
        return newInstance(args);
    }

    /**
     * Only PickFile changes a default here, turning browseArchives off; every other mode keeps the
     * ChooserArgs default.
     */
    public static ChooserArgs buildArgs(final ChooserMode mode, final @Nullable Uri initialLocation, boolean onlyForLogin, FileExtFilter filter, final @Nullable Uri childOfExcludedRoot) {
        ChooserArgs args = new ChooserArgs();
        args.initialDir.uri = initialLocation;
        args.childOfExcludedRoot.uri = childOfExcludedRoot;
        args.setChooserMode(mode);
        args.onlyMsCloud = onlyForLogin;
        args.enabledFilter = filter;
        if (mode == ChooserMode.PickFile)
            args.browseArchives = false;

        return args;
    }

    /**
     * Queries the data provider of the companion app whether it supports MS cloud; defaults to true.
     */
    public static boolean hasMsCloudSupport() {
        // With no package from the known list installed there is no provider to ask, so support is
        // assumed.
        String authority = AppUtils.findInstalledPackage(KnownPackages.fileManagerPackages);
        if (TextUtils.isEmpty(authority))
            return true;

        boolean supported = false;
        Cursor cursor = null;
        try {
            cursor = BaseApplication.get().getContentResolver().query(
                    Uri.parse("content://" + authority + ".dataprovider").buildUpon().appendPath("support_ms_cloud").build(),
                    null, null, null, null);
            // A null cursor or one with no rows counts as supported; a non-empty value goes
            // through Boolean.parseBoolean, so "TRUE" gives true and "no" gives false.
            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(0);
                if (!TextUtils.isEmpty(value))
                    supported = Boolean.parseBoolean(value);
            } else {
                supported = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            supported = true;
        } finally {
            // Closing in finally releases the cursor on the parsed path and on the exception path
            // alike.
            if (cursor != null)
                cursor.close();
        }
        return supported;
    }

    /**
     * Every caller here dereferences the result directly, so a ChooserCallbacks implementation
     * must be found for this fragment before any confirm, cancel or result path runs.
     */
    public final ChooserCallbacks getCallbacks() {
        return findListener(ChooserCallbacks.class, false);
    }

    /**
     * The BrowserView members that return null or false or have empty bodies cover parts the
     * chooser does not show: action and bottom buttons, title bar, app bar, search, recent list
     * and FAB.
     */
    @Override
    public final Button getActionButton() {
        return null;
    }

    @Override
    public final Button getBottomButton() {
        return null;
    }

    @Override
    public final void setTitleRes(int titleRes) {

    }

    @Override
    public final void showLocationTitle(CharSequence title) {

    }

    @Override
    public final void updateTitleBar() {

    }

    @Override
    public final void setToolbarTitleRes(int titleRes) {

    }

    /**
     * The subtitle argument is not used; only the search hint changes, with enter_folder_name for
     * the folder-target modes and global_search_hint for the rest.
     */
    @Override
    public final void setLocationSubtitle(@Nullable String subtitle) {
        if (searchEditText == null)
            return;

        if (args.getChooserMode() == ChooserMode.Move ||
                args.getChooserMode() == ChooserMode.Unzip ||
                args.getChooserMode() == ChooserMode.UnzipMultiple ||
                args.getChooserMode() == ChooserMode.PickFolder ||
                args.getChooserMode() == ChooserMode.CopyTo) {
            searchEditText.setHint(R.string.enter_folder_name);
        } else
            searchEditText.setHint(R.string.global_search_hint);
    }

    @Override
    public final LocalSearchEditText getSearchEditText() {
        return searchEditText;
    }

    @Override
    public final @NonNull
    LongPressMode getLongPressMode() {
        // Long press starts selection only in modes flagged pickMultiple; in any other mode it
        // does nothing.
        if (args.getChooserMode().pickMultiple)
            return LongPressMode.Selection;

        return LongPressMode.Nothing;
    }

    @Override
    public final boolean isSearchVisible() {
        return false;
    }

    @Override
    public final View getRootView() {
        return searchLayout;
    }

    @Override
    public final View getContentView() {
        // Looks the view up in the dialog, so it is valid only after onCreateDialog has created
        // it.
        return dialog.findViewById(R.id.progress_layout);
    }

    @Override
    public final void setProgressVisible(boolean visible) {
        searchLayout.setVisibility(View.VISIBLE);
        searchResultsView.setVisibility(View.VISIBLE);
    }

    @Override
    public final TextView getPathLabel() {
        return searchResultsView;
    }

    @Override
    public final void closeSearch() {

    }

    @Override
    public final AppBarLayout getAppBarLayout() {
        return null;
    }

    @Override
    public final boolean isLoading() {
        return false;
    }

    @Override
    public final boolean isRootVisible() {
        return false;
    }

    @Override
    public final boolean isActionModeActive() {
        return BrowserView.super.isActionModeActive();
    }

    @Override
    public final void dismissMenu() {

    }

    @Override
    public final void clearSelection() {

    }

    public final void invalidateToolbar() {

    }

    @Override
    public final boolean isMultiSelecting() {
        return args.browseArchives;
    }

    @Override
    public final boolean isInSelectionMode() {
        return false;
    }

    @Override
    public final boolean isAllSelected() {
        return args.getChooserMode() == ChooserMode.PickMultipleFiles;
    }

    @Override
    public final boolean isEntrySelectable(FileEntry e) {
        return false;
    }

    @Override
    public final boolean canNavigateUp() {
        return true;
    }

    @Override
    public final PrivoViaManager getTaskManager() {
        // Created lazily on first use and kept for the fragment's life; the cast needs an
        // AppCompatActivity host, and the activity doubles as the PendingOpFragment only when it
        // implements that type.
        if (taskManager == null) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            PendingOpFragment opFragment = activity instanceof PendingOpFragment ? (PendingOpFragment) activity : null;
            taskManager = new PrivoViaManager(activity, opFragment, null);
        }
        return taskManager;
    }

    @Override
    public final void navigateLegacy(Uri uri, @Nullable Uri scrollToUri, @Nullable Bundle data) {
        // Asking for the folder already shown returns at once, so repeated open requests do not
        // push a duplicate of the same folder.
        if (currentFragment != null && uri.equals(currentFragment.getFolderUri()))
            return;

        // && binds tighter than ||, so this blocks ftp URIs when SupportFTP is restricted and smb
        // URIs when SupportLocalNetwork is restricted, each check independent of the other.
        if (RestrictionsHelper.isProxyRestricted("SupportFTP") && uri.toString().startsWith("ftp") ||
                RestrictionsHelper.isProxyRestricted("SupportLocalNetwork") && uri.toString().startsWith("smb")) {
            RestrictionsHelper.showAccessDeniedDialog(getActivity());
            return;
        }

        // The vault pseudo-URI becomes the real vault location when unlocked; when locked the
        // callback is told and the chooser closes instead of navigating.
        if (Vault.isPremium() && uri.equals(FileEntry.vaultUri)) {
            if (!Vault.isUnlocked()) {
                getCallbacks().onVaultClosed();
                dismiss();
                return;
            } else {
                uri = Vault.getLocation();
            }
        }

        // The screenshots scheme is resolved to the device screenshots folder; when none is found
        // navigation stops without any message.
        if (uri.getScheme().equals("screenshots")) {
            uri = UriUtils.getScreenshotsFolderUri();
            if (uri == null)
                return;
        }

        // These checks run on the URI after the vault and screenshots rewrites: remotefiles and
        // account URIs other than the mscloud ones are blocked under SupportClouds, and mscloud
        // URIs under SupportOfficeSuiteNow.
        boolean office = RestrictionsHelper.isProxyRestricted("SupportOfficeSuiteNow");
        boolean isMsCloud = UriOps.isMsCloudUri(uri);
        String strUri = uri.toString();
        if (RestrictionsHelper.isProxyRestricted("SupportClouds") && !isMsCloud
                && (strUri.startsWith("remotefiles") || strUri.startsWith("account"))) {
            RestrictionsHelper.showAccessDeniedDialog(getActivity());
            return;
        } else if (isMsCloud && office) {
            RestrictionsHelper.showAccessDeniedDialog(getActivity());
            return;
        }

        // clearBackStack empties the child back stack first and marks the breadcrumbs for reset;
        // if the folder left showing is already the target, nothing more happens. A failed pop
        // only reaches Debug.assertCause.
        if (data != null && data.getBoolean("clearBackStack")) {
            breadCrumbs.resetPending = true;
            try {
                getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Throwable e) {
                Debug.assertCause(e);
            }
            if ((currentFragment = getCurrentFragment()) != null) {
                if (currentFragment.getFolderUri().equals(uri))
                    return;
            }
        }

        // FragmentFactory returns null for URIs it cannot show, and navigation then stops
        // silently.
        BasicFragment fragment = FragmentFactory.createFragment(uri, null, data);
        if (fragment == null)
            return;

        // In ShowVersions mode the fragment receives the initial folder and the restore flag, and
        // scrollToUri and the caller's data bundle are ignored.
        if (args.getChooserMode() == ChooserMode.ShowVersions) {
            fragment.getSafeArguments().putParcelable("folder_uri", args.initialDir.uri);
            fragment.getSafeArguments().putBoolean("extra_should_open_restored_file_version", args.shouldOpenRestoredFileVersion);
        } else {
            if (scrollToUri != null)
                fragment.getSafeArguments().putParcelable("scrollToUri", scrollToUri);
            if (data != null)
                fragment.getSafeArguments().putAll(data);
        }

        // The created fragment is cast to BrivaRia, so FragmentFactory must return one for
        // every URI reachable here. Its arguments are extended rather than replaced. Context menu,
        // premium card and FAB are hidden inside the chooser.
        if (Debug.checkAssert(true)) {
            BrivaRia df = (BrivaRia) fragment;
            df.setMenuHandler(menuHelper);
            Bundle b = df.getArguments();
            if (b == null)
                b = new Bundle();
            b.putInt("hideContextMenu", 1);
            b.putInt("hideGoPremiumCard", 1);
            b.putInt("hideFAB", 1);

            // Only the root listing receives the whole ChooserArgs, under root-fragment-args.
            if (df.getFolderUri().equals(FileEntry.rootUri)) {
                b.putSerializable("root-fragment-args", args);
                b.putInt("hideContextMenu", 1);
            }
            if (df.getFolderUri().getScheme().equals("lib"))
                b.putBoolean("ONLY_LOCAL", args.onlyLocal);

            // The filters and the backup flag are put on every fragment, null values included, so
            // each child applies the same enabled and visibility rules.
            b.putParcelable("fileEnableFilter", args.enabledFilter);
            b.putParcelable("fileVisibilityFilter", args.visibilityFilter);
            b.putBoolean("disable_backup_to_root_cross", args.disableBackupToRootCross);
            df.setArguments(b);
            // lib folders are not shown here directly; they go to f0_2.a together with a
            // StoragePermissionDialog factory and a LibAccessCallback built from this chooser and
            // the fragment.
            if (df.getFolderUri().getScheme().equals("lib")) {
                LibAccessCallback c = new LibAccessCallback(this, df);
                f0_2.a(getActivity(), StoragePermissionDialog::new, c);
            } else
                showBrivaRia(df);
        }
    }

    /**
     * The first fragment is added without a back-stack entry, so back from it finds nothing to pop
     * and popBackOrDismiss closes the chooser; later fragments take the location prefix of the one
     * they replace and push it onto the stack.
     */
    public final void showBrivaRia(BrivaRia df) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ta = fm.beginTransaction();
        if (currentFragment == null)
            ta.add(R.id.content_container_dir_chooser, df);
        else {
            df.passLocationPrefix(currentFragment);
            ta.addToBackStack(null).replace(R.id.content_container_dir_chooser, df);
        }
        ta.setReorderingAllowed(true);
        // commitAllowingStateLoss lets navigation happen after the state is saved, at the price of
        // losing the transaction if the state is restored; currentFragment is set at once even
        // though the commit runs later.
        ta.commitAllowingStateLoss();
        currentFragment = df;
    }

    @Override
    public final void updateBreadcrumbs(List<LocationInfo> infos, Fragment fragment) {
        // The child reports its path here. infos is changed in place and must hold at least one
        // element.
        currentFragment = (BrivaRia) fragment;
        // Unless the chooser is login-only, a path that does not start at the root gets the root
        // locations prepended, so [Documents] becomes [root locations…, Documents] and the
        // breadcrumbs always lead back to the root.
        if (!args.onlyMsCloud && !(fragment instanceof RootBrivaRia) && !FileEntry.rootUri.equals(infos.get(0).uri)) {
            infos.addAll(0, RootBrivaRia.getRootLocations());
        }
        // Computed before locationInfos is replaced, because it compares the new last location
        // with the previous one.
        boolean sameLocation = infos.get(infos.size() - 1).uri.equals(getLastLocationUri());
        locationInfos = infos;
        currentFragment.setFileFilter(args.visibilityFilter);
        // Selection is cleared only when the location changed, so a reload of the same folder
        // keeps the entries the user picked.
        if (!sameLocation)
            currentFragment.clearSelection();
        currentFragment.setViewMode(DirViewMode.List);
        // In multi-pick modes the child reports its selection count to this MenuHost, which ends
        // in setMenuItemLabel.
        if (args.getChooserMode().pickMultiple)
            currentFragment.setMenuHost(this);
        breadCrumbs.updateBreadcrumbs(infos);
        dialog.setTitle(infos.get(infos.size() - 1).name);
        dismissDialogs();
    }

    @Override
    public final void dismissDialogs() {
        // Despite the name, this recomputes the confirm button and the toolbar items for
        // currentFragment, which must not be null here.
        FullscreenDialog dlg = dialog;

        boolean newFolderHidden = false;
        Uri uri = currentFragment.getFolderUri();
        String scheme = uri.getScheme();

        final boolean isNavigableDir = isNavigable(currentFragment);
        final boolean isSaveAsFileNameValid = canConfirm();
        // Confirm needs both a folder that isNavigable accepts and a state canConfirm accepts,
        // such as a valid SaveAs name.
        setConfirmEnabled(isNavigableDir && isSaveAsFileNameValid);

        // The new-folder item is hidden at the root when onlyLocal, in remote lists, bookmarks,
        // archives, deep search, pending uploads and special sources, and in modes without
        // canCreateNewFolder; otherwise it is shown only when onlyMsCloud or createNewFolder is
        // set.
        if ("root".equals(scheme) && args.onlyLocal ||
                "remotefiles".equals(scheme) ||
                "bookmarks".equals(scheme) ||
                currentFragment instanceof ZipBrivaRia ||
                currentFragment instanceof RarBrivaRia ||
                "zip".equals(scheme) ||
                "rar".equals(scheme) ||
                "deepsearch".equals(scheme) ||
                "pending_uploads".equals(scheme) ||
                !args.getChooserMode().canCreateNewFolder ||
                currentFragment.isSpecialSource()
                ) {
            dialog.setItemVisible(R.id.new_folder_item, false);
            // Recorded so the last else-branch below cannot show the item again.
            newFolderHidden = true;
        } else {
            dlg.setItemVisible(R.id.new_folder_item, args.onlyMsCloud || args.createNewFolder);
        }

        // Every mode gets a back arrow except PendingUploads, which gets a close icon.
        if (args.getChooserMode() != ChooserMode.PendingUploads)
            dialog.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        else
            dialog.setNavigationIcon(R.drawable.ic_close_white);

        // Entry-menu actions reach the fragment only when it implements MenuActionListener;
        // otherwise the listener is cleared, so the fragment of a previous folder no longer
        // receives them.
        if (currentFragment instanceof MenuActionHandler.MenuActionListener) {
            menuHelper.setListener((MenuActionHandler.MenuActionListener) currentFragment);
        } else {
            menuHelper.setListener(null);
        }
        // fc_item ends hidden on every branch; remote_add_item is shown only on the ftp, smb and
        // remote-shares list URIs, where new folder is hidden.
        dlg.setItemVisible(R.id.remote_add_item, false);
        if ("remotefiles".equals(scheme)) {
            dlg.setItemVisible(R.id.fc_item, false);
            dlg.setItemVisible(R.id.new_folder_item, false);
        } else if (FileEntry.ftpUri.equals(uri) ||
                FileEntry.smbUri.equals(uri) ||
                FileEntry.rsharesUri.equals(uri)) {
            dlg.setItemVisible(R.id.fc_item, false);
            dlg.setItemVisible(R.id.new_folder_item, false);
            dlg.setItemVisible(R.id.remote_add_item, true);
        } else if ("mscloud".equals(uri.getAuthority()) ||
                "versions".equals(uri.getScheme())) {  // ms cloud
            dlg.setItemVisible(R.id.fc_item, false);
        } else {
            dlg.setItemVisible(R.id.fc_item, false);
            if (!newFolderHidden)
                dlg.setItemVisible(R.id.new_folder_item, args.onlyMsCloud || args.createNewFolder);
        }

        // LAN scan, find and sort are hidden in the chooser whatever the location.
        dlg.setItemVisible(R.id.menu_lan_scan, false);
        dlg.setItemVisible(R.id.menu_lan_scan_stop, false);
        if (FileEntry.smbUri.equals(uri)) {
            BrivaRia fragment = currentFragment;
            dialog.refreshMenu();
            Objects.requireNonNull(fragment);
        }
        if ("lib".equals(getLastLocationUri().getScheme())) {
            currentFragment.getFolderUri().getLastPathSegment();
        }
        dlg.setItemVisible(R.id.menu_find, false);
        dlg.setItemVisible(R.id.menu_sort, false);
    }

    public final boolean isNavigable(BasicBrivaRia f) {
        // A missing fragment or folder URI counts as not navigable, which keeps confirm disabled.
        if (f == null)
            return false;
        Uri uri = f.getFolderUri();
        if (uri == null)
            return false;
        String scheme = uri.getScheme();
        // Aggregating locations are excluded: remote lists, the root, bookmarks, archives by
        // scheme or fragment type, the ftp and smb lists, and deep search.
        boolean navigable = !("remotefiles".equals(scheme) ||
                "root".equals(scheme) ||
                "bookmarks".equals(scheme) ||
                "zip".equals(scheme)  ||
                "rar".equals(scheme)  ||
                uri.equals(FileEntry.ftpUri)  ||
                f instanceof ZipBrivaRia ||
                uri.equals(FileEntry.smbUri)  ||
                f instanceof RarBrivaRia ||
                "deepsearch".equals(scheme));
        // Account URIs must support writing; every other scheme passes this check.
        boolean writeSupported = !("account".equals(scheme) && !UriOps.accountApi.writeSupported(uri));

        // Only file URIs need write or media storage permission.
        boolean hasStoragePermissions = !uri.getScheme().equals("file") || BaseApplication.hasWriteStoragePermission() || BaseApplication.hasMediaStoragePermission();
        boolean notLoading = true;
        // A BrivaRia also fails while it is a special source or in PullToRefresh, Error or Loading
        // mode; for example a file folder still loading gives false until onEntriesLoaded runs
        // dismissDialogs again.
        if (f instanceof BrivaRia) {
            BrivaRia brivaRia = (BrivaRia) f;
            notLoading = !brivaRia.isSpecialSource();

            DirViewMode vm = brivaRia.viewMode;
            notLoading = notLoading && vm != DirViewMode.PullToRefresh && vm != DirViewMode.Error && vm != DirViewMode.Loading;
        }

        return navigable && writeSupported && hasStoragePermissions && notLoading;
    }

    public final boolean canConfirm() {
        if (args.getChooserMode() == ChooserMode.SaveAs) {
            // When the name field is not on screen the SaveAs check passes.
            if (!fileNameEdit.isShown())
                return true;

            // An empty name fails, as does one starting with a dot or a space; only the first
            // character is checked for those, so "report." passes. "report" passes and "re*port"
            // fails.
            if (fileNameEdit.length() > 0) {
                boolean hasInvalidChar = false;
                String fileName = fileNameEdit.getText().toString();
                if (fileName.startsWith(".") || fileName.startsWith(" ")) {
                    return false;
                }

                for (Character c: INVALID_FILE_NAME_CHARS) {
                    if (fileName.indexOf(c) >= 0) {
                        hasInvalidChar = true;
                        break;
                    }
                }
                return !hasInvalidChar;
            } else
                return false;
        }

        Uri currentUri = getLastLocationUri();
        // Move is blocked only when every operand shares a single parent and that parent is the
        // current folder, e.g. moving from /Docs while viewing /Docs; with operands from two
        // folders it is always allowed. Before the first breadcrumb update currentUri is null and
        // the check is skipped.
        if (args.getChooserMode() == ChooserMode.Move && currentUri != null) {
            boolean nonExcludedFolder = args.operandsParentDirs.size() != 1 ||
                    !args.operandsParentDirs.contains(new UriHolder(currentUri));
            return nonExcludedFolder;
        }

        // Multi-pick modes need at least one selected entry.
        if (args.getChooserMode().pickMultiple) {
            return !(selectedCount <= 0);
        }

        return true;
    }

    public final Uri getLastLocationUri() {
        // Null until updateBreadcrumbs has run once.
        if (locationInfos != null)
            return locationInfos.get(locationInfos.size() - 1).uri;
        else
            return null;
    }

    @Override
    public final void openLocation(@NonNull Uri uri, @Nullable Uri entryUri, @Nullable Bundle extras) {
        navigateTo(uri, entryUri, extras);
    }

    @Override
    public final void navigateTo(Uri goTo, Uri scrollToUri, Bundle data) {
        // Every navigation request from this chooser goes through ShortcutNavigator.openUri with
        // this chooser as the view.
        ShortcutNavigator.openUri(this, goTo, scrollToUri, data);
    }

    @Override
    public final void setMenuItemLabel(int count, @Nullable String securingStatus) {
        // The confirm state set here depends on the count alone; the next dismissDialogs
        // recomputes it with isNavigable and canConfirm as well.
        Debug.checkAssert(args.getChooserMode().pickMultiple);
        selectedCount = count;
        setConfirmEnabled(count > 0);
    }

    public final void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
        // Colour follows the enabled state, primary when enabled and the disabled text colour
        // otherwise.
        if (enabled)
            confirmButton.setTextColor(ContextCompat.getColor(getContext(), R.color.ms_primaryColor));
        else
            confirmButton.setTextColor(ContextCompat.getColor(getContext(), R.color.ms_disabledTextOnBackground));
    }

    @Override
    public final boolean isCollapsed() {
        return false;
    }

    @Override
    public final boolean isPickerMode() {
        return args.isSoldaTraDownloadPicker;
    }

    @Override
    public final void refreshCurrentView() {

    }

    /**
     * A listing was applied to the shown folder: its state decides the confirm button, which
     * updateBreadcrumbs set while the folder was still loading.
     */
    @Override
    public final void onEntriesLoaded() {
        // Needed because dismissDialogs dereferences currentFragment.
        if (currentFragment != null)
            dismissDialogs();
    }

    @Override
    public final void onWallpaperSet(boolean success) {
        // A failed wallpaper set leaves the chooser open.
        if (!success)
            return;

        dismiss();
        // Only a FileSaver host gets RESULT_OK and finishes; for any other host the assertion
        // fails and the activity stays.
        if (!Debug.checkAssert(getActivity() instanceof FileSaver))
            return;

        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @SuppressLint("NewApi")
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch handles one request code and returns, so only unmatched codes or results
        // reach super. For 3333, the onlyLocal USB check runs before the persistable grant, so a
        // rejected USB tree never gets one.
        if (requestCode == 3333 && resultCode == Activity.RESULT_OK) {
            if (data == null)
                return;

            Uri treeUri = data.getData();
            if (args.onlyLocal) {
                StorageType type = StorageVolumeManager.getStorageTypeOfPath(UriOps.getFilePathForDocument(treeUri));
                if (StorageType.USB == type) {
                    BaseApplication.showShortToast(R.string.usb_dir_err);
                    return;
                }
            }
            BaseApplication.get().getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // we want to select this folder
            DocumentFile docFile = DocumentFile.fromTreeUri(BaseApplication.get(), treeUri);
            Uri selectedFolderUri = docFile.getUri();
            Uri uri = StorageUriUtils.buildStorageUri(selectedFolderUri);
            // The tree is turned into a storage URI for openDirectory; false finishes the whole
            // activity, true closes only the chooser.
            if (!getCallbacks().openDirectory(uri)) {
                getActivity().finish();
                return;
            }
            dismissAllowingStateLoss();
            return;
        } else if (requestCode == 3331 && resultCode == Activity.RESULT_OK) {
            if (data == null)
                return;

            // For 3331 the picked document gets a persistable read and write grant and is then
            // loaded off the main thread before anything is decided.
            Uri treeUri = data.getData();
            BaseApplication.get().getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


            // first check if the file is suitable
            new VoidTask() {
                // Written in doInBackground and read in onPostExecute, which runs after it.
                public ContentEntry entry;

                @Override
                public final void doInBackground() {
                    entry = new ContentEntry(treeUri, false);
                }

                @Override
                public final void onPostExecute() {
                    // Both filters must accept the entry's MIME type name and a null filter
                    // accepts; if the visibility filter accepts but the enabled filter rejects,
                    // the toast is shown.
                    boolean isOfAllowedType = true;
                    if (args.visibilityFilter != null)
                        isOfAllowedType = args.visibilityFilter.accepts(entry.getMimeTypeName());
                    if (args.enabledFilter != null)
                        isOfAllowedType = isOfAllowedType && args.enabledFilter.accepts(entry.getMimeTypeName());

                    if (!isOfAllowedType) {
                        BaseApplication.showShortToast(R.string.unsupported_file_type);
                        return;
                    }

                    // files from the system document providers
                    String authority = entry.getUri().getAuthority();
                    if ("com.android.externalstorage.documents".equals(authority)
                            || !TextUtils.isEmpty(authority) && (authority.equals("downloads") || authority.startsWith("com.android.providers.downloads"))
                            || "com.android.providers.media.documents".equals(authority)) {
                        ActivityCallbacks activityCallbacks = DebugConfig.callbacks;
                        entry.getName();
                        entry.getUri().toString();
                        entry.getMimeTypeName();
                        entry.getDecryptedSize();
                        entry.getMimeType();
                        Objects.requireNonNull(activityCallbacks);
                    }

                    // Openable entries are navigated into like folders; other entries go to
                    // openEntry as picked files.
                    if (BaseEntry.isOpenable(entry, DirectoryChooserFragment.this)) {
                        ShortcutNavigator.openUri(DirectoryChooserFragment.this, treeUri, null, null);
                    } else {
                        openEntry(treeUri, entry, null);
                    }
                }
            }.start();
            return;
        } else if (requestCode == 3332 && resultCode == Activity.RESULT_OK) {
            if (data == null)
                return;

            // For 3332 the extension of the picked document's name picks the MIME type, or the
            // default when the extension is unknown, and the same URI is passed as both folder and
            // target.
            Uri treeUri = data.getData();
            BaseApplication.get().getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            String fileName = UriOps.getFileName(treeUri);
            String ext = FileUtils2.getExtension(fileName);
            String type = MimeTypes.getMimeTypeOrDefault(ext);
            saveFile(treeUri, treeUri, null, type, ext, fileName);
            return;
        } else if (requestCode == 6699 && resultCode == Activity.RESULT_OK) {
            // For 6699 a successful result finishes the host activity.
            getActivity().finish();
            return;
        } else if (requestCode == 1000) {
            // Request 1000 is the FileSaver launched by save_copy; resultCode is not checked, only
            // a null intent stops here.
            if (data == null)
                return;
            Uri src = pendingEntry.getUri();

            UriOps.getFileName(data.getData());
            Uri pendingSrcUri = data.getData();

            // The pending entry is pasted into the folder picked in FileSaver, and this chooser
            // receives onPasteFinished, which clears pendingEntry.
            PasteArgs pasteArgs = new PasteArgs(pendingEntry.getContentUri(), java.util.Collections.singletonList(src), pendingSrcUri, null);
            pasteArgs.hasDir = pendingEntry.isDirectory();
            getTaskManager().paste(pasteArgs, this);

            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void saveFile(final Uri srcUri, final Uri intentUri, @Nullable final FileEntry entry, final String mimeType, final String ext, final String name) {
        if ("file".equals(intentUri.getScheme())) {
            VersionCompatibilityUtils.getInstance().hideKeyboard(getView());
            new SaveRequestOp(srcUri, intentUri, entry, mimeType, ext, name, this).requestAccess((PendingOpFragment) getActivity());
        } else {
            // The chooser closes only when the callback reports success, so a failed save leaves
            // it open for another try.
            if (getCallbacks().saveEntry(srcUri, intentUri, entry, mimeType, ext, name)) {
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public final void onAccountAdded(final BaseAccount account) {
        // The cast needs a BaseSecureActivity host, as onAttach requires; a destroyed host drops
        // the new account.
        if (((BaseSecureActivity) getActivity()).isDestroyed())
            return;

        ((BaseSecureActivity) getActivity()).runSafely(() -> {
            navigateToAccount(account);
        });
    }

    @Override
    public final void onAttach(Activity activity) {
        // Checked before super.onAttach, so a host of the wrong type fails before the fragment is
        // attached.
        BaseSecureActivity.requireSecureActivity(activity);
        super.onAttach(activity);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // args is read before super.onCreate, so the fields below are ready before any restored
        // child fragment can query the chooser.
        args = AppUtils.getSerializableArg(getArguments(), "args-key");

        // In the folder-target modes the enabled filter may only be null or a FalseFilter, and
        // null is replaced by a new FalseFilter.
        if (args.getChooserMode() == ChooserMode.Move || args.getChooserMode() == ChooserMode.Unzip || args.getChooserMode() == ChooserMode.PickFolder || args.getChooserMode() == ChooserMode.CopyTo || args.getChooserMode() == ChooserMode.UnzipMultiple) {
            Debug.checkAssert(args.enabledFilter == null || args.enabledFilter instanceof FalseFilter);
            if (args.enabledFilter == null)
                args.enabledFilter = new FalseFilter();
        }

        super.onCreate(savedInstanceState);

        if (getArguments() == null)
            throw new IllegalArgumentException("You must create DirectoryChooserFragment via newInstance().");

        if (savedInstanceState != null) {
            // Restores the folder saved by onSaveInstanceState; a missing key gives null, and
            // onCreateView then falls back to saveAsDir, myDocuments or the account root.
            args.initialDir.uri = savedInstanceState.getParcelable("CURRENT_DIRECTORY");
        }

        // For SaveToDrive, a start folder outside the mscloud authority is replaced by the
        // logged-in account's root; when no one is logged in it stays as given.
        if (args.isSaveToDrive && args.initialDir.uri != null) {
            Uri uri = args.initialDir.uri;
            if (!"mscloud".equals(uri.getAuthority())) {
                ILogin loginInstance = BaseApplication.getLoginInstance();
                if (loginInstance.isLoggedIn())
                    args.initialDir.uri = CloudUris.buildAccountUri(loginInstance.getAccountId());
            }
        }

        // The leading dot is stripped, so ".docx" becomes "docx" and can match entries of extArr
        // in onCreateView.
        if (args.extOriginal != null && args.extOriginal.startsWith("."))
            args.extOriginal = args.extOriginal.substring(1);

        // The options menu is enabled only when the fragment is embedded rather than shown as a
        // dialog.
        if (!getShowsDialog()) {
            setHasOptionsMenu(true);
        }
        // The signed-in account changed: the folders shown may belong to the old account, so the
        // current folder is loaded again (a folder still being added loads anyway).
        AccountReceiverFactory.ofIntentReceiver(this, intent -> {
            if (currentFragment != null && currentFragment.isAdded())
                currentFragment.reloadDirectory(false);
        });
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog's type, listener and setup are set here; onCreateView later reads search
        // views and the toolbar from it.
        dialog = new FullscreenDialog(getActivity(), 0);
        dialog.dialogType = "picker";
        dialog.listener = this;
        dialog.setup();

        // Touching outside cancels the dialog.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Trims the shared entry menu to what the chooser offers and handles the manage and save-copy
     * actions.
     */
    public final class EntryMenuHelper extends OptionsMenuDelegate {

        @Override
        public final void populateMenu(Menu menu, FileEntry fe) {
            // Items skipped with continue keep the visibility the parent delegate gave them; items
            // reaching the end are hidden, except properties, which stays as set, and save_copy,
            // which is shown only for pinned entries.
            super.populateMenu(menu, fe);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem mi = menu.getItem(i);

                final int itemId = mi.getItemId();
                if (itemId == R.id.add_bookmark || itemId == R.id.delete_bookmark || itemId == R.id.show_in_folder)
                    continue;

                if (itemId == R.id.edit || itemId == R.id.delete) {
                    // Edit and delete reload the entry before their visibility is decided.
                    fe.reload();
                }
                // create_shortcut keeps its parent visibility only for entries that are not
                // openable; for openable ones it is hidden further down.
                if (itemId == R.id.create_shortcut && !BaseEntry.isOpenable(fe, null))
                    continue;
                // revert keeps its parent visibility when a pending upload is not ready, and retry
                // when a pending upload has a status.
                if (itemId == R.id.revert && (fe instanceof PendingUploadEntry) && !((PendingUploadEntry) fe).isUploadReady())
                    continue;
                if (itemId == R.id.retry && (fe instanceof PendingUploadEntry) && ((PendingUploadEntry) fe).hasStatus())
                    continue;

                if (itemId == R.id.versions) {
                    DirectoryChooserFragment.this.setMenuVisibility(VersionsFragment.isVersionable(fe));
                } else if (itemId != R.id.properties) {
                    if (itemId == R.id.save_copy && fe.isPinned()) {
                        mi.setVisible(true);
                    } else {
                        mi.setVisible(false);
                    }
                }
            }
            // manage_in_fc depends on promo availability, and mscloud entries additionally need
            // the OfficeSuiteDriveEnableFC tag, which defaults to false.
            final MenuItem manageInFC = menu.findItem(R.id.manage_in_fc);
            if (manageInFC != null) {
                boolean visible;
                if (UriOps.isMsCloudUri(fe.getUri())) {
                    visible = MonetizationUtils.isPromoAvailable() && TagManager.getBoolean("OfficeSuiteDriveEnableFC", false);
                } else {
                    visible = MonetizationUtils.isPromoAvailable();
                }
                manageInFC.setVisible(visible);
            }
        }

        @Override
        public final boolean onEntryMenuItemClick(MenuItem item, FileEntry fe) {
            // The parent delegate gets the first chance; anything it handles is not seen below.
            if (super.onEntryMenuItemClick(item, fe))
                return true;

            if (item.getItemId() == R.id.manage_in_fc) {
                // For mscloud entries with the provider app installed but reporting no support, an
                // install prompt is shown instead.
                if (UriOps.isMsCloudUri(fe.getUri())) {
                    boolean hasDataProvider = AppUtils.findInstalledPackage(KnownPackages.fileManagerPackages) != null;
                    if (hasDataProvider && !hasMsCloudSupport()) {
                        FileSaver.showInstallPrompt(getActivity());
                        return true;
                    }
                }

                fe.reload();
                fe.getContentUri();
                Fragment fragment = DirectoryChooserFragment.this;
                fe.getUri();
                Activity activity = fragment.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    Debug.assertNow();
                }
                return true;
            } else if (item.getItemId() == R.id.save_copy) {
                // Stores the entry for the result branch of request 1000 and opens FileSaver in
                // PickFolder mode at the logged-in account's cloud root; the method still returns
                // false after the launch.
                pendingEntry = fe;
                Intent intent = new Intent(getActivity(), FileSaver.class);
                intent.putExtra("onlyLocalFiles", false);
                intent.putExtra("path", CloudUris.buildAccountUri(BaseApplication.getLoginInstance().getAccountId()));
                intent.putExtra("mode", FileSaverMode.PickFolder);
                intent.putExtra("extra_os_save_a_copy", true);
                intent.putExtra("extension", fe.getMimeTypeName());
                intent.putExtra("title", BaseApplication.get().getString(R.string.save_as_menu));
                IntentHelper.startFragmentForResultSafe(DirectoryChooserFragment.this, intent, 1000);
            }

            return false;
        }
    }

    @Override
    public final BrivaRia getCurrentFragment() {
        // Reads the committed child from the container; it can lag behind currentFragment until a
        // pending commit runs.
        return (BrivaRia) getChildFragmentManager().findFragmentById(R.id.content_container_dir_chooser);
    }

    @Override
    public final boolean consumeBackPress() {
        BrivaRia f = getCurrentFragment();
        // Back is consumed while the child has an active selection.
        return f != null && f.isSelectionActive();
    }

    @Override
    public final boolean isRecentVisible() {
        return false;
    }

    @Override
    public final boolean isFabVisible() {
        return false;
    }

    @Override
    public final void showError(Throwable e) {
        // Any error disables confirm first.
        setConfirmEnabled(false);

        // Only missing folders, missing storage permission and an unmounted SD card get recovery;
        // any other error just leaves confirm disabled.
        if (e instanceof FolderNotFoundException ||
                e instanceof NeedsStoragePermission ||
                e instanceof SDCardUnmountedException) {
            Uri uri = args.myDocuments.uri;
            if (uri != null) {
                boolean navigateToMyDocs;
                // Falls back to My Documents when that is reachable: mscloud needs a login, a file
                // path must be readable.
                if (UriOps.isMsCloudUri(uri)) {
                    navigateToMyDocs = BaseApplication.getLoginInstance().isLoggedIn();
                } else {
                    Debug.checkAssert("file".equals(uri.getScheme()));
                    navigateToMyDocs  = new File(uri.getPath()).canRead();
                }

                // No move is made when the chooser already shows My Documents, or when the initial
                // folder belongs to another mscloud account.
                if (navigateToMyDocs && !getCurrentFragment().getFolderUri().equals(args.myDocuments.uri)) {
                    Bundle data = new Bundle();
                    data.putBoolean("xargs-shortcut", true);
                    if (args.initialDir.uri != null && UriOps.isOtherMsCloudAccount(args.initialDir.uri))
                        return;
                    ShortcutNavigator.openUri(this, args.myDocuments.uri, null, data);
                    return;
                }
            }

            // clean up the breadcrumbs
            breadCrumbs.locationInfos = null;
            ViewGroup itemContainer = breadCrumbs.itemContainer;
            if (itemContainer != null)
                itemContainer.removeAllViews();
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public final void onResumeUi() {

    }

    @Override
    public final boolean onBackPressed() {
        // The child handles back first; otherwise one folder is popped or the chooser closes, and
        // back is always reported consumed.
        BrivaRia cf = getCurrentFragment();
        if (cf != null) {
            boolean consumed = cf.onBackPressed();
            if (consumed)
                return true;
        }

        popBackOrDismiss();

        return true;
    }

    public final void popBackOrDismiss() {
        // True when a previous folder was on the stack; otherwise the cancel click runs
        // cancelOperation and dismissAllowingStateLoss before dismiss.
        if (getChildFragmentManager().popBackStackImmediate())
            return;

        if (cancelButton != null)
            cancelButton.performClick();
        dismiss();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates through the activity's inflater instead of the passed one.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.directory_chooser,container,false);
        confirmButton = (TextView) view.findViewById(R.id.btnConfirm);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        menuHelper = new EntryMenuHelper();
        fileNameEdit = view.findViewById(R.id.file_name_edit);
        fileNameExt = view.findViewById(R.id.file_name_ext);
        final View footer = view.findViewById(R.id.footer);
        final View footerBorder = view.findViewById(R.id.footer_border);

        breadCrumbs = (BreadCrumbs) view.findViewById(R.id.breadcrumbs);
        breadCrumbs.setFcTabletToolbar(false);
        // Breadcrumb taps reach the child fragment manager through BreadCrumbsBinding.
        breadCrumbs.setBreadCrumbsListener(new BreadCrumbsBinding(breadCrumbs, getChildFragmentManager(), this));
        breadCrumbs.setViewsFocusable(true);
        breadCrumbs.setFocusable(true);
        breadCrumbs.setPhoneBreadcrumbLastIcon(!args.onlyMsCloud ? 1 : 0);

        // These views come from the dialog, so onCreateDialog must already have run, as
        // DialogFragment does before onCreateView when it shows a dialog.
        searchEditText = dialog.findViewById(R.id.searchTextToolbar);
        searchLayout = dialog.findViewById(R.id.search_layout);
        searchResultsView = dialog.findViewById(R.id.searchTextToolbarResults);

        fileNameWrapper = view.findViewById(R.id.file_name_wrapper);
        if (searchEditText != null) {
            searchEditText.setHintTextColor(ContextCompat.getColor(
                    getContext(), R.color.color_50242424_b3ffffff));
        }

        FontUtils.applyTypeface(cancelButton, "Roboto-Medium");
        FontUtils.applyTypeface(confirmButton, "Roboto-Medium");

        // The given start folder is replaced when it is null, a templates URI, inside the app
        // cache or the data directory, or an account URI, not a root, whose account no longer
        // exists.
        if (args.initialDir.uri == null ||
                args.initialDir.uri.getScheme().equals("templates") ||
                args.initialDir.uri.toString().startsWith("file://" + BaseApplication.get().getCacheDir().getAbsolutePath()) ||
                args.initialDir.uri.toString().startsWith("file://" + Environment.getDataDirectory().getAbsolutePath()) ||
                args.initialDir.uri.getScheme().equals("account") && !CloudUris.isRootUri(args.initialDir.uri) && !UriOps.accountApi.accountExist(args.initialDir.uri)) {

            Uri initialDir;
            // A mscloud saveAsDir without a login is dropped; the fallback order is saveAsDir,
            // then myDocuments, then the logged-in account root, else null.
            if (UriOps.isMsCloudUri(args.saveAsDir.uri) && !BaseApplication.getLoginInstance().isLoggedIn()) {
                args.saveAsDir.uri = null;
            }
            if (args.saveAsDir.uri != null) {
                initialDir = args.saveAsDir.uri;
            } else if (args.myDocuments.uri != null) {
                initialDir = args.myDocuments.uri;
            } else {
                String accountId = BaseApplication.getLoginInstance().getAccountId();
                initialDir = accountId != null?
                        CloudUris.buildAccountUri(accountId) :
                        null;
            }
            args.initialDir.uri = initialDir;
        }

        // An empty file name gets the untitled default before the SaveAs field is filled.
        if (TextUtils.isEmpty(args.fileName)) {
            args.fileName = getResources().getString(R.string.untitled_file_name);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (args.getChooserMode() == ChooserMode.SaveAs) {
                    // The edited name is trimmed and joined with the shown extension, e.g. "Report
                    // " and ".docx" give "Report.docx", whose extension then picks the MIME type.
                    final String name = fileNameEdit.getText().toString().trim() + fileNameExt.getText().toString();
                    final String ext = FileUtils2.getExtension(name);
                    final String mimeType = MimeTypes.getMimeTypeOrDefault(ext);
                    // An existing entry of that name leads to an overwrite prompt that saves onto
                    // the existing URI; otherwise the new URI is the folder URI with the name
                    // appended.
                    final Uri entry = currentFragment.findUriByName(name, null);
                    final boolean isSavingOnExisting = entry != null;
                    final Uri srcUri = currentFragment.getFolderUri();
                    final Uri intentUri = srcUri.buildUpon().appendPath(name).build();

                    if (isSavingOnExisting) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.overwrite_dialog_title))
                                .setMessage(getString(R.string.overwrite_dialog_message, name))
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveFile(currentFragment.getFolderUri(), entry, null, mimeType, ext, name);
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), null)
                                .show();
                    } else {
                        saveFile(currentFragment.getFolderUri(), intentUri, null, mimeType, ext, name);
                    }
                } else if (args.getChooserMode() == ChooserMode.PickFile || args.getChooserMode() == ChooserMode.OpenFile) {
                    return;
                } else if (args.getChooserMode().pickMultiple) {
                    final FileEntry []entries = currentFragment.getSelectedEntries();
                    // With openFilesWithPerformSelect, a file scheme on the first selected entry
                    // routes all entries through SaveMultipleOp for storage access; in every other
                    // case saveEntries is called directly.
                    if (args.openFilesWithPerformSelect) {
                        if ("file".equals(entries[0].getUri().getScheme())) {
                            VersionCompatibilityUtils.getInstance().hideKeyboard(getView());
                            new SaveMultipleOp(entries, DirectoryChooserFragment.this).requestAccess((PendingOpFragment) getActivity());
                        } else {
                            if (getCallbacks().saveEntries(entries)) {
                                dismissAllowingStateLoss();
                            }
                        }
                    } else {
                        if (getCallbacks().saveEntries(entries)) {
                            dismissAllowingStateLoss();
                        }
                    }
                } else {
                    // Folder modes hand over the shown folder; the chooser closes only when
                    // openDirectory returns true.
                    if (currentFragment != null) {
                        Uri newUri = currentFragment.getFolderUri();
                        if (getCallbacks().openDirectory(newUri)) {
                            dismissAllowingStateLoss();
                        }
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports to the callback before closing, which is why popBackOrDismiss
                // clicks this button.
                getCallbacks().cancelOperation();
                dismissAllowingStateLoss();
            }
        });

        dialog.setNavigationListener(new DispatchingClickListener(this, 4));

        FullscreenDialog dlg = dialog;
        // Returns true for handled items; anything else, and every item while no child is shown,
        // returns false.
        Toolbar.OnMenuItemClickListener onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (currentFragment == null)
                    return false;
                if (item.getItemId() == R.id.fc_item) {
                    currentFragment.getFolderUri();
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        Debug.assertNow();
                    }
                } else if (item.getItemId() == R.id.new_folder_item) {
                    // At the root this item opens the remote files list, blocked under
                    // SupportClouds; in the remote files list it does nothing; elsewhere the child
                    // creates a folder.
                    if (currentFragment.getFolderUri().equals(FileEntry.rootUri)) {
                        Objects.requireNonNull(PurchaseUtils.fileSystem);
                        if (RestrictionsHelper.isProxyRestricted("SupportClouds")) {
                            RestrictionsHelper.showAccessDeniedDialog(getActivity());
                        } else {
                            ShortcutNavigator.openUri(DirectoryChooserFragment.this, FileEntry.remoteFilesUri, null, null);
                        }
                    } else if (!currentFragment.getFolderUri().equals(FileEntry.remoteFilesUri)) {
                        currentFragment.createNewFolder();
                    }
                } else if (item.getItemId() == R.id.remote_add_item) {
                    // remote_add_item acts only on the ftp, smb and remote-shares list URIs and
                    // reports any other location as unhandled.
                    if (currentFragment.getFolderUri().equals(FileEntry.ftpUri)) {
                        PurchaseUtils.ensureAppContext();
                        FtpProvider provider = FtpProvider.instance;
                        Objects.requireNonNull(provider);
                    } else if (currentFragment.getFolderUri().equals(FileEntry.smbUri)) {
                        PurchaseUtils.ensureAppContext();
                        SmbProvider provider = SmbProvider.instance;
                        Objects.requireNonNull(provider);
                    } else if (currentFragment.getFolderUri().equals(FileEntry.rsharesUri)) {
                        Objects.requireNonNull(PurchaseUtils.fileSystem);
                        RemoteSharesFragment.openRemoteFileAccess(getActivity());
                    } else {
                        return false;
                    }
                } else if (item.getItemId() == R.id.menu_find) {
                    currentFragment.toggleSearch();
                } else if (item.getItemId() == R.id.menu_sort ||
                        item.getItemId() == R.id.menu_lan_scan ||
                        item.getItemId() == R.id.menu_lan_scan_stop) {
                    currentFragment.onMenuItemSelected(item);
                } else {
                    return false;
                }
                return true;
            }
        };
        // The menu starts with fc_item and new_folder_item hidden; dismissDialogs sets them per
        // folder later.
        dlg.toolbar.inflateMenu(R.menu.directory_chooser_menu);
        dlg.toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
        dlg.setItemVisible(R.id.fc_item, false);
        dlg.setItemVisible(R.id.new_folder_item, false);
        confirmButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        if (footer != null)
            footer.setVisibility(View.VISIBLE);
        if (footerBorder != null) {
            footerBorder.setVisibility(View.VISIBLE);
        }

        // Each mode sets its title and button texts; a non-empty args.title set further down
        // overrides any of these titles.
        if (args.getChooserMode() == ChooserMode.Move) {
            dialog.toolbar.setSubtitle(defaultSubtitle);
            dialog.setTitle(R.string.fc_move_to);
            confirmButton.setText(R.string.move_here);
        } else if (args.getChooserMode() == ChooserMode.CopyTo) {
            dialog.toolbar.setSubtitle(defaultSubtitle);
            dialog.setTitle(R.string.fc_copy_to);
            confirmButton.setText(R.string.copy_here);
        } else if (args.getChooserMode() == ChooserMode.Unzip || args.getChooserMode() == ChooserMode.UnzipMultiple) {
            dialog.setTitle(R.string.fc_unzip_to);
        } else if (args.getChooserMode() == ChooserMode.SaveAs) {
            dialog.setTitle(R.string.save_as_menu);
            fileNameEdit.setVisibility(View.VISIBLE);
            fileNameExt.setVisibility(View.VISIBLE);
            fileNameWrapper.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.save_menu);
            // The default extension prefers extOriginal only when extArr holds it and more than
            // one choice: ["docx","pdf"] with "pdf" gives ".pdf", while ["docx"] gives ".docx"; an
            // empty or null extArr leaves no extension.
            String defaultExt = "";
            if (args.extArr != null && args.extArr.size() > 0) {
                if (args.extOriginal != null && args.extArr.contains(args.extOriginal) && args.extArr.size() > 1) {
                    defaultExt = "." + args.extOriginal;
                } else {
                    defaultExt = "." + args.extArr.get(0);
                }
            }
            // Every edit re-runs the confirm check so an invalid name disables the button at once.
            fileNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int begin, int before, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int begin, int before) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    final boolean isNavigableDir = isNavigable(currentFragment);
                    final boolean isSaveAsFileNameValid = canConfirm();
                    setConfirmEnabled(isNavigableDir && isSaveAsFileNameValid);
                }
            });
            fileNameEdit.setText(args.fileName);
            fileNameExt.setText(defaultExt);
            // The cursor goes to the end of the prefilled name.
            fileNameEdit.setSelection(fileNameEdit.getText().length());

            fileNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, @Nullable KeyEvent event) {
                    if (getActivity() == null)
                        return false;

                    // Done or Enter confirms only in a navigable folder and after hiding the
                    // keyboard; false is returned so the editor still runs its default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (isNavigable(currentFragment)) {
                            InputMethodManager imm = (InputMethodManager) getActivity().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            confirmButton.performClick();
                        }
                    }

                    return false;
                }
            });
        } else if (args.getChooserMode() == ChooserMode.PickFolder) {
            // PickFolder takes its title and optional button text and subtitle from the args.
            dialog.setTitle(args.title);
            if (args.confirmButtonText != null)
                confirmButton.setText(args.confirmButtonText);
            if (args.subtitle != null)
                dialog.setSubtitle(args.subtitle);
        } else if (args.getChooserMode() == ChooserMode.PickMultipleFiles) {
            dialog.setTitle(R.string.select_one_or_more_files_prompt);
        } else if (args.getChooserMode() == ChooserMode.PickFilesOrFolders) {
            dialog.setTitle(R.string.select_one_or_more_files_prompt);
            confirmButton.setText(R.string.fc_vault_move_to_vault);
        } else if (args.getChooserMode() == ChooserMode.PickFile ||
                args.getChooserMode() == ChooserMode.OpenFile ||
                args.getChooserMode() == ChooserMode.BrowseArchive ||
                args.getChooserMode() == ChooserMode.BrowseFolder) {
            dialog.setTitle(R.string.select_file_prompt);
            confirmButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.close);
            if (footer != null)
                footer.setVisibility(View.VISIBLE);

            // The Close button uses the theme's accent colour.
            Context context = getActivity();
            int colorAttrId = ThemeUtils.resolveThemeAttr(context.getTheme(), R.attr.colorAccent);
            int filterColor = context.getResources().getColor(colorAttrId);

            cancelButton.setTextColor(filterColor);
        } else if (args.getChooserMode() == ChooserMode.PendingUploads) {
            // PendingUploads hides the footer and breadcrumbs, and ShowVersions hides the
            // breadcrumbs and footer as well.
            dialog.setTitle(R.string.drive_uploading_screen_title_v2);
            footer.setVisibility(View.GONE);
            breadCrumbs.setVisibility(View.GONE);
            ViewUtils.hideGone(view.findViewById(R.id.breadcrumb_layout));
        } else if (args.getChooserMode() == ChooserMode.ShowVersions) {
            dialog.setTitle(R.string.versions_dialog_title);
            UriOps.getFileName(args.initialDir.uri);
            dialog.setSubtitle(BaseApplication.getStringById(R.string.versions_dialog_title));
            ViewUtils.hideGone(view.findViewById(R.id.breadcrumb_layout));
            ViewUtils.hideGone(footer);
        }

        if (!TextUtils.isEmpty(args.title))
            dialog.setTitle(args.title);

        // A deep-search start is unwrapped to its folder in login-only mode and replaced by the
        // root otherwise.
        if (args.initialDir.uri != null && args.initialDir.uri.getScheme().equals("deepsearch")) {
            if (args.onlyMsCloud)
                args.initialDir.uri = UriOps.unwrapDeepSearch(args.initialDir.uri);
            else {
                args.initialDir.uri = FileEntry.rootUri;
            }
        }

        // A mscloud start falls back to the root when collectCurrentEntry(null) is true, or when
        // no one is logged in and it is not a link URI.
        if (UriOps.isMsCloudUri(args.initialDir.uri) && (args.collectCurrentEntry(null) || (!BaseApplication.getLoginInstance().isLoggedIn() && !args.isLinkUri))) {
            args.initialDir.uri = FileEntry.rootUri;
        }

        // After re-creation the restored child is reused and no navigation is started.
        if (savedInstanceState != null) {
            currentFragment = (BrivaRia) getChildFragmentManager().findFragmentById(R.id.content_container_dir_chooser);
        } else if (ChooserMode.ShowVersions == args.getChooserMode()) {
            // ShowVersions opens only the versions list, which navigateLegacy fills with the
            // initial folder.
            ShortcutNavigator.openUri(this, FileEntry.versionsUri, null, null);
        } else {
            // The root is opened first unless login-only, so later locations stack on top of it.
            if (!args.onlyMsCloud)
                ShortcutNavigator.openUri(this, FileEntry.rootUri, null, null);

            // A Checkable host that is checked opens the start folder in one step; otherwise each
            // location on its path is opened in order, outermost first.
            if (getActivity() instanceof Checkable && ((Checkable) getActivity()).isChecked())
                ShortcutNavigator.openUri(this, args.initialDir.uri, null, null);
            else {
                List<LocationInfo> locationInfos = UriOps.getLocationInfo(args.initialDir.uri);
                Bundle data = null;
                if (args.highlightScrollTo) {
                    data = new Bundle();
                    data.putBoolean("highlightWhenScrolledTo", args.highlightScrollTo);
                }
                if (locationInfos != null) {
                    // With disableBackupToRootCross on a backups start, only backup URIs outside
                    // the mscloud folder are opened from the path.
                    boolean disableBackup = args.disableBackupToRootCross && UriOps.isBackupsUri(args.initialDir.uri);
                    for (LocationInfo li : locationInfos) {
                        if (li.uri != null && (!disableBackup || (UriOps.isBackupsUri(li.uri) && !UriOps.isMsCloudFolder(li.uri)))) {
                            ShortcutNavigator.openUri(this, li.uri, args.scrollToUri != null ? args.scrollToUri.uri : null, data);
                        }
                    }
                }
            }
        }

        // The keyboard stays hidden when the dialog opens, and key events go to onKey.
        if (dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setOnKeyListener(this);

        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved folder is read back into initialDir by onCreate.
        if (currentFragment != null)
            outState.putParcelable("CURRENT_DIRECTORY", currentFragment.getFolderUri());
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
         // Only key-up events count, so each key press acts once.
         if (event == null)
            return false;

         if (event.getAction() != KeyEvent.ACTION_UP)
             return false;

         if (keyCode == KeyEvent.KEYCODE_SPACE) {
             if (currentFragment != null)
                 currentFragment.onKeyDown(keyCode, event);
         } else if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_DEL) {
             // Delete works as back except while the file name field has focus, where it edits the
             // name.
             if (keyCode == KeyEvent.KEYCODE_DEL && fileNameEdit.isFocused())
                return false;

             onBackPressed();
             return true;
         } else if (keyCode == KeyEvent.KEYCODE_F1) {
             FeatureFlags.checkHost();
             FragmentActivity activity = getActivity();
             Objects.requireNonNull(PurchaseUtils.fileSystem);
             HelpLauncher.showHelp(activity, null);
             return true;
        }

        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registers this chooser as the global new-account listener while shown; onDestroy hands
        // it back.
        UriOps.accountApi.replaceGlobalNewAccountListener(this);
    }

    @Override
    public final void openEntry(@Nullable Uri entryUri, @NonNull FileEntry fe, @Nullable Bundle data) {
        if (entryUri == null)
            entryUri = fe.getUri();

        Activity activity = getActivity();
        // The last folder used is stored per calling package; with no calling activity the key is
        // the string "null", and SaveToDrive uses a fixed key.
        String callingAppPkg = activity.getCallingActivity() != null ? activity.getCallingActivity().getPackageName() : "null";
        if (args.isSaveToDrive)
            callingAppPkg = "com.fenlerel.files.SaveToDriveHandlerActivity";
        SharedPreferences prefs = BaseApplication.get().getSharedPreferences("PREFS_DIRECTORY_CHOOSER_APPS_OPENED_LOCATIONS", Context.MODE_PRIVATE);
        prefs.edit().putString(callingAppPkg, currentFragment.getFolderUri().toString()).apply();

        // OpenFile also records the folder in FileSaver.autoOpenPath.
        if (args.getChooserMode() == ChooserMode.OpenFile)
            FileSaver.autoOpenPath = currentFragment.getFolderUri().toString();

        boolean isRingtone = "android.intent.action.RINGTONE_PICKER".equals(getActivity().getIntent().getAction());
        if (isRingtone) {
            Debug.checkAssert(args.getChooserMode() == ChooserMode.PickFile);
        }

        // A wallpaper intent crops and sets the image and ends in onWallpaperSet; other intents
        // deliver the entry through ChooserResultCallback.
        if (Intent.ACTION_SET_WALLPAPER.equals(getActivity().getIntent().getAction())) {
            WallpaperCropHelper.cropAndSetWallpaper(this, entryUri, fe);
        } else {
            final ChooserResultCallback callback = new ChooserResultCallback(this, isRingtone, fe);

            // For ringtones only file URIs are loaded, and only when the entry is missing or not
            // mounted; any other case starts no load.
            if (!isRingtone)
                UriOps.getEntryAsync(entryUri, fe, callback, null);
            else if ("file".equals(entryUri.getScheme())) {
                if (fe == null || !fe.isMounted()) {
                    new FileUriLoadTask(entryUri, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        final FragmentActivity activity = getActivity();
        // An activity that is itself an account listener takes the global slot back; otherwise
        // this chooser just removes itself.
        if (activity instanceof AccountApi.AccountListener) {
            UriOps.accountApi.replaceGlobalNewAccountListener((AccountApi.AccountListener) activity);
        } else {
            UriOps.accountApi.removeGlobalNewAccountListener(this);
        }
        super.onDestroy();
    }

    private void navigateToAccount(final BaseAccount account)
    {
        final ChooserArgs args = this.args;

        // Only SaveToDrive or a true collectCurrentEntry(null) is expected here.
        Debug.checkAssert(args != null);
        Debug.checkAssert(args.isSaveToDrive || args.collectCurrentEntry(null));
        // SaveToDrive opens the new account's root in this chooser; other cases reopen FileSaver
        // at the account URI.
        if (args.isSaveToDrive) {
            navigateTo(CloudUris.buildAccountUri(account.getAccountKey()), null, null);
        } else {
            FileSaverMode mode;
            // Folder-target modes map to PickFolder and SaveAs to SaveAs; PickFile, Unzip and
            // every other mode open in Open mode.
            switch (args.getChooserMode()) {
                case PickFolder:
                case Move:
                case CopyTo:
                    mode = FileSaverMode.PickFolder;
                    break;
                case SaveAs:
                    mode = FileSaverMode.SaveAs;
                    break;
                case PickFile:
                case Unzip:
                default:
                    mode = FileSaverMode.Open;
            }
            FileSaver.openUriWithMode(account.getUri(), mode, this);
        }
    }

    @Override
    public final void onPasteFinished(PrivoViaManager.OpType opType, PrivoViaManager.OpResult opResult, List<FileEntry> outputEntries, PasteArgs pasteArgs, Throwable error) {
        // The pending entry is cleared whatever the result or error.
        pendingEntry = null;
    }

    @Override
    public final String getDialogTag() {
        return "com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment.TAG";
    }

    /**
     * The boolean methods return true when the request was carried out, and the chooser closes
     * only then; openDirectory returning false after request 3333 finishes the activity.
     */
    public interface ChooserCallbacks {
        void onVaultClosed();

        boolean saveEntry(Uri uri, Uri fileUri, @Nullable FileEntry entry, String mimeType, String ext, String fileName);

        boolean saveEntries(FileEntry[] entries);

        boolean openDirectory(Uri uri);

        void cancelOperation();
    }


    /**
     * Holds a single save until storage access is granted, then calls saveEntry with the stored
     * values; a null entry leaves entries unset.
     */
    @VisibleForTesting
    public static class SaveRequestOp extends FolderAndEntriesSafOp {
        private final UriHolder _intentUri = new UriHolder();
        private String _mimeType;
        private String _ext;
        private String _name;
        /**
         * Transient, so a copy restored by Java serialization has it null, and processEntries then
         * does nothing.
         */
        public final transient DirectoryChooserFragment chooser;

        public SaveRequestOp(Uri folderUri, Uri intentUri, @Nullable FileEntry entry, String mimeType, String ext, String name, DirectoryChooserFragment chooser) {
            folder.uri = folderUri;
            _intentUri.uri = intentUri;
            if (entry != null)
                this.entries = new FileEntry[]{ entry };
            _mimeType = mimeType;
            _ext = ext;
            _name = name;

            this.chooser = chooser;
        }

        @Override
        public final void processEntries(PendingOpFragment opFrag) {
            if (chooser == null)
                return;
            // The optional entry is the one given to the constructor.
            FileEntry entry = entries != null ? entries[ 0 ] : null;
            if (chooser.getCallbacks().saveEntry(folder.uri, _intentUri.uri, entry, _mimeType, _ext, _name)) {
                chooser.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Holds the selected entries until storage access is granted; the folder is set to the first
     * entry's URI, so the array must not be empty.
     */
    @VisibleForTesting
    public static class SaveMultipleOp extends FolderAndEntriesSafOp {
        public final transient DirectoryChooserFragment chooser;

        public SaveMultipleOp(FileEntry[] entries, DirectoryChooserFragment chooser) {
            this.folder.uri = entries[ 0 ].getUri();
            this.entries = entries;
            this.chooser = chooser;
        }

        @Override
        public final void processEntries(PendingOpFragment opFrag) {
            if (chooser == null)
                return;

            // As with a single save, the chooser closes only when saveEntries reports success.
            if (chooser.getCallbacks().saveEntries(entries)) {
                chooser.dismissAllowingStateLoss();
            }
        }
    }
}
