/*
 * Models one entry of a file browser list, whether a local file, folder, vault file or account
 * item, and holds the state that subclasses share: cached name forms, extension and MIME type, the
 * file id, icon, layout ids, and the offline, upload, bookmark and premium flags. getUri,
 * getFileName, getTimestamp, isDirectory and openRawInputStream are not implemented in this class.
 * From them this class derives names, type labels, icons and descriptions, and isMounted decrypts
 * vault names through the shared VaultCaches map. bindViewHolder pushes this state into an
 * EntryViewHolder, asking the static EntryViewHelper for icons and texts and the adapter's
 * ThumbnailManager for cached or pending thumbnails. Cached values stay until clearCachedNames
 * runs, which rename and rescan do.
 */
package com.fenlerel.libfilemng.entry;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import accounts.CloudUris;
import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.browser.vault.EntryAdapter;
import app.browser.vault.EntryViewHolder;
import app.browser.vault.ThumbnailManager;
import app.browser.vault.ThumbnailManager.ThumbnailTask;
import app.filebrowser.actions.ContentUriUtils;
import app.connect.ThemeUtils;
import app.concurrent.BackgroundThread;
import app.entries.EntryStreamCopier;
import app.util2.MimeTypes;
import app.storage.uri.StorageUriUtils;
import app.util.BitmapScaler;
import app.util.FileUtils2;
import app.util.IoUtils;
import app.util.UriUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ImageViewThemed;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.filters.DocumentsFilter;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.vault.DecryptedFile;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultDirectory;
import com.fenlerel.libfilemng.vault.VaultCaches;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.jalbeVex.AccountType;

import navigation.BrowserView;

import filesource.FileEntry;
import filesource.AvailableOfflineInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.security.PrivateKey;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import archive.ArchiveUris;

import pelvivik.ZipUris;

public abstract class BaseEntry implements FileEntry, Serializable {
    /**
     * Sentinel kept in fileId when CloudUris finds no id, so getId can tell "looked up, none
     * found" apart from "not looked up yet" (null) and skip the lookup on later calls; getId
     * itself never returns it.
     */
    public static final FileId NO_FILE_ID = new FileId("no-id", "no-id");
    @Nullable
    public SharedType sharedRootType;
    /**
     * Written by matchesFilter and read by isLoaded, which also reports true for pinned entries
     * whatever this flag holds.
     */
    public boolean isShared;
    public long positionInQueue;
    /**
     * Created lazily by getExtras; getArguments returns the field as it is, so callers of that
     * method can still see null.
     */
    public Bundle xargs;
    /**
     * Both grid layouts start as the same file tile; setGridDirectoryLayoutResId gives folders a
     * different one.
     */
    private int _gridLayoutResId = R.layout.fb_grid_item;
    private int _gridDirectoryLayoutResId = R.layout.fb_grid_item;
    public boolean _isBookmark;
    /**
     * List layout, replaced by the one-argument constructor or setViewType and returned by both
     * getListViewType and getViewType.
     */
    private int _layoutResId = R.layout.file_list_item_two_rows;
    /**
     * Set from AvailableOfflineInfo.getIconRes in setListener or directly through
     * setDownloadingTaskId.
     */
    public int _downloadingTaskId;
    public int _uploadingTaskId;
    /**
     * Icon drawable id. 0 means not chosen yet, which lets initIcon pick one, while any value
     * above 0 set through setIconResId survives setup. bindViewHolder treats -1 as no icon at all.
     */
    private int _icon = 0;
    public boolean _isWaitingForDownload;
    public boolean _isAvailableOffline;
    /**
     * Set only by markPendingUpload and reported by isUploading; in bindViewHolder it outranks the
     * download and offline status icons.
     */
    private boolean _isPendingUpload;
    /**
     * Premium flag, written by setSelected, read by isSelected, and used to show the
     * entry_premium_item view.
     */
    private boolean _isPremium;
    public String _availableOfflineRevision;
    public String _availableOfflineFilePath;
    /**
     * Read by isEnabledFlag, isEnabled, isNew and isCloud; a disabled entry is never openable and
     * its row views are drawn disabled.
     */
    public boolean _isEnabled = true;
    /**
     * Cache for getId: null means not looked up yet, NO_FILE_ID means looked up with no result.
     */
    private FileId fileId;
    /**
     * Guards ensureSetup so initIcon runs at most once per entry.
     */
    private boolean setupDone;
    /**
     * Only updateLegacy sets it; writeReplace asserts on it before the entry is serialized.
     */
    private boolean allowSerialization;
    /**
     * Cache for getMimeType, cleared by clearCachedNames.
     */
    private String _resolvedMimeType;
    /**
     * Plain name of a vault file once isMounted has decrypted it; getDisplayName and getNameLower
     * prefer it while the entry is mounted.
     */
    private String decryptedName;
    private String decryptedNameToLower;
    /**
     * Size without the vault header, set by isMounted; while it is -1, getDecryptedSize falls back
     * to getSize.
     */
    private long decryptedSize = -1;
    /**
     * Cache for getMimeTypeName; null for folders because their value is never stored.
     */
    private String ext;
    private String nameToLower;
    // desc and descMtime basically a cache for the formatted timestamp
    private String desc;
    private long descMtime;
    /**
     * Error text from setPendingErrorStatus; while an upload is pending, a non-null value switches
     * the status icon to the failed one.
     */
    private String pendingErrorStatus;
    /**
     * One helper shared by every entry, so replacing it changes how all rows get status icons,
     * descriptions and size texts. DEFAULT returns fixed icons and null texts, which makes
     * bindViewHolder fall back to getDescription and the formatted size.
     */
    public static EntryViewHelper viewHelper = EntryViewHelper.DEFAULT;

    /**
     * The given id becomes the list layout; both grid layouts keep their defaults.
     */
    public BaseEntry(int layoutResId) {
        _layoutResId = layoutResId;
    }

    /**
     * Keeps the default two-row list layout and default grid layouts.
     */
    public BaseEntry() {
    }

    /* DATE HELPERS */
    public static String formatTimestamp(long timestamp) {
        // Month, day, year and 24-hour time, in the field order the English locale prefers for
        // that skeleton; getDescription caches this text per timestamp.
        return formatDate("MMM d, yyyy, HH:mm", timestamp);
    }

    public static String formatDate(String format, long timestamp) {
        // getBestDateTimePattern turns the skeleton into a full pattern, always for English, so
        // the output does not follow the device language. The timestamp is in milliseconds since
        // the epoch.
        return DateFormat.format(DateFormat.getBestDateTimePattern(Locale.ENGLISH, format), timestamp).toString();
    }

    /* OPEN HELPERS */

    /**
     * Used to decide if a viewHolder click will cause the file to be opened.
     **/
    public static boolean isOpenable(@NonNull FileEntry le, @Nullable BrowserView host) {
        // Only isNew() entries qualify, which in BaseEntry means isEnabledFlag(). Directories
        // always qualify. An unmounted zip or rar qualifies only with no host or while the host
        // multi-selects.
        if (le.isNew()) {
            if (le.isDirectory()) {
                return true;
            }
            if (isArchive(le)) {
                if (!le.isMounted()) {
                    return (host == null) || host.isMultiSelecting();
                }
            }
        }
        return false;
    }

    public static boolean isZip(FileEntry le) {
        // Checks the extension through getMimeTypeName without case, so "ZIP" counts while a
        // folder named like an archive never does.
        return !le.isDirectory() && "zip".equalsIgnoreCase(le.getMimeTypeName());
    }

    public static boolean isRar(FileEntry le) {
        return !le.isDirectory() && "rar".equalsIgnoreCase(le.getMimeTypeName());
    }

    public static boolean isZipFile(File file) {
        // File-based variant: lowercases the name with the US locale and checks the suffix, then
        // excludes directories; the file's content is not looked at.
        return file.getName().toLowerCase(Locale.US).endsWith(".zip") && !file.isDirectory();
    }

    public static boolean isRarFile(File file) {
        return file.getName().toLowerCase(Locale.US).endsWith(".rar") && !file.isDirectory();
    }

    public static boolean isZipName(@Nullable String s) {
        // Compares a bare extension string without case; null gives false.
        return "zip".equalsIgnoreCase(s);
    }

    public static boolean isRarName(@Nullable String s) {
        return "rar".equalsIgnoreCase(s);
    }

    public static boolean isArchive(FileEntry le) {
        // Only zip and rar count here; other extensions in FileUtils2.ARCHIVE_EXTENSIONS do not
        // make isOpenable treat an entry as an archive.
        return isZip(le) || isRar(le);
    }

    public final void setIconResId(int icon) {
        // Must be above 0 and set before ensureSetup runs to keep initIcon from replacing it.
        _icon = icon;
    }

    public final void setGridDirectoryLayoutResId(int resId) {
        _gridDirectoryLayoutResId = resId;
    }

    public final void setGridLayoutResId(int resId) {
        _gridLayoutResId = resId;
    }

    /**
     * isDirectory() entries use the directory layout unless useFileLayout is set. All others use
     * the file layout.
     */
    @Override
    public final int getGridLayoutResId(boolean useFileLayout) {
        if (isDirectory()) {
            if (useFileLayout) {
                return _gridLayoutResId;
            }
            return _gridDirectoryLayoutResId;
        }
        return _gridLayoutResId;
    }

    /**
     * Caches the extension on first use. isDirectory() entries return null without caching.
     * clearCachedNames resets the cache.
     */
    @Override
    public String getMimeTypeName() {
        if (ext != null) {
            return ext;
        }

        if (isDirectory()) {
            return null;
        }

        // Computed from getName, which for a mounted vault file is the decrypted name, so the
        // stored extension follows whichever name was current on the first call.
        return (ext = FileUtils2.getExtension(getName()));
    }

    @Override
    public String getSummary() {
        // Base entries have no summary text.
        return null;
    }

    @Override
    public final void setPendingErrorStatus(String errorStatus) {
        // Only stored here; bindViewHolder reads it when an upload is pending.
        pendingErrorStatus = errorStatus;
    }

    @Override
    public final String getNameLower() {
        String ret;
        // A mounted vault file uses its decrypted name. The two lower-case forms are cached
        // separately, so switching between mounted and unmounted needs no recompute; toLowerCase
        // uses the default locale.
        if (isMounted() && decryptedName != null) {
            if (decryptedNameToLower == null) {
                decryptedNameToLower = decryptedName.toLowerCase();
            }
            ret = decryptedNameToLower;
        } else {
            if (nameToLower == null) {
                nameToLower = getName().toLowerCase();
            }
            ret = nameToLower;
        }
        return ret;
    }

    /**
     * Field-by-field match between two entries of the same class. In BaseEntry, isBookmark,
     * isWaitingForDownload and isAvailableOffline return _isBookmark, _isWaitingForDownload and
     * _isAvailableOffline, so each flag is compared with its own counterpart.
     * getExtension is the full Uri string.
     */
    @Override
    public boolean isChildOf(FileEntry another) {
        //noinspection SimplifiableIfStatement
        if (another == null) {
            return false;
        }

        //noinspection SimplifiableIfStatement
        if (getClass() != another.getClass()) {
            // Exact class equality, so an entry never matches an instance of a subclass or
            // superclass even when all other fields agree.
            return false;
        }

        //noinspection SimplifiableIfStatement
        if (!TextUtils.equals(getName(), another.getName())) {
            return false;
        }

        //noinspection SimplifiableIfStatement
        if (!TextUtils.equals(getExtension(), another.getExtension())) {
            // getExtension is the whole Uri text, so entries at different Uris differ even with
            // identical names.
            return false;
        }

        //noinspection SimplifiableIfStatement
        if (!TextUtils.equals(getDescription(), another.getDescription())) {
            return false;
        }

        //noinspection SimplifiableIfStatement
        if (_isBookmark != another.isBookmark()) {
            return false;
        }

        //noinspection SimplifiableIfStatement
        if (_isWaitingForDownload != another.isWaitingForDownload()) {
            return false;
        }

        //noinspection RedundantIfStatement
        if (_isAvailableOffline != another.isAvailableOffline()) {
            return false;
        }

        //noinspection RedundantIfStatement
        return true;
    }

    /**
     * Only vault Uris can be mounted. Once a decrypted name is known, later calls return true at
     * once until clearCachedNames drops it; while it is unknown, each call tries again.
     */
    @Override
    public boolean isMounted() {
        Uri fileUri = getUri();
        if (VaultUtils.isVaultUri(fileUri)) {
            if (!Vault.isVaultFile(getFileName())) {
                return false;
            }
            if (decryptedName != null) {
                // decryption succeeded
                return true;
            } else {
                // For an isDirectory() entry, the name comes straight from Vault.readName, with no
                // cache and no size.
                if (isDirectory()) {
                    // Decrypt old version of vault
                    decryptedName = Vault.readName(getUri());
                    return decryptedName != null;
                }

                // Decrypted names are cached per file until the file is modified
                final ConcurrentHashMap<File, DecryptedFile> openFiles = VaultCaches.openFiles;

                DecryptedFile decrypted = null;
                // vault.files.contains and the File below work on file Uris, so a storage Uri
                // is converted first. If it has no storage path, the entry is not mounted.
                if ("storage".equals(fileUri.getScheme())) {
                    String path = StorageUriUtils.getStoragePath(fileUri);
                    if (path == null) {
                        return false;
                    } else {
                        fileUri = Uri.fromFile(new File(path));
                    }
                }
                VaultDirectory vault = VaultUtils.getCurrentVault();
                // Decryption needs the current vault to list this file and to hold a private key;
                // without either, decrypted stays null and the entry reports not mounted.
                if (vault != null && vault.files.contains(fileUri)) {
                    PrivateKey privateKey = vault.getPrivateKey();
                    if (privateKey != null) {
                        final File file = new File(fileUri.getPath());

                        // A cached result is dropped when the file on disk is newer than at
                        // decryption time, so a changed file is opened again.
                        decrypted = openFiles.get(file);
                        if (decrypted != null && (decrypted.lastModified < file.lastModified())) {
                            openFiles.remove(file);
                            decrypted = null;
                        }

                        if (decrypted == null) {
                            DecryptedFile opened = null;
                            try {
                                // vault.open decrypts the header; the returned object is closed in
                                // finally, and only its fields stay useful in the cache.
                                opened = vault.open(privateKey, fileUri);

                                // The cache is bounded by an estimate: 16 bytes of overhead plus
                                // two bytes per character of the path key and of the name. A
                                // 40-character path and a 10-character name add 16 + 80 + 20 =
                                // 116. When the running total passes 5242880 (5 × 1024 × 1024),
                                // the whole map is emptied and the counter restarts at 0 before
                                // the new entry is stored.
                                final int keyLen = 2 * file.getPath().length();
                                int fileSize = 4 + 4 + 8; // overhead
                                fileSize += keyLen;
                                fileSize += 2 * opened.name.length();
                                if (VaultCaches.openFileCount.addAndGet(fileSize) > 5242880) {
                                    openFiles.clear();
                                    VaultCaches.openFileCount.set(0);
                                }
                                // Stamped with the file's modification time so the staleness check
                                // above can compare on the next lookup.
                                opened.lastModified = file.lastModified();
                                openFiles.put(file, opened);
                                decrypted = opened;
                            } catch (Throwable e) {
                                // Any failure still yields a DecryptedFile named with
                                // VaultDirectory.title, so this entry counts as mounted and shows
                                // that title instead of the encrypted name. It is not put into the
                                // shared map, so other entries for the same file try again.
                                Debug.assertCauseWith(e, fileUri);
                                decrypted = new DecryptedFile(VaultDirectory.title);
                            } finally {
                                IoUtils.closeQuietly(opened);
                            }
                        }
                    }
                }
                if (decrypted != null) {
                    decryptedName = decrypted.name;
                    // The size excludes the vault header. For example, 10000 bytes on disk with a
                    // 256-byte header gives 9744. getDecryptedSize reports this value.
                    decryptedSize = getSize() - decrypted.headerSize;
                }
                return decryptedName != null;
            }
        }
        return false;
    }

    @Override
    public boolean isDeleted() {
        // True for the vault folder's own name and for every vault Uri, which includes each file
        // inside the vault.
        String path = getFileName();
        if (".file_commander_vault".equals(path) || VaultUtils.isVaultUri(getUri())) {
            return true;
        }
        return false;
    }

    @Nullable
    @WorkerThread
    public final ParcelFileDescriptor openReadDescriptor(@Nullable String suffix, boolean canceled) throws IOException {
        // A cancelled request returns null before any temp file or thread is created.
        if (canceled) {
            return null;
        }

        // Folders, a null suffix and entries that isSelectable rejects return null after
        // asserting.
        if (Debug.assertNot(isDirectory()) ||
                Debug.assertNot(suffix != null) ||
                Debug.assertNot(isSelectable())) {
            return null;
        }

        // The readAdv analytics event gets storage label, extension, decrypted size, elapsed time
        // and a result of timeout, error or success.
        AnalyticsEvent ae = Analytics.createEvent("readAdv");
        ae.putParam("storage", UriUtils.getStorageLabel(getUri(), false));
        ae.putParam("ext", getMimeTypeName());
        ae.putParam("size", getDecryptedSize());
        long t0 = System.currentTimeMillis();

        // The data is staged in a temp file in the app cache dir: one stream writes it and a
        // read-only descriptor reads it.
        File file = File.createTempFile("readAdv-", null, BaseApplication.get().getCacheDir());
        FileOutputStream fos = new FileOutputStream(file);
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(
                file,
                ParcelFileDescriptor.MODE_READ_ONLY);
        // Deleting right after opening removes the name while both open handles keep working, so
        // no file is left behind whatever happens next; the assertion checks that the delete
        // succeeded.
        Debug.checkAssert(file.delete());
        ConditionVariable doneCond = new ConditionVariable();
        AtomicReference<Throwable> errRef = new AtomicReference<>();
        // EntryStreamCopier copies this entry's stream into fos on a background thread, puts any
        // failure into errRef and opens doneCond when it ends.
        Thread copier = new BackgroundThread(new EntryStreamCopier(this, fos, errRef, doneCond));
        copier.start();
        // Waits at most 15000 ms, that is 15 seconds; block returns false when the time ran out
        // before the copier opened the condition.
        boolean timeout = !doneCond.block(15000);
        ae.putParam("time", (System.currentTimeMillis() - t0));
        // On timeout both handles are closed, the copier is interrupted, and the method returns
        // null rather than a partly written file.
        if (timeout) {
            ae.putParam("result", "timeout");
            ae.sendExperiment();
            IoUtils.closeDescriptor(pfd);
            IoUtils.closeQuietly(fos);
            copier.interrupt();
        } else {
            Throwable err = errRef.get();
            if (err != null) {
                ae.putParam("result", "error");
                ae.sendExperiment();
                IoUtils.closeDescriptor(pfd);
                // An IOException passes through unchanged and any other failure is wrapped, so
                // callers only deal with IOException.
                if (err instanceof IOException) {
                    throw (IOException) err;
                }
                throw new IOException(err);
            }
            ae.putParam("result", "success");
            ae.sendExperiment();
            // The caller owns the returned descriptor and must close it.
            return pfd;
        }
        return null;
    }

    @Override
    @NonNull
    public String getExtension() {
        // The full Uri text rather than a file extension; isChildOf compares it and getThumbnail
        // passes it to the scaler.
        return getUri().toString();
    }

    @Override
    public final long getDecryptedSize() {
        // Example: a mounted vault file of 10000 bytes with decryptedSize 9744 reports 9744; an
        // unmounted entry, or one whose size was never derived, reports getSize(), which is -1 in
        // this base class. The isMounted call may decrypt the header on first use.
        return isMounted() && decryptedSize > -1 ? decryptedSize : getSize();
    }

    @Override
    @NonNull
    public Bundle getExtras() {
        // Created on first use so callers can put values without a null check; setExtras can
        // replace it.
        if (xargs == null) {
            xargs = new Bundle();
        }
        return xargs;
    }

    /**
     * Directory entries are folders. The explicit list is checked before the archive set and the
     * MIME fallback, and anything unmatched stays unknow_type. A null type asserts and returns
     * unknow_type.
     */
    @Override
    public int getTypeNameRes() {
        if (isDirectory()) {
            return R.string.folder;
        }
        int fileNameRes = R.string.unknow_type;
        String type = getMimeTypeName();
        if (Debug.assertNot(type == null)) {
            return fileNameRes;
        }

        // Matching ignores case: "DOCX" becomes "docx" and maps to docx_document.
        type = type.toLowerCase(Locale.ENGLISH);
        if (type.equals("doc") || type.equals("dot")) {
            fileNameRes = R.string.doc_document;
        } else if (type.equals("docx") || type.equals("dotx")) {
            fileNameRes = R.string.docx_document;
        } else if (type.equals("txt") || type.equals("log")) {
            fileNameRes = R.string.txt_document;
        } else if (type.equals("html")) {
            fileNameRes = R.string.html_document;
        } else if (type.equals("rtf")) {
            fileNameRes = R.string.rtf_document;
        } else if (type.equals("xls") || type.equals("xlt")) {
            fileNameRes = R.string.xls_document;
        } else if (type.equals("xlsx") || type.equals("xltx")) {
            fileNameRes = R.string.xlsx_document;
        } else if (type.equals("xltm")) {
            fileNameRes = R.string.xltm_document;
        } else if (type.equals("csv")) {
            fileNameRes = R.string.csv_document;
        } else if (type.equals("ppt") || type.equals("pot")) {
            fileNameRes = R.string.ppt_document;
        } else if (type.equals("pps")) {
            fileNameRes = R.string.pps_document;
        } else if (type.equals("pptx") || type.equals("potx") || type.equals("ppsx")) {
            fileNameRes = R.string.pptx_document;
        } else if (type.equals("pdf")) {
            fileNameRes = R.string.pdf_document;
        } else if (FileUtils2.ARCHIVE_EXTENSIONS.contains(type)) {
            fileNameRes = R.string.archive_label;
        } else if (type.equals("eml")) {
            fileNameRes = R.string.eml_document;
        } else if (type.equals("apk") || type.equals("xapk")) {
            fileNameRes = R.string.apk_file;
        } else if (type.equals("epub")) {
            fileNameRes = R.string.epub_file;
        } else if (type.equals("odt")) {
            fileNameRes = R.string.odt_document;
        } else if (type.equals("ott")) {
            fileNameRes = R.string.ott_document;
        } else if (type.equals("odp")) {
            fileNameRes = R.string.odp_document;
        } else if (type.equals("otp")) {
            fileNameRes = R.string.otp_document;
        } else if (type.equals("ods")) {
            fileNameRes = R.string.ods_document;
        } else if (type.equals("ots")) {
            fileNameRes = R.string.ots_document;
        } else if (type.equals("pages")) {
            fileNameRes = R.string.apple_pages_document;
        } else if (type.equals("numbers")) {
            fileNameRes = R.string.apple_numbers_document;
        } else if (type.equals("key")) {
            fileNameRes = R.string.apple_key_document;
        } else {
            // MIME prefix fallback: an extension whose MIME type is "image/png" gets image_file,
            // while text or application types keep unknow_type.
            String mimeType = MimeTypes.getMimeTypeOrDefault(type);
            if (mimeType.startsWith("audio")) {
                fileNameRes = R.string.audio_file;
            } else if (mimeType.startsWith("image")) {
                fileNameRes = R.string.image_file;
            } else if (mimeType.startsWith("video")) {
                fileNameRes = R.string.video_file;
            }
        }
        return fileNameRes;
    }

    @Override
    public boolean matchesFilter(@Nullable Boolean isBookmark, @Nullable Boolean isShared) {
        // Updates the flags: each non-null argument that differs from the current state is stored,
        // and the result says whether anything changed. The shared argument is compared with
        // isLoaded(), which is already true for pinned entries, so passing true for a pinned entry
        // changes nothing.
        boolean changed = false;
        if (isBookmark != null && _isBookmark != isBookmark.booleanValue()) {
            _isBookmark = isBookmark;
            changed = true;
        }

        if (isShared != null && isLoaded() != isShared.booleanValue()) {
            this.isShared = isShared.booleanValue();
            changed = true;
        }

        return changed;
    }

    @Override
    @Deprecated
    final public void updateLegacy() {
        // Only file Uris may be marked; afterwards writeReplace accepts this entry.
        Debug.checkAssert("file".equals(getUri().getScheme()));
        allowSerialization = true;
    }

    @Override
    public final void setSelected(boolean premium) {
        // Stores the premium flag that bindViewHolder shows through the entry_premium_item view.
        this._isPremium = premium;
    }

    @Override
    public final void setListener(@Nullable AvailableOfflineInfo urlInfo) {
        // A null info leaves every offline field as it is; it does not clear them.
        if (urlInfo == null) {
            return;
        }

        // Maps the info onto the offline fields: isEnabled to the waiting flag, getUrl to the
        // local file path, getIconRes to the downloading task id and getSubtitle to the revision.
        _isAvailableOffline = true;
        _isWaitingForDownload = urlInfo.isEnabled();
        _availableOfflineFilePath = urlInfo.getUrl();
        _downloadingTaskId = urlInfo.getIconRes();
        _availableOfflineRevision = urlInfo.getSubtitle();
    }

    @Override
    public final void setBookmark(boolean bookmark) {
        _isBookmark = bookmark;
    }

    @Override
    public final boolean isAvailableOffline() {
        return _isAvailableOffline;
    }

    @Override
    public final void setAvailableOffline(boolean availableOfflineStatus) {
        _isAvailableOffline = availableOfflineStatus;
    }

    @Override
    public final void setWaitingForDownload(boolean waiting) {
        _isWaitingForDownload = waiting;
    }

    @Override
    public final void setViewType(int viewType) {
        _layoutResId = viewType;
    }

    @Override
    public final void setDownloadingTaskId(int taskId) {
        _downloadingTaskId = taskId;
    }

    @Override
    public final void reload() {
    }

    @Override
    public final void markPendingUpload() {
        // Nothing in this class clears the flag again.
        _isPendingUpload = true;
    }

    @Override
    public final void clearAvailableOfflineRevision() {
        _availableOfflineRevision = null;
    }

    @Override
    public final boolean isBookmark() {
        return _isBookmark;
    }

    public boolean isEnabledFlag() {
        return _isEnabled;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        _isEnabled = enabled;
    }

    @Override
    public final int getDownloadingTaskId() {
        return _downloadingTaskId;
    }

    @Override
    public final void setUploadingTaskId(int taskId) {
        _uploadingTaskId = taskId;
    }

    @Override
    public final int getStatus() {
        // Returns the icon id through getIcon, so off the main thread this may run ensureSetup.
        return getIcon();
    }

    @Override
    public final boolean isWaitingForDownload() {
        return _isWaitingForDownload;
    }

    @Override
    public final void setExtras(Bundle xargs) {
        this.xargs = xargs;
    }

    @Override
    public final boolean isUploading() {
        return _isPendingUpload;
    }

    @Override
    public boolean isLoaded() {
        // An entry owned by another account counts as loaded; otherwise the isShared flag decides.
        if (isPinned()) {
            return true;
        }

        return isShared;
    }

    @Override
    @Nullable
    public String getAvailableOfflineFilePath() {
        return _availableOfflineFilePath;
    }

    //BACKUPS
    @Override
    final public boolean isBackupsRoot() {
        // Needs both the backups Uri check and a last path segment of exactly BA__CK__UPS.
        return isInBackups() && "BA__CK__UPS".equals(getUri().getLastPathSegment());
    }

    @Override
    public final boolean isInBackups() {
        return UriOps.isBackupsUri(getUri());
    }

    @NonNull
    @Override
    public final String getName() {
        // Never null: a null display name becomes the empty string, which getOwnerName and
        // getNameLower rely on.
        String displayName = getDisplayName();
        if (displayName != null) {
            return displayName;
        }
        return "";
    }

    /**
     * For entries that are not directories, drops as many trailing characters as
     * FileUtils2.getDotExtension returns. Directories keep the full name.
     */
    @Override
    final public String getOwnerName() {
        String displayName = getName();
        if (!isDirectory()) {
            // Example: if getDotExtension gives ".pdf" for "report.pdf", 4 characters are cut and
            // "report" is returned.
            String dotExt = FileUtils2.getDotExtension(displayName);
            displayName = displayName.substring(0, displayName.length() - dotExt.length());
        }
        return displayName;
    }

    @Override
    public InputStream readStream(@Nullable String method, @Nullable StringBuilder etag) throws IOException, CanceledException {
        // method and etag are ignored; the stream comes from openStream(null) and so from
        // openRawInputStream, with no vault decryption.
        return openStream(null);
    }

    @Override
    public CharSequence getDescription() {
        // Example: a timestamp of 0 gives "" and caches nothing; the same timestamp as last time
        // returns the cached text; a new one is formatted and stored together with its value.
        long mtime = getTimestamp();
        if (mtime == 0) {
            return "";
        } else if (mtime == descMtime) {
            return desc;
        } else {
            descMtime = mtime;
            return desc = formatTimestamp(mtime);
        }
    }

    @Override
    public String getOwner() {
        return null;
    }

    /**
     * Off the main thread, the first call runs ensureSetup, which sets up the icon once. On the main
     * thread it only asserts; the assertion fails for a loadable entry that isDeleted() reports
     * and whose setup has not run.
     */
    @Override
    public int getIcon() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            ensureSetup();
        } else {
            Debug.checkAssert(setupDone || !isLoadable() || !isDeleted());
        }
        return _icon;
    }

    @Override
    public String getMimeType() {
        // Folders have no MIME type; files get the type for their extension, with MimeTypes'
        // default when unknown, cached until clearCachedNames.
        if (isDirectory()) {
            return null;
        } else if (_resolvedMimeType == null) {
            _resolvedMimeType = MimeTypes.getMimeTypeOrDefault(getMimeTypeName());
        }
        return _resolvedMimeType;
    }

    @Override
    public long getCreationTime() {
        return 0;
    }

    @Override
    public void setLastModified(long newTime) {
    }

    @Override
    public long getLength() {
        return 0;
    }

    @Override
    public void setLength(long length) {
    }

    @Override
    public long getAccessTime() {
        return 0;
    }

    @Override
    public long getExpirationTime() {
        return 0;
    }

    @Override
    public Boolean isFavorite2() {
        return null;
    }

    @Nullable
    @Override
    public final Bitmap getThumbnail(int desiredWidth, int desiredHeight) {
        // loadThumbnail returns null in this class, so only subclasses that override it produce a
        // bitmap; the bitmap is scaled to the requested size with the Uri text passed along.
        Bitmap thumb = loadThumbnail(desiredWidth, desiredHeight);
        if (thumb != null) {
            return BitmapScaler.scaleBitmap(desiredWidth, desiredHeight, thumb, "base", getExtension());
        } else {
            return thumb;
        }
    }

    /**
     * Hook for subclasses; the bitmap may be any size because getThumbnail scales it afterwards.
     */
    public Bitmap loadThumbnail(int desiredWidth, int desiredHeight) {
        return null;
    }

    @Override
    public Uri getQuotaExceededUri(Throwable e) throws com.fenlerel.office.exceptions.DownloadQuotaExceededException {
        return null;
    }

    @Override
    public final void ensureSetup() {
        // setupDone is set before initIcon. initIcon calls getIcon, which off the main thread
        // calls back into ensureSetup, and the flag makes that nested call return at once.
        if (setupDone) {
            return;
        }
        setupDone = true;
        initIcon();
    }

    /**
     * An icon above zero, as set through setIconResId, is kept. Otherwise isDirectory() entries get
     * ic_folder and others an icon picked from the extension.
     */
    public void initIcon() {
        // Reads the icon through getIcon rather than the field; off the main thread that re-enters
        // ensureSetup, which returns at once because setupDone is already true.
        if (getIcon() > 0) {
            return;
        }

        if (isDirectory()) {
            _icon = R.drawable.ic_folder;
        } else {
            _icon = FileUtils2.getIconResForExtension(getMimeTypeName());
        }

        // The result is dropped; the call fills the fileId cache during setup so later getId calls
        // skip the Uri resolution.
        getId();
    }

    /**
     * Returns the icon resource with the "_thumb" variant if such a drawable exists.
     */
    public final int getThumbIcon() {
        // Appends the fixed suffix to the resource entry name of the current icon and looks it up
        // as a drawable in the app package; getIdentifier returns 0 when none exists, and then the
        // plain icon is used.
        String name = BaseApplication.get().getResources().getResourceEntryName(getIcon())
                + "_thumb_osandr6975";
        int identifier = BaseApplication.get().getResources()
                .getIdentifier(name, "drawable", BaseApplication.get().getPackageName());
        if (identifier != 0) {
            return identifier;
        }
        return getIcon();
    }

    @Override
    @Nullable
    public FileId getId() {
        if (fileId != null) {
            // A cached NO_FILE_ID means the lookup already found nothing, so null is returned
            // without repeating it.
            return fileId != NO_FILE_ID ? fileId : null;
        }
        Uri uri = getUri();
        // Remote-files content Uris are resolved first, so CloudUris gets the resolved Uri.
        if (ContentUriUtils.isRemoteFilesUri(uri)) {
            uri = UriOps.resolveContentUri(uri, true, true);
        }
        FileId result = CloudUris.getFileId(uri);
        fileId = result;
        if (result != null) {
            return result;
        }
        fileId = NO_FILE_ID;
        return null;
    }

    @Override
    public int getListViewType() {
        return _layoutResId;
    }

    public boolean isLoadable() {
        // False here; getIcon's main-thread assertion can only fail for subclasses that return
        // true.
        return false;
    }

    @Override
    public int getSelectedChildrenCount() {
        return 0;
    }

    @Override
    public int getPropertiesTitleRes() {
        // Folders and files get separate titles for the properties screen.
        if (isDirectory()) {
            return R.string.properties_title_folder;
        }
        return R.string.properties_title;
    }

    @Override
    public String getExternalRelativePath() {
        return null;
    }

    @Override
    public void addRevision(String revisionId, String comment, long lastModTime) {
    }

    @Override
    public String getRevision() {
        return null;
    }

    @Override
    public String getDisplayPath(boolean full) {
        return null;
    }


    /**
     * The key of the entry's file id, or null when it has none.
     */
    @Override
    public String getItemId() {
        FileId id = getId();
        return id != null ? id.getKey() : null;
    }

    /**
     * The revision of the available-offline copy, as given by setListener.
     */
    @Override
    public String getHeadRevision() {
        return _availableOfflineRevision;
    }

    @Override
    public boolean isEnabled() {
        return _isEnabled;
    }

    /**
     * Whether the remote file may be edited; only remote entries know it.
     */
    @Override
    @Nullable
    public Boolean isRemoteEditable() {
        return null;
    }

    @Override
    public String getLocalPath() {
        // Same value as getParentPath.
        return getParentPath();
    }

    @Override
    @Nullable
    public String getAlbum() {
        return null;
    }

    @Override
    @Nullable
    public RecentFile.Type getRecentFileType() {
        return null;
    }

    /**
     * The string resource of the entry's type, see getTypeNameRes.
     */
    @Override
    public int getFlags() {
        return getTypeNameRes();
    }

    /**
     * The path of the parent folder, built from the uri's path segments; "" at the top.
     */
    @Override
    public String getParentPath() {
        Uri uri = getUri();
        // A null Uri, or one without path segments, has no parent and gives "".
        if (uri == null || uri.getPathSegments().isEmpty()) {
            return "";
        }
        return accounts.UriUtils.getParentPath(uri);
    }

    @Override
    public long getLastModified() {
        // Same value as getTimestamp, which also feeds getDescription.
        return getTimestamp();
    }

    /**
     * The premium flag set through setSelected.
     */
    @Override
    public boolean isSelected() {
        return _isPremium;
    }

    /**
     * The head revision of a versioned remote file; local entries have none.
     */
    @Override
    public String getLabel(boolean extended) {
        return null;
    }

    /**
     * The grid layout, see getGridLayoutResId.
     */
    @Override
    public int getGridViewType(boolean force) {
        return getGridLayoutResId(force);
    }

    /**
     * The number of revisions; entries without versions have none.
     */
    @Override
    public int getCount() {
        return 0;
    }

    /**
     * The list layout set through setViewType or the constructor.
     */
    @Override
    public int getViewType() {
        return _layoutResId;
    }

    /**
     * The id set through setUploadingTaskId.
     */
    @Override
    public int getUploadingTaskId() {
        return _uploadingTaskId;
    }

    @Override
    public void clearCache() {
        clearCachedNames();
    }

    /**
     * Only special entries (the go-premium row) report this.
     */
    @Override
    public boolean isFailed() {
        return false;
    }

    /**
     * True for files, false for folders (isDirectory).
     */
    @Override
    public boolean isVisible() {
        return !isDirectory();
    }

    @Override
    public void moveToBin() {
        // Both calls lead to reload, which is empty in this class.
        reload();
    }

    /**
     * Drops the cached names and extension so they are read again from the uri.
     */
    @Override
    public void rescan() {
        clearCachedNames();
    }
    @Override
    public boolean isPasswordable() {
        return false;
    }

    @Override
    public void reset() {
        // Base entries do not support reset; the assertion flags any call.
        Debug.assertNow();
    }

    @Override
    public void resetCredentials() {
    }

    public boolean isHidden() {
        return false;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public void notSupported() {
        // Same as reset: any call is flagged.
        Debug.assertNow();
    }

    public void onBindExtras(EntryViewHolder holder) {
    }

    public boolean isBookmarkAccount() {
        // True only for BookmarkAccountListEntry instances; bindViewHolder shows the account icon
        // for them.
        return this instanceof BookmarkAccountListEntry;
    }

    /**
     * A getSize of -1, the default here, means the size is unknown.
     */
    public boolean hasSize() {
        return !isDirectory() && getSize() != -1L;
    }

    public boolean isSideBarHeader() {
        // Sidebar headers get a white icon through ImageViewThemed in bindViewHolder.
        return this instanceof SideBarHeaderEntry;
    }

    /**
     * Fills one row or tile in a fixed order: enabled and selection state, thumbnail or icon, grid
     * placeholder, name, description, size, indicator icons, enabled states, menu, selection box
     * and premium badge. Each part is skipped when the holder lacks that view, so the same method
     * serves list and grid layouts.
     */
    public void bindViewHolder(EntryViewHolder holder) {
        EntryAdapter adapter = holder.adapter;
        holder.itemView.setEnabled(isEnabledFlag());
        holder.itemView.setFocusable(isEnabledFlag());
        // Entries in the adapter's selection are drawn activated.
        holder.itemView.setActivated(adapter.selection.contains(this));
        // image level: 0 for the list mode, 1 otherwise
        int imageLevel = adapter.viewMode == DirViewMode.List ? 0 : 1;
        // When a progress bar exists it is hidden and the icon shown, so a reused holder does not
        // keep the previous entry's progress.
        if (holder.getProgressBar() != null) {
            viewHelper.prepare();
            holder.getProgressBar();
            viewHelper.release();
            holder.getProgressBar().setVisibility(View.GONE);
            holder.getIcon().setVisibility(View.VISIBLE);
        }
        ImageView iconView = holder.getIcon();
        boolean thumbLoaded = false;
        // Thumbnail path. Any break leaves thumbLoaded false, so the icon is drawn below. Outside
        // list mode, any entry with hasThumbnail() qualifies. In list mode, the entry must also be
        // a non-directory or hidden, be rejected by DocumentsFilter or be hidden, and its holder
        // must not hide thumbnails.
        thumbnail:
        if ((adapter.viewMode != DirViewMode.List
                || (!holder.entry.isDirectory() || holder.entry.isHidden())
                && (!DocumentsFilter.INSTANCE.accepts(holder.entry.getMimeTypeName()) || holder.entry.isHidden())
                && !holder.hideThumbnail)
                && holder.entry.hasThumbnail()) {
            // A laid-out icon view records its size on the adapter, so holders not laid out yet
            // can reuse it.
            if (iconView.getWidth() != 0 && iconView.getHeight() != 0) {
                adapter.thumbWidth = iconView.getWidth();
                adapter.thumbHeight = iconView.getHeight();
            }
            ThumbnailManager thumbnails = EntryAdapter.stateTracker;
            // The listener is added once per holder; it lets the holder react when the icon's size
            // changes after layout.
            if (!holder.layoutListenerAdded) {
                iconView.addOnLayoutChangeListener(holder);
                holder.layoutListenerAdded = true;
            }
            holder.iconView = iconView;
            // If this icon view has no size yet, the adapter's last known size is used; with none
            // recorded, the thumbnail is skipped and the icon drawn.
            if (iconView.getWidth() != 0 && iconView.getHeight() != 0) {
                holder.thumbWidth = iconView.getWidth();
                holder.thumbHeight = iconView.getHeight();
            } else {
                EntryAdapter holderAdapter = holder.adapter;
                int width = holderAdapter.thumbWidth;
                if (width == 0) {
                    break thumbnail;
                }
                int height = holderAdapter.thumbHeight;
                if (height == 0) {
                    break thumbnail;
                }
                holder.thumbWidth = width;
                holder.thumbHeight = height;
            }
            String key = ThumbnailManager.buildKey(holder.entry);
            // The cache key includes the target size: a 96 by 96 icon gives the key followed by
            // "\0____96_96", so each size is cached separately.
            String sizedKey = key + "\0____" + holder.thumbWidth + "_" + holder.thumbHeight;
            ThumbnailManager.log("request", holder, -1, sizedKey);
            Object cached = thumbnails.memoryCache.get(sizedKey);
            // EMPTY_MARKER means the thumbnail is known to be missing for this size, so no request
            // is made and the icon is drawn.
            if (cached != ThumbnailManager.EMPTY_MARKER) {
                if (cached != null) {
                    // A cached bitmap is shown at once, and any older task tied to this holder is
                    // detached so it cannot overwrite it later.
                    thumbnails.setThumbnail(iconView, (Bitmap) cached);
                    ThumbnailTask task = holder.animationHandle;
                    if (task != null) {
                        task.setHolder(null);
                    }
                    thumbLoaded = true;
                } else {
                    // Without a sized hit, a bitmap cached under the unsized key is shown while
                    // the sized one is loaded.
                    Bitmap bitmap = thumbnails.cachedBitmaps.get(key);
                    ThumbnailManager.log(bitmap != null ? "reuse" : "no-reuse", holder, -1, key);
                    if (bitmap != null) {
                        thumbnails.setThumbnail(iconView, bitmap);
                        thumbLoaded = true;
                    }
                    // One task per sized key: an existing task is pointed at this holder,
                    // otherwise the holder's previous task is detached and a new one created.
                    ThumbnailTask pending = thumbnails.tasksByKey.get(sizedKey);
                    if (pending != null) {
                        if (pending.holder == holder) {
                            Debug.checkAssert(holder.animationHandle == pending);
                        } else {
                            pending.setHolder(holder);
                        }
                    } else {
                        ThumbnailTask task = holder.animationHandle;
                        if (task != null) {
                            task.setHolder(null);
                        }
                        holder.animationHandle = thumbnails.new ThumbnailTask(holder, holder.entry, sizedKey, key);
                    }
                }
            }
        }
        // Runs when no thumbnail was set: a drawable from getIconDrawable wins, then the icon id
        // through getThumbIcon; -1 leaves the view as it was.
        if (holder.getIcon() != null && !thumbLoaded) {
            ThumbnailManager.log("set-icon", holder, -1, getUri().toString());
            if (holder.getIcon() instanceof ImageViewThemed) {
                ((ImageViewThemed) holder.getIcon()).setMakeWhite(isSideBarHeader());
            }
            if (getIconDrawable() != null) {
                holder.getIcon().setImageDrawable(getIconDrawable());
            } else if (getIcon() != -1) {
                holder.getIcon().setImageResource(getThumbIcon());
                holder.getIcon().setImageLevel(imageLevel);
            }
        }
        // In layouts with a grid placeholder, it shows the thumb icon and the main icon is cleared
        // while no thumbnail is loaded; once one is loaded, the placeholder is emptied and hidden.
        if (getIcon() > 0) {
            int thumbIcon = getThumbIcon();
            ImageView placeholder = (ImageView) holder.findCachedView(R.id.grid_icon_placeholder);
            ImageView icon = holder.getIcon();
            if (placeholder != null) {
                if (thumbLoaded) {
                    placeholder.setImageResource(0);
                    placeholder.setVisibility(View.GONE);
                } else {
                    placeholder.setImageResource(thumbIcon);
                    placeholder.setVisibility(View.VISIBLE);
                    icon.setImageResource(0);
                }
                EntryViewHolder.applyEnabledState(placeholder, holder.entry._isEnabled);
            }
        }
        // Grid tiles also show the plain icon next to the label.
        if (adapter.viewMode == DirViewMode.Grid && getIcon() != -1 && holder.getLabelIcon() != null) {
            holder.getLabelIcon().setImageResource(getIcon());
            holder.getLabelIcon().setImageLevel(imageLevel);
        }
        if (holder.getLabel() != null) {
            String name = getName();
            // Names over 256 characters keep the first 128 and last 128 joined by the marker text,
            // so 300 characters become 128 + marker + 128; the result is both the label and the
            // content description.
            if (name.length() > 256) {
                name = name.substring(0, 128) + "\\u2026" + name.substring(name.length() - 128, name.length());
            }
            holder.itemView.setContentDescription(name);
            holder.getLabel().setText(name);
        }
        if (holder.getDescription() != null) {
            // Helper text wins; null falls back to getDescription, the formatted timestamp, and
            // empty text hides the view.
            CharSequence description = viewHelper.getDescriptionText(this, adapter.sortOrder, adapter.host.getDirUri());
            if (description == null) {
                description = getDescription();
            }
            if (!TextUtils.isEmpty(description)) {
                holder.getDescription().setVisibility(View.VISIBLE);
                holder.getDescription().setText(description);
            } else {
                holder.getDescription().setVisibility(View.GONE);
            }
        }
        if (holder.getFileSize() != null) {
            Uri dir = adapter.host.getDirUri();
            // Helper info wins; otherwise the short formatted size when hasSize, else empty, which
            // hides the size and its divider.
            String size = viewHelper.getExtraInfo(this, dir);
            if (size == null) {
                if (hasSize()) {
                    size = FileUtils2.formatFileSizeShort(getSize());
                } else {
                    size = "";
                }
            }
            // The divider between description and size appears only when both show text.
            boolean hasDescription = holder.getDescription() != null
                    && holder.getDescription().getVisibility() == View.VISIBLE
                    && holder.getDescription().getText().length() > 0;
            if (TextUtils.isEmpty(size)) {
                holder.getFileSize().setVisibility(View.GONE);
                ViewUtils.makeGone(holder.getSizeDivider());
            } else {
                ViewUtils.showIf(holder.getSizeDivider(), hasDescription);
                holder.getFileSize().setVisibility(View.VISIBLE);
                holder.getFileSize().setText(size);
            }
        }
        if (holder.getIndicators() != null) {
            ImageView bookmarkView = (ImageView) holder.findCachedView(R.id.is_bookmark_imageview);
            DirViewMode mode = holder.adapter.viewMode;
            // Tracks whether any indicator is visible, to decide at the end whether the indicator
            // row stays.
            boolean hasIndicator;
            if (bookmarkView != null) {
                if (_isBookmark) {
                    bookmarkView.setVisibility(View.VISIBLE);
                    bookmarkView.setImageResource(R.drawable.ic_favs_grey);
                    hasIndicator = true;
                } else {
                    bookmarkView.setVisibility(View.GONE);
                    hasIndicator = false;
                }
            } else {
                hasIndicator = false;
            }
            if (holder.getAccountIconView() != null) {
                if (isBookmarkAccount()) {
                    ImageView accountView = holder.getAccountIconView();
                    // In grid mode the account view is left unchanged, but hasIndicator is still
                    // set for bookmark accounts.
                    if (holder.adapter.viewMode != DirViewMode.Grid) {
                        Uri uri = UriOps.resolveUriOrSelf(getUri(), true, true);
                        Uri containerUri;
                        // For an entry inside a zip or rar whose container is an account Uri, the
                        // icon is looked up from the archive Uri instead, so it shows the account.
                        if ("zip".equals(uri.getScheme())) {
                            containerUri = ZipUris.getArchiveUri(uri);
                        } else if ("rar".equals(uri.getScheme())) {
                            containerUri = ArchiveUris.getArchiveUri(uri);
                        } else {
                            containerUri = null;
                        }
                        if ((containerUri != null && "account".equals(containerUri.getScheme())
                                ? AccountType.fromUri(containerUri) : null) != null) {
                            Uri archiveUri;
                            if (uri.getScheme().equals("zip")) {
                                archiveUri = ZipUris.getArchiveUri(uri);
                            } else if (uri.getScheme().equals("rar")) {
                                archiveUri = ArchiveUris.getArchiveUri(uri);
                            } else {
                                archiveUri = null;
                            }
                            if (archiveUri != null) {
                                uri = archiveUri;
                            }
                        }
                        // 0 means the Uri has no account icon, and the view is hidden.
                        int accountIcon = UriOps.getIconRes(uri);
                        if (accountIcon != 0) {
                            accountView.setVisibility(View.VISIBLE);
                            accountView.setImageResource(accountIcon);
                            boolean dark = ThemeUtils.isDarkTheme(holder.itemView.getContext());
                            // Every account icon except ic_soldatra is tinted: the dark indicator
                            // colour on dark themes, white otherwise. ic_soldatra keeps its own
                            // colours.
                            if (accountIcon != R.drawable.ic_soldatra) {
                                accountView.setColorFilter(BaseApplication.get().getResources()
                                        .getColor(dark
                                        ? R.color.fb_list_item_indicator_color_dark
                                        : R.color.white), PorterDuff.Mode.SRC_IN);
                            } else {
                                accountView.setColorFilter(null);
                            }
                        } else {
                            accountView.setVisibility(View.GONE);
                        }
                    }
                    hasIndicator = true;
                } else {
                    holder.getAccountIconView().setVisibility(View.GONE);
                }
            }
            if (holder.getSharedIcon() != null) {
                ((ImageViewThemed) holder.getSharedIcon()).applyTint();
                // Shown for entries isLoaded reports, when the host enables it; pinned entries get
                // the shared-with-me icon, others the shared-files icon.
                if (isLoaded() && adapter.host.isSharedIndicatorEnabled()) {
                    holder.getSharedIcon().setVisibility(View.VISIBLE);
                    int sharedIcon = viewHelper.getSharedFilesIcon(mode);
                    if (isPinned()) {
                        sharedIcon = viewHelper.getSharedWithMeIcon(mode);
                    }
                    holder.getSharedIcon().setImageResource(sharedIcon);
                    hasIndicator = true;
                } else {
                    holder.getSharedIcon().setVisibility(View.GONE);
                }
            }
            ImageView statusView = holder.getStatusIcon();
            boolean showIndicators = true;
            if (statusView != null) {
                ((ImageViewThemed) statusView).applyTint();
                // Status priority: pending upload first, using the failed icon once setPendingErrorStatus has
                // stored an error. Waiting for download comes next, then available offline.
                // Available offline with no stored file path shows the failed icon.
                if (_isPendingUpload) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(pendingErrorStatus != null
                            ? viewHelper.getUploadFailedIcon(mode) : viewHelper.getUploadingIcon(mode));
                } else if (_isWaitingForDownload) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(viewHelper.getDownloadingIcon(mode));
                } else if (_isAvailableOffline) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(getAvailableOfflineFilePath() != null
                            ? viewHelper.getOfflineIcon(mode) : viewHelper.getUploadFailedIcon(mode));
                } else {
                    statusView.setVisibility(View.GONE);
                    // With no status shown, the row stays only if another indicator is visible;
                    // any status icon keeps it visible.
                    showIndicators = hasIndicator;
                }
            } else {
                showIndicators = hasIndicator;
            }
            holder.getIndicators().setVisibility(showIndicators ? View.VISIBLE : View.GONE);
        }
        // Every row part follows the enabled flag; setEnabledIfNotNull skips views the layout
        // lacks.
        EntryViewHolder.setEnabledIfNotNull(holder.getLabel(), isEnabledFlag());
        EntryViewHolder.setEnabledIfNotNull(holder.getFileSize(), isEnabledFlag());
        EntryViewHolder.setEnabledIfNotNull(holder.getDescription(), isEnabledFlag());
        EntryViewHolder.applyEnabledState(holder.getIcon(), isEnabledFlag());
        EntryViewHolder.applyEnabledState(holder.getMenuIcon(), isEnabledFlag());
        EntryViewHolder.applyEnabledState(holder.getSharedIcon(), isEnabledFlag());
        EntryViewHolder.applyEnabledState((ImageView) holder.findCachedView(R.id.is_bookmark_imageview), isEnabledFlag());
        EntryViewHolder.applyEnabledState(holder.getStatusIcon(), isEnabledFlag());
        EntryViewHolder.setEnabledIfNotNull(holder.getSizeDivider(), isEnabledFlag());
        EntryViewHolder.applyEnabledState(holder.getExtraIconView(), isEnabledFlag());
        EntryViewHolder.setEnabledIfNotNull(holder.getLocationImage(), isEnabledFlag());
        EntryViewHolder.setEnabledIfNotNull(holder.findCachedView(R.id.file_location_description_divider), isEnabledFlag());
        // The helper may adapt the shared and status icons to the view mode; DEFAULT does nothing.
        viewHelper.applyIconMode(holder.getSharedIcon(), adapter.viewMode);
        viewHelper.applyIconMode(holder.getStatusIcon(), adapter.viewMode);
        if (holder.getMenuIcon() != null) {
            View menu = holder.getMenuIcon();
            // The click listener is always set, but the menu only appears when the adapter shows
            // menus and nothing is selected.
            menu.setOnClickListener(holder);
            if (adapter.showMenu && adapter.selection.isEmpty()) {
                menu.setVisibility(View.VISIBLE);
                EntryViewHolder.setEnabledIfNotNull(menu, isEnabledFlag());
            } else {
                ViewUtils.hide(menu);
            }
        }
        if (holder.getSelectionView() != null) {
            // Selection boxes follow the adapter's selection mode, not this entry's own state.
            if (adapter.selectionActive) {
                holder.getSelectionView().setVisibility(View.VISIBLE);
            } else {
                holder.getSelectionView().setVisibility(View.GONE);
            }
        }
        View premiumView = holder.findCachedView(R.id.entry_premium_item);
        if (premiumView != null) {
            if (_isPremium) {
                premiumView.setVisibility(View.VISIBLE);
            } else {
                premiumView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Java serialization swaps the entry for a SerializedEntry holding only the Uri, so no cached
     * state or flag is written; the assertion checks that updateLegacy ran first.
     */
    public final Object writeReplace() throws ObjectStreamException {
        Debug.checkAssert(allowSerialization);

        return new SerializedEntry(getUri());
    }

    @Override
    public String getResolvedMimeType() {
        return getMimeType();
    }

    /**
     * Reached through delete(), which is final and only forwards here.
     */
    public abstract void performDelete() throws CanceledException, IOException;

    @Override
    @Nullable
    public final InputStream openStream() throws IOException {
        return openPreview(null);
    }

    public InputStream openStream(@Nullable String etag) throws IOException {
        // The base stream takes no etag, so a non-null one asserts.
        Debug.checkAssert(etag == null);

        return openRawInputStream();
    }

    /**
     * isDirectory() entries cannot be read and throw. Mounted vault files are decrypted through
     * Vault.openStream, which takes no etag.
     */
    @Override
    final public @Nullable InputStream openPreview(@Nullable String etag) throws IOException {
        if (isDirectory()) {
            throw new IOException();
        } else if (!isMounted()) {
            return openStream(etag);
        } else {
            Debug.checkAssert(etag == null);
            return Vault.openStream(getUri());
        }
    }

    @Override
    public long getDownloadedBytes() {
        return 0;
    }

    @Override
    public long getSize() {
        // -1 means unknown; hasSize and getDecryptedSize check for it.
        return -1L;
    }

    @Override
    public final void delete() throws CanceledException, IOException {
        performDelete();
    }

    @Override
    public final void open() {

    }

    @Override
    public final void cancelDownload() {

    }

    /**
     * The old Uri must be read before renameInSource changes it. Afterwards ext and decryptedName are
     * cleared so they are recomputed from the new name.
     */
    @Override
    public final void rename(String newName) throws Throwable {
        Uri oldUri = getUri();
        renameInSource(newName);
        Uri newUri = getUri();
        moveEntry(oldUri, newUri, newName);
        clearCachedNames();
    }

    public void renameInSource(String newName) throws Throwable {
        // Subclasses that can rename override this; the base throws, so rename stops before any
        // notification or cache change.
        throw new UnsupportedOperationException();
    }

    public void moveEntry(Uri oldUri, Uri newUri, String newName) {
        // Notifies the move with getMimeTypeName, which can still be the cached old extension
        // because rename clears caches only afterwards.
        UriOps.notifyMoved(oldUri, newUri, getMimeTypeName());
    }

    public final void clearCachedNames() {
        // Clears the derived name forms and types; the file id, icon, description text and
        // decryptedSize stay.
        decryptedName = null;
        ext = null;
        nameToLower = null;
        decryptedNameToLower = null;
        _resolvedMimeType = null;
    }

    @Override
    public @Nullable Bundle getArguments() {
        return xargs;
    }

    @Override
    public final boolean isOwnAccount() {
        // No file id means no account, so false; otherwise the id's account is compared with the
        // logged-in user id.
        FileId id = getId();
        if (id == null) {
            return false;
        }
        String myAccount = BaseApplication.getLoginInstance().getUserId();
        return id.getAccount().equals(myAccount);
    }

    @Override
    public final boolean isPinned() {
        FileId id = getId();
        if (id == null) {
            return false;
        }
        String myAccount = BaseApplication.getLoginInstance().getUserId();
        // When both the user id and the id's account are empty, no other owner is reported.
        if (TextUtils.isEmpty(myAccount) && TextUtils.isEmpty(id.getAccount())) {
            return false;
        }
        // Any other mismatch, including an empty user id with a non-empty account on the id,
        // counts as pinned.
        return !id.getAccount().equals(myAccount);
    }

    @Override
    public final boolean isSelectable() {
        // Requires a file id; openReadDescriptor refuses entries that fail this check.
        return isOwnAccount() || isPinned();
    }

    @Override
    public Uri getContentUri() {
        return UriOps.resolveUri(getUri());
    }

    @Override
    public RecentFile.Type getRecentType() {
        return null;
    }

    @Override
    public FileId getFileId() {
        return null;
    }

    @Override
    public boolean isOffline() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void setMimeType(String mimeType) {
    }

    @Override
    public ParcelFileDescriptor openFileDescriptor(String mode, boolean signal) throws IOException {
        return null;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public boolean isSpecialFolder() {
        return false;
    }

    @Override
    public boolean isCached() {
        return false;
    }

    @Override
    public boolean hasThumbnail() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public @Nullable Drawable getIconDrawable() {
        return null;
    }

    @Override
    public boolean isCloud() {
        // Both follow the enabled flag; isOpenable relies on isNew.
        return isEnabledFlag();
    }

    @Override
    public boolean isNew() {
        return isEnabledFlag();
    }

    /**
     * Mounted vault files show their decrypted name; all others fall back to getFileName.
     */
    public String getDisplayName() {
        // Calls isMounted, which may decrypt the vault header on first use; only mounted entries
        // show the decrypted name.
        if (isMounted() && decryptedName != null) {
            return decryptedName;
        }

        return getFileName();
    }

    @Override
    public FileEntry getChild(int position) {
        // Returns this entry for any position.
        return this;
    }

    @Override
    public SharedType getSharedType() {
        return null;
    }

    @Override
    @NonNull
    public String toString() {
        // The Uri text, or "null" when getUri returns null.
        return new StringBuilder("").append(getUri()).toString();
    }

    public interface EntryViewHelper {
        /**
         * Fallback helper: fixed icons for every view mode, no-op hooks and null texts, so
         * bindViewHolder uses its own description and size.
         */
        EntryViewHelper DEFAULT = new EntryViewHelper() {
            @Override
            public final int getNoTaskId() {
                return -1;
            }

            @Override
            public final void prepare() {
            }

            @Override
            public final boolean isOverlayVisible(@NonNull FileEntry entry, @NonNull EntryViewHolder holder) {
                return false;
            }

            @Override
            public final String formatSize(long fullSize) {
                return null;
            }

            @Nullable
            @Override
            public final String getExtraInfo(@NonNull FileEntry entry, @Nullable Uri uri) {
                return null;
            }

            @Override
            public final String getDescriptionText(@NonNull FileEntry entry, @NonNull DirSort sort, @Nullable Uri uri) {
                return null;
            }

            @Override
            public final void applyIconMode(@Nullable ImageView image, @NonNull DirViewMode viewMode) {
            }

            @Override
            public final boolean isBindingSkipped(@NonNull EntryViewHolder holder) {
                return false;
            }

            @Override
            public final void reset() {
            }

            @Override
            public final void release() {
            }

            @Override
            public final int getUploadingIcon(@NonNull DirViewMode viewMode) {
                return R.drawable.ic_uploading;
            }

            @Override
            public final int getUploadFailedIcon(@NonNull DirViewMode viewMode) {
                return R.drawable.ic_upload_failed;
            }

            @Override
            public final int getDownloadingIcon(@NonNull DirViewMode viewMode) {
                return R.drawable.ic_downloading;
            }

            @Override
            public final int getOfflineIcon(@NonNull DirViewMode viewMode) {
                return R.drawable.ic_avail_offline;
            }

            @Override
            public final int getSharedWithMeIcon(@NonNull DirViewMode viewMode) {
                return R.drawable.ic_shared_with_me;
            }

            @Override
            public final int getSharedFilesIcon(@NonNull DirViewMode viewMode) {
                return R.drawable.ic_shared_files;
            }
        };

        int getSharedFilesIcon(@NonNull DirViewMode viewMode);

        int getSharedWithMeIcon(@NonNull DirViewMode viewMode);

        int getOfflineIcon(@NonNull DirViewMode viewMode);

        int getDownloadingIcon(@NonNull DirViewMode viewMode);

        int getUploadingIcon(@NonNull DirViewMode viewMode);

        int getUploadFailedIcon(@NonNull DirViewMode viewMode);

        int getNoTaskId();

        boolean isBindingSkipped(@NonNull EntryViewHolder holder);

        boolean isOverlayVisible(@NonNull FileEntry entry, @NonNull EntryViewHolder holder);

        void applyIconMode(@Nullable ImageView image, @NonNull DirViewMode viewMode);

        String formatSize(long fullSize);

        void reset();

        void prepare();

        void release();

        String getDescriptionText(@NonNull FileEntry entry, @NonNull DirSort dirSort, @Nullable Uri dir);

        @Nullable String getExtraInfo(@NonNull FileEntry entry, @Nullable Uri dir);

        /** The icon of the backups folder; 0 for the app's default one. */
        default int getBackupsIconRes() {
            return 0;
        }

        /** Whether a list row shows the entry as music (artist and duration instead of size). */
        default boolean isMusicListItem(@NonNull FileEntry entry, @NonNull EntryViewHolder holder) {
            String mime = entry.getMimeType();
            // Example: "audio/mpeg" counts, while a null MIME type, as folders have, does not.
            return mime != null && mime.startsWith("audio/");
        }

        /** Whether the row shows the duration of media entries. */
        default boolean showsDuration(@NonNull EntryViewHolder holder) {
            return false;
        }

        /** The description of a backup folder from its backup time; null for the default one. */
        @Nullable
        default String formatBackupDate(long timestamp) {
            return null;
        }
    }
}
