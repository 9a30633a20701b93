/*
 * Lists the stored versions of one cloud file. They are loaded by VersionListLoader for the
 * folder_uri argument and sorted by modification time in reverse. Static helpers decide whether an
 * entry can have versions, and open FileSaver in ShowVersions mode, resolving content URIs to
 * cloud URIs first. Long-pressing an entry opens one popup whose actions go to
 * VersionMenuListener. The progress views found in onCreateView are driven by
 * RestoreVersionClickListener. The argument extra_highlight_after_revision_restore makes the next
 * listing scroll to its first entry, and is then cleared.
 */
package com.fenlerel.libfilemng.fragment.versions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics2.Analytics;

import app.browser.vault.DirLoadResult;
import app.files.VersionListLoader;
import app.files.VersionMenuListener;
import app.files.VersionsDismissListener;
import app.popup.DropDownPopup;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.FileSaver;
import com.fenlerel.office.FileSaverMode;

import filesource.FileEntry;

import java.util.Collections;
import java.util.List;

public class VersionsFragment extends BrivaRia {
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Set in onCreateView and used by RestoreVersionClickListener to show restore progress; null
     * until the view exists.
     */
    public TextView progressText;
    public View progressLayout;

    /**
     * Non-null while a popup exists; onEntryLongClicked refuses to open a second one.
     */
    public DropDownPopup contextMenu;

    public Uri folderUri2;
    public boolean shouldOpenRestoredVersion;

    /**
     * An entry qualifies only if it is not a directory, its URI is a cloud URI and it has an id.
     * For example, a cloud folder or a local file returns false.
     */
    public static boolean isVersionable(FileEntry e) {
        if (e.isDirectory()) {
            return false;
        }

        Uri uri = e.getUri();
        if (!UriOps.isMsCloudUri(uri)) {
            return false;
        }
        if (e.getId() == null) {
            return false;
        }

        e.isInBackups();
        return true;
    }

    /**
     * Starts FileSaver in ShowVersions mode for targetUri, with opening the restored version
     * turned off.
     */
    public static void launchVersionsSaver(Activity activity, Uri targetUri) {
        Intent intent;
        intent = new Intent(activity, FileSaver.class);
        intent.putExtra("path", targetUri);
        intent.putExtra("mode", FileSaverMode.ShowVersions);
        intent.putExtra("extra_should_open_restored_file_version", false);
        activity.startActivity(intent);
    }

    /**
     * Shows versions
     */
    public static void showVersions(Activity activity, final Uri uri) {
        Analytics.createEvent("drive_manage_versions").sendMsEvent();
        if (UriOps.isMsCloudUri(uri)) {
            launchVersionsSaver(activity, uri);
        } else if ("content".equals(uri.getScheme())) {
            Uri resolved = UriOps.resolveContentUri(uri, true, true);
            if (UriOps.isMsCloudUri(resolved)) {
                launchVersionsSaver(activity, resolved);
            }
        }
    }

    /**
     * Shows the versions context menu for the long-clicked entry.
     */
    @Override
    public final boolean onEntryLongClicked(@NonNull FileEntry entry, @NonNull View v) {
        if(contextMenu != null)
            return false; // don't show two popups
        v.getContext();
        // The popup is built only while the fragment is attached, yet true is returned either way,
        // which consumes the long press. The popup is anchored to v and shifted up by v's measured
        // height.
        if (isAdded()) {
            contextMenu = BrivaRia.createPopupToolbar(getActivity(), R.menu.versions_context_menu, null, v, new VersionMenuListener(this, entry));
            contextMenu.dismissListener = new VersionsDismissListener(this);
            contextMenu.showAnchored(BrivaRia.getPopupGravity(v), -v.getMeasuredHeight());

        }
        return true;
    }

    @Override
    public final void applyListing(@Nullable DirLoadResult result) {
        super.applyListing(result);
        // The flag is cleared after use, so only the first non-null listing after it is set
        // scrolls to the first sorted entry.
        if (getSafeArguments().getBoolean("extra_highlight_after_revision_restore", false) && result != null) {
            List<FileEntry> newList = result.sortedEntries;
            if (newList != null) {
                setScrollTarget(newList.get(0).getUri());
                getSafeArguments().putBoolean("extra_highlight_after_revision_restore", false);
            }
        }
    }

    @Override
    public final DirectoryLoader createDirLoader() {
        return new VersionListLoader(folderUri2);
    }

    @Override
    public final void createFolder(String newFolderName) throws Exception {
    }

    @Override
    public final void notifyFileOpened(String uri, String text, String fileName, long size, boolean fileIsUri, String provider) {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // After the base setup, reads the target URI and the restore flag. It then stores a sort
        // by modified time, reversed, in the arguments.
        super.onCreate(savedInstanceState);

        Bundle args = getSafeArguments();
        this.folderUri2 = args.getParcelable("folder_uri");
        this.shouldOpenRestoredVersion = args.getBoolean("extra_should_open_restored_file_version");
        args.putSerializable("fileSort", DirSort.Modified);
        args.putBoolean("fileSortReverse", true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        this.progressText = v.findViewById(R.id.progress_text);
        this.progressLayout = v.findViewById(R.id.progress_layout);

        return v;
    }

    @NonNull
    @Override
    public final List<LocationInfo> getLocationInfos() {
        // The single location is titled with the file name taken from folderUri2, but points at
        // FileEntry.versionsUri.
        LocationInfo li = new LocationInfo(UriOps.getFileName(folderUri2), FileEntry.versionsUri);
        return Collections.singletonList(li);
    }

    @Override
    public final void prepareMenu(Menu menu, @Nullable FileEntry firstEntry) {
        // nothing todo
    }
}
