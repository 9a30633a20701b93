/*
 * Presents one file or folder inside an opened RAR archive as a browser entry. Name, size,
 * directory flag and modification time come from the wrapped RarFileWrapper and its header, while
 * opening a stream selects the entry's path in the shared RarArchive before reading. Entries are
 * read-only and deletion throws.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import com.github.junrar.exception.RarException;
import com.fenlerel.libfilemng.UriOps;

import filesource.FileEntry;

import archive.RarArchive;

import java.io.IOException;
import java.io.InputStream;

import header.RarHeader;

import rar.RarFileWrapper;

public class RarFileEntry extends BaseEntry {
    private RarArchive archive;
    private RarFileWrapper rarFile;

    public RarFileEntry(RarArchive archive, RarFileWrapper rarFile) {
        this.archive = archive;
        this.rarFile = rarFile;
    }

    @Override
    public final long getSize() {
        // Directories report size 0; files report the header size.
        return rarFile.directory ? 0 : rarFile.header.size;
    }

    @Override
    public final boolean isDirectory() {
        return rarFile.directory;
    }

    @Override
    public final Uri getUri() {
        // The entry's URI is the archive root's URI with the entry name appended as a path
        // segment.
        return Uri.withAppendedPath(rarFile.root.getUri(), rarFile.name);
    }

    @Override
    public final boolean isShareable() {
        return false;
    }

    @Override
    public final String getFileName() {
        return rarFile.name;
    }

    @Override
    public final long getTimestamp() {
        // Falls back to 0 when there is no header or no modification time.
        RarHeader header = rarFile.header;
        if (header != null) {
            if (header.mtime != null) {
                return header.mtime.getTime();
            }
        }

        return 0;
    }

    @Override
    public final InputStream openRawInputStream() throws IOException {
        try {
            // The path is selected before the header's stream is requested; a RarException yields
            // null rather than an exception.
            archive.selectEntry(rarFile.path);
            return archive.getInputStream(rarFile.header);
        } catch (RarException e) {
            return null;
        }
    }

    @Override
    public final Uri getContentUri() {
        // An empty name marks the archive root, whose content URI is FileEntry.ROOT_URI; any other
        // entry uses the parent of its own URI.
        return rarFile.name.isEmpty() ? FileEntry.ROOT_URI : UriOps.getParentUri(getUri());
    }

    @Override
    public final boolean isDeletable() {
        return false;
    }

    @Override
    public final boolean isVersioned() {
        return true;
    }

    @Override
    public final void performDelete() {
        throw new UnsupportedOperationException();
    }
}
