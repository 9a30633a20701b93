package pelvivik;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import com.fenlerel.libfilemng.UriOps;

import app.util.UriUtils;

/** The URI factory. */
public final class ZipUris
{
    /**
     * Returns a URI for the given location and entry name.
     *
     * @param uri the location URI
     * @param entryName the archive entry name
     * @return a URI for the given location and entry name
     */
    public static Uri toZipUri(Uri uri, String entryName)
    {
        // Zip URI segments are 0 archive, 1 entry name, 2 path and 3 child; the archive, path and
        // child are kept and only the entry name is replaced.
        if (uri.getScheme().equals("zip"))
        {
            return buildZipUri(
                UriUtils.getPathSegmentAt(uri, 0), entryName,
                UriUtils.getPathSegmentAt(uri, 2), UriUtils.getPathSegmentAt(uri, 3));
        }
        return buildZipUri(uri.toString(), entryName, null, null);
    }

    /**
     * Utility method for creating path segment URIs.
     * A null value is encoded as a private-use character;
     * an empty path or child ends the segment list.
     */
    public static void appendSegments(
        Uri.Builder builder,
        String uri, String entryName,
        String path, String child)
    {
        // A null is written as this private-use character so that it still takes up a segment and
        // keeps later segment indexes in place.
        final String undef = "\ue000";

        builder.appendPath(uri == null ? undef : uri);
        builder.appendPath(entryName == null ? undef : entryName);

        // A null or empty path ends the list here, so the child is dropped as well and segments 2
        // and 3 are absent.
        if (TextUtils.isEmpty(path))
            return;
        builder.appendPath(path == null ? undef : path);

        if (TextUtils.isEmpty(child))
            return;
        builder.appendPath(child == null ? undef : child);
    }

    /**
     * Returns the resolved location URI if the archive of the given zip URI
     * is a content URI that can be resolved.
     *
     * @param uri the zip URI
     * @return the resolved URI, or the archive URI if it could not be resolved
     */
    public static Uri resolveContent(Uri uri)
    {
        // the archive URI
        Uri archiveUri = Uri.parse(UriUtils.getPathSegmentAt(uri, 0));
        // Only content URIs are resolved; any other scheme, or a failed resolution, returns the
        // archive URI as parsed.
        if (ContentResolver.SCHEME_CONTENT.equals(archiveUri.getScheme()))
        {
            Uri resolved = UriOps.resolveContentUri(archiveUri, false, true);
            if (resolved != null)
                return resolved;
        }
        return archiveUri;
    }

    /**
     * Returns the zip archive URI.
     *
     * @param uri the zip URI
     * @return the zip archive URI
     */
    public static Uri getArchiveUri(Uri uri)
    {
        return Uri.parse(UriUtils.getPathSegmentAt(uri, 0));
    }

    /**
     * Returns the parent URI.
     *
     * @param uri the zip URI
     * @return the parent URI
     */
    public static Uri getParentUri(Uri uri)
    {
        // the archive URI
        Uri archiveUri = Uri.parse(UriUtils.getPathSegmentAt(uri, 0));

        // the entry path
        String path = UriUtils.getPathSegmentAt(uri, 2);

        // With no entry path the URI points at the archive root, so its parent is the archive's
        // own location.
        if (TextUtils.isEmpty(path))
            return UriOps.resolveUri(archiveUri);

        // Examples: "a/b/c" gives "a/b"; "a/b/" skips the trailing slash and gives "a"; "a" or
        // "a/" gives "", which is the archive root.
        int idx = path.lastIndexOf('/');
        // skip a trailing slash
        if (idx == path.length() - 1)
            idx = path.lastIndexOf('/', idx - 1);
        if (idx < 0)
            idx = 0;
        String parentPath = path.substring(0, idx);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("zip");

        // create new URI
        appendSegments(builder,
            archiveUri.toString(), UriUtils.getPathSegmentAt(uri, 1),
            parentPath, UriUtils.getPathSegmentAt(uri, 3));

        return builder.build();
    }

    /**
     * Returns the zip URI for the given parameters.
     *
     * @param uri the archive location URI
     * @param entryName the entry name
     * @param path the entry path
     * @param child the child
     * @return the zip URI for the given parameters
     */
    public static Uri buildZipUri(
        String uri, String entryName,
        String path, String child)
    {
        // The result always has the "zip" scheme, with segments laid out by appendSegments.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("zip");
        appendSegments(builder, uri, entryName, path, child);
        return builder.build();
    }
}
