package openwith;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local copies of files that other apps can't read where they are (archive entries, cloud files),
 * made before the file is offered to "open with". The copies live in one cache folder, which is
 * emptied each time the first copy of a session is made.
 */
public final class OpenWithCache {
    @Nullable
    public static OpenWithCache instance;

    public final File dir;

    public OpenWithCache() {
        dir = new File(BaseApplication.get().getCacheDir(), "open_with");
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        dir.mkdirs();
    }

    /**
     * Plain files and content uris can be handed over as they are; anything else is copied.
     */
    public static boolean needsLocalCopy(Uri uri, @Nullable String mimeType, @Nullable String extension) {
        String scheme = uri.getScheme();
        return !"file".equals(scheme) && !"content".equals(scheme);
    }

    /**
     * Copies the file at uri into the cache under name and returns the copy's content uri (through
     * EntryUriProvider, so that the chosen app can read it), or null when it can't be read.
     */
    @Nullable
    public static Uri getUri(Uri uri, String name) {
        OpenWithCache cache = instance;
        if (cache == null) {
            instance = cache = new OpenWithCache();
        }
        File out = new File(cache.dir, name);
        try (InputStream in = UriOps.openInputStream3(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } catch (Throwable e) {
            Debug.logException(e);
            out.delete();
            return null;
        }
        return UriOps.getShareableUri(Uri.fromFile(out), null, null);
    }
}
