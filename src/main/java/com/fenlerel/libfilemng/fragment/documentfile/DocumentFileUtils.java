/*
 * Converts between content tree document uris and storage: uris. A storage: uri packs a base tree
 * uri and a relative path into one string, joined by a separator character that
 * contentToStorageUri inserts. getBaseUri and getRelativePath split such a uri at the last
 * separator. getDocumentFile, getFullPath and getDocumentTreeUri rebuild a DocumentFile, a
 * filesystem path or a tree uri from those two parts through UriOps. The class also acquires a
 * content provider client and copies a stream into a DocumentFile.
 */
package com.fenlerel.libfilemng.fragment.documentfile;

import com.fenlerel.android.BaseApplication;
import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import app.filebrowser.actions.ContentUriUtils;
import com.fenlerel.libfilemng.UriOps;
import app.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class DocumentFileUtils
{
    public static final boolean enabled = true;

    /**
     * Throws RemoteException rather than returning null when no provider answers for the
     * authority. The caller owns the returned client and must release it.
     */
    @SuppressLint("NewApi")
    public static ContentProviderClient acquireProvider(final String authority) throws RemoteException
    {
        ContentProviderClient client = BaseApplication.get().getContentResolver().acquireUnstableContentProviderClient(authority);
        if (client == null)
        {
            throw new RemoteException("Failed to acquire provider for " + authority);
        }
        return client;
    }

    public static DocumentFile getDocumentFile(@NonNull Uri uri, @Nullable String childName)
    {
        Objects.toString(uri);

        Uri baseUri = getBaseUri(uri);
        String relPath = getRelativePath(uri);

        // The child name is joined with '/', so an empty relative path gives a leading slash:
        // child "a" becomes "/a".
        if (childName != null)
            relPath += "/" + childName;

        String treeId = baseUri.getPathSegments().get(1);
        DocumentFile documentFile = UriOps.createTreeDocumentFile(treeId, relPath);

        Objects.toString(documentFile != null ? documentFile.getUri() : documentFile);
        return documentFile;
    }

    public static Uri toStorageUri(DocumentFile documentFile)
    {
        if (documentFile == null)
            return null;

        // Only a parent tree uri with the content scheme is converted, and that conversion can
        // itself return null. In every other case the document's own uri is returned unchanged.
        DocumentFile parentDF = UriOps.getTreeSubdirFile(documentFile);

        if (parentDF != null)
        {
            Uri parentUri = parentDF.getUri();

            if (parentUri != null)
            {
                String uriScheme = parentUri.getScheme();
                if (uriScheme != null && uriScheme.equals("content"))
                    return DocumentFileUtils.contentToStorageUri(parentUri);
            }
        }

        return documentFile.getUri();
    }

    public static String getRelativePath(Uri uri)
    {
        Objects.toString(uri);

        String rel = "";
        // Only storage: uris carry a relative part; null or any other scheme yields the empty
        // string.
        if (uri != null && uri.getScheme().equals("storage"))
        {
            String part = uri.getEncodedSchemeSpecificPart();

            int i = part.lastIndexOf("\ue000");
            // The separator must come after the first character. Text after the last separator is
            // the relative path, and it is empty when the separator ends the string.
            if (i > 0 && part.length() > i)
                rel = part.substring(i + 1);
        }
        return rel;
    }

    public static Uri getBaseUri(Uri uri)
    {
        Objects.toString(uri);
        if(uri != null && uri.getScheme().equals("storage"))
        {
            String part = uri.getEncodedSchemeSpecificPart();
            int i = part.lastIndexOf("\ue000");
            // Without a separator, the whole scheme-specific part is re-parsed as the base. Uris
            // that are not storage: uris are returned as given.
            if (i > 0)
                part = part.substring(0, i);
            uri = Uri.parse("storage:" + part);
            Objects.toString(uri);
        }
        return uri;
    }

    @Nullable
    public static String getFullPath(Uri uri)
    {
        Uri treeUri = getDocumentTreeUri(getBaseUri(uri));
        String fullPath =  UriOps.getFilePathForDocument(treeUri);
        if (TextUtils.isEmpty(fullPath))
            return null;

        StringBuilder sb = new StringBuilder(fullPath);
        // A storage uri with an empty relative part gives a path ending in '/'.
        sb.append("/").append(getRelativePath(uri));

        return sb.toString();
    }

    public static Uri getDocumentTreeUri(Uri uri)
    {
        Uri baseUri = getBaseUri(uri);
        String relPath = getRelativePath(uri);
        // This is the same second segment that getDocumentFile uses as the tree id.
        String authority = baseUri.getPathSegments().get(1);

        return UriOps.buildDocumentTreeUri(authority, relPath);
    }

    // Converts a content tree document uri into a storage: uri; null if the uri has another shape
    public static Uri contentToStorageUri(Uri uri)
    {
        Uri storageUri;
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("storage").encodedAuthority(uri.getEncodedAuthority());
        String path = uri.getEncodedPath();
        String[] parts = path.split("/");
        if (parts.length == 5 && "tree".equals(parts[1]) && "document".equals(parts[3]))
        {
            builder.appendEncodedPath("tree").appendEncodedPath(parts[2]);
            String relPath = Uri.decode(parts[4].substring(parts[2].length()));
            if (relPath.length() > 0 && relPath.charAt(0) == '/')
                relPath = relPath.substring(1);
            relPath = "\ue000" + relPath;
            builder.appendEncodedPath(relPath);
            storageUri = builder.build();
        } else
        {
            storageUri = null;
        }
        return storageUri;
    }

    public static boolean copyStreamToFile(DocumentFile file, InputStream input) throws IOException
    {
        OutputStream output = null;
        // The method returns true only after the whole copy completes. IllegalArgumentException
        // yields false, while IOException propagates. The output is closed in every case, but the
        // input is left for the caller to close.
        boolean res = false;
        try
        {
            Uri uri = file.getUri();
            output = ContentUriUtils.openOutputStreamForWrite(uri);

            IoUtils.copy(input, output);
            res = true;
        }
        catch (IllegalArgumentException e)
        {
        } finally
        {
            IoUtils.closeQuietly(output);
        }
        return res;
    }
}
