/*
 * Hosts a folder and file picker inside a dialog. onCreate reads the DirChooserArgs from the
 * arguments and adjusts them. onCreateView builds the toolbar, tabs and buttons for the chosen
 * mode and opens the starting locations. navigateTo places one BrivaRia child in R.id.master for
 * each location. That child calls back into onLocationsLoaded, onSelectionChanged and
 * onLoadFailed, which update the shared currentFragment, locations and selectedCount fields;
 * refreshUi then decides whether the confirm text is enabled and what the title, icon and tabs
 * show. onPathPicked records the chosen folder and hands the entry on for processing, and
 * onSaveDone closes the dialog and finishes the host activity.
 */
package com.fenlerel.fragments;

import com.fenlerel.android.BaseApplication;
import fonts.FontUtils;

import app.accounts.ops.ConfigProvider;

import app.callbacks2.DispatchingCallback;

import app.premium.compose.ImageClickListener;

import clicks.ButtonClickListener;

import lifecycle.LifecycleUtils;

import actions.FragmentAction;

import app.runtime.DeferredActivity;

import ui.chooser.ChooserUploadCallback;

import chooser.ClickHandler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.fenlerel.android.UriHolder;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.R;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.filters.FalseFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.archive.rar.RarBrivaRia;
import com.fenlerel.libfilemng.fragment.archive.zip.ZipBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BasicFragment;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.base.LongPressMode;
import com.fenlerel.libfilemng.fragment.chooser.DirChooserArgs;
import com.fenlerel.libfilemng.fragment.chooser.DirChooserMode;
import com.fenlerel.libfilemng.fragment.dialog.BaseDialogFragment;
import com.fenlerel.login.ILogin;
import com.fenlerel.office.FileSaver;
import com.fenlerel.office.exceptions.FolderNotFoundException;
import filesource.FileEntry;
import com.fenlerel.office.jalbeVex.MSCloudCommon;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.office.ui.AlertDialogHost;
import com.fenlerel.office.util.UiUtils;

import web.useragent.WebViewCheck;

import app.browser.extras.BrowserMenuController;

import app.browser.extras.PendingOpActivity;

import java.util.List;

import screens.ScreenContent;
import screens.MenuCallbacks;
import screens.PickerActions;

import hosts.DirHost;

/**
 * Implements several host and listener interfaces, so child BrivaRia fragments, click helpers and
 * menu callbacks all call back into this one object; the public fields below are the state those
 * callbacks share.
 */
public class MdDirChooserFragment extends BaseDialogFragment implements DirHost,
        WebViewCheck, PickerActions.Host, PickerActions.Listener, MenuCallbacks {
    /**
     * Acts as the OK control; setOkEnabled changes both its enabled state and its color.
     */
    public TextView confirmText;
    public Button actionButton;

    /**
     * Read from the arguments under "args-key" and then changed in place (enabledFilter,
     * initialDir.uri, extOriginal, fileName), so later code sees the adjusted values.
     */
    public DirChooserArgs chooserArgs;
    public AlertDialogHost dialog;

    /**
     * The child most recently installed by navigateTo, reported by onLocationsLoaded or found
     * again after recreation; it can be set before its transaction has run.
     */
    public BrivaRia currentFragment;
    /**
     * The list from the latest onLocationsLoaded; its last entry is treated as the current folder,
     * and it stays null until the first load.
     */
    public List<LocationInfo> locations;

    public TabLayout tabLayout;
    /**
     * Kept by onSelectionChanged and read by refreshUi, which in multi-pick modes enables OK only
     * when this is above zero.
     */
    public int selectedCount;
    /**
     * Created on first use by getPrivoViaManager and reused afterwards.
     */
    public PrivoViaManager privoViaManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.chooserArgs = (DirChooserArgs) (getArguments() == null ? null : getArguments().getSerializable("args-key"));

        // Move, PickFolder and CopyTo choose folders, so every file is disabled with a
        // FalseFilter; the assertion reports any other enabling filter the caller passed, which is
        // then overwritten anyway.
        if (chooserArgs.getMode() == DirChooserMode.Move
                || chooserArgs.getMode() == DirChooserMode.PickFolder
                || chooserArgs.getMode() == DirChooserMode.CopyTo) {
            FileExtFilter efilter = chooserArgs.enabledFilter;

            Debug.assrt(efilter == null
                    || efilter instanceof FalseFilter, efilter);

            chooserArgs.enabledFilter = new FalseFilter();
        }

        // Runs after the arguments have been adjusted, so nothing that super.onCreate triggers
        // sees the raw filter.
        super.onCreate(savedInstanceState);
        if (getArguments() == null)
            throw new IllegalArgumentException("You must create DirChooserFragment via newInstance().");

        // After recreation, the folder stored by onSaveInstanceState under "CURRENT_DIRECTORY"
        // replaces the initial one, so the picker reopens where the user left it.
        if (savedInstanceState != null) {
            chooserArgs.initialDir.uri = savedInstanceState.getParcelable("CURRENT_DIRECTORY");
        }

        // When saving to drive, a start URI outside the cloud authority is swapped for the account
        // root, but only if the user is logged in; otherwise the URI is kept.
        if (chooserArgs.isSaveToDrive && chooserArgs.initialDir.uri != null && !"mscloud".equals(chooserArgs.initialDir.uri.getAuthority())) {
            ILogin login = BaseApplication.getLoginInstance();
            if (login.isLoggedIn()) {
                chooserArgs.initialDir.uri = MSCloudCommon.getAccountRootUri(login.getAccountId());
            }
        }

        // Example: ".docx" becomes "docx"; an extension without a leading dot is left as it is.
        if (chooserArgs.extOriginal != null && chooserArgs.extOriginal.startsWith(".")) {
            chooserArgs.extOriginal = chooserArgs.extOriginal.substring(1);
        }

        // The options menu is used only when the fragment is embedded; as a dialog it uses the
        // toolbar menu inflated in onCreateView.
        if (!getShowsDialog())
            setHasOptionsMenu(true);

        LifecycleUtils.register(this, new FragmentAction(this, 3));
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog owns the toolbar that onCreateView inflates its menu into, so it must exist
        // before the view is built; the screen name and listener are assigned before setup() is
        // called.
        dialog = new AlertDialogHost(getActivity());

        dialog.screenName = "picker";

        dialog.listener = this;

        dialog.setup();

        dialog.tint = UiUtils.getTint(dialog.getContext());

        dialog.setCanceledOnTouchOutside(true);
        dialog.setNavigationIcon(R.drawable.ic_chevron_left_vc_24dp);
        return dialog;
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with the activity's inflater instead of the one passed in.
        LayoutInflater activityInflater = LayoutInflater.from(getActivity());
        View wrap = activityInflater.inflate(R.layout.picker_main, container, false);

        tabLayout = wrap.findViewById(R.id.tabTypeSelector);

        // Restricted to one account: the tabs are hidden and browsing starts at the cloud root's
        // shared-with-me folder, replacing any initial directory.
        if (chooserArgs.onlyMsCloudAccId != null) {
            tabLayout.setVisibility(View.GONE);
            chooserArgs.initialDir.uri = MSCloudCommon.getRootUri().buildUpon()
                    .appendPath(SharedType.WithMe.path).build();
        } else {
            TabLayout.Tab tab;
            //create first tab for users files
            tab = tabLayout.newTab();
            tab.setIcon(R.drawable.ic_drive_cell);
            // The label is read through the tab's parent resources, so an unattached tab is
            // rejected before use.
            if (tab.parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            tab.setText(tab.parent.getResources().getText(R.string.careccess_no_storage_message_qu));
            tabLayout.addTab(tab, tabLayout.getTabCount() == 0);

            //create second tab for files shared with the user
            tab = tabLayout.newTab();
            tab.setIcon(R.drawable.ic_users);
            if (tab.parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            tab.setText(tab.parent.getResources().getText(R.string.shared_with_me));
            tabLayout.addTab(tab, tabLayout.getTabCount() == 0);

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tabRef) {
                    // Example: position 0 opens getRootUri(), and position 1 opens the same root
                    // with SharedType.WithMe.path appended.
                    Uri _uri = tabRef.getPosition() == 0 ?
                            MSCloudCommon.getRootUri() :
                            MSCloudCommon.getRootUri().buildUpon()
                                    .appendPath(SharedType.WithMe.path).build();
                    openLocation(_uri, null /*scrollToUri*/, null /*args*/);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }

        confirmText = wrap.findViewById(R.id.confirmText);
        actionButton = wrap.findViewById(R.id.actionButton);
        View emptyView1 = wrap.findViewById(R.id.emptyView1);
        View emptyView2 = wrap.findViewById(R.id.emptyView2);

        FontUtils.applyFont(actionButton, "Roboto-Medium");
        FontUtils.applyFont(confirmText, "Roboto-Medium");

        // With no start directory, the logged-in account's root is used; with no account id the
        // URI stays null.
        if (chooserArgs.initialDir.uri == null) {
            String accountBefore = BaseApplication.getLoginInstance().getAccountId();
            chooserArgs.initialDir.uri = (accountBefore != null) ? (MSCloudCommon.getAccountRootUri(accountBefore)) : null;
        }

        // An empty or null file name is replaced with the localized "untitled" string.
        if (TextUtils.isEmpty(chooserArgs.fileName))
            chooserArgs.fileName = getResources().getString(R.string.untitled);

        // Clicks on the confirm text, action button, navigation icon and toolbar menu all reach
        // this fragment through helper listeners built around it.
        confirmText.setOnClickListener(new ImageClickListener(this, 2));
        actionButton.setOnClickListener(new ButtonClickListener(this, 2));
        dialog.setNavigationOnClickListener(new ClickHandler(this, 0));
        DispatchingCallback menuListener = new DispatchingCallback(this, 4);
        Toolbar toolbar = dialog.toolbar;
        toolbar.inflateMenu(R.menu.md_directory_chooser);
        toolbar.setOnMenuItemClickListener(menuListener);
        // The new-folder item starts hidden; refreshUi shows it once the current folder is known.
        dialog.setMenuItemVisible(R.id.ms__cancel_dir_chooser, false);

        // Everything starts visible, and the mode branches below hide what they don't use.
        confirmText.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        emptyView1.setVisibility(View.VISIBLE);
        if (emptyView2 != null) {
            emptyView2.setVisibility(View.VISIBLE);
        }

        // Each mode sets its own title and confirm text. PickFile and OpenFile hide the confirm
        // text and turn the action button into Cancel, drawn in the theme's primary color.
        if (chooserArgs.getMode() == DirChooserMode.Move) {
            dialog.toolbar.setSubtitle(R.string.cloud_connection_name);
            dialog.setTitle(R.string.move_op_str);
            confirmText.setText(R.string.destination_dlg_move);
        } else if (chooserArgs.getMode() == DirChooserMode.CopyTo) {
            dialog.toolbar.setSubtitle(R.string.cloud_connection_name);
            dialog.setTitle(R.string.copy_op_str);
            confirmText.setText(R.string.copy_cmd);
        } else if (chooserArgs.getMode() == DirChooserMode.Unzip || chooserArgs.getMode() == DirChooserMode.UnzipMultiple) {
            dialog.setTitle(R.string.extract_title);
        } else if (chooserArgs.getMode() == DirChooserMode.PickFolder) {
            dialog.setTitle(chooserArgs.title);
            if (chooserArgs.confirmButtonText != null) {
                confirmText.setText(chooserArgs.confirmButtonText);
            }
            if (chooserArgs.subtitle != null) {
                dialog.setSubtitle(chooserArgs.subtitle);
            }
        } else if (chooserArgs.getMode() == DirChooserMode.PickMultipleFiles) {
            dialog.setTitle(R.string.open_dlg_title);
        } else if (chooserArgs.getMode() == DirChooserMode.PickFile
                || chooserArgs.getMode() == DirChooserMode.OpenFile) {
            dialog.setTitle(R.string.music_pick_title);
            confirmText.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.cancel);
            emptyView1.setVisibility(View.VISIBLE);

            Context ctx = getActivity();
            Resources.Theme theme = ctx.getTheme();
            TypedValue resId = new TypedValue();
            // The theme attribute is resolved to a color resource id first, and that id is then
            // turned into a color.
            theme.resolveAttribute(R.attr.msPrimaryColor, resId, true);
            int primaryColor = ctx.getResources().getColor(resId.resourceId);
            actionButton.setTextColor(primaryColor);
        } else if (chooserArgs.getMode() == DirChooserMode.PendingUploads) {
            dialog.setTitle(R.string.chooser_upload_pending_files_title);
            emptyView1.setVisibility(View.GONE);
        } else if (chooserArgs.getMode() == DirChooserMode.ShowVersions) {
            dialog.setTitle(R.string.previous_versions);
            // In ShowVersions, initialDir.uri is the file whose versions are listed, so its name
            // becomes the subtitle.
            String name = UriOps.getFileName(chooserArgs.initialDir.uri);
            dialog.setSubtitle(name);
            emptyView1.setVisibility(View.GONE);
        }

        // A non-empty title from the arguments overrides any mode title set above.
        if (!TextUtils.isEmpty(chooserArgs.title)) {
            dialog.setTitle(chooserArgs.title);
        }

        // After recreation the child fragment manager restores the BrivaRia in R.id.master
        // itself; opening locations again would stack duplicates, so only the reference is taken
        // back.
        if (savedInstanceState != null) {
            //the fragment will be automatically restored
            currentFragment = (BrivaRia) getChildFragmentManager().
                    findFragmentById(R.id.master);
        } else if (chooserArgs.getMode() == DirChooserMode.ShowVersions) {
            // Versions always open the fixed VERSIONS_URI; navigateTo passes the file's URI to
            // that child through its arguments.
            openLocation(FileEntry.VERSIONS_URI, null, null);
        } else {
            // Each location for the start URI is opened in list order. In navigateTo, each call
            // replaces the previous child and, below top level, adds a back-stack entry. Only the
            // scroll target and the highlight flag are passed along.
            List<LocationInfo> rootUris = UriOps.getLocationInfos(chooserArgs.initialDir.uri);

            Bundle args = null;
            if (chooserArgs.highlightScrollTo) {
                args = new Bundle();
                args.putBoolean("highlightWhenScrolledTo",
                        chooserArgs.highlightScrollTo);
            }

            if (rootUris != null) {
                // When disableBackupToRootCross is set and the start is a cloud URI, locations
                // that are not cloud URIs and the cloud root itself are skipped.
                boolean backingUp = chooserArgs.disableBackupToRootCross && UriOps.isCloudUri(chooserArgs.initialDir.uri);

                for (LocationInfo e : rootUris) {
                    Uri uri = e.uri;
                    if (uri != null) {
                        if (backingUp && !UriOps.isCloudUri(uri)) {
                            continue;
                        }

                        if (backingUp && UriOps.isCloudRootUri(uri)) {
                            continue;
                        }

                        openLocation(uri, chooserArgs.scrollToUri != null ? chooserArgs.scrollToUri.uri : null, args);
                    }
                }
            }
        }

        // Keeps the soft keyboard hidden when the dialog window appears.
        if (dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return wrap;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registers this fragment as the global new-account listener on every resume;
        // onAccountChanged itself only reports through Debug.wtf.
        UriOps.getCloudOps().replaceGlobalNewAccountListener(this);
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key that onCreate reads back after recreation; with no child,
        // nothing is stored and the initial directory is used.
        if (currentFragment != null) {
            outState.putParcelable("CURRENT_DIRECTORY", currentFragment.getFolderUri());
        }

    }

    @Override
    public final void onAttach(@NonNull Activity activity) {
        // The host must be a DeferredActivity; any other host fails here, before super.onAttach
        // runs.
        if (!(activity instanceof DeferredActivity))
            throw new AssertionError();
        super.onAttach(activity);
    }

    @Override
    public final void navigateTo(@NonNull Uri u, @Nullable Uri scrollToUri, @Nullable Bundle args) {
        // Navigating to the folder already shown does nothing, so repeated tab or location calls
        // create no duplicate children.
        if (currentFragment != null && u.equals(currentFragment.getFolderUri())) {
            return;
        }

        // With "clearBackStack", every back-stack entry is popped first, and a failure is only
        // reported. The child left in R.id.master is then read again, and if it already shows u no
        // new fragment is made.
        if (args != null && args.getBoolean("clearBackStack")) {
            try {
                getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Throwable e) {
                Debug.wtf(e);
            }
            currentFragment = (BrivaRia) getChildFragmentManager().
                    findFragmentById(R.id.master);

            if (currentFragment != null && currentFragment.getFolderUri().equals(u))
                return;
        }

        // ScreenContent picks the fragment for u; a null result means there is no screen for it,
        // and navigation stops without notice.
        BasicFragment fragment = ScreenContent.createFragment(args, null, u);
        if (fragment == null) {
            return;
        }

        // Version screens get the file URI and the restore flag, and ignore scrollToUri and args.
        if (chooserArgs.getMode() == DirChooserMode.ShowVersions) {
            fragment.getSafeArguments().putParcelable("folder_uri", chooserArgs.initialDir.uri);
            fragment.getSafeArguments().putBoolean("extra_should_open_restored_file_version", chooserArgs.shouldOpenRestoredFileVersion);
        } else {
            if (scrollToUri != null) {
                fragment.getSafeArguments().putParcelable("scrollToUri", scrollToUri);
            }

            // Copied after scrollToUri, so a "scrollToUri" key inside args overrides the
            // parameter.
            if (args != null) {
                fragment.getSafeArguments().putAll(args);
            }
        }

        // Only a BrivaRia is installed; any other fragment is reported and dropped.
        if (Debug.assrt(fragment instanceof BrivaRia, fragment)) {
            BrivaRia brivaRia = (BrivaRia) fragment;
            Bundle xargs = brivaRia.getArguments();
            // The child may have no arguments yet, so a new bundle is made before the picker flags
            // are added.
            if (xargs == null)
                xargs = new Bundle();

            // Picker children hide the context menu, the premium card and the FAB. They also
            // receive the account restriction, both filters and the backup flag from chooserArgs.
            xargs.putInt("hideContextMenu", 1);
            xargs.putInt("hideGoPremiumCard", 1);
            xargs.putInt("hideFAB", 1);

            xargs.putString("onlyMsCloudAccId", chooserArgs.onlyMsCloudAccId);
            xargs.putBoolean("onlyMsCloudRwDirs", chooserArgs.onlyMsCloudRwDirs);

            xargs.putParcelable("fileEnableFilter", chooserArgs.enabledFilter);
            xargs.putParcelable("fileVisibilityFilter", chooserArgs.visibilityFilter);
            xargs.putBoolean("disable_backup_to_root_cross", chooserArgs.disableBackupToRootCross);

            brivaRia.setArguments(xargs);

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // The first child is added with no back-stack entry. Later ones replace it, copy its
            // location prefix, and push an entry only below top level, so Back from a subfolder
            // returns to the previous child while switches between top-level folders are not
            // stacked.
            if (currentFragment == null) {
                transaction.add(R.id.master, brivaRia);
            } else {
                brivaRia.copyLocationPrefixFrom(currentFragment);
                if (!isTopLevelUri(brivaRia.getFolderUri()))
                    transaction.addToBackStack(null);
                transaction.replace(R.id.master, brivaRia);
            }

            transaction.setReorderingAllowed(true);
            // commitAllowingStateLoss lets navigation still commit when it happens after the state
            // has been saved.
            transaction.commitAllowingStateLoss();

            // Set at once, even though the transaction runs later, so the duplicate check at the
            // top of this method sees the new folder.
            currentFragment = brivaRia;
        }
    }

    @NonNull
    @Override
    public final LongPressMode getLongPressMode() {
        // Long press selects items only in modes whose pickMultiple flag is set.
        return chooserArgs.getMode().pickMultiple ? LongPressMode.Selection : LongPressMode.Nothing;
    }

    @Override
    public final Fragment getCurrentBrivaRia() {
        // Reads the child from the fragment manager instead of currentFragment, so the result
        // reflects committed transactions and back-stack pops.
        return (BrivaRia) getChildFragmentManager().findFragmentById(R.id.master);
    }

    @Override
    public final boolean canGoBack() {
        BrivaRia d = (BrivaRia) getChildFragmentManager().
                findFragmentById(R.id.master);
        // Returns false when no child is installed yet.
        return d != null && d.canGoBack();
    }

    @Override
    public final void onLocationsLoaded(List<LocationInfo> locations, Fragment callerFrag) {
        currentFragment = (BrivaRia) callerFrag;

        // sameFolder compares the new last location with getCurrentUri(), which still reads the
        // previous list because locations is assigned only below. On the first load
        // getCurrentUri() is null, so sameFolder is false.
        LocationInfo last = (LocationInfo) ConfigProvider.getFromEnd(1, locations);
        boolean sameFolder = last.uri.equals(getCurrentUri());
        final MdDirChooserFragment finalThis = this;
        this.locations = locations;

        // Each load reapplies the visibility filter and forces list view on the child.
        currentFragment.onFilterChanged(chooserArgs.visibilityFilter);


        // The saved sort order is restored only when the folder changed, so reloading the same
        // folder keeps the current sorting.
        if (!sameFolder) {
            BrowserMenuController.restoreSortOrder(currentFragment, null);
        }

        currentFragment.onViewModeChanged(DirViewMode.List);

        // Only multi-pick modes listen for selection, which feeds onSelectionChanged.
        if (chooserArgs.getMode().pickMultiple) {
            currentFragment.selectionListener = finalThis;
        }

        refreshUi();
    }

    @Nullable
    public final Uri getCurrentUri() {
        // Null until the first onLocationsLoaded.
        if (locations == null)
            return null;

        return ((LocationInfo) ConfigProvider.getFromEnd(1, locations)).uri;
    }

    @Override
    public final void onAccountChanged(BaseAccount acc) {
        Debug.wtf();
    }

    @Override
    public final void onLoadFailed(Throwable t) {
        // OK is disabled on any failure; when the folder no longer exists, the whole child back
        // stack is popped back to the first child.
        setOkEnabled(/*enabled=*/false);

        if (t instanceof FolderNotFoundException) {
            final FragmentManager fm = getChildFragmentManager();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public final void onPathPicked(@Nullable Uri treeUri, @NonNull FileEntry folder, @Nullable Bundle data) {
        // A tree URI, when given, takes precedence over the entry's own URI as the destination.
        Uri destFolderUri = treeUri != null ? treeUri : folder.getUri();

        // The last folder is remembered per calling package, under "null" when the activity was
        // not started for a result and under a fixed key for save-to-drive. It is written to
        // private preferences as the folder URI string.
        String key = getActivity().getCallingActivity() != null ? getActivity().getCallingActivity().getPackageName() : "null";
        if (chooserArgs.isSaveToDrive) {
            key = "com.fenlerel.files.SaveToDriveHandlerActivity";
        }
        SharedPreferences prefs = BaseApplication.get().getSharedPreferences("PREFS_DIRECTORY_CHOOSER_APPS_OPENED_LOCATIONS", Context.MODE_PRIVATE);
        prefs.edit().putString(key, currentFragment.getFolderUri().toString()).apply();
        // OpenFile also records the folder in FileSaver.lastOpenedFolder.
        if (chooserArgs.getMode() == DirChooserMode.OpenFile) {
            FileSaver.lastOpenedFolder = currentFragment.getFolderUri().toString();
        }
        // Ringtone picker intents are expected only in PickFile mode; the assertion reports any
        // other mode, but processing continues.
        boolean forRing = RingtoneManager.ACTION_RINGTONE_PICKER.equals(getActivity().getIntent().getAction());
        if (forRing) {
            Debug.assrt(chooserArgs.getMode() == DirChooserMode.PickFile);
        }
        // A wallpaper intent is handled by PickerActions and skips the upload callback. Otherwise
        // ChooserUploadCallback receives the result, through ringtone processing or general
        // processing.
        boolean forWallpaper = Intent.ACTION_SET_WALLPAPER.equals(getActivity().getIntent().getAction());
        if (forWallpaper) {
            PickerActions.setWallpaper(this, destFolderUri, folder);
        } else {
            ChooserUploadCallback uploadCallback = new ChooserUploadCallback(this, forRing, folder);
            if (forRing) {
                UriOps.processRingtoneEntry(destFolderUri, folder, uploadCallback);
            } else {
                UriOps.processPickedEntry(destFolderUri, folder, uploadCallback, null);
            }
        }
    }

    @Override
    public final boolean isChooser() {
        return true;
    }

    @Override
    public final void onSaveDone(boolean uploaded) {
        // Does nothing unless the upload happened. The dialog is dismissed first; the host gets
        // RESULT_OK and is finished only if it is a FileSaver, and otherwise the assertion is
        // reported and the activity stays open.
        if (!uploaded)
            return;
        dismiss();

        if (!Debug.assrt(getActivity() instanceof FileSaver))
            return;

        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public final boolean canBrowseArchives() {
        return chooserArgs.browseArchives;
    }

    @Override
    public final boolean isPickMultipleFiles() {
        return chooserArgs.getMode() == DirChooserMode.PickMultipleFiles;
    }

    @Override
    public final boolean isSoldaTraDownloadPicker() {
        return chooserArgs.isSoldaTraDownloadPicker;
    }

    @Override
    public final void onSelectionChanged(int selectedCount, @Nullable String foundMime) {
        // Expected only in multi-pick modes; OK is enabled when at least one item is selected.
        Debug.assrt(chooserArgs.getMode().pickMultiple);
        this.selectedCount = selectedCount;
        setOkEnabled(/*enabled=*/selectedCount > 0);
    }

    // A top level location is an account root or its "shared with me" folder
    public static boolean isTopLevelUri(Uri u) {
        // Example: a URI with path "/a" has one segment and is top level. "/a/b" is top level only
        // when "b" equals SharedType.WithMe.path.
        boolean rootLevel = u.getPathSegments().size() == 1;
        boolean withMe = SharedType.WithMe.path.equals(u.getLastPathSegment());

        //noinspection SimplifiableIfStatement
        if (rootLevel || withMe)
            return true;

        return false;
    }

    @Override
    public final boolean isWebView() {
        // Acts as the Back handler. The child handles it first when its isWebView() is true;
        // otherwise one child back-stack entry is popped. If there is nothing to pop, the action
        // button's click runs and the dialog is dismissed. Every path returns true.
        BrivaRia d = (BrivaRia) getChildFragmentManager().
                findFragmentById(R.id.master);
        if (d != null && d.isWebView())
            return true;

        boolean popped = getChildFragmentManager().popBackStackImmediate();
        if (popped) {
            return true;
        } else {
            if (actionButton != null) {
                actionButton.performClick();
            }
            dismiss();
            return true;
        }

    }

    @Override
    public final void refreshUi() {
        String scheme = currentFragment.getFolderUri().getScheme();
        boolean enableOk = false;

        if (currentFragment != null) {
            Uri u = currentFragment.getFolderUri();
            String folderScheme = u.getScheme();
            // OK can be enabled only in a regular folder: not root, zip or rar schemes, not an
            // archive fragment, not the shared-with-me folder and not a special location.
            if (!"root".equals(folderScheme)
                    && !"zip".equals(folderScheme)
                    && !"rar".equals(folderScheme)
                    && !(currentFragment instanceof ZipBrivaRia)
                    && !(currentFragment instanceof RarBrivaRia)
                    && !SharedType.WithMe.path.equals(u.getLastPathSegment())
                    && !currentFragment.isSpecialLocation()
                    ) {

                // The child must also not be loading, refreshing or showing an error, so OK stays
                // off until the listing is usable.
                if (currentFragment.viewMode != DirViewMode.PullToRefresh &&
                        currentFragment.viewMode != DirViewMode.Error &&
                        currentFragment.viewMode != DirViewMode.Loading) {

                    Uri currUri = getCurrentUri();
                    // In Move, OK is off when all operands share one parent folder and that folder
                    // is the current one. Example: operands from folder F while viewing F gives
                    // false, and viewing G gives true; operands from two folders always gives
                    // true.
                    if (chooserArgs.getMode() == DirChooserMode.Move && currUri != null) {
                        // Okay only if not a single containing folder of all operands
                        enableOk = true;

                        if (chooserArgs.operandsParentDirs.size() == 1) {
                            if (chooserArgs.operandsParentDirs.contains(new UriHolder(currUri))) {
                                enableOk = false;
                            }
                        }

                    } else if (!chooserArgs.getMode().pickMultiple || selectedCount > 0) {
                        enableOk = true;
                    }
                }
            }
        }

        setOkEnabled(enableOk);
        // PendingUploads and ShowVersions hide the tabs and return before the title handling
        // below, keeping the titles set in onCreateView.
        if (chooserArgs.getMode() == DirChooserMode.PendingUploads) {
            dialog.setNavigationIcon(R.drawable.ic_chevron_left_vc_24dp);
            dialog.setMenuItemVisible(R.id.ms__cancel_dir_chooser, false);
            tabLayout.setVisibility(View.GONE);
            return;
        } else if (chooserArgs.getMode() == DirChooserMode.ShowVersions) {
            tabLayout.setVisibility(View.GONE);
            return;
        } else {
            //shouldShowNewFolderButton
            boolean showNewFolder = !(currentFragment instanceof ZipBrivaRia
                    || currentFragment instanceof RarBrivaRia
                    || "zip".equals(scheme)
                    || "rar".equals(scheme));

            showNewFolder = showNewFolder && chooserArgs.getMode().canCreateNewFolder && !currentFragment.isSpecialLocation() && !SharedType.WithMe.path.equals(currentFragment.getFolderUri().getLastPathSegment());

            dialog.setMenuItemVisible(R.id.ms__cancel_dir_chooser, showNewFolder);
        }

        // At top level the title is generic and the tabs show unless the picker is restricted to
        // one account. Deeper folders show the folder name with a back arrow and no tabs.
        if (isTopLevelUri(getCurrentUri())) {
            if (chooserArgs.onlyMsCloudAccId == null) {
                dialog.setTitle(R.string.cloud_connection_name);
                dialog.setSubtitle("");
            } else {
                if (chooserArgs.onlyMsCloudAccName != null) {
                    dialog.setTitle(BaseApplication.getStringWithArgs(R.string.save_on_user_account, chooserArgs.onlyMsCloudAccName));
                    dialog.toolbar.setSubtitle(R.string.cloud_connection_name);
                } else {
                    // A restricted picker without an account name is reported, and the no-internet
                    // text is shown instead.
                    Debug.reportAssrtMessage(BaseApplication.getLoginInstance().getAccountId());
                    dialog.setTitle(R.string.no_internet_msg);
                    dialog.setSubtitle("");
                }
            }
            dialog.setNavigationIcon(R.drawable.ic_chevron_left_vc_24dp);
            if (chooserArgs.onlyMsCloudAccId == null) {
                tabLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // The title is the name of the last entry in locations, the same entry that
            // getCurrentUri reads.
            dialog.setTitle(((LocationInfo) ConfigProvider.getFromEnd(1, locations)).name);

            if (chooserArgs.onlyMsCloudAccId == null) {
                dialog.toolbar.setSubtitle(R.string.cloud_connection_name);
            } else {
                if (chooserArgs.onlyMsCloudAccName != null) {
                    dialog.setSubtitle(BaseApplication.getStringWithArgs(R.string.save_on_user_account, chooserArgs.onlyMsCloudAccName));
                } else {
                    Debug.reportAssrtMessage(BaseApplication.getLoginInstance().getAccountId());
                    dialog.toolbar.setSubtitle(R.string.no_internet_msg);
                }
            }
            dialog.setNavigationIcon(R.drawable.ic_arrow_back_vc);
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final PrivoViaManager getPrivoViaManager() {
        // Built once from the host activity; the pending-op argument is passed only when that
        // activity is a PendingOpActivity.
        if (privoViaManager == null) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            privoViaManager = new PrivoViaManager(activity, activity instanceof PendingOpActivity ? (PendingOpActivity) activity : null, null);
        }

        return privoViaManager;
    }

    @Override
    public final String getDialogTag() {
        // The tag string stays the same regardless of this class's name.
        return "com.fenlerel.libfilemng.fragment.chooser.DirChooserFragment.TAG";
    }

    /**
     * Besides the enabled state, the text color shows it: upload_text when on and Blue_700_40 when
     * off.
     */
    public final void setOkEnabled(boolean enabled) {
        confirmText.setEnabled(enabled);

        if (enabled) {
            confirmText.setTextColor(ContextCompat.getColor(getContext(), R.color.upload_text));
        } else {
            confirmText.setTextColor(ContextCompat.getColor(getContext(), R.color.Blue_700_40));
        }
    }
}
