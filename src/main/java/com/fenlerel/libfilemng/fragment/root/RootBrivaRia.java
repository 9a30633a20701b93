/*
 * Lists the top-level places under FileEntry.rootUri, loaded by a RootEntryLoader that is
 * configured by a RootFragmentArgs. onCreate fills in missing arguments, forces unsorted order and
 * reads args before super.onCreate, so args is set when createDirLoader passes it on. Opening an
 * entry either starts a login for a cloud URI while logged out, or wraps the target in a
 * RootConvertOp. That op reports the folder's SAF status and navigates through the container.
 * Long-pressing an account entry offers to remove it after a confirmation. On Chromebooks, volume
 * changes are forwarded to a RootDirObserver while the fragment is resumed.
 */
package com.fenlerel.libfilemng.fragment.root;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;

import app.filebrowser.actions.Dismissible;
import app.filebrowser.actions.PendingOpFragment;
import app.filemng.saf.SafFiles;
import app.prefs.PrefsCache;
import app.util2.AppUtils;
import app.util2.DialogUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.MyDocumentsEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import storage.StorageVolumeManager;
import storage.VolumeListener;

import filemng.root.DeleteAccountListener;
import filemng.root.RootDirObserver;
import filemng.root.RootEntryLoader;

import filesource.FileEntry;

import java.util.ArrayList;
import java.util.List;

import navigation.BrowserView;
import navigation.FragmentNavigator;

public class RootBrivaRia extends BrivaRia {
    public static final int NO_FLAGS = 0;
    /**
     * Options for this instance; it is never null after onCreate, because a default
     * RootFragmentArgs replaces a missing one.
     */
    public RootFragmentArgs args;

    public static List<LocationInfo> getRootLocations() {
        List<LocationInfo> rootList = new ArrayList<>(1);
        rootList.add(new LocationInfo(BaseApplication.get().getString(R.string.root_fragment_title), FileEntry.rootUri));
        return rootList;
    }

    @NonNull
    @Override
    public final List<LocationInfo> getLocationInfos() {
        return getRootLocations();
    }

    @Override
    public final DirectoryLoader createDirLoader() {
        return new RootEntryLoader(args);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // If reading the arguments throws, a fresh bundle pointing at the root URI is installed,
        // so the puts and reads below have a bundle to work on.
        try {
            getSafeArguments().getBoolean("key");
        } catch (Throwable t) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("folder_uri", FileEntry.rootUri);
            setArguments(arguments);
        }
        // Root places keep the loader's order: DirSort.Nothing, with no reversal.
        getSafeArguments().putSerializable("fileSort", DirSort.Nothing);
        getSafeArguments().putBoolean("fileSortReverse", false);

        this.args = (RootFragmentArgs) AppUtils.readSerializable(getSafeArguments(), "root-fragment-args");
        // Only the chooser passes them; the browser lists the places with the plain options.
        if (this.args == null) {
            this.args = new RootFragmentArgs();
        }

        super.onCreate(savedInstanceState);

        if (DeviceUtils.isChromebook()) {
            RootDirObserver observer = new RootDirObserver(this);
            // Every volume change is passed to the observer as onChanged(null).
            VolumeListener volumeListener = () -> observer.onChanged(null);
            // The volumes are watched only while resumed.
            getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onResume(@NonNull LifecycleOwner owner) {
                    StorageVolumeManager.addListener(volumeListener);
                }

                @Override
                public void onPause(@NonNull LifecycleOwner owner) {
                    // Removal locks on the StorageVolumeManager class and edits its listeners list
                    // directly. It pairs with addListener in onResume, so each resume adds this
                    // listener and each pause removes it.
                    synchronized (StorageVolumeManager.class) {
                        StorageVolumeManager.listeners.remove(volumeListener);
                    }
                }
            });
        }
    }

    @Override
    public final boolean onEntryLongClicked(@NonNull FileEntry entry, View v) {
        Uri uri = entry.getUri();
        // Only URIs with the account scheme qualify, and the mscloud authority is excluded; any
        // other entry returns false and gets the default handling.
        if (!"account".equals(uri.getScheme())) {
            return false;
        }

        String uriAuthority = uri.getAuthority();
        if ("mscloud".equals(uriAuthority)) {
            return false;
        }

        Activity activity = getActivity();
        // The dialog is built only while the activity exists and is not finishing; otherwise false
        // is returned. Both buttons share one DeleteAccountListener, which is told which button
        // was pressed.
        if (activity != null && !activity.isFinishing()) {
            Context context = getActivity();
            String accountName = getString(com.microsoft.onedrivesdk.R.string.app_name);
            String confirmTitle = getString(R.string.delete_account_message_format, accountName);
            DeleteAccountListener listener = new DeleteAccountListener(this, uri);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.delete_account_confirmation));
            builder.setMessage(confirmTitle);
            builder.setPositiveButton(context.getString(R.string.yes), listener);
            builder.setNegativeButton(context.getString(R.string.no), listener);
            DialogUtils.showDialog(builder.create());
            return true;
        }
        return false;
    }

    @Override
    public final void createFolder(String newFolderName) throws Exception {
    }

    @Override
    public final void prepareEntryMenu(FileEntry entry, Menu menu) {
    }

    @Override
    public final void openEntryItem(FileEntry entry) {
        Uri uri = entry.getUri();

        // For a cloud URI while logged out, a login dialog is opened instead of navigating. The
        // request code is 6 in SaveAs chooser mode and 3 in any other mode.
        if (UriOps.isMsCloudUri(uri) && !BaseApplication.getLoginInstance().isLoggedIn()) {

            int requestCode = (ChooserMode.SaveAs == args.getChooserMode()) ? 6 : 3;

            ILogin login = BaseApplication.getLoginInstance();
            int state = PrefsCache.NONE;
            login.createLoginDialog(false, true, "open_ms_cloud_on_login_key_directory_chooser", requestCode, false);
        } else {
            final boolean checkSaveOutsideDrive = args.checkSaveOutsideDrive;
            int msg = DirectoryChooserFragment.defaultSubtitle;
            // An empty URI on a MyDocumentsEntry closes the host instead of navigating; the host
            // activity is cast to Dismissible, so it must implement that interface.
            if (Uri.EMPTY.equals(uri) && entry instanceof MyDocumentsEntry) {
                ((Dismissible) getActivity()).dismiss();
                return;
            }
            // RootConvertOp carries the URI, the container as its navigation callback and the
            // entry's arguments. requestAccess receives the host activity cast to
            // PendingOpFragment.
            RootConvertOp op = new RootConvertOp(uri, container, entry.getArguments());
            op.requestAccess((PendingOpFragment) getActivity());
        }
    }

    public final boolean shouldShowLinkArrows() {
        return args.showLinkArrows;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            event.isCtrlPressed();
        }
        return false;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public static class RootConvertOp extends FolderAndEntriesSafOp {
        public final transient BrowserView callback;
        public final transient Bundle extras;

        public RootConvertOp(Uri toOpen, BrowserView callback, Bundle extras) {
            this.folder.uri = toOpen;
            this.callback = callback;
            this.extras = extras;
        }

        @Override
        public final void processEntries(PendingOpFragment host) {
            FragmentNavigator fm = this.callback;
            if (fm != null) {
                fm.navigateTo(this.folder.uri, null, extras);
            }
        }

        @Override
        public final SafStatus checkStatus(Activity host) {
            // The status comes only from SafFiles for the folder URI; the host activity is not
            // consulted.
            SafStatus status = SafFiles.getUriSafStatus(this.folder.uri);
            return status;
        }
    }
}
