package rar;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.entry.RarFileEntry;
import com.github.junrar.exception.RarException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import archive.ArchiveUris;
import archive.RarArchive;
import filesource.FileEntry;

/**
 * A rar uri resolved to its opened archive and the path inside it. Opened archives are kept
 * (softly) while their file is unchanged.
 */
public final class ArchiveUriResolution {
    public static final HashMap<String, SoftReference<RarArchive>> opened = new HashMap<>();

    /** the location of the archive file (its file uri), where the breadcrumbs of its rar uris start */
    public final Uri rootUri;
    public final RarArchive archive;
    /** the path inside the archive of the resolved uri; empty at the root */
    public final String path;

    public ArchiveUriResolution(Uri rootUri, RarArchive archive, String path) {
        this.rootUri = rootUri;
        this.archive = archive;
        this.path = path;
    }

    /**
     * Opens the archive of a rar uri (or of a RarProvider content uri). Throws when the archive
     * cannot be found or read.
     */
    public static ArchiveUriResolution open(Uri uri) throws IOException, RarException {
        Uri rarUri = ArchiveUris.toArchiveUri(uri);
        File file = ArchiveUris.getArchiveFile(rarUri);
        if (file == null)
            throw new FileNotFoundException(rarUri.getPath());
        Uri rootUri = ArchiveUris.getRootUri(rarUri);
        RarArchive archive;
        synchronized (opened) {
            SoftReference<RarArchive> ref = opened.get(file.getPath());
            archive = ref != null ? ref.get() : null;
            if (archive == null || archive.lastModified != file.lastModified()) {
                archive = new RarArchive(file, rootUri);
                opened.put(file.getPath(), new SoftReference<>(archive));
            }
        }
        return new ArchiveUriResolution(ArchiveUris.getArchiveUri(rarUri), archive, ArchiveUris.getInnerPath(rarUri));
    }

    /** As open, but null when the archive cannot be read. */
    @Nullable
    public static ArchiveUriResolution resolve(Uri uri) {
        try {
            return open(uri);
        } catch (IOException | RarException e) {
            Debug.logException(e);
            return null;
        }
    }

    @Nullable
    public static ArchiveUriResolution forUri(Uri uri) {
        return resolve(uri);
    }

    /** The entry that a uri of this archive names, or null. */
    @Nullable
    public RarFileWrapper findEntry(Uri uri) {
        return archive.find(ArchiveUris.getInnerPath(ArchiveUris.toArchiveUri(uri)));
    }

    /** The files and folders of the folder that a uri of this archive names. */
    public List<FileEntry> listEntries(Uri uri) throws FileNotFoundException {
        RarFileWrapper dir = findEntry(uri);
        if (dir == null || !dir.directory)
            throw new FileNotFoundException(uri.toString());
        ArrayList<FileEntry> result = new ArrayList<>(dir.children.size());
        for (RarFileWrapper child : dir.children.values())
            result.add(new RarFileEntry(archive, child));
        return result;
    }
}
