/*
 * Loads the listing of one folder inside a ZIP archive for a directory view. The constructor turns
 * the given Uri into a zip-scheme Uri. loadFromSource takes the archive from ZipFileCache, folds
 * any chosen name encoding into the uri, and lists the folder's children through listZipEntries.
 * From onStartLoading until onStopLoading the loader is a MediaMountReceiver observer, and mount
 * or media-change events force a reload. getZipEntry resolves a single path in an archive to one
 * entry.
 */
package zip.browse;

import com.fenlerel.android.BaseApplication;
import android.net.Uri;
import android.text.TextUtils;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.MediaMountReceiver;
import com.fenlerel.libfilemng.entry.ZipDirEntry;
import com.fenlerel.libfilemng.entry.ZipFileEntry;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.office.filesList.NeedZipEncodingException;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;

import app.util.FileUtils2;
import app.util.UriUtils;

import archive.crypt.ZipTreeNode;

import filesource.FileEntry;

import pelvivik.ZipFileCache;
import pelvivik.ZipUris;

import org.apache.commons.compress.archivers.zip.UnicodePathExtraField;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import zipformat.ZipArchiveFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ZipListLoader extends DirectoryLoader implements MediaMountReceiver.StorageObserver {
    public Uri uri;

    public ZipListLoader(Uri archiveUri) {
        this.uri = resolveUri(archiveUri);
    }

    /**
     * A Uri of any other scheme is wrapped whole by ZipUris.buildZipUri, with null for the other
     * three parts, while zip Uris pass through unchanged. The Uri must have a scheme, because
     * getScheme() is dereferenced directly.
     */
    public final Uri resolveUri(Uri uri) {
        if (!uri.getScheme().equals("zip")) {
            return ZipUris.buildZipUri(uri.toString(), (String) null, (String) null, (String) null);
        }
        return uri;
    }

    @Override
    public final void onMediaMounted(String str) {
        forceLoad();
    }

    @Override
    public final void onMediaChanged(String str) {
        forceLoad();
    }

    @Override
    public final void onStartLoading() {
        // Observing only between start and stop means a stopped loader is not reloaded by storage
        // events.
        MediaMountReceiver.getInstance().addObserver(this);
        super.onStartLoading();
    }

    @Override
    public final void onStopLoading() {
        super.onStopLoading();
        MediaMountReceiver.getInstance().removeObserver(this);
    }

    @Override
    public final DirLoadResult loadFromSource(DirViewState originalState) throws Throwable {
        ZipArchiveFile zipFile;
        try {
            zipFile = (ZipArchiveFile) ZipFileCache.getInstance().get(this.uri);
        } catch (FileNotFoundException e) {
            // With write-storage permission, a missing archive surfaces as FileNotFoundException
            // carrying only the archive's file name. Without it, the load returns a result with a
            // null list instead of failing.
            if (BaseApplication.hasWriteStoragePermission()) {
                Uri archiveUri = ZipUris.getArchiveUri(this.uri);
                throw new FileNotFoundException(UriOps.getFileName(archiveUri));
            }
            return new DirLoadResult((List) null);
        }
        if (zipFile != null) {
            String encoding = zipFile.encoding;
            // Storing the encoding in this.uri makes later reloads, and the entries built from
            // that uri, carry the chosen encoding.
            if (!TextUtils.isEmpty(encoding)) {
                this.uri = ZipUris.toZipUri(this.uri, encoding);
            }
            return new DirLoadResult(listZipEntries(this.uri));
        }
        // A null archive from the cache is reported the same way as a missing file.
        Uri archiveUri2 = ZipUris.getArchiveUri(this.uri);
        throw new FileNotFoundException(UriOps.getFileName(archiveUri2));
    }

    public static FileEntry getZipEntry(Uri zipUri) throws IOException {
        ZipArchiveFile archive = (ZipArchiveFile) ZipFileCache.getInstance().get(zipUri);
        // Path segment 2 is the path inside the archive. resolve gives a ZipTreeNode for a folder,
        // a ZipArchiveEntry for a file, or null.
        String path = UriUtils.getPathSegmentAt(zipUri, 2);
        Object obj = archive.packedFiles.resolve(path);
        if (obj == null) {
            return null;
        }
        if (obj instanceof ZipTreeNode) {
            ZipTreeNode dir = (ZipTreeNode) obj;
            return new ZipDirEntry(zipUri, dir);
        }
        ZipArchiveEntry file = (ZipArchiveEntry) obj;
        // An entry flagged as a directory falls through to null, as does an unresolved path.
        if (!file.isDirectory()) {
            // A NeedZipEncodingException from this block is rethrown unchecked, so the method only
            // has to declare IOException.
            try {
                FileUtils2.isInAppStorage(archive.file.getPath());
                return new ZipFileEntry(archive, file, zipUri);
            } catch (NeedZipEncodingException e) {
                throw new RuntimeException();
            }
        }
        return null;
    }

    public static List<FileEntry> listZipEntries(Uri zipUri) throws IOException, NeedZipEncodingException {
        ZipArchiveFile archive = (ZipArchiveFile) ZipFileCache.getInstance().get(zipUri);
        String base = UriUtils.getPathSegmentAt(zipUri, 2);
        // At the archive root with no chosen encoding, ask for one if any entry name needs it
        if (base == null && archive.encoding == null) {
            for (ZipArchiveEntry entry : archive.zipFiles) {
                // Names marked UTF-8 in the general-purpose bits, or carrying a Unicode path extra
                // field, can already be decoded, so only the remaining raw names are tested.
                if (!entry.getGeneralPurposeBit().usesUTF8ForNames() && entry.getExtraField(UnicodePathExtraField.UPATH_ID) == null) {
                    byte[] rawName = entry.getRawName();
                    if (ZipArchiveFile.needsEncoding(rawName)) {
                        throw new NeedZipEncodingException();
                    }
                }
            }
        }
        // The cast requires base to resolve to a folder node. populate runs before children is
        // read.
        ZipTreeNode baseNode = (ZipTreeNode) archive.packedFiles.resolve(base);
        baseNode.populate();
        Iterator<Map.Entry<String, Object>> iterator = baseNode.children.entrySet().iterator();
        List<FileEntry> result = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> e = iterator.next();
            Object node = e.getValue();
            if (node instanceof ZipTreeNode) {
                ZipTreeNode dir = (ZipTreeNode) node;
                String name = e.getKey();
                // Child folders named ".", ".." or containing "/" are skipped, so only direct
                // subfolders appear.
                if (!name.equals("..") && !name.equals(".") && !name.contains("/")) {
                    result.add(new ZipDirEntry(zipUri, dir));
                }
            } else {
                ZipArchiveEntry file = (ZipArchiveEntry) node;
                if (!file.isDirectory()) {
                    int icon = FileUtils2.getIconResForExtension(FileUtils2.getExtension(file.getName()));
                    // Files whose extension has no icon (-1) are left out of the listing.
                    if (icon != -1) {
                        result.add(new ZipFileEntry(archive, file, zipUri));
                    }
                }
            }
        }
        return result;
    }
}
