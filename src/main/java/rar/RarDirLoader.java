package rar;

import android.net.Uri;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.office.exceptions.RarDummyThrowable;
import com.github.junrar.exception.UnsupportedRarV5Exception;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;
import archive.ArchiveUris;

/**
 * Lists one folder of a RAR archive. An archive of the RAR5 format, which cannot be read here,
 * gives a RarDummyThrowable whose result carries the archive's own entry, so that RarBrivaRia can
 * offer to convert it.
 */
public final class RarDirLoader extends DirectoryLoader {
    public Uri uri;

    public RarDirLoader(Uri uri) {
        this.uri = uri;
    }

    @Override
    public DirLoadResult loadFromSource(DirViewState state) throws Throwable {
        Uri rarUri = ArchiveUris.toArchiveUri(uri);
        ArchiveUriResolution resolution;
        try {
            resolution = ArchiveUriResolution.open(rarUri);
        } catch (UnsupportedRarV5Exception e) {
            DirLoadResult result = new DirLoadResult(new RarDummyThrowable());
            result.currentEntry = UriOps.getEntry(ArchiveUris.getArchiveUri(rarUri), null);
            return result;
        }
        return new DirLoadResult(resolution.listEntries(rarUri));
    }
}
