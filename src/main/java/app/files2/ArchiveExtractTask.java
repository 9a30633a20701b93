/*
 * Extracts an archive by reusing the copy-paste task: the archive Uri is the paste base, the
 * target Uri is the destination folder, and the file list is filled from the archive's entries
 * just before the normal paste runs.
 */
package app.files2;

import android.net.Uri;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.copypaste.PasteTask;
import com.fenlerel.soldatra.R;

import filesource.FileEntry;

import java.util.ArrayList;
import java.util.zip.ZipException;

public final class ArchiveExtractTask extends PasteTask {

    public ArchiveExtractTask(Uri zipFile, Uri target) {
        super(createArgs(zipFile, target));
    }

    private static PasteArgs createArgs(Uri zipFile, Uri target) {

        PasteArgs args = new PasteArgs();
        args.base.uri = zipFile;
        args.filesToPaste.arr = new ArrayList<>();
        // Copy semantics, not cut.
        args.isCut = false;
        args.targetFolder.uri = target;
        args.isArchiveExtraction = true;
        return args;
    }

    @Override
    public final void pasteOpPasteAll() throws Throwable {

        //  build the list of files
        try {
            for(FileEntry entry : UriOps.listEntries(state.baseUri, true)) {
                state.files.add(entry.getUri());
            }
        }
        catch (ZipException e) {
            BaseApplication.showLongToast(R.string.unsupported_zip_archive);
            return;
        }

        super.pasteOpPasteAll();
    }
}
