package archive;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.archive.rar.RarCache;
import com.fenlerel.archive.rar.RarProvider;
import com.fenlerel.libfilemng.UriOps;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Uris of RAR archives. A rar uri is the path of the archive file with the rar scheme, followed by
 * the path inside the archive: rar:///sdcard/a/b.rar/x/y names x/y in /sdcard/a/b.rar. An archive
 * that is not a local file is read from its copy in RarCache.
 */
public final class ArchiveUris {

    private ArchiveUris() {
    }

    /**
     * The rar uri of an archive: a rar uri as it is, a file uri with the rar scheme, any other
     * location through its local copy (a content uri of a file through that file).
     */
    public static Uri toRarUri(Uri uri) {
        if ("rar".equals(uri.getScheme()))
            return uri;
        if ("content".equals(uri.getScheme())) {
            Uri fileUri = UriOps.getFileFromContent(uri);
            if (fileUri != null)
                uri = fileUri;
        }
        if (!"file".equals(uri.getScheme())) {
            try {
                uri = Uri.fromFile(RarCache.getInstance().get(uri));
            } catch (IOException e) {
                Debug.logException(e);
            }
        }
        return uri.buildUpon().scheme("rar").build();
    }

    /**
     * The rar uri of a location in an archive: RarProvider's content uris carry it as their path,
     * other uris go through toRarUri.
     */
    public static Uri toArchiveUri(Uri uri) {
        if ("content".equals(uri.getScheme()) && RarProvider.AUTHORITY.equals(uri.getAuthority()))
            return Uri.parse(uri.getPath().substring(1));
        return toRarUri(uri);
    }

    /** The content uri through which RarProvider serves the entry of a rar uri. */
    public static Uri toProviderUri(Uri rarUri) {
        return RarProvider.CONTENT_URI.buildUpon().appendPath(rarUri.toString()).build();
    }

    /**
     * Index of the path segment that names the archive file, or -1 when no prefix of the path is
     * an existing file.
     */
    public static int getArchiveSegment(Uri rarUri) {
        List<String> segments = rarUri.getPathSegments();
        File f = new File("/");
        for (int i = 0; i < segments.size(); i++) {
            f = new File(f, segments.get(i));
            if (f.isFile())
                return i;
        }
        return -1;
    }

    /** The file of the archive, or null when the uri names no existing file. */
    @Nullable
    public static File getArchiveFile(Uri rarUri) {
        int index = getArchiveSegment(rarUri);
        if (index < 0)
            return null;
        File f = new File("/");
        List<String> segments = rarUri.getPathSegments();
        for (int i = 0; i <= index; i++)
            f = new File(f, segments.get(i));
        return f;
    }

    /** The rar uri of the archive itself, without the path inside it. */
    public static Uri getRootUri(Uri rarUri) {
        int index = getArchiveSegment(rarUri);
        List<String> segments = rarUri.getPathSegments();
        Uri.Builder builder = new Uri.Builder().scheme("rar").authority("");
        int last = index < 0 ? segments.size() - 1 : index;
        for (int i = 0; i <= last; i++)
            builder.appendPath(segments.get(i));
        return builder.build();
    }

    /** The path inside the archive, '/' separated; empty at the archive root. */
    public static String getInnerPath(Uri rarUri) {
        int index = getArchiveSegment(rarUri);
        if (index < 0)
            return "";
        List<String> segments = rarUri.getPathSegments();
        StringBuilder sb = new StringBuilder();
        for (int i = index + 1; i < segments.size(); i++) {
            if (sb.length() > 0)
                sb.append('/');
            sb.append(segments.get(i));
        }
        return sb.toString();
    }

    /** The file uri of the archive of a rar uri. */
    public static Uri getArchiveUri(Uri rarUri) {
        File file = getArchiveFile(rarUri);
        if (file != null)
            return Uri.fromFile(file);
        return rarUri.buildUpon().scheme("file").build();
    }

    /** The rar uri when it names a location inside its archive; null when it names the archive. */
    @Nullable
    public static Uri getInnerUri(Uri rarUri) {
        return getInnerPath(rarUri).isEmpty() ? null : rarUri;
    }
}
