package loader;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;

import java.util.concurrent.Callable;

import app.filemanager.ErrorCallback;

/**
 * Creates the entry of a uri off the calling thread (see BlockingTask.runAndWait). Kind 1 is the
 * only kind: UriOps.createEntry.
 */
public final class EntryLoader implements Callable<Object> {
    public final Uri uri;
    @Nullable
    public final ErrorCallback errorCallback;
    public final int kind;

    public EntryLoader(Uri uri, @Nullable ErrorCallback errorCallback, int kind) {
        this.uri = uri;
        this.errorCallback = errorCallback;
        this.kind = kind;
    }

    @Override
    public Object call() throws Exception {
        Debug.checkAssert(kind == 1);
        return UriOps.createEntry(uri, errorCallback);
    }
}
