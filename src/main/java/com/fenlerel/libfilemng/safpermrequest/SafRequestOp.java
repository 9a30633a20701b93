/*
 * Base for pending ops that need SAF access; toSafUri resolves a plain uri to its DocumentFile and
 * builds a storage uri from it, returning null when none is found.
 */
package com.fenlerel.libfilemng.safpermrequest;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.filemng.saf.SafFiles;
import app.storage.uri.StorageUriUtils;
import com.fenlerel.libfilemng.PendingOp;

public abstract class SafRequestOp implements PendingOp
{
    public static Uri toSafUri(Uri normalUri)
    {
        DocumentFile df = SafFiles.documentFileFromUri(normalUri);
        return df != null ? StorageUriUtils.buildStorageUri(df.getUri()) : null;
    }

    /** @serial */
    private static final long serialVersionUID = 777196355061641507L;
}
