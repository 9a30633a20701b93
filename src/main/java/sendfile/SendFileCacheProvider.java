/*
 * A FileCache named send_file_cache that has no remote source. Each entry's key is the full string
 * of its URI. Only files copied into the cache directly can be read back.
 */
package sendfile;

import android.net.Uri;

import cache.FileCache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class SendFileCacheProvider extends FileCache
{
    public static SendFileCacheProvider instance;

    public SendFileCacheProvider() throws IOException {
        super("send_file_cache");
    }

    @Override
    public final long getRemoteLastModified(Uri sourceUri) {
        return 0;
    }

    @Override
    public final InputStream openStream(Uri sourceUri) throws IOException {
        // No source exists to download from, so any request for the remote stream fails with
        // FileNotFoundException.
        throw new FileNotFoundException();
    }

    @Override
    public final String getKeyName(Uri sourceUri) {
        return sourceUri.toString();
    }
}
