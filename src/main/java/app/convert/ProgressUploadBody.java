/*
 * Upload body that streams a file entry's content to OkHttp, wrapping the sink in ProgressSink so
 * the listener sees each chunk written. Its media type is the entry's MIME type, or none when the
 * entry has no type.
 */
package app.convert;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import filesource.FileEntry;
import app.util.IoUtils;

public final class ProgressUploadBody extends RequestBody {
    public final ProgressSink.ProgressListener listener;
    public final FileEntry entry;

    @Override
    public final MediaType contentType() {
        String mimeType = entry.getMimeType();
        return mimeType != null ? MediaType.Companion.parse(mimeType) : null;
    }

    @Override
    public final void writeTo(BufferedSink buf) throws IOException {
        ProgressSink.ProgressListener listener = this.listener;
        Objects.requireNonNull(listener);
        // The flush below is needed: bytes still held in this buffer reach neither the request nor
        // the listener until flushed.
        BufferedSink sink = Okio.buffer(new ProgressSink(buf, listener));
        Source source = null;
        try {
            InputStream inp = entry.openStream();
            // A null stream leaves the body empty.
            if (inp != null) {
                source = Okio.source(inp);
            }

            if (source != null) {
                sink.writeAll(source);
            }

            sink.flush();
        } finally {
            // Only the source is closed; the sink belongs to OkHttp.
            IoUtils.closeQuietly(source);
        }

    }

    public ProgressUploadBody(FileEntry entry, ProgressSink.ProgressListener listener) {
        this.entry = entry;
        this.listener = listener;
    }
}
