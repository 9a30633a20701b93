/*
 * Drives a folder operation through storage-access checks before it acts on its file entries.
 * requestAccess unwraps a deepsearch folder uri and resolves the write status. It then shows the
 * storage permission dialog, starts SafRequestHint for the folder, or calls execute directly.
 * execute converts the folder and entries to SAF uris when the status asked for it, then hands
 * over to processEntries. A read-only folder, denied permission, failed conversion or thrown
 * exception ends in apply, which only runs the onPrepare hook that subclasses may override.
 */
package com.fenlerel.libfilemng.safpermrequest;

import com.fenlerel.android.BaseApplication;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenlerel.android.UriHolder;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;

import app.filebrowser.actions.PendingOpFragment;
import app.filemng.saf.SafFiles;
import app.filemng.saf.SafPermissionCallback;
import app.util.StoragePermissionDialog;
import filesource.FileEntry;
import storage.StorageVolumeManager;

public abstract class FolderAndEntriesSafOp extends SafRequestOp
{
    /** @serial */
    public final UriHolder folder = new UriHolder();

    /**
     * Set when the folder uri was unwrapped from a deepsearch uri
     */
    public boolean folderUriModified = false;

    public static final int INITIAL_STATE = 0;

    /**
     * Being transient, the entries are skipped by Java serialization, so a restored op has null
     * here and getStatus reports 0.
     */
    public transient FileEntry[] entries;

    /** @see SafFiles#resolveWriteStatus(Uri, Activity) */
    private boolean needsConversionToSaf;

    @Override
    public final void apply(PendingOpFragment fragment)
    {
        // Fallback and preparation path: anything thrown by onPrepare is reported through Debug
        // and not rethrown, so the failure paths that call this continue normally.
        try
        {
            onPrepare(fragment);
        }
        catch (Throwable e)
        {
            Debug.assertCause(e);
        }
    }

    public void onPrepare(PendingOpFragment fragment)
    {
    }

    @Override
    public int getStatus()
    {
        return entries != null ? entries.length : 0;
    }

    public SafStatus checkStatus(Activity act)
    {
        return SafFiles.resolveWriteStatus(folder.uri, act);
    }

    @Override
    public final boolean isCancelled()
    {
        // Drops each entry's cached data; the result is true in every case.
        if (entries != null)
            for (FileEntry entry : entries)
                entry.clearCache();
        return true;
    }

    public final boolean isNeedsConversionToSaf()
    {
        return needsConversionToSaf;
    }

    public final void requestAccess(PendingOpFragment pof)
    {
        // Without a folder uri or fragment nothing can be checked, so the op falls back to apply.
        if (Debug.assertNot(folder.uri == null) || Debug.assertNot(pof == null))
            apply(pof);
        else
        {
            // unwrap deepsearch: uri to original uri
            if (folder.uri.getScheme().equals("deepsearch"))
            {
                folder.uri = UriOps.unwrapDeepSearch(folder.uri);
                folderUriModified = true;

                // in case of lib:// scheme, take the first removable location
                if (folder.uri.getScheme().equals("lib") && entries != null)
                {
                    for (FileEntry entry : entries)
                    {
                        // skip internal locations
                        if(!StorageVolumeManager.isInternalStorage(entry.getUri().getPath())){
                            Uri uri = entry.getUri();
                            if (StorageVolumeManager.isRemovable(uri.getPath()))
                            {   //removable -> take as a base location
                                folder.uri = uri;
                                break;
                            }
                        }
                    }
                }
            }

            SafStatus status = checkStatus(pof);
            // READ_ONLY is handled before the ordinal switch, so the switch only sees the
            // remaining statuses.
            if (status == SafStatus.READ_ONLY)
            {
                onReadOnly(pof);
                return;
            }
            // decide by the status whether the uris must be converted to SAF uris
            switch (status.ordinal())
            {
            case 1:
            case 2:
                needsConversionToSaf = true;
                break;
            case 3:
            case 4:
                needsConversionToSaf = false;
                break;
            default:
                Debug.checkAssert(false);
            }
            if (status == SafStatus.REQUEST_STORAGE_PERMISSION)
            {
                StoragePermissionDialog.show(pof, new SafPermissionCallback(this, pof));
            }
            else if (status == SafStatus.REQUEST_NEEDED)
            {
                Intent intent = new Intent(
                        BaseApplication.get(),
                        SafRequestHint.class
                ).setData(folder.uri);
                // The op is kept on the fragment while the hint activity, started with request
                // code 3, is open.
                pof.pendingOp = this;
                pof.startActivityForResult(intent, 3);
            }
            else
            {
                execute(pof);
            }
        }
    }

    /**
     * The storage permission was granted: the access is checked again from the start.
     */
    public final void onPermissionGranted(PendingOpFragment fragment)
    {
        requestAccess(fragment);
    }

    /**
     * Without the storage permission the op falls back to apply.
     */
    public final void onPermissionDenied(PendingOpFragment fragment)
    {
        apply(fragment);
    }

    public void onReadOnly(PendingOpFragment fragment)
    {
        apply(fragment);
    }

    @Override
    public final void execute(PendingOpFragment fragment)
    {
        try
        {
            if (isNeedsConversionToSaf())
            {
                // The folder is converted first; if it has no SAF form the op falls back to apply
                // before any entry is touched.
                folder.uri = toSafUri(folder.uri);
                if (folder.uri == null)
                {
                    apply(fragment);
                    return;
                }

                if (entries != null)
                {
                    // Entries are walked from last to first and replaced in place; null slots and
                    // internal-storage entries keep their uri. A null result stops the loop and
                    // falls back to apply, leaving the higher-index entries already converted.
                    for (int i = entries.length; --i >= 0;)
                    {
                        if (entries[i] != null)
                        {
                            if (!StorageVolumeManager.isInternalStorage(entries[i].getUri().getPath()))
                            {
                                entries[i] = UriOps.getEntry(toSafUri(entries[i].getUri()), null);
                                if (entries[i] == null)
                                {
                                    apply(fragment);
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            // Reached only when no conversion was needed or every conversion succeeded.
            processEntries(fragment);
        }
        catch (Throwable e)
        {
            Debug.assertCause(e);
        }
    }

    public abstract void processEntries(PendingOpFragment fragment);
}
