package archive;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.Closeable;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import header.RarHeader;
import rar.RarFileWrapper;

/**
 * An opened RAR archive (read with junrar) and the tree of its folders and files.
 */
public final class RarArchive implements Closeable {
    public final File file;
    public final long lastModified;
    public final Archive archive;
    public final RarFileWrapper root;
    /** the password that getInputStream reads encrypted files with */
    @Nullable
    private String password;

    /**
     * Reads the headers of file; rootUri is the rar uri of the archive, from which the entries'
     * uris are built.
     */
    public RarArchive(File file, Uri rootUri) throws IOException, RarException {
        this.file = file;
        this.lastModified = file.lastModified();
        this.archive = new Archive(file);
        this.root = new RarFileWrapper(rootUri);
        for (FileHeader hd : archive.getFileHeaders()) {
            String path = normalize(hd.getFileName());
            if (path.isEmpty())
                continue;
            RarFileWrapper entry = node(path);
            entry.header = new RarHeader(hd);
            entry.directory = hd.isDirectory();
        }
    }

    /** RAR names may use '\' between folders; the tree uses '/' and no outer slashes. */
    public static String normalize(String name) {
        String path = name.replace('\\', '/');
        while (path.startsWith("/"))
            path = path.substring(1);
        while (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        return path;
    }

    /** The entry of path, created with the folders above it when missing. */
    public RarFileWrapper node(String path) {
        RarFileWrapper cur = root;
        for (String part : path.split("/")) {
            if (part.isEmpty())
                continue;
            RarFileWrapper child = cur.children.get(part);
            if (child == null) {
                child = new RarFileWrapper(cur, part);
                // a folder until the archive names it as a file
                child.directory = true;
                cur.children.put(part, child);
            }
            cur = child;
        }
        return cur;
    }

    /** The entry of path, or null when the archive has none. */
    @Nullable
    public RarFileWrapper find(String path) {
        RarFileWrapper cur = root;
        for (String part : normalize(path).split("/")) {
            if (part.isEmpty())
                continue;
            cur = cur.children.get(part);
            if (cur == null)
                return null;
        }
        return cur;
    }

    /** Checks that the archive holds a file at path before its content is read. */
    public void selectEntry(String path) throws RarException {
        RarFileWrapper entry = find(path);
        if (entry == null || entry.header == null || entry.directory)
            throw new RarException("no file " + path);
    }

    public void setPassword(@Nullable String password) {
        this.password = password;
    }

    /**
     * The unpacked content of an entry. Each stream reads the archive on its own, so several
     * entries can be read at once; closing the stream closes that reader.
     */
    public InputStream getInputStream(RarHeader header) throws IOException {
        final Archive reader;
        try {
            reader = new Archive(file, password);
        } catch (RarException e) {
            throw new IOException(e);
        }
        FileHeader hd = null;
        String name = header.fileHeader.getFileName();
        for (FileHeader h : reader.getFileHeaders()) {
            if (name.equals(h.getFileName())) {
                hd = h;
                break;
            }
        }
        if (hd == null) {
            reader.close();
            throw new IOException("no file " + name);
        }
        return new FilterInputStream(reader.getInputStream(hd)) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    reader.close();
                }
            }
        };
    }

    @Override
    public void close() throws IOException {
        archive.close();
    }
}
