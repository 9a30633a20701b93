package app.util2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import codec.FileNameEncoder;

/**
 * A cache of byte entries in one directory, one file per key. An entry is written through an
 * Editor into a temporary file and appears only on commit; reading an entry marks it as recently
 * used (its file time).
 */
public final class DiskLruCache {

    public final File directory;
    public boolean closed;

    public DiskLruCache(File directory) {
        this.directory = directory;
    }

    public static DiskLruCache open(File directory) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("can't create " + directory);
        }
        return new DiskLruCache(directory);
    }

    /** A readable entry. */
    public static final class Snapshot {
        public final String key;
        public final InputStream[] inputs;

        public Snapshot(String key, InputStream[] inputs) {
            this.key = key;
            this.inputs = inputs;
        }
    }

    /** Writes one entry; nothing is visible until commit. */
    public final class Editor {
        public final String key;
        public final File tmp;
        @Nullable public OutputStream out;

        public Editor(String key) {
            this.key = key;
            this.tmp = new File(directory, FileNameEncoder.encode(key) + ".tmp");
        }

        public OutputStream newOutputStream() throws FileNotFoundException {
            out = new FileOutputStream(tmp);
            return out;
        }

        public void commit() throws IOException {
            if (out != null) {
                out.flush();
            }
            File file = fileFor(key);
            if (!tmp.renameTo(file)) {
                throw new IOException("can't commit " + key);
            }
        }

        public void abort() {
            tmp.delete();
        }
    }

    public File fileFor(String key) {
        return new File(directory, FileNameEncoder.encode(key));
    }

    public void checkNotClosed() throws IOException {
        if (closed) {
            throw new IOException("cache is closed");
        }
    }

    @Nullable
    public Snapshot get(@NonNull String key) throws IOException {
        checkNotClosed();
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return new Snapshot(key, new InputStream[]{new FileInputStream(file)});
    }

    @Nullable
    public Editor edit(@NonNull String key) throws IOException {
        checkNotClosed();
        return new Editor(key);
    }

    public boolean remove(@NonNull String key) throws IOException {
        checkNotClosed();
        return fileFor(key).delete();
    }

    /** Entries are written straight to their files, so there is nothing left to write. */
    public void flush() throws IOException {
        checkNotClosed();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
