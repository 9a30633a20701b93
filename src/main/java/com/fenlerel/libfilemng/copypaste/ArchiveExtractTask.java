package com.fenlerel.libfilemng.copypaste;

import android.net.Uri;

import com.fenlerel.android.AppBase;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.filesList.FileListEntry2;

import java.util.ArrayList;
import java.util.zip.ZipException;

public class ArchiveExtractTask extends PasteTask {

    public ArchiveExtractTask(Uri archiveUri, Uri targetDir) {
        super(createArgs(archiveUri, targetDir));
    }

    /**
     * Copies rather than moves, so the archive stays; the list of files starts empty and doPaste
     * fills it.
     */
    private static PasteArgs createArgs(Uri archiveUri, Uri targetDir) {
        final PasteArgs args = new PasteArgs();
        args.base.uri = archiveUri;
        args.filesToPaste.arr = new ArrayList<>();
        args.isCut = false;
        args.targetFolder.uri = targetDir;
        args.isArchiveExtraction = true;
        return args;
    }

    /**
     * A ZipException logs a warning and returns without calling super, so nothing is extracted.
     */
    @Override
    public void doPaste() throws Throwable {
        try {
            for (FileListEntry2 entry : UriOps.listChildren(pasteJob.baseUri, true, null)) {
                pasteJob.uris.add(entry.getUri());
            }
        } catch (ZipException ze) {
            AppBase.logWarningRes(R.string.unsupported_zip_archive);
            return;
        }
        super.doPaste();
    }
}
