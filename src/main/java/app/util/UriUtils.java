/*
 * Static helpers for URIs in file browsing: labelling the storage a URI belongs to, comparing and
 * normalising URIs, checking containment, locating the screenshot and download folders, trimming
 * query parameters and re-encoding user info. getStorageLabel maps the scheme to a fixed label.
 * For file and zip URIs it also asks StorageVolumeManager, under its class lock, which volume
 * holds the path. getStorageDisplayName appends the raw scheme when the label is the catch-all.
 * isSameUri depends on normalizePath, and zip labelling uses getPathSegmentAt.
 */
package app.util;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.storage.uri.StorageUriUtils;
import storage.StorageVolumeManager;
import storage.VolumeInfo;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.office.jalbeVex.AccountType;

import java.io.File;
import java.util.List;

public final class UriUtils
{
    /**
     * Checks Pictures/Screenshots first, then DCIM/Screenshots, and returns the first that exists
     * as a file URI, or null when neither exists.
     */
    @Nullable
    public static Uri getScreenshotsFolderUri()
    {
        final File generalScreenshotsFolder = new File(BaseApplication.getPublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");

        if (generalScreenshotsFolder.exists())
            return Uri.fromFile(generalScreenshotsFolder);

        final File specificScreenshotsFolder = new File(BaseApplication.getPublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots");

        if (specificScreenshotsFolder.exists())
            return Uri.fromFile(specificScreenshotsFolder);

        return null;
    }

    /**
     * A null uri gives "null-uri", and a missing scheme is treated as "file". forceHttpResult
     * returns "HTTP" for any non-null uri. Only the HTTP comparison ignores case, so a scheme of
     * "FTP" falls through to "Other storage".
     */
    public static String getStorageLabel(@NonNull final Uri uri, final boolean forceHttpResult)
    {
        if (Debug.assertNot(uri == null))
            return "null-uri";

        String scheme = uri.getScheme();

        if (Debug.assertNot(scheme == null))
            scheme = "file";

        if (forceHttpResult || "HTTP".equalsIgnoreCase(scheme))
            return "HTTP";

        if ("file".equals(scheme)) {
            if (VaultUtils.isVaultUri(uri))
                return "Vault";

            // A file URI with no path skips the volume lookup and is labelled "Internal storage".
            if (Debug.checkAssert(uri.getPath() != null)) {
                final String path = uri.getPath();

                // A path without a known volume counts as removable
                boolean isVolumeRemovable = true;

                // The lookup runs while holding the StorageVolumeManager class lock, so other code
                // that locks that class cannot run during it.
                synchronized (StorageVolumeManager.class) {
                    final VolumeInfo volume = StorageVolumeManager.findVolume(path, true);

                    if (volume != null)
                        isVolumeRemovable = volume.removable;
                }

                if (isVolumeRemovable)
                    return "SD Card";
            }

            return "Internal storage";
        }

        if ("ftp".equals(scheme))
            return "FTP";

        if ("smb".equals(scheme))
            return "Local network";

        if ("account".equals(scheme)) {
            final AccountType accountType = AccountType.fromUri(uri);

            if (accountType == null)
                return "Other Account";

            // Labels are chosen by the enum's position, not its name, so reordering AccountType
            // changes them. Positions 2 and 6 both give "One drive", and any position past 6 gives
            // "Other Account".
            switch (accountType.ordinal()) {
                case 0:
                    return "Boxnet";
                case 1:
                    return "Dropbox";
                case 2:
                case 6:
                    return "One drive";
                case 3:
                    return "Google drive";
                case 4:
                    return "Amazon cloud";
                case 5:
                    return "OfficeSuite Drive";
                default:
                    return "Other Account";
            }
        }

        if ("content".equals(scheme))
            return "Content";

        if ("assets".equals(scheme))
            return "Assets";

        if ("zip".equals(scheme)) {
            // A zip URI wrapping a content URI is labelled "Remote storage". Otherwise the first
            // decoded path segment is parsed as a URI of its own, and its path is the archive
            // location that the volume lookup uses.
            if (uri.toString().startsWith("zip:/content"))
                return "Remote storage";

            boolean isVolumeRemovable = true;

            if (Debug.checkAssert(true) && Debug.checkAssert(uri.getPath() != null)) {
                final String path = Uri.parse(UriUtils.getPathSegmentAt(uri, 0)).getPath();

                synchronized (StorageVolumeManager.class) {
                    final VolumeInfo volume = StorageVolumeManager.findVolume(path, true);

                    if (volume != null)
                        isVolumeRemovable = volume.removable;
                }
            }

            if (isVolumeRemovable)
                return "SD Card";

            return "Internal storage";
        }

        if ("bookmarks".equals(scheme))
            return "Favorites";

        if ("srf".equals(scheme))
            return "FC Recent Files";

        if ("root".equals(scheme))
            return "Picker Root";

        if ("trash".equals(scheme))
            return "Recycle Bin";

        if ("remotefiles".equals(scheme))
            return "Add Cloud Account";

        if ("storage".equals(scheme))
            return "SAF";

        return "Other storage";
    }

    /// Provide at minimum file name that should be extracted from given path.
    public static String getFileNameFromPath(String path)
    {
        // For example, "a/b/c.txt" gives "c.txt". A path with no slash is returned whole, because
        // lastIndexOf returns -1.
        path = FileUtils2.trimSlashes(path);

        if (TextUtils.isEmpty(path))
            return "";

        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getStorageDisplayName(@NonNull final Uri uri)
    {
        final String schemeDisplayName = UriUtils.getStorageLabel(uri, false);

        // An unrecognised scheme is shown with its name, for example "Other storage: sftp".
        if ("Other storage".equals(schemeDisplayName))
            return schemeDisplayName + ": " + uri.getScheme();

        return schemeDisplayName;
    }

    public static boolean isScreenshotsFolder(final Uri uri)
    {
        // Uses exact Uri.equals, so the same folder written with a trailing slash or with
        // different encoding does not match.
        if (uri.equals(Uri.fromFile(new File(BaseApplication.getPublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots"))))
            return true;

        if (uri.equals(Uri.fromFile(new File(BaseApplication.getPublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots"))))
            return true;

        return false;
    }

    public static boolean isSameUri(Uri uri1, Uri uri2)
    {
        // Two nulls are the same; a null and a non-null are not.
        if (uri1 == null || uri2 == null)
            return uri1 == uri2;

        uri1 = normalizePath(uri1);
        uri2 = normalizePath(uri2);

        // Both URIs are normalised and decoded first, so "%20" against a space, or doubled and
        // trailing slashes, do not make them differ.
        return Uri.decode(uri1.toString()).equals(Uri.decode(uri2.toString()));
    }

    public static Uri getDownloadsFolderUri()
    {
        return Uri.fromFile(BaseApplication.getPublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    }

    /**
     * For example, folders named A, B and C give "A > B > C"; a null or empty list gives "".
     */
    @NonNull
    public static String joinLocationNames(final List<LocationInfo> path)
    {
        if (path == null)
            return "";

        String message = "";

        for (final LocationInfo folder : path) {
            if (message.length() > 0) {
                message += " > ";
            }

            message += folder.name;
        }

        return message;
    }

    public static boolean isSameOrSubPath(@NonNull Uri dirToCheck, @NonNull Uri parentDir)
    {
        if (Debug.assertNot(dirToCheck == null || parentDir == null))
            return false;

        // A "storage" URI is first turned into a file URI through its filesystem path. If the path
        // cannot be resolved, the answer is false.
        if ("storage".equals(dirToCheck.getScheme())) {
            final String dirToCheckFSPath = StorageUriUtils.getStoragePath(dirToCheck);

            if (dirToCheckFSPath == null)
                return false;

            dirToCheck = Uri.fromFile(new File(dirToCheckFSPath));
        }

        if ("storage".equals(parentDir.getScheme())) {
            final String parentDirFSPath = StorageUriUtils.getStoragePath(parentDir);

            if (parentDirFSPath == null)
                return false;

            parentDir = Uri.fromFile(new File(parentDirFSPath));
        }

        dirToCheck = Uri.parse(Uri.decode(dirToCheck.toString()));
        parentDir = Uri.parse(Uri.decode(parentDir.toString()));

        // The path is replaced with "/" and the query emptied, so this comparison covers only what
        // remains: scheme, authority and fragment.
        final Uri checkedDirAuthority = dirToCheck.buildUpon().path("/").query("").build();
        final Uri parentDirAuthority = parentDir.buildUpon().path("/").query("").build();

        // scheme or authority do not match
        if (!checkedDirAuthority.equals(parentDirAuthority))
            return false;

        // java.io.File drops trailing and doubled separators, so "/a/" and "/a" compare equal.
        // Appending "/" before startsWith keeps "/ab" from counting as inside "/a".
        final String checkedFullPath = new File(dirToCheck.getPath()).toString();
        final String parentFullPath = new File(parentDir.getPath()).toString();

        return checkedFullPath.equals(parentFullPath) || parentFullPath.startsWith(checkedFullPath + "/");
    }

    public static final int NO_VALUE = 0;

    public static String getPathSegmentAt(final Uri uri, final int index)
    {
        final List<String> pathSegments = uri.getPathSegments();

        if (index >= pathSegments.size())
            return null;

        final String rv = pathSegments.get(index);

        if ("\ue000".equals(rv))
            return null;

        return rv;
    }

    public static Uri normalizePath(Uri uri)
    {
        String uriPath = uri.getPath();
        if (uriPath == null)
            return uri;

        String orgUriPath = uriPath;

        if (uriPath.endsWith("\ue000"))
            uriPath = uriPath.substring(0, uriPath.length() - 1);

        if (uriPath.endsWith("/"))
            uriPath = uriPath.substring(0, uriPath.length() - 1);

        while (uriPath.contains("//")) {
            final String normalizedPath = uriPath.replace("//", "/");

            if (normalizedPath == uriPath)
                break;

            uriPath = normalizedPath;
        }

        // A reference comparison is enough here: uriPath is still the object returned by getPath
        // unless one of the steps above replaced it.
        if (uriPath == orgUriPath)
            return uri;

        return uri.buildUpon().path(uriPath).build();
    }

    public static String uriToStringNoTrailingSlash(final Uri uri)
    {
        if (uri == null)
            return null;

        String result = uri.toString();

        if (result.endsWith("/"))
            result = result.substring(0, result.lastIndexOf("/"));

        return result;
    }

    /** Returns the uri without the query parameters named in params */
    public static Uri keepQueryParams(final Uri uri, final String... params)
    {
        // The query is rebuilt from getQueryParameter, so a repeated parameter keeps only its
        // first value, and the values are re-encoded by appendQueryParameter.
        final Uri.Builder newUriBuilder = uri.buildUpon();

        newUriBuilder.clearQuery();

        for (final String queryParamName : uri.getQueryParameterNames()) {
            boolean useQueryParam = true;

            for (final String param : params) {
                if (param.equals(queryParamName)) {
                    useQueryParam = false;
                    break;
                }
            }

            if (useQueryParam) {
                newUriBuilder.appendQueryParameter(queryParamName, uri.getQueryParameter(queryParamName));
            }
        }

        return newUriBuilder.build();
    }

    /**
     * Returns null when there is no user info or it has no ':'. Otherwise the whole authority is
     * rebuilt as the encoded user name, "@", and the encoded host, which drops the password and
     * port. For example, "user:pw@host:21" becomes "user@host", and ":pw@host" becomes just
     * "host".
     */
    @Nullable
    public static Uri encodeUserInfoAuthority(final Uri baseUri)
    {
        final String userInfo = baseUri.getUserInfo();

        if (userInfo == null)
            return null;

        final String rawPassword;
        if ((rawPassword = userInfo.equals("") || !userInfo.contains(":") ? null : userInfo.substring((userInfo.indexOf(":") + 1))) == null)
            return null;

        String rawUserName = baseUri.getUserInfo();

        if (rawUserName != null)
            rawUserName = rawUserName.equals("") ? rawUserName : rawUserName.substring(0, (rawUserName.indexOf(":") != -1 ? rawUserName.indexOf(":") : rawUserName.length())); //at this point rawUserName contains only the user name from user info

        String userInfoEncoded = "";

        if (!TextUtils.isEmpty(rawUserName)) {
            userInfoEncoded += Uri.encode(rawUserName) + "@";
        }

        //at this point we'll keep the host in encoded form
        userInfoEncoded += Uri.encode(baseUri.getHost());

        final Uri result = baseUri.buildUpon()
            .encodedAuthority(userInfoEncoded)
            .build();

        return result;
    }
}
