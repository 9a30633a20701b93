/*
 * Browses the inside of a zip archive as a read-only folder. Listing goes through a ZipListLoader
 * built on the folder uri. When a listing fails because the entry names need a text encoding,
 * applyListing shows an encoding dialog, and onDismiss then rebuilds the loader uri with the
 * chosen encoding and reloads. Opening a file runs openEntry, which checks the compression method
 * and asks for a password if needed, and then onPasswordEntered, which either descends into a
 * nested zip or hands the entry's uri to the container. The entry being opened waits in fileToOpen
 * between those two calls and is cleared after each attempt.
 */
package com.fenlerel.libfilemng.fragment.archive.zip;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.archive.zip.ZipProvider;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.ZipFileEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.libfilemng.fragment.dialog.PasswordDialogFragment;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.filesList.NeedZipEncodingException;
import com.fenlerel.office.ui.textenc.TextEncodingDialog;
import com.fenlerel.office.ui.textenc.TextEncodingPreview;

import zip.browse.ZipNameCollector;

import zip.browse.ZipListLoader;

import pelvivik.ZipUris;

import app.browser.vault.DirLoadResult;

import filesource.FileEntry;

import app.accounts.Checkable;

import app.util.UriUtils;

import crashreport.ErrorDialogs;

import app.util2.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipMethod;

import zipformat.ZipArchiveFile;

public class ZipBrivaRia extends BrivaRia implements PasswordDialogFragment.PasswordListener, DialogInterface.OnDismissListener
{
    /**
     * Entry chosen in openEntry and waiting for onPasswordEntered. It is null otherwise, because
     * onPasswordEntered clears it in its finally block.
     */
    public ZipFileEntry fileToOpen = null;
    /**
     * Set when the encoding dialog is shown, so that another failing listing doesn't open a second
     * dialog on top of it.
     */
    public boolean showingEncodingDialog;
    public static final String LOG_TAG = ZipBrivaRia.class.getName();

    @Override
    public final void createFolder(String name) throws Exception {
    }

    @Override
    public final boolean isContainerReady() {
        // Refreshes the container's UI and reports not ready, so applyViewPadding in the base
        // class leaves the padding of this fragment's view unchanged.
        container.onResumeUi();
        return false;
    }

    @Override
    public final void applyListing(@Nullable DirLoadResult result) {
        // A NeedZipEncodingException means the names in the archive can't be read without a chosen
        // charset. Every other result, including null and other errors, goes to the base class.
        if ((result != null) && (result.error instanceof NeedZipEncodingException))
        {
            if (!showingEncodingDialog)
            {
                showingEncodingDialog = true;
                TextEncodingDialog dlg = new TextEncodingDialog(getActivity(), getString(R.string.zip_encoding));
                // The collector reads names from the archive the loader currently points at.
                // onDismiss later reads the chosen encoding from it.
                ZipNameCollector collector = new ZipNameCollector(getActivity(), ((ZipListLoader)dirLoader).uri);
                dlg.collector = collector;
                // The preview view is only looked up when the dialog reports it is initialized.
                if (dlg.initialized)
                    ((TextEncodingPreview) dlg.findViewById(R.id.tep)).setListener(collector);
                // Dismissal comes back to onDismiss in this class.
                dlg.setOnDismissListener(this);
                DialogUtils.show(dlg);
            }
        }
        else
        {
            super.applyListing(result);
        }
    }

    @Override
    public final void onEntryClicked(FileEntry fileEntry)
    {
        // Folders are opened directly by uri, and RAR entries are refused with a toast. Every
        // other entry goes through the method and password checks in openEntry.
        if (fileEntry.isDirectory())
        {
            openEntry(fileEntry.getUri(), fileEntry, null);
        }
        else if (BaseEntry.isRar(fileEntry))
        {
            Toast.makeText(getContext(), R.string.nested_archive_toast_short, Toast.LENGTH_LONG).show();
        }
        else
        {
            openEntry(fileEntry, null);
        }
    }

    @Override
    public final void updateOptionsMenu(Menu menu)
    {
        super.updateOptionsMenu(menu);
        // Inside an archive, creating, pasting, cutting and deleting are hidden.
        setMenuItemVisible(menu, R.id.menu_create_new_file, false);
        setMenuItemVisible(menu, R.id.menu_new_folder, false);
        setMenuItemVisible(menu, R.id.menu_paste, false);
        setMenuItemVisible(menu, R.id.menu_cut, false);
        setMenuItemVisible(menu, R.id.menu_delete, false);
    }

    @Override
    @NonNull
    public final List<LocationInfo> getLocationInfos()
    {
        // For a given uri, return a list of LocationInfo objects describing the path
        return buildLocationInfos(getFolderUri());
    }

    /**
     * True if files from this archive should be recycled if deleted
     */
    public final boolean isRecycleEnabled()
    {
        return false;
    }

    @Override
    public final DirectoryLoader createDirLoader() {
        return new ZipListLoader(getFolderUri());
    }

    @Override
    public final DirectoryLoader getLoader() {
        return (ZipListLoader)dirLoader;
    }

     /**
      * Builds the breadcrumb list for a zip: uri or a zip provider content: uri.
      * @param uri Actual zip uri
      * @return the location list
      */
    public static List<LocationInfo> buildLocationInfos(Uri uri) {
        String scheme = uri.getScheme();
        // Only zip uris and content uris of the zip provider are split into archive and inner
        // path. Any other uri is handed to UriOps unchanged.
        if(scheme.equals("zip") || (scheme.equals("content") && ZipProvider.AUTHORITY.equals(uri.getAuthority())))
        {
            // Segment 2 holds the path inside the archive. Its file name is empty when the uri
            // points at the archive root.
            String nodeName = UriUtils.getFileNameFromPath(UriUtils.getPathSegmentAt(uri, 2));

            if (!TextUtils.isEmpty(nodeName))
            {
                // Inside the archive, the result is the crumbs of the parent uri followed by one
                // crumb for this node.
                List<LocationInfo> ret = UriOps.getLocationInfo(ZipUris.getParentUri(uri));
                if (ret == null)
                    ret = new ArrayList<LocationInfo>();
                ret.add(new LocationInfo(nodeName, uri));
                return ret;
            }
            else
            {
                // At the archive root, segment 0 is parsed as the archive file's own uri. Its last
                // crumb keeps its name but is pointed at the zip uri, so it leads to the archive
                // listing rather than to the file.
                List<LocationInfo> locationInfos = UriOps.getLocationInfo(Uri.parse(UriUtils.getPathSegmentAt(uri, 0)));
                if (locationInfos != null)
                {
                    LocationInfo is = locationInfos.get(locationInfos.size() - 1);
                    locationInfos.set(locationInfos.size() - 1, new LocationInfo(is.name, uri));
                }
                return locationInfos;
            }
        }
        return UriOps.getLocationInfo(uri);
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        if (!(dialog instanceof TextEncodingDialog))
            return;
        // The rest needs the activity, either to go back or for the loader to reload.
        if (Debug.reportAssertNot(getActivity() == null))
            return;
        TextEncodingDialog dlg = (TextEncodingDialog)dialog;
        // A null encoding means the dialog closed without a choice, and the fragment backs out of
        // the archive.
        String encoding = ((ZipNameCollector)dlg.collector).encoding;
        // Detaching the listener, the collector and the preview listener drops the dialog's
        // references to this fragment and to the collector.
        dlg.setOnDismissListener(null);
        dlg.collector = null;
        if (dlg.initialized)
            ((TextEncodingPreview) dlg.findViewById(R.id.tep)).setListener(null);
        if (encoding == null)
        {
            getActivity().onBackPressed();
        }
        else
        {
            ZipListLoader loader = (ZipListLoader)dirLoader;
            // The folder uri is rebuilt to carry the encoding and then resolved through the
            // loader. The listing restarts only when the result differs from the loader's current
            // uri, so picking the encoding already in use doesn't reload.
            Uri zipUri = ZipUris.toZipUri(getFolderUri(), encoding);

            Uri newUri = loader.resolveUri(zipUri);

            // Reload only if the uri has changed
            if (!newUri.equals(loader.uri))
            {
                loader.uri = newUri;
                loader.onContentChanged();
            }
        }
    }

    @Override
    public final boolean onItemSelected(MenuItem item, FileEntry fileEntry) {
        if (super.onItemSelected(item, fileEntry))
            return true;
        return false;
    }

    @Override
    public final void prepareEntryMenu(FileEntry fileEntry, Menu menu)
    {
        super.prepareEntryMenu(fileEntry, menu);
        // Compressing is hidden and extracting is offered instead.
        setMenuItemVisible(menu, R.id.compress, false);
        setMenuItemVisible(menu, R.id.unzip, true);
    }

    @Override
    public final void prepareSelectionMenu(Menu menu)
    {
        super.prepareSelectionMenu(menu);
        setMenuItemVisible(menu, R.id.compress, false);
        setMenuItemVisible(menu, R.id.unzip, true);
    }

    @Override
    public final void openEntry(final FileEntry fileEntry, Bundle args)
    {
        // Only zip entries can be opened here; anything else fails the assertion and is ignored.
        if (Debug.reportAssertNot(!(fileEntry instanceof ZipFileEntry)))
            return;
        fileToOpen = (ZipFileEntry)fileEntry;
        // An entry stored with a compression method the archive reader can't handle is refused
        // with a toast that names the method from its code.
        if (!ZipArchiveFile.isMethodSupported(((ZipFileEntry) fileEntry).getEntry()))
        {
            Toast.makeText(getContext(), getString(R.string.compress_method_unsupported_toast, ZipMethod.getMethodByCode(((ZipFileEntry) fileEntry).getEntry().getMethod())), Toast.LENGTH_LONG).show();
        } else if (fileToOpen.isPasswordRequired()) {
            // The dialog calls onPasswordEntered with what the user typed. Entries without a
            // password skip it and go straight there with null.
            new PasswordDialogFragment().showInFragment(this);
        } else {
            onPasswordEntered(null);
        }
    }

    @Override
    public final void onPasswordEntered(String password)
    {
        if (fileToOpen == null) {
            Log.e(LOG_TAG, "_fileToOpen must not be null when onPassword is called");
            return;
        }

        // A null argument falls back to the password already stored on the entry, which may itself
        // be null.
        final String passwordToUse = (null != password) ? password : fileToOpen.getPassword();
        try {
            if (Debug.checkAssert(fileToOpen != null))
            {
                // Three cases apply. A zip nested inside this archive that isn't mounted is opened
                // as a folder through its uri with the password, and a mounted entry is passed to
                // the container as is. Any other file is opened through its password-carrying uri
                // with the current sort order.
                if (BaseEntry.isZip(fileToOpen) && !fileToOpen.isMounted()) {
                    openEntry(fileToOpen.getUriWithPassword(passwordToUse), fileToOpen, null);
                } else if (fileToOpen.isMounted()) {
                    // The open is reported only when the activity isn't a Checkable in its checked
                    // state.
                    if (getActivity() instanceof Checkable && !((Checkable) getActivity()).isChecked()) {
                        notifyFileOpened(fileToOpen.getUri().toString(), fileToOpen.getName(), fileToOpen.getMimeTypeName(), fileToOpen.getSize(), fileToOpen.isLoaded(), fileToOpen.getMimeType());
                    }
                    container.openEntry(null, fileToOpen, null);
                } else {
                    Uri archiveUri = fileToOpen.getUriWithPassword(passwordToUse);

                    if (getActivity() instanceof Checkable) {
                        if (!((Checkable) getActivity()).isChecked()) {
                            notifyFileOpened(archiveUri.toString(), fileToOpen.getName(), fileToOpen.getMimeTypeName(), fileToOpen.getSize(), fileToOpen.isLoaded(), fileToOpen.getMimeType());
                        }
                    } else {
                        // Without a Checkable activity and without a password, the entry's plain
                        // uri is used. For an archive behind a content uri, the open is reported
                        // only if UriOps maps it to a remote files uri.
                        if (passwordToUse == null) { // no password is required, open the fileEntry
                            archiveUri = fileToOpen.getUri();

                            final Uri myArchiveUri = ZipUris.getArchiveUri(archiveUri);
                            final String scheme = myArchiveUri.getScheme();

                            final Uri localUri = ("content".equals(scheme)) ? UriOps.getRemoteFilesUri(myArchiveUri, true) : null;
                            final boolean noAnalyticsEvent = "content".equals(scheme) && (localUri == null);

                            if (!noAnalyticsEvent) {
                                notifyFileOpened(archiveUri.toString(), fileToOpen.getName(), fileToOpen.getMimeTypeName(), fileToOpen.getSize(), fileToOpen.isLoaded(), fileToOpen.getMimeType());
                            }
                        }
                    }

                    Bundle args = new Bundle();
                    args.putSerializable("EXTRA_SORT_BY", sortOrder);
                    args.putBoolean("EXTRA_SORT_REVERSE", sortReverse);
                    container.openEntry(archiveUri, fileToOpen, args);
                }
            }
        } catch (Exception e) {
            // Any exception while opening is shown as an error dialog instead of propagating.
            ErrorDialogs.showError(getActivity(), e, null);
        } finally {
            // Cleared whatever happened, so a later password callback without a new openEntry
            // stops at the null check at the top.
            fileToOpen = null;
        }
    }

    @Override
    public final String getSearchTerm() {
        return ".zip";
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        if (super.onMenuItemSelected(item))
            return true;

        return false;
    }
}
