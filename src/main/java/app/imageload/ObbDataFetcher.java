/*
 * Feeds Glide a raw InputStream for a UriKey's URI: loadData opens the stream and hands it to the
 * callback, and cleanup closes it afterwards. The stream field is the only state linking these two
 * calls.
 */
package app.imageload;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.fenlerel.libfilemng.UriOps;

import java.io.IOException;
import java.io.InputStream;

/** an obb loader that streams its data */
public final class ObbDataFetcher implements DataFetcher<InputStream> {
    public final Uri uri;
    public InputStream stream;

    public ObbDataFetcher(UriKey key) {
        this.uri = key.uri;
    }

    @Override
    public final void loadData(@NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super InputStream> callback) {
        try {
            stream = UriOps.openInputStream3(uri);
            // Only IOException goes to onLoadFailed; any other exception escapes loadData
            // uncaught.
            callback.onDataReady(stream);
        } catch (IOException e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public final void cleanup() {
        try {
            if (stream != null) {
                // stream is null when loadData never ran or the open failed, and then nothing is
                // closed; a failing close is only logged.
                stream.close();
            }
        } catch (IOException e) {
            Log.w("OBBDataFetcher", "Cannot clean up after stream", e);
        }
    }

    @NonNull
    @Override
    public final Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public final void cancel() {
    }

    @NonNull
    @Override
    public final DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
