/*
 * Builds the entry list for one local folder through createResult. The base loader calls it; it
 * checks storage permission, resolves symbolic links and makes sure the folder is on a known
 * storage volume. It then stats each child once and wraps the accepted ones as list entries. While
 * the loader is started it is registered with the media mount receiver, so mount and change events
 * force a reload, and stopping unregisters it.
 */
package com.fenlerel.libfilemng.fragment.local;

import com.fenlerel.android.BaseApplication;
import android.net.Uri;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;

import com.android.billingclient.api.v_2;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.MediaMountReceiver;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.base.BaseDirectoryLoader;
import com.fenlerel.libfilemng.fragment.base.DirLoadParams;
import com.fenlerel.libfilemng.fragment.base.DirLoadResult;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.ExceptionDialogs;
import com.fenlerel.office.exceptions.FolderNotFoundException;
import com.fenlerel.office.exceptions.NeedsStoragePermission;
import filesource.FileEntry;
import com.fenlerel.office.filesList.SDCardUnmountedException;
import app.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import app.bookmarks.BookmarkManager;

import app.misc.AlwaysUnequal;

import support.FileSupport;

import threads.AppExecutors;

// loads the entries of a local folder
public class LocalDirLoader extends BaseDirectoryLoader implements MediaMountReceiver.MediaListener
{
    /**
     * The folder being listed, fixed for the loader's whole lifetime.
     */
    public final File file;
    /**
     * The fragment whose activity shows the error dialog when a folder under the root path has
     * gone.
     */
    public LocalBrivaRia fragment;

    public LocalDirLoader (File file, LocalBrivaRia fragment)
    {
        super ();

        this.file = file;
        this.fragment = fragment;
    }

    @Override
    public void onStartLoading ()
    {
        // Registering here and unregistering in onStopLoading ties media notifications to the time
        // the loader is started.
        MediaMountReceiver.getInstance ().addListener (this);
        super.onStartLoading ();
    }

    @Override
    public void onStopLoading ()
    {
        super.onStopLoading ();
        MediaMountReceiver.getInstance ().removeListener (this);
    }

    @Override
    public void onMediaMounted (String path)
    {
        // Any mount reloads, whatever its path, since the folder's storage may have just appeared.
        forceLoad ();
    }

    @Override
    public void onMediaChanged (String path)
    {
        forceLoad ();
    }

    @Override
    public boolean isSlowLoad ()
    {
        boolean stopped = Vault.stopped;
        // Folders inside the vault are reported as slow loads.
        return VaultUtils.isVaultUri (Uri.fromFile (file));
    }

    @Override
    public DirLoadResult createResult (DirLoadParams p) throws Throwable
    {
        // Checked before any file system access, so a missing permission surfaces as an exception
        // rather than an empty list.
        if (!BaseApplication.hasWriteStoragePermission ())
            throw new NeedsStoragePermission ();

        File f = file;
        String defaultPath = FileUtils2.defaultPath;

        File parent;

        // A root such as "/" has no parent and is used as is. Otherwise the canonical parent
        // joined with the name resolves links in every component but the last, e.g.
        // "/sdcard/Download" with /sdcard linked to /storage/emulated/0 becomes
        // "/storage/emulated/0/Download".
        if (f.getParent () == null)
            parent = f;
        else
            parent = new File (f.getParentFile ().getCanonicalFile (), f.getName ());

        // resolve the folder itself when it is a link
        if (!parent.getCanonicalFile ().equals (parent.getAbsoluteFile ()))
            f = file.getCanonicalFile ();

        // True when the device has a root path and the folder lies under it; such folders skip the
        // storage check and only need to exist.
        boolean y = VersionCompatibilityUtils.isRootPathSupported () &&
                file.getPath ().startsWith (VersionCompatibilityUtils.get ().getRootPath ());

        if (!y)
        {
            v_2.a ();
            MediaMountReceiver mmr = MediaMountReceiver.getInstance ();
            String path = f.getPath ();
            List<FileEntry> storages = new ArrayList<> ();
            Executor executor = AppExecutors.executor;
            List<FileEntry> cached = mmr.storageEntries;
            // Uses the receiver's cached storage list once it is loaded; otherwise the receiver
            // fills the local list.
            if (cached != null && mmr.entriesLoaded)
                storages.addAll (cached);
            else
                mmr.loadStorageEntries (storages);

            // the folder has to be on one of the known storages
            boolean ok = false;
            for (FileEntry storage : storages)
            {
                String storagePath = UriOps.getEntryPath (storage);
                // A trailing slash is dropped so that "/storage/emulated/0/" also matches the
                // folder "/storage/emulated/0" itself.
                int last = storagePath.length () - 1;
                if (storagePath.charAt (last) == '/')
                    storagePath = storagePath.substring (0, last);
                if (path.startsWith (storagePath))
                {
                    ok = true;
                    break;
                }
            }
            if (!ok)
            {
                // Returned as an error result rather than thrown when no known storage contains
                // the folder.
                Throwable th = new SDCardUnmountedException ();
                return new DirLoadResult (th);
            }
        }
        else if (!file.exists ())
        {
            // For a root-path folder that has vanished, the error is shown at once and an empty
            // result is returned.
            Throwable th = new SDCardUnmountedException (getContext ().
                    getString (R.string.sd_card_removed_msg));
            ExceptionDialogs.showError (fragment.getActivity (), th, null);
            return new DirLoadResult ((List<FileEntry>) null);
        }

        if (f.exists ())
        {
            // listFiles gives null when the folder can't be read; both that and an empty folder
            // give a result with a null list.
            File[] childs = f.listFiles ();
            if (childs == null || childs.length <= 0)
            {
                return new DirLoadResult ((List<FileEntry>) null);
            }

            List<AlwaysUnequal> fileDetails = new ArrayList<> ();

            Map<Uri, AlwaysUnequal> fileDetailsByUri = new HashMap<> ();
            for (AlwaysUnequal fd : fileDetails)
            {
                fileDetailsByUri.put (null, fd);
            }

            List<FileEntry> entries = new ArrayList<> (childs.length);

            for (File c : childs)
            {
                File f2 = c;
                String absolutePath = c.getAbsolutePath ();
                try
                {
                    // One stat per child, so StatCacheFile can answer isDirectory, length and
                    // lastModified without further system calls. If stat fails the error is logged
                    // and the plain File is kept.
                    StructStat stat = Os.stat (absolutePath);
                    f2 = new StatCacheFile (absolutePath, stat);
                }
                catch (ErrnoException e)
                {
                    Debug.logError (e);
                }

                // Children rejected by FileSupport.accept are left out of the list.
                if (FileSupport.accept (f2))
                {
                    AlwaysUnequal detail = fileDetailsByUri.get (Uri.fromFile (f2));

                    FileListEntry fe;

                    // When deleting is allowed, each child becomes a BackupSettingsFileEntry
                    // instead of a plain FileListEntry.
                    if (p.allowDelete)
                    {
                        fe = new BackupSettingsFileEntry (f2);
                    }
                    else
                    {
                        fe = new FileListEntry (f2);
                    }

                    // no details are collected above, so this is never reached
                    if (detail != null)
                        throw null;

                    entries.add (fe);
                }
            }

            // The bookmark cache is refreshed for the resolved folder path, not the path that was
            // requested.
            BookmarkManager.reloadCache (Uri.fromFile (f));

            // Entries keep the order listFiles returned; nothing here sorts them.
            return new DirLoadResult (entries);
        }
        else
            throw new FolderNotFoundException ();
    }
}
