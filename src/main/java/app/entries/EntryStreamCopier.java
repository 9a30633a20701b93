/*
 * Copies an entry's input stream into a file output stream as a Runnable and reports back through
 * two shared objects: any failure goes into the error reference, and done is opened when the work
 * ends. A caller blocking on done can then read error to learn whether the copy failed.
 */
package app.entries;

import android.os.ConditionVariable;

import com.fenlerel.libfilemng.entry.BaseEntry;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import app.util.IoUtils;

public final class EntryStreamCopier implements Runnable {
    public final BaseEntry entry;
    public final FileOutputStream output;
    public final AtomicReference<Throwable> error;
    public final ConditionVariable done;

    public EntryStreamCopier(BaseEntry entry, FileOutputStream output, AtomicReference<Throwable> error, ConditionVariable done) {
        this.entry = entry;
        this.output = output;
        this.error = error;
        this.done = done;
    }

    @Override
    public final void run() {
        BaseEntry entry = this.entry;
        FileOutputStream output = this.output;
        AtomicReference<Throwable> error = this.error;
        ConditionVariable done = this.done;
        BaseEntry.EntryViewHelper viewHelper = BaseEntry.viewHelper;
        Objects.requireNonNull(entry);

        // Catching Throwable covers failures in openStream, in the copy and in closing the input,
        // and all of them land in error instead of leaving run.
        try {
            try (InputStream inputStream = entry.openStream(null)) {
                IoUtils.copy(inputStream, output);
            }

        } catch (Throwable tr) {
            error.set(tr);
        } finally {
            // Output is closed before done opens, so a woken waiter finds the stream already
            // closed; being in finally, done is opened on failure as well.
            IoUtils.closeQuietly(output);
            done.open();
        }

    }
}
