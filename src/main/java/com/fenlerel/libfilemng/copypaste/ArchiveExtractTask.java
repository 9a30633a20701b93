/*
 * Extracts an archive into a target folder by reusing the paste code. The constructor builds
 * PasteArgs that mark a copy, not a cut, with an archive flag and an empty file list. doPaste adds
 * every entry listed under the job's base Uri to its uri list, then passes control to
 * PasteTask.doPaste.
 */
package com.fenlerel.libfilemng.copypaste;

import com.fenlerel.android.BaseApplication;
import android.net.Uri;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;
import filesource.FileEntry;

import java.util.ArrayList;
import java.util.zip.ZipException;

public class ArchiveExtractTask extends PasteTask {

    public ArchiveExtractTask(Uri archiveUri, Uri targetDir) {
        super(createArgs(archiveUri, targetDir));
    }

    private static PasteArgs createArgs(Uri archiveUri, Uri targetDir) {
        final PasteArgs args = new PasteArgs();
        args.base.uri = archiveUri;
        args.filesToPaste.arr = new ArrayList<>();
        args.isCut = false;
        args.targetFolder.uri = targetDir;
        args.isArchiveExtraction = true;
        return args;
    }

    @Override
    public void doPaste() throws Throwable {
        try {
            for (FileEntry entry : UriOps.listChildren(pasteJob.baseUri, true, null)) {
                pasteJob.uris.add(entry.getUri());
            }
        } catch (ZipException ze) {
            BaseApplication.showLongToast(R.string.unsupported_zip_archive);
            // Returning here skips super.doPaste, so nothing is pasted when the archive cannot be
            // read as a zip.
            return;
        }
        super.doPaste();
    }
}
