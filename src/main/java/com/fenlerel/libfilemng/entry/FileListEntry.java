package com.fenlerel.libfilemng.entry;

import android.content.ContentUris;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.system.Os;
import android.system.StructStat;
import android.text.TextUtils;
import android.util.Log;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.library.LibraryLocalMusicEntry;
import com.fenlerel.libfilemng.fragment.local.StatCacheFile;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultDirectory;
import com.fenlerel.libfilemng.vault.VaultCaches;
import com.fenlerel.libfilemng.vault.VaultCrypto;
import com.fenlerel.libfilemng.vault.VaultFiles;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.Message;
import com.fenlerel.office.filesList.FileAlreadyExistsException;

import app.filemng.saf.SafFiles;
import app.log.DebugLog;
import app.util.BitmapScaler;
import app.util.FileUtils2;
import app.util.IoUtils;

import filesource.FileHolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * File - backed entry
 */

public class FileListEntry extends BaseLockableEntry implements FileHolder {

    public File _file;

    /**
     * File length taken at construction; stays 0 for directories and is not refreshed after a
     * rename or setFile.
     */
    private long _size;

    private final boolean _isDirectory; // immutable

    /** Initially, uninitialized. **/
    private Uri _uri;

    /**
     * Read as a file path by loadThumbnail; when it names an existing file, that file is decoded
     * and cached in _recentBitmap.
     */
    private String _thumb_uri;

    /** The timestamp under _file. **/
    private long _lastModified;

    /**
     * Once set, loadThumbnail rescales this bitmap for every later request instead of searching
     * again.
     */
    private Bitmap _recentBitmap;

    /**
     * MediaStore row id matched to this file, or -1 until loadSystemThumbnail finds exactly one
     * current match; a value once set is kept by later calls. For audio it holds the album id.
     */
    private volatile long _id = -1;
    /**
     * Orientation in degrees, width and height from the MediaStore images row; used to skip small
     * images and to rotate thumbnails below Android Q.
     */
    private int _orientation;
    private int imgWidth;
    private int imgHeight;
    private int _groupId;

    /**
     * Marks the entry as a directory whatever the file or x holds, without touching the disk; size
     * and timestamp stay 0.
     */
    public FileListEntry(File file, boolean x) {
        Debug.assertNot((_file = file.getAbsoluteFile()) instanceof StatCacheFile);
        _isDirectory = true;
    }

    public FileListEntry(File file) {
        Debug.assertNot((_file = file.getAbsoluteFile()) instanceof StatCacheFile);
        if ( ! (_isDirectory = file.isDirectory()) )
            _size = file.length();
        _lastModified = file.lastModified();
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public String getFileName() {
        return _file.getName();
    }

    @Override
    public final boolean isVersioned() {
        return true;
    }

    @Override
    public final long getSize() {
        return _size;
    }

    @Override
    public void performDelete() {
        deleteRecursively(_file);
    }

    /**
     * Children are deleted first, since a directory must be empty to delete. Only the result for f
     * is returned; a child that fails to delete leaves f in place, which then yields false. The
     * media store hears only of paths actually removed.
     */
    public static boolean deleteRecursively(File f) {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File kid : kids)
                deleteRecursively(kid);
        }

        boolean ok = f.delete();
        if (ok)
            UriOps.notifyMediaStore(f);
        return ok;
    }

    @Override
    public boolean isShareable() {
        // renameInSource asserts this, so LibraryLocalMusicEntry entries are not meant to be
        // renamed through it.
        return !(this instanceof LibraryLocalMusicEntry);
    }

    @Override
    public void renameInSource(String toTitle) throws Exception {

        Debug.checkAssert(isShareable());

        // Returns early when the name would not change; for vault Uris the name on disk is
        // encoded, so toTitle is encoded before comparing.
        if (getFileName().equals(VaultUtils.isVaultUri(getUri()) ? Vault.getEncodedName(toTitle) : toTitle))
            return;

        boolean ok;
        File newFile = null;

        // Vault directory rename: write a metadata file with the encoded and plain names inside
        // the directory, rename the directory to the encoded name, then rename the metadata file
        // to name.meta. A locked or missing vault, a write error or a failed rename leaves newFile
        // null and ends in the Message below.
        if (_isDirectory && VaultUtils.isVaultUri(getUri())) {
            File dir = _file;
            VaultDirectory vault = VaultUtils.getCurrentVault();
            if (vault != null && Debug.checkAssert(vault.isUnlocked()) && Debug.checkAssert(dir.isDirectory())) {
                String encodedName = vault.encryptName(toTitle);
                File metaFile;
                try {
                    // the encoded and the original name go into a metadata file inside the folder
                    metaFile = SafFiles.createTempFile("meta_", dir);
                    try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(SafFiles.openOutputStream(metaFile)))) {
                        // Layout: one zero byte, the length of the encoded name as an int, the
                        // encoded name's bytes in the default charset, then the name written by
                        // VaultCrypto.writeEncrypted.
                        out.write(0);
                        byte[] bytes = encodedName.getBytes();
                        out.writeInt(bytes.length);
                        out.write(bytes);
                        VaultCrypto.writeEncrypted(toTitle, vault.getKeys().publicKey, out);
                    }
                } catch (IOException e) {
                    metaFile = null;
                }
                if (metaFile != null) {
                    File renamed = new File(dir.getParentFile(), encodedName);
                    if (renamed.exists())
                        throw new FileAlreadyExistsException(true);
                    // The metadata file is looked up under the renamed directory, since the first
                    // rename moved it along.
                    if (SafFiles.rename(dir, encodedName) && SafFiles.rename(new File(renamed, metaFile.getName()), "name.meta")) {
                        VaultCaches.cacheString(encodedName, toTitle);
                        newFile = renamed;
                    }
                }
            }
            ok = newFile != null;
        }
        else {
            newFile = new File(_file.getParentFile(), toTitle);
            // An existing target is a conflict unless it differs from the current name only in
            // letter case, where the target already resolves to this same file.
            if (newFile.exists()) {
                if (!toTitle.equalsIgnoreCase(_file.getName())) {
                    // Nope, a real case of file already exists.
                    FileAlreadyExistsException e = new FileAlreadyExistsException(_isDirectory);
                    e.setFileName(newFile.getPath());
                    throw e;
                } // else keep going, it's simply case change
                String oldName = _file.getName();
                File parent = _file.getParentFile();
                // A case-only change goes through a temporary unique name, since the target name
                // already resolves to this file. Example: photo.jpg to Photo.jpg first becomes
                // photo_123456.jpg, then Photo.jpg.
                String uniqueName = FileUtils2.getBaseName(oldName) + "_"
                    + Math.abs(new Random().nextInt()) + FileUtils2.getDotExtension(oldName);
                ok = _file.renameTo(new File(parent, uniqueName));
                if (ok)
                    ok = (_file = new File(parent, uniqueName)).renameTo(new File(parent, toTitle));
                if (ok)
                    _file = new File(parent, toTitle);
            }
            else
                ok = _file.renameTo(newFile);
        }

        if (!ok)
            throw new Message(BaseApplication.get().getString(R.string.cannot_rename_to, toTitle), true);

        // In the case-only branch _file already equals newFile, so the same path is reported
        // twice.
        UriOps.notifyMediaStore(_file);
        UriOps.notifyMediaStore(newFile);

        _file = newFile;
        // Clears the cached Uri so that getUri rebuilds it from the new path.
        _uri = null;
        _lastModified = newFile.lastModified();
    }

    @Override
    public long getTimestamp() {
        return _lastModified;
    }

    @Override
    public final boolean isDirectory() {
        return _isDirectory;
    }

    @Override
    public final void setLastModified(long candidate) {
        // Negative times are ignored and any failure is swallowed; _lastModified is not changed
        // here, so getTimestamp keeps the old value.
        if (candidate < 0)
            return;

        try {
            _file.setLastModified(candidate);
        } catch (Throwable e) {}
    }

    @Override
    public final InputStream openRawInputStream() throws FileNotFoundException {
        return _isDirectory ? null : new BufferedInputStream(new FileInputStream(_file));
    }

    @Override
    public final Uri getUri() {
        // Built lazily and cached; renameInSource and setFile reset it to null.
        if (_uri == null)
            _uri = Uri.parse(getUriString());
        return _uri;
    }

    public File getThumbnailFile() {
        return _file;
    }

    @Override
    public final void setFile(File file) {
        // Changes the path only: the directory flag, size and timestamp stay those of the original
        // file, while the Uri and cached names are reset to follow the new path.
        Debug.assertNot((_file = file.getAbsoluteFile()) instanceof StatCacheFile);
        _uri = null;
        clearCachedNames();
    }

    @Override
    public final File getFile() {
        return _file;
    }

    public final String getUriString() {
        return "file://" + Uri.encode(_file.getAbsolutePath(), "/");
    }

    @Override
    public Bitmap loadThumbnail(int width, int height) {
        if (_recentBitmap != null)
            return BitmapScaler.scaleBitmap(width, height, _recentBitmap, "FLE1", getUriString());

        if (!TextUtils.isEmpty(_thumb_uri)) {
            File file = new File(_thumb_uri);
            if (file.exists()) {
                try {
                    _recentBitmap = BitmapFactory.decodeFile(file.getPath());
                    return BitmapScaler.scaleBitmap(width, height, _recentBitmap, "FLE2", getUriString());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        _groupId = BaseApplication.get().hashCode();

        Bitmap bm = null;
        String path = getThumbnailFile().getPath();
        boolean isApk = getIcon() == R.drawable.ic_ext_apk;
        if (isApk) {
            try {
                PackageManager pm = BaseApplication.get().getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    if (appInfo != null) {
                        // Pointing both source dirs at the archive lets loadIcon read the icon
                        // from an APK that is not installed.
                        appInfo.sourceDir = path;
                        appInfo.publicSourceDir = path;
                        //noinspection deprecation
                        bm = BitmapScaler.scaleDrawableOrBitmap(width, height,
                            appInfo.loadIcon(BaseApplication.get().getPackageManager()), null, "FLE3",
                            getUriString());
                    }
                }
            } catch (Exception e) {
                Debug.assertCauseWith(e, path);
            }
        } else { // not an apk
            // try Media Store
            try {
                // MediaStore errors are only logged and leave bm null, so images still fall back
                // to decoding the file.
                bm = loadSystemThumbnail(width, height);
            } catch (Exception e) {
                Log.w("FLE", "Can't load system icon for: " + path + " - " + e.getMessage());
            }
            if (isImage() && bm == null) {
                // if could not get mediastore icon and we know that the file is image then...
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the bounds to choose a sample size; the second decodes
                // pixels.
                options.inJustDecodeBounds = true;
                try {
                    decodeBitmap(options);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        // Compute the proper inSampleSize
                        if (options.outHeight > height ||
                            options.outWidth > width) {
                            // Doubles the sample size while both halves divided by it still exceed
                            // the request. Example: 4000x3000 for 200x200 gives halves 2000x1500;
                            // sizes 1, 2 and 4 pass, 8 stops since 1500/8 = 187 is not above 200,
                            // so a 500x375 bitmap is decoded.
                            int halfHeight = options.outHeight / 2;
                            int halfWidth = options.outWidth / 2;
                            int inSampleSize = 1;
                            while (halfHeight/inSampleSize > height &&
                                halfWidth/inSampleSize > width)
                            {
                                inSampleSize *= 2;
                            }
                            options.inSampleSize = inSampleSize;
                        } else {
                            options.inSampleSize = 1;
                        }
                        options.inJustDecodeBounds = false;
                        bm = decodeBitmap(options);
                    }

                    Uri uri = getUri();
                    String uriPath = uri.getPath();
                    ExifInterface exif;
                    // EXIF is read only for the listed extensions. Vault files with encrypted
                    // names are read through Vault.openStream, which needs API 24 or later.
                    // Below that they get no rotation.
                    if (IMAGE_EXTENSIONS.contains(getExtension())) {
                        if (!VaultUtils.isVaultUri(uri))
                            exif = new ExifInterface(uriPath);
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            exif = new ExifInterface(Vault.openStream(uri));
                        else
                            exif = null;
                    } else
                        exif = null;
                    int r = 0;
                    if (exif == null)
                        return bm;

                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                    // Only the three rotation tags map to angles; mirrored and other tags leave r
                    // at 0.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                        r = 90;
                    else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                        r = 180;
                    else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                        r = 270;

                    Matrix matrix = new Matrix();
                    // Every defined orientation, NORMAL included, copies the bitmap through the
                    // matrix, by 0 degrees when r is 0; a null bm throws here and the catch
                    // returns null.
                    if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                        matrix.preRotate(r);
                        bm = Bitmap.createBitmap(bm, 0,0, bm.getWidth(), bm.getHeight(),
                            matrix, false);
                    }
                } catch (Exception e) {
                    e.toString();
                    bm = null;
                }
            }

        }
        return bm;
    }

    /**
     * Lowercase extensions for which EXIF orientation is read; filled in the static block at the
     * end.
     */
    public static final List<String> IMAGE_EXTENSIONS; // initialized below
    /**
     * Column order matters: loadSystemThumbnail reads the id at index 0 and, for images,
     * orientation, width and height at 1 to 3.
     */
    public static final String[] IMAGE_PROJECTION = new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
    public static final String[] ID_PROJECTION = new String[]{MediaStore.Video.Media._ID};
    public static final String[] ALBUM_PROJECTION = new String[]{MediaStore.Audio.Media.ALBUM_ID};
    public static final String[] DATA_PROJECTION = new String[]{MediaStore.MediaColumns.DATA};

    public final Bitmap loadSystemThumbnail(int width, int height) {
        Bitmap bm = null;
        Uri uri = null;
        if (isImage())
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        else if (isVideo())
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        else if (isAudio())
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        if (uri != null) {
            // check if the file is indexed in media store
            String wh = MediaStore.MediaColumns.DATA + "=?";
            String[] args = new String[]{getThumbnailFile().getPath()};
            String[] proj = null;
            if (isImage())
                proj = IMAGE_PROJECTION;
            else if (isVideo())
                proj = ID_PROJECTION;
            else if (isAudio())
                proj = ALBUM_PROJECTION;
            if (proj != null) {
                Cursor result = BaseApplication.get().getContentResolver().query(
                    uri, proj, wh, args, null);
                if (result != null) {
                    try {
                        if (result.moveToNext()) {
                            int id = result.getInt(0);
                            if (isImage()) {
                                _orientation = result.getInt(1);
                                imgWidth = result.getInt(2);
                                imgHeight = result.getInt(3);
                            }

                            // The id is taken only when exactly one row matches the path and its
                            // thumbnail is not older than the file.
                            if (!result.moveToNext()) {
                                if (!isThumbObsolete(id)) {
                                    _id = id;
                                }
                            }
                        }
                    } finally {
                        IoUtils.closeCursor(result);
                    }
                }
            }
        }

        if (_id < 0)
            return null;

        // Requests of at most 96x96 use the micro thumbnail, anything larger the mini one.
        int kind = width <= 96 && height <= 96 ?
                              MediaStore.Images.Thumbnails.MICRO_KIND :
                              MediaStore.Images.Thumbnails.MINI_KIND;
        if (isImage()) {
            // Returns null, so the caller decodes the file itself, when the stored image is not
            // larger than the request in both dimensions; e.g. a 150x1000 image for 200x200 gives
            // null.
            if (imgWidth <= width || imgHeight <= height)
                return null;

            bm = MediaStore.Images.Thumbnails.getThumbnail(
                    BaseApplication.get().getContentResolver(), _id,
                    _groupId, kind, null);

            int thWidth = bm.getWidth();
            int thHeight = bm.getHeight();
            // On Android Q and later, a thumbnail smaller than the request in both dimensions that
            // BitmapScaler.fitsWithin accepts is recycled and null returned.
            if (thWidth < width && thHeight < height && BitmapScaler.fitsWithin(width, height, thWidth, thHeight)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // too small a thumbnail is not used
                bm.recycle();
                return null;
            }
        } else if (isVideo()) {
            bm = MediaStore.Video.Thumbnails.getThumbnail(
                    BaseApplication.get().getContentResolver(), _id,
                    _groupId, kind, null);
        } else if (isAudio()) {
            Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri albumArtUri = ContentUris.withAppendedId(artworkUri, _id);
            try {
                bm = MediaStore.Images.Media.getBitmap(BaseApplication.get().getContentResolver(), albumArtUri);
            } catch (IOException e) {
                // no album art or whatever
            }
        }

        if (bm == null)
            return null;

        // From Android Q the bitmap is returned unrotated; below it, the MediaStore orientation is
        // applied and the unrotated copy recycled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return bm;

        // apply orientation if required
        if (_orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(_orientation);
            Bitmap oldBm = bm;
            bm = Bitmap.createBitmap(bm,
                                     0, 0, bm.getWidth(), bm.getHeight(),
                                     matrix, false);
            oldBm.recycle();
        }
        return bm;
    }

    public boolean canHaveThumbnail() {
        // True for media types and APKs, or when a thumbnail is cached or named by _thumb_uri; it
        // does not check that one can actually be loaded.
        return isImage() || isVideo() || getIcon() == R.drawable.ic_ext_apk || isAudio() ||
                    _recentBitmap != null || !TextUtils.isEmpty(_thumb_uri);
    }

    /**
     * Checks whether the media store thumbnail is older than the file itself.
     */
    public final boolean isThumbObsolete(int id) {
        // Only the first row is examined, as every path through the loop body leaves it. A null
        // thumbnail path, a failed stat, or a thumbnail changed no earlier than the file gives
        // false, as do types other than image and video.
        Cursor c = null;
        try {
            Uri contentUri;
            String idField;
            if (isImage()) {
                contentUri = MediaStore.Images.Thumbnails.getContentUri("external");
                idField = MediaStore.Images.Thumbnails.IMAGE_ID;
            } else if (isVideo()) {
                contentUri = MediaStore.Video.Thumbnails.getContentUri("external");
                idField = MediaStore.Video.Thumbnails.VIDEO_ID;
            } else
                return false;

            c = BaseApplication.get().getContentResolver()
                .query(contentUri, DATA_PROJECTION, idField + "=?", new String[] {id + ""}, null);

            while (c.moveToNext()) {
                String thumbFn = c.getString(0);
                if (thumbFn == null)
                    break; // Bail out

                StructStat stSelf, stThumb;
                try {
                    stThumb = Os.stat(thumbFn);
                    stSelf = Os.stat(_file.getPath());
                } catch(Throwable th) {
                    break;
                }

                // st_ctime is in whole seconds, so a thumbnail made in the same second as the
                // file's last change counts as current.
                if (stThumb.st_ctime >= stSelf.st_ctime)
                    break;

                DebugLog.logLine(-1, "FileListEntry", "Rejected obsolete thumb for: " + _file);
                return true;
            }

            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Errors are logged and give null; with inJustDecodeBounds set the result is null even on
     * success and only the options are filled.
     */
    public final Bitmap decodeBitmap(BitmapFactory.Options options) {
        Bitmap result = null;

        InputStream in = null;
        try {
            in = openStream(null);
            result = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            Log.e("BitmapFactory", "Unable to decode stream: " + e);
        } finally {
            IoUtils.closeQuietly(in);
        }

        return result;
    }

    /**
     * The media type comes from the icon resource chosen for the entry, not from the file
     * contents.
     */
    public final boolean isVideo() {
        return getIcon() == R.drawable.ic_mime_video;
    }

    public final boolean isImage() {
        return getIcon() == R.drawable.ic_mime_image;
    }

    public final boolean isAudio() {
        return getIcon() == R.drawable.ic_mime_audio;
    }

    static {
        IMAGE_EXTENSIONS = Collections.unmodifiableList(Arrays.asList("jpeg", "jpg", "jpe", "dng",
            "cr2", "nef", "nrw", "arw", "rw2", "orf", "pef", "srw", "raf", "heif", "png"));
    }

}
