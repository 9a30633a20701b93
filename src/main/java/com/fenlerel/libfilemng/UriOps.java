/*
 * Turns Uris of many schemes (file, content, account, zip, rar, storage, ftp, smb and several
 * app-internal ones) into entries, file paths, display names, icons, breadcrumbs and streams, and
 * keeps the platform media store in step with local file changes. Nearly every method switches on
 * the Uri scheme and hands off to the matching provider, loader or fragment helper. Content Uris
 * are first mapped to file or archive Uris by resolveContentUri, whose answers are memoised in
 * uriCache and reused by getLocationInfo, resolveUri, isArchiveUri and the name lookups. Account
 * work goes through the static accountApi, chosen once at class load, and app-level hooks go
 * through the replaceable listener. EntryPipe links a caller's writes to a background UploadTask
 * through a pipe and waits on a lock until the task finishes.
 */
package com.fenlerel.libfilemng;

import app.util2.DialogUtils;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.documentfile.provider.DocumentFile;

import app.market.KnownPackages;
import com.android.billingclient.api.p_2;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.archive.rar.RarProvider;
import com.fenlerel.archive.zip.ZipProvider;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.ContentEntry;
import com.fenlerel.libfilemng.entry.DataEntry;
import com.fenlerel.libfilemng.entry.DocumentFileEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.entry.RarFileEntry;
import com.fenlerel.libfilemng.entry.ZipDirEntry;
import com.fenlerel.libfilemng.entry.ZipFileEntry;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.archive.rar.RarBrivaRia;
import com.fenlerel.libfilemng.fragment.archive.zip.ZipBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.libfilemng.fragment.documentfile.DocumentFileFragment;
import com.fenlerel.libfilemng.fragment.local.LocalBrivaRia;
import com.fenlerel.libfilemng.fragment.remoteshares.RemoteSharesFragment;
import com.fenlerel.libfilemng.fragment.root.RootBrivaRia;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.AccountApi;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.exceptions.FolderNotFoundException;
import com.fenlerel.office.exceptions.MsCloudUploadTooLarge;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.office.offline.PendingUploadsFragment;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.provider.EntryUriProvider;
import com.fenlerel.util.sdenv.StorageType;

import accounts.CloudUris;
import accounts.UriPaths;
import app.filebrowser.actions.ContentUriUtils;
import app.filebrowser.actions.SearchManager;
import app.filebrowser.actions.MediaFormatUpdater;
import app.filebrowser.actions.MenuEntryInfo;
import app.filebrowser.actions.ConversionRequest;
import app.filebrowser.actions.ScanResultWaiter;
import app.filebrowser.actions.UploadTask;
import com.fenlerel.threads.ThreadUtils;
import archive.ArchiveUris;
import app.bookmarks.BookmarksFragment;
import app.bookmarks2.BookmarkManager;
import app.accounts.CloudHelper;
import files.api.UploadCallback;
import cloud.UploadTarget;
import app.cloud.api.CloudCallTask;
import app.prefs.ResultToken;
import app.util2.AppUtils;
import app.util2.MimeTypes;
import app.concurrent.BackgroundThread;
import app.concurrent.ResultTask;
import app.filemanager.ErrorCallback;
import app.filemanager.FileVisibility;
import files.api.FilesApi;
import com.fenlerel.io.ProgressNotificationInputStream.ProgressListener;
import filesource.FileEntry;
import app.ftp.FtpProvider;
import helpers.FileIcons;
import loader.EntryLoader;
import navigation.FragmentFactory;
import app.entries.PurchaseUtils;
import rar.ArchiveUriResolution;
import smb.SmbProvider;
import storage.StorageVolumeManager;
import storage.VolumeInfo;
import app.storage.uri.StorageUriUtils;
import app.provider.BlockingTask;
import upload.UploadOperation;
import app.util.FileUtils2;
import app.util.IoUtils;
import app.util.UploadHandle;
import zip.browse.ZipListLoader;
import pelvivik.ZipUris;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * A static-only helper that inherits the content Uri checks of ContentUriUtils and adds scheme
 * dispatch for every location type the file manager knows.
 */
@SuppressWarnings("rawtypes")
public final class UriOps extends ContentUriUtils {

    /**
     * The MediaStore Files table of the "external" volume; queryMediaFiles returns it for the
     * "files" type, hasMediaEntries queries it and updateMediaStore deletes rows from it.
     */
    @NonNull
    public final static Uri filesUri = MediaStore.Files.getContentUri("external");

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public final static ConcurrentHashMap<String, Uri> uriCache =
            new ConcurrentHashMap<>();

    /**
     * Regex-escaped form of "/", for APIs such as String.split that take a pattern rather than a
     * literal.
     */
    public static final String quotedSlash = Pattern.quote("/");

    /**
     * Assigned exactly once by the static block below and never null afterwards, so callers can
     * invoke it without checks; with the fallback in place, account lookups simply report nothing.
     */
    public static final AccountApi accountApi;

    static {
        // Class.newInstance needs an accessible no-argument constructor; any Throwable, including
        // linkage errors from a missing class, sends control to the fallback.
        AccountApi api;
        try {
            api = (AccountApi) AccountMethods.class.newInstance();
        } catch (Throwable e) {
            // A missing class is logged only when the URI_OPS_LOGS flag is on; any other failure
            // always prints its stack trace.
            if (e instanceof ClassNotFoundException) {
                if (DebugFlags.URI_OPS_LOGS.on)
                    Log.e("UriOps", "", e);
            } else {
                e.printStackTrace();
            }
            api = null;
        }
        if (api == null) {
            // no account support available: every operation is a no-op
            api = new AccountApi() {
                @Override
                public final boolean accountExist(Uri uri) {
                    return false;
                }

                @Override
                public final int addFileAvailableOffline(Uri uri, String fileName, String mimeType, String revision) {
                    return 0;
                }

                @Override
                public final int addFileAvailableOfflinePath(Uri uri, String path, String revision) {
                    return 0;
                }

                @Override
                public final void backupUploadNew(String path, String name, long size, long timestamp) {}

                @Override
                public final void backupUploadVersion(String path, long size, long timestamp, FileId fileId) {}

                @Override
                public final void clearPersistedAccountListCache() {}

                @Override
                public final BasicBrivaRia createAccountFilesFragment(Uri uri) {
                    return null;
                }

                @Override
                public final BasicBrivaRia createAccountsListFragment() {
                    return null;
                }

                @Override
                public final Object createDuplicateFolderIfNeededMSCloudSyncImpl(Uri uri, String name) {
                    return null;
                }

                @Override
                public final Object createEntryForUriImpl(Uri uri) {
                    return null;
                }

                @Override
                public final Object createMSCloudEntry(FileId fileId) {
                    return null;
                }

                @Override
                public final Object createMSCloudVersionEntry(FileEntry entry, Revision revision) {
                    return null;
                }

                @Override
                public final Object createNewFolderSyncImpl(Uri uri, BaseAccount account, String name,
                        Files.DeduplicateStrategy strategy) {
                    return null;
                }

                @Override
                public final Object createNewFolderSyncImpl(Uri uri, String name) {
                    return null;
                }

                @Override
                public final boolean deleteAccount(Uri uri) {
                    return false;
                }

                @Override
                public final void deleteAllCachedEntryData() {}

                @Override
                public final Object[] enumAccountImpl(Uri uri, boolean readService) {
                    return null;
                }

                @Override
                public final void enumAccountsImpl(ArrayList accounts, boolean refresh) {}

                @Override
                public final Object findAccountImpl(Uri uri) {
                    return null;
                }

                @Override
                public final File getAvailableOfflineFile(Uri uri) {
                    return null;
                }

                @Override
                public final Object[] getCachedEntries(Uri uri, String... names) {
                    return null;
                }

                @Override
                public final Object getCachedMsCloudListEntry(FileId fileId) {
                    return null;
                }

                @Override
                public final Object getCurrentMSCloudAccount() {
                    return null;
                }

                @Override
                public final List getLocationInfo(Uri uri) {
                    return null;
                }

                @Override
                public final DirectoryLoader getMdCloudLibraryLoader(Uri uri,
                        FileExtFilter filter, search.PaginatorFactory factory) {
                    return null;
                }

                @Override
                public final FileEntry getNonCreatedEntry(PendingUploadEntry entry, Uri uri) {
                    return null;
                }

                @Override
                public final List getOfflineCachedRecents() {
                    return null;
                }

                @Override
                public final List getOfflineFiles() {
                    return null;
                }

                @Override
                public final Bitmap getThumbnailFromCache(FileId fileId, long timestamp) {
                    return null;
                }

                @Override
                public final boolean isAvailableOffline(Uri uri) {
                    return false;
                }

                @Override
                public final boolean isWaitingFowDownload(Uri uri) {
                    return false;
                }

                @Override
                public final void onFileMoved(Uri oldUri, Uri newUri) {}

                @Override
                public final InputStream openInputStream(Uri uri, String revision) {
                    return null;
                }

                @Override
                public final void removeCursorAndProgressTimestamp(Uri uri) {}

                @Override
                public final void removeFileAvailableOffline(Uri uri, int status, String path) {}

                @Override
                public final void removeFromAbortedLogins(Uri uri) {}

                @Override
                public final void removeGlobalNewAccountListener(AccountApi.AccountListener accountListener) {}

                @Override
                public final void replaceGlobalNewAccountListener(AccountApi.AccountListener accountListener) {}

                @Override
                public final void resetEnumBackupsTimestamp() {}

                @Override
                public final void restoreFromBinByFileId(FileId fileId) {}

                @Override
                public final void setAvailableOfflineFiles(List files) {}

                @Override
                public final void setCacheRevision(Uri uri, String revision) {}

                @Override
                public final void setNeedRecentInfoUpdateFromServer(String fileId, int value) {}

                @Override
                public final void setRecentInfo(long timestamp, RecentFile.Type type, String name) {}

                @Override
                public final void setThumbnail(Uri uri, InputStream stream, String mimeType, long timestamp,
                        String revision) {}

                @Override
                public final int updateAvailableOffline(Uri uri, String revision) {
                    return 0;
                }

                @Override
                public final void updateWaitingStatus(Uri uri, boolean waiting) {}

                @Override
                public final void uploadFile(Uri uri, UploadTarget target, File file, String name,
                        Files.DeduplicateStrategy strategy, boolean notify) {}

                @Override
                public final void uploadFile(Uri uri, UploadTarget target, File file, String name,
                        Files.DeduplicateStrategy strategy, boolean notify, int flags) {}

                @Override
                public final UploadHandle uploadFileToMSCloud(Uri sourceUri, Uri targetUri, String path,
                        app.accounts.AccountListener listener, UploadCallback callback, String mimeType,
                        Files.DeduplicateStrategy strategy, String sessionId, String uploadParams, Uri parentUri,
                        boolean allowDuplicates, String uploadOptions, StreamCreateResponse response) {
                    // The only fallback member that reports a failure actively: it hands an
                    // UnsupportedOperationException to the callback's onError, so a caller waiting
                    // on the callback learns of the failure as well as getting the null handle.
                    if (callback != null) {
                        UnsupportedOperationException error = new UnsupportedOperationException();
                        ((UploadOperation) callback).onError(error);
                    }
                    return null;
                }

                @Override
                public final Object uploadStreamImpl(Object account, Uri uri, String id, InputStream stream,
                        String name, String mimeType, long size, Files.DeduplicateStrategy strategy,
                        String path, String resourceRef, Date date) {
                    return null;
                }

                @Override
                public final boolean writeSupported(Uri uri) {
                    return false;
                }
            };
        }
        accountApi = api;
    }

    /**
     * Per-thread copy buffer used by writeEntry, 4096 bytes or 1024 when SLOW_PASTE is on. Being a
     * ThreadLocal, concurrent writes on different threads never share bytes; the WeakReference
     * lets the collector reclaim an idle buffer, so writeEntry checks for a cleared reference and
     * allocates a fresh one.
     */
    public static ThreadLocal<WeakReference<byte[]>> copyBuffer =
            new ThreadLocal<WeakReference<byte[]>>() {
                @Override
                public WeakReference<byte[]> initialValue() {
                    return new WeakReference<>(
                            new byte[DebugFlags.SLOW_PASTE.on ? 1024 : 4096]);
                }
            };

    /**
     * Hooks into the rest of the app; replace it at startup. The EMPTY default answers null from
     * listChildren, so listEntries on an unknown scheme throws, and its getSortComparator fails an
     * assertion.
     */
    @NonNull
    public static UriOpsListener listener = UriOpsListener.EMPTY;

    /**
     * Builds the breadcrumb list for a location by scheme. Returns null for a null Uri, for ftp
     * and smb, for a content Uri of the entry provider that cannot be resolved to a readable file,
     * and for any scheme not listed; the last case first calls listener.onStart.
     */
    public static List<LocationInfo> getLocationInfo(Uri uri) {
        if (uri == null)
            return null;

        String scheme = uri.getScheme();
        if ("account".equals(scheme) || "remotefiles".equals(scheme))
            return accountApi.getLocationInfo(uri);
        else if ("file".equals(scheme)) {
            return LocalBrivaRia.buildLocationList(uri);
        } else if ("zip".equals(scheme))
            return ZipBrivaRia.buildLocationInfos(uri);
        else if ("rar".equals(scheme))
            return RarBrivaRia.buildLocationInfos(uri);
        else if ("content".equals(scheme)) {
            String authority = uri.getAuthority();
            if (ZipProvider.AUTHORITY.equals(authority))
                return ZipBrivaRia.buildLocationInfos(uri);
            else if (RarProvider.AUTHORITY.equals(authority))
                return RarBrivaRia.buildLocationInfos(uri);
            else if (EntryUriProvider.AUTHORITY.equals(authority)) {
                // The entry provider wraps other Uris, so it is resolved with noNetworking=true,
                // which yields only a readable local file, and the breadcrumbs of that file are
                // built by recursion.
                Uri fileUri = resolveContentUri(uri, false, true);
                if (fileUri != null)
                    return getLocationInfo(fileUri);
                return null;
            } else {
                // Any other content Uri is a single crumb: its display name, or the "attachment"
                // string when the provider gives none, e.g. a nameless mail attachment becomes one
                // LocationInfo labelled with that resource string and pointing at the same Uri.
                List<LocationInfo> list = new ArrayList<>();
                FragmentFactory.ExtraFragmentCreator extraFactory = FragmentFactory.extraFactory;
                String displayName = getContentDisplayName(uri);
                String name;
                if (TextUtils.isEmpty(displayName))
                    name = BaseApplication.get().getString(R.string.attachment);
                else
                    name = displayName;
                list.add(new LocationInfo(name, uri));
                return list;
            }
        } else if ("ftp".equals(scheme)) {
            // Throws NullPointerException when no FTP provider is installed; with one present the
            // result is still null.
            Objects.requireNonNull(FtpProvider.instance);
            return null;
        } else if ("smb".equals(scheme)) {
            Objects.requireNonNull(SmbProvider.instance);
            return null;
        } else if ("root".equals(scheme))
            return RootBrivaRia.getRootLocations();
        else if ("storage".equals(scheme)) {
            return DocumentFileFragment.buildLocationList(uri);
        } else if ("deepsearch".equals(scheme)) {
            return DeepSearchFragment.buildSearchLocations(uri);
        } else if ("chats".equals(scheme)) {
            return ChatsFragment.createLocations();
        } else if ("rshares".equals(scheme)) {
            return RemoteSharesFragment.getRemoteSharesLocations();
        } else if ("pending_uploads".equals(scheme)) {
            return PendingUploadsFragment.buildLocationList();
        }

        listener.onStart();

        return null;
    }

    /**
     * Maps a media type name to its MediaStore table; null means "files" and any other unknown
     * name throws IllegalArgumentException carrying that name.
     */
    public static Uri getMediaUri(@Nullable String type) {
        if (type == null)
            type = "files";

        if (type.equals("files")) {
            return filesUri;
        } else if (type.equals("audio")) {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (type.equals("images")) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (type.equals("video")) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else
            throw new IllegalArgumentException(type);
    }

    /**
     * Runs a LIKE query on the _data column with the pattern startingDir + "%" + ext, so
     * "/sdcard/Music" and ".mp3" match any path that starts with that prefix and ends in .mp3 at
     * any depth; with both null the pattern is "%" and every row matches. Pass a slash-terminated
     * startingDir to stay inside one folder.
     */
    @NonNull
    public static Cursor queryMediaFiles(@Nullable String type,
                                         @Nullable String startingDir, @Nullable String ext, @Nullable String orderBy, @Nullable String[] projection)
    {
        if (startingDir == null)
            startingDir = "";
        if (ext == null)
            ext = "";

        Uri contentUri = getMediaUri(type);

        Cursor result;
        try {
            result = BaseApplication.get().getContentResolver().query(contentUri,
                    projection, MediaStore.Files.FileColumns.DATA + " like ?",
                    new String[]{startingDir + "%" + ext}, orderBy);
        } catch (RuntimeException re) {
            // The exception is always rethrown; it is reported as an assertion only when
            // write-storage permission is held, so a failure without that permission reaches the
            // caller unreported.
            if (BaseApplication.hasWriteStoragePermission())
                Debug.assertCause(re);
            throw re;
        }

        return result;
    }

    public static EntryPipe createCopyPipe(@Nullable FileEntry srcEntry,
                                           @NonNull Uri uri, @NonNull String action,
                                           @Nullable String type, boolean isUiFlow)
            throws Exception {
        // Creates a pipe: the read end feeds the UploadTask on a background thread, and the write
        // end is returned as an EntryPipe. The caller writes the content, calls close(), which
        // blocks until EntryPipe.finish2 marks the pipe finished, and then reads the entry with
        // getResult2; the task is handed both descriptors and dst for this.
        final ParcelFileDescriptor[] fds =
                ParcelFileDescriptor.createReliablePipe();

        final FileInputStream src = new FileInputStream(fds[0].getFileDescriptor());
        EntryPipe dst = new EntryPipe(fds[1]);

        final UploadTask target = new UploadTask(
                uri, type, src, srcEntry, action, fds, dst, isUiFlow);

        new BackgroundThread(target).start();

        return dst;
    }

    public static String getAccountPath(Uri uri) {
        final AccountType accountType = AccountType.fromUri(uri);
        String result;
        if (accountType == AccountType.Google)
            result = p_2.m(uri);
        else if (accountType == AccountType.BoxNet)
            result = UriPaths.joinPathSegments(uri);
        else if (accountType == AccountType.DropBox) {
            result = uri.getPath();
            if (result.endsWith("/"))
                result = result.substring(0, result.length() - 1);
            result = "dropbox://" + result;
        } else if (((accountType == AccountType.SkyDrive)) || accountType == AccountType.MsalGraph)
            result = accounts.UriUtils.getParentPath(uri);
        else if (accountType == AccountType.Amazon)
            result = UriPaths.joinPathSegments(uri);
        else if (accountType == AccountType.MsCloud)
            result = CloudUris.getPath(uri, false);
        else
            result = uri.toString();
        return result;
    }

    /**
     * May return < 0 in case {@param subfolder} is not really the descendent of {@param parent}
     * @return 0 if equal, 1 if first level children, 2 if second level a.s.o, -1 in case relation
     * between the items can not be determined/
     */
    public static int getRelativeDepth(@NonNull String parent, @NonNull String subfolder) {
        // Both paths must be non-empty and absolute; otherwise an assertion is reported and -1
        // returned.
        if (Debug.assertNot(TextUtils.isEmpty(parent)) ||
            Debug.assertNot(TextUtils.isEmpty(subfolder)) ||
            Debug.assertNotWith(parent.charAt(0) != '/', parent) ||
            Debug.assertNotWith(subfolder.charAt(0) != '/', subfolder))
            return -1;

        // A textual prefix test only; the separator check below rejects look-alikes such as parent
        // "/a/b" with subfolder "/a/bc", where the character after the prefix is 'c'.
        if (!subfolder.startsWith(parent))
            return -1;

        if (parent.charAt(parent.length() - 1) == '/')
            parent = parent.substring(0, parent.length() - 1);
        if (subfolder.charAt(subfolder.length() - 1) == '/')
            subfolder = subfolder.substring(0, subfolder.length() - 1);

        // After trailing slashes are dropped, "/a/b/" against "/a/b" has equal lengths and counts
        // as the same folder.
        if (subfolder.length() == parent.length())
            return 0;

        if (subfolder.charAt(parent.length()) != '/')
            return -1;

        String subPath = getRelativePath(parent, subfolder);
        if (subPath == null)
            return -1;
        if (subPath.isEmpty())
            return 0;

        // Depth is one plus the number of slashes in the relative path: "/a/b" and "/a/b/c/d/"
        // give relative path "c/d", which has one slash, so the result is 2.
        int result = 1;
        for (int i = 0; i < subPath.length(); ++i)
            if (subPath.charAt(i) == '/')
                ++result;

        return result;
    }

    /**
     * Returns the path of subFolder relative to parent, an empty string if both are the same,
     * or null if subFolder is not really the descendent of parent.
     */
    @Nullable
    public static String getRelativePath(@NonNull String parent, @NonNull String subFolder) {
        // Same steps as getRelativeDepth without its argument checks: ("/x/", "/x/y/z") strips the
        // parent to "/x", finds '/' right after it and returns "y/z"; ("/x", "/xy") fails that
        // check and returns null.
        if (!subFolder.startsWith(parent))
            return null;

        if (parent.charAt(parent.length() - 1) == '/')
            parent = parent.substring(0, parent.length() - 1);
        if (subFolder.charAt(subFolder.length() - 1) == '/')
            subFolder = subFolder.substring(0, subFolder.length() - 1);

        if (subFolder.length() == parent.length())
            return "";

        if (subFolder.charAt(parent.length()) != '/')
            return null;

        return subFolder.substring(parent.length() + 1);
    }

    public static DocumentFile createTreeDocumentFile(String volumeID, String documentId) {
        // TreeDocumentFile is not public in androidx, so its constructor (parent, context, uri) is
        // found by reflection on first use, made accessible and cached in treeDocumentCtor. The
        // instance has a null parent and the tree Uri from buildDocumentTreeUri; any failure is
        // reported and null returned.
        Uri baseUri = buildDocumentTreeUri(volumeID, documentId);
        DocumentFile result = null;
        try {
            if (treeDocumentCtor == null) {
                Class treeDocumentFileClass =
                        Class.forName("androidx.documentfile.provider.TreeDocumentFile");
                treeDocumentCtor = treeDocumentFileClass.getDeclaredConstructor(
                        DocumentFile.class, Context.class, Uri.class);
                treeDocumentCtor.setAccessible(true);
            }
            result = (DocumentFile)treeDocumentCtor.newInstance(
                    null, BaseApplication.get(), baseUri);
        } catch (Throwable t) {
            Debug.assertCause(t);
        }
        return result;
    }

    /**
     * Cache for the reflectively looked-up TreeDocumentFile constructor; filled lazily by
     * createTreeDocumentFile.
     */
    public static Constructor<?> treeDocumentCtor;

    public static String getDocumentSubpath(Uri docUri) {
        // Only external-storage document Uris are handled; the subpath is the document id after
        // the first colon, so "primary:Download/a.pdf" gives "Download/a.pdf", and an id without a
        // colon after position 0 gives null.
        if (!Debug.checkAssertWith(ContentUriUtils.isSystemDocumentUri(docUri, false), docUri.toString())) {
            return null;
        }

        String authority = docUri.getAuthority();
        if (!"com.android.externalstorage.documents".equals(authority))
        {
            return null;
        }

        String volumeAndSubdir = DocumentsContract.getDocumentId(docUri);
        int colon = volumeAndSubdir.indexOf(':');

        if (Debug.checkAssert(colon > 0)) {
            return volumeAndSubdir.substring(colon + 1);
        }
        return null;
    }

    public static String getDocumentBaseName(Uri docUri) {
        // Last name of the document: a bare volume id such as "primary:" returns "primary",
        // "primary:Download" returns "Download" and "primary:Download/a.txt" returns "a.txt".
        // Non-external-storage Uris and ids without a colon give null.
        if (!Debug.checkAssertWith(ContentUriUtils.isSystemDocumentUri(docUri, false), docUri.toString())) {
            return null;
        }

        String authority = docUri.getAuthority();
        if (!"com.android.externalstorage.documents".equals(authority))
        {
            return null;
        }

        String volumeAndSubdir = DocumentsContract.getDocumentId(docUri);
        int colon = volumeAndSubdir.indexOf(':');

        if (Debug.checkAssert(colon > 0)) {
            String volumeId = volumeAndSubdir.substring(0, colon);
            String subdir = volumeAndSubdir.substring(colon + 1);

            if (subdir.isEmpty()) {
                return volumeId;
            }

            int slash = subdir.lastIndexOf('/');
            if (slash != -1) {
                return subdir.substring(slash + 1);
            }
            return subdir;
        }
        return null;
    }

    @TargetApi(21)
    public static DocumentFile getTreeSubdirFile(DocumentFile treeOrDocument) {
        // Finds the folder that holds the document, expressed inside the same tree. For tree
        // "primary:Docs" and document "primary:Docs/sub/a.txt", treeDir is "Docs", the containing
        // dir "Docs/sub" loses that prefix to "/sub", and the result is tree primary:Docs with
        // document primary:Docs/sub. The colon index of the tree id is reused on the document id,
        // which only works while both share the volume prefix checked at the next assertion.
        Uri docUri = treeOrDocument.getUri();
        List<String> pathSegments = docUri.getPathSegments();
        String volumeAndSubdir = pathSegments.get(1);
        int colon = volumeAndSubdir.indexOf(':');
        String volumeId = volumeAndSubdir.substring(0, colon);
        String treeDir = volumeAndSubdir.substring(colon + 1);

        String documentID = DocumentsContract.getDocumentId(docUri);
        Debug.checkAssert(documentID.startsWith(volumeId + ":"));
        documentID = documentID.substring(colon + 1);
        // The document is the volume root itself, so it has no containing folder inside the tree.
        if (documentID.isEmpty()) {
            return null;
        }

        int slash = documentID.lastIndexOf('/');
        String containingDir = "";
        if (slash >= 0) {
            containingDir = documentID.substring(0, slash);
        }

        if (containingDir.startsWith(treeDir)) {
            int remainingLen = treeDir.length();
            containingDir = containingDir.substring(remainingLen);
            return createTreeDocumentFile(volumeAndSubdir, containingDir);
        }

        return null;
    }

    @Nullable
    public static Uri buildTreeUriForPath(@NonNull Uri fileUri) {
        // Converts a file Uri into an external-storage tree Uri whose tree and document id are the
        // same. For /storage/emulated/0/Download/x on the primary volume the id is
        // "primary:Download/x"; on another volume the id uses the volume folder name, e.g.
        // /storage/ABCD-1234/Music gives "ABCD-1234:Music". Null when the path is not on a known
        // volume.
        String volumePath = StorageVolumeManager.getVolumePath(fileUri.getPath());
        if (volumePath == null)
            return null;

        int lastSlash = volumePath.lastIndexOf("/");
        if (lastSlash < 0)
            return null;
        String volumeId;
        if (!Environment.getExternalStorageDirectory().getPath().equals(volumePath)) {
            volumeId = volumePath.substring(lastSlash + 1);
        } else {
            volumeId = "primary";
        }

        String documentId;
        if (volumePath.equals(fileUri.getPath())) {
            documentId = "";
        } else {
            documentId = fileUri.getPath().substring(volumePath.length() + 1);
        }

        // appendPath percent-encodes ':' and '/', so each id becomes a single encoded path
        // segment.
        return Uri.EMPTY.buildUpon()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.android.externalstorage.documents")
                .appendPath("tree")
                .appendPath(volumeId + ":" + documentId)
                .appendPath("document")
                .appendPath(volumeId + ":" + documentId)
                .build();
    }

    public static String getVolumeId(Uri uri) {
        // Reads the volume id from the second path segment, the text before its colon; a segment
        // without a colon is returned whole after an assertion.
        if (!Debug.checkAssertWith(ContentUriUtils.isSystemDocumentUri(uri, true), uri.toString())) {
            return null;
        }
        if (!"com.android.externalstorage.documents".equals(uri.getAuthority()))
            return null;
        List<String> pathSegments = uri.getPathSegments();

        String segment = pathSegments.get(1);
        int colon = segment.indexOf(':');
        if (!Debug.checkAssert(colon > 0)) {
            return segment;
        }
        return segment.substring(0, colon);
    }

    public static String getFilePathForDocument(Uri systemDocumentUri)
    {
        // Maps an external-storage document Uri to a file path. "primary" maps onto the external
        // storage directory, so "primary:Download" becomes that directory plus "/Download", and a
        // bare "primary:" yields a path ending in '/'.
        if (!Debug.checkAssertWith(ContentUriUtils.isSystemDocumentUri(systemDocumentUri, true), systemDocumentUri)) {
            return null;
        }

        String authority = systemDocumentUri.getAuthority();
        if (!"com.android.externalstorage.documents".equals(authority))
        {
            return null;
        }

        String systemPath = systemDocumentUri.getPath();
        if (systemPath.endsWith("/")) {
            systemPath = systemPath.substring(0, systemPath.length() - 1);
        }

        List<String> pathSegments = systemDocumentUri.getPathSegments();
        String segment = pathSegments.get(1);
        int colonPos = segment.indexOf(':');
        if (!Debug.checkAssertWith(colonPos > 0, systemDocumentUri)) {
            return null;
        }
        String path = segment.substring(colonPos + 1);
        String volumeId = segment.substring(0, colonPos);
        String volumePath;

        if ("primary".equals(volumeId)) {
            return Environment.getExternalStorageDirectory().getPath() + "/" + path;
        } else {
            // For other volumes the loop keeps the last StorageVolume whose UUID equals the volume
            // id, recording its path without trailing slash and the last name of that path.
            String volumeLastSegment = null;
            volumePath = null;

            StorageManager stm = (StorageManager) BaseApplication.get().getSystemService(
                    Context.STORAGE_SERVICE);
            List<StorageVolume> volumes = StorageVolumeManager.getVolumeList(stm);
            for (StorageVolume volume : volumes) {
                String currentUuid = volume.getUuid();

                if (volumeId.equals(currentUuid)) {
                    String currentPath = StorageVolumeManager.getVolumePathOf(volume);
                    if (currentPath == null)
                        continue;
                    if (currentPath.endsWith("/")) {
                        volumePath = currentPath.substring(0, currentPath.length() - 1);
                    } else {
                        volumePath = currentPath;
                    }

                    volumeLastSegment = FileUtils2.getFileName(volumePath);
                }
            }

            if (volumeLastSegment == null)
                return null;

            // Consistency check: with the first ':' of the Uri path turned into '/' and a '/'
            // appended, "/tree/ABCD-1234:Music" becomes "/tree/ABCD-1234/Music/", which must
            // contain "/ABCD-1234/Music/" for the result "/storage/ABCD-1234/Music" to be
            // returned; otherwise null.
            String volumeRemainder = "/" + volumeLastSegment + "/" + path;

            int volumeRemainderPos = systemPath.indexOf(":");
            if (volumeRemainderPos >= 0) {
                StringBuilder sb = new StringBuilder(systemPath);
                sb.setCharAt(volumeRemainderPos, '/');
                systemPath = sb.toString();
            }

            systemPath += "/";
            int notFound = systemPath.indexOf(volumeRemainder + "/");
            if (notFound < 0)
                return null;

            return volumePath + "/" + path;
        }
    }

    public static Uri buildDocumentTreeUri(String documentId, String subdir) {
        // The first argument is used as the tree id and must not end in '/'. ("primary:Docs",
        // "sub") gives tree primary:Docs with document primary:Docs/sub; an empty subdir points
        // the document at the tree root.
        Debug.checkAssert(!documentId.endsWith("/"));
        if (!subdir.isEmpty() && !subdir.startsWith("/")) {
            subdir = "/" + subdir;
        }
        return Uri.EMPTY.buildUpon()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.android.externalstorage.documents")
                .appendPath("tree")
                .appendPath(documentId)
                .appendPath("document")
                .appendPath(documentId + subdir)
                .build();
    }

    public static String getUriScheme(Uri uri) {
        // Only asserts; a Uri without scheme still returns null, so callers that call equals on
        // the result need a scheme.
        Debug.checkAssert(uri.getScheme() != null);
        return uri.getScheme();
    }

    @Nullable
    public static String getIntentType(Intent intent) {
        String type;

        if ((intent != null) && (intent.getData() != null)) {
            if ((intent.getType() == null) &&
                !intent.hasExtra("com.fenlerel.libfilemng.UriOps.getType.is-set-flag"))
            {
                type = intent.resolveType(BaseApplication.get());

                if (type == null) {
                    // remember that the type could not be resolved
                    if (Debug.checkAssert(Thread.currentThread() ==
                                          Looper.getMainLooper().getThread()))
                    {
                        intent.putExtra("com.fenlerel.libfilemng.UriOps.getType.is-set-flag", "yes");
                    }
                } else {
                    intent.setDataAndType(intent.getData(), type);
                }
            } else
                type = intent.getType();
        } else
            type = null;

        return type;
    }

    public static Uri resolveUri(Uri uri) {
        if (DebugFlags.URI_OPS_LOGS.on)
            Objects.toString(uri);

        String scheme = uri.getScheme();
        if (scheme == null) {
            uri = Uri.parse("file://" + uri.toString());
            scheme = "file";
        }

        if (scheme.equals("file")) {
            PurchaseUtils.ensureAppContext();

            String defaultRoot = Environment.getExternalStorageDirectory().getPath();
            String currentPath = uri.getPath();
            if (!defaultRoot.equals(currentPath) &&
                !StorageVolumeManager.isKnownVolume(currentPath))
            {
                uri = getParentUri(uri);
                if (uri == null)
                    uri = FileEntry.rootUri;
            } else
                uri = FileEntry.rootUri;
        } else if (scheme.equals("account")) {
            uri = getParentUri(uri);
            if (uri == null)
                uri = FileEntry.remoteFilesUri;
        } else if (scheme.equals("zip"))
            uri = ZipUris.getParentUri(uri);
        else if (scheme.equals("rar"))
            uri = FileEntry.rootUri;
        else if (scheme.equals("content")) {
            // A content Uri that resolves to a readable file is answered with that file's parent
            // via recursion.
            uri = resolveContentUri(uri, false, true);
            if (uri != null)
                uri = resolveUri(uri);
            else
                uri = FileEntry.rootUri;
        } else if (scheme.equals("ftp") ||
                   scheme.equals("smb") ||
                   scheme.equals("storage"))
        {
            uri = getParentUri(uri);
            if (uri == null)
                uri = FileEntry.rootUri;
        } else {
            uri = FileEntry.rootUri;
        }

        return uri;
    }

    public static Uri getParentUri(Uri uri) {
        // Works on the encoded path and keeps scheme, authority, query and fragment. "/a/b/" gives
        // "/a"; "/a" gives a Uri with empty path rather than null; null is returned only for a
        // path without any '/' or a missing path, the latter also reported.
        String path = uri.getEncodedPath();
        if (path == null) {
            Debug.reportAssertWith(uri);
            return null;
        }
        else if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        int lastSlash = path.lastIndexOf('/');
        if (lastSlash == -1)
            return null;

        String parent = path.substring(0, lastSlash);
        return uri.buildUpon().encodedPath(parent).build();
    }

    public static boolean isMsCloudFolder(Uri uri) {
        // True only for a deep-search-unwrapped MsCloud account Uri with exactly two path segments
        // whose path CloudUris classifies as a backup path.
        uri = UriOps.unwrapDeepSearch(uri);

        if (!UriOps.isMsCloudUri(uri))
            return false;

        List<String> list = uri.getPathSegments();
        if (list.size() != 2)
            return false;
        if (!CloudUris.isBackupPath(uri))
            return false;

        return true;
    }

    public static boolean isBackupsUri(Uri uri) {
        // A plain substring test on the whole Uri string, applied only to MsCloud account Uris.
        if (!isMsCloudUri(uri))
            return false;

        return uri.toString().contains("/backups*") || uri.toString().contains("/BA__CK__UPS");
    }

    public static boolean isArchiveUri(Uri uri) {
        // Only zip: and rar: Uris count; a content Uri counts when it resolves to one of them,
        // while a file: Uri naming a .zip file returns false.
        String scheme = UriOps.getUriScheme(uri);
        if ("content".equals(scheme)) {
            uri = UriOps.resolveContentUri(uri, true, true);
            if (uri != null)
                return isArchiveUri(uri);
        } else if ("zip".equals(scheme) || "rar".equals(scheme))
            return true;
        return false;
    }

    public static boolean isInAppPrivateDir(Uri uri) {
        // Content Uris are resolved first and a scheme-less result is taken as a path. The path is
        // canonicalised, resolving symlinks and "..", and on N and later compared with the
        // canonical app data directory, so /data/data/pkg and /data/user/0/pkg compare alike.
        // Older releases use a substring test for "data/data/<package>"; any I/O error gives
        // false.
        if (uri == null)
            return false;

        uri = UriOps.resolveUriOrSelf(uri, true, true);
        if (uri == null)
            return false;

        if (TextUtils.isEmpty(uri.getScheme()))
            uri = toFileUri(uri.toString());

        if (!"file".equals(uri.getScheme()) || uri.getPath() == null)
            return false;

        String path;
        try {
            path = new File(uri.getPath()).getCanonicalPath();
        } catch (Throwable ignored) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                String dir = BaseApplication.get().getDataDir().getCanonicalPath();
                return UriOps.isSubpath(dir, path);
            } catch (Throwable e) {
                return false;
            }
        } else {
            return path.contains("data/data/" + BaseApplication.get().getPackageName());
        }
    }

    public static boolean isMsCloudUri(@Nullable Uri uri) {
        // MsCloud Uris use scheme "account" and authority "mscloud"; null is never one.
        return (uri != null) && "account".equals(uri.getScheme()) && "mscloud".equals(uri.getAuthority());
    }

    public static boolean isOtherMsCloudAccount(@NonNull Uri uri) {
        // Compares the account id in the Uri with the logged-in account id; when the login
        // instance reports no id, the comparison fails and the Uri counts as another account's.
        if (!isMsCloudUri(uri)) {
            return false;
        }
        String uriAccountId = CloudUris.getAccount(uri);
        String currentAccountId = BaseApplication.getLoginInstance().getAccountId();

        return !uriAccountId.equals(currentAccountId);
    }


    public static boolean isRemoteScheme(Uri uri) {
        // Relies on getUriScheme, so the Uri must carry a scheme.
        String scheme = UriOps.getUriScheme(uri);

        return scheme.equals("account") || scheme.equals("ftp") || scheme.equals("smb");
    }

    public static boolean isMsCloudAccountRoot(Uri uri) {
        // The account root has one path segment, the account id, so deeper folders return false.
        return UriOps.isMsCloudUri(uri) && (uri.getPathSegments().size() == 1);
    }

    public static void scanMediaFile(File file) {
        // broadcast it, so that unknown files/folders are added to media db
        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file));
        BaseApplication.get().sendBroadcast(scanIntent);

        // files outside the primary external storage go to the MediaScannerService directly
        if (!file.getPath().startsWith(
                Environment.getExternalStorageDirectory().getPath() + '/'))
        {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.providers.media",
                    "com.android.providers.media.MediaScannerService"));

            intent.putExtra("filepath", file.getPath());
            BaseApplication.get().startService(intent);
        }
    }

    public static Uri getMediaUriForPath(String path, Boolean hasPermission) {
        // Looks up the media-store Uri for a path. A null hasPermission means the current
        // read-storage permission is asked; with neither read nor media permission the result is
        // null.
        Uri result = null;
        boolean hasReadStorage;
        if (hasPermission != null)
            hasReadStorage = hasPermission;
        else
            hasReadStorage = BaseApplication.hasReadStoragePermission();
        if (!hasReadStorage) {
            if (BaseApplication.hasMediaStoragePermission()) {
                Debug.checkAssert(BaseApplication.hasMediaStoragePermission());

                // With only media permission, a scan of the single path is started; the waiter
                // gets the StringBuilder and the lock, and a Uri is built only if the builder
                // holds an id once the wait ends, so a scan slower than the timeout yields null.
                final Object lock = new Object();
                final StringBuilder id = new StringBuilder();

                final ScanResultWaiter waiter = new ScanResultWaiter(id, lock);
                MediaScannerConnection.scanFile(BaseApplication.get(),
                        new String[]{path}, null, waiter);
                // wait max 1 sec for scan to complete
                synchronized (lock) {
                    try {
                        lock.wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (id.length() != 0) {
                    result = MediaStore.Files.getContentUri("external", Integer.valueOf(
                            id.toString()).intValue());
                }
            }
        } else {
            // With read permission the audio table is queried for an exact _data match, and a Uri
            // is returned only for exactly one row, e.g. _id 42 gives the audio media Uri with
            // "/42" appended; no row or two rows give null.
            Uri contentUri = getMediaUri("audio");
            final Cursor cur = BaseApplication.get().getContentResolver().query(
                    contentUri,
                    new String[]{"_id"}, "_data=?", new String[]{path}, null);

            try {
                if (cur.moveToNext()) {
                    int id = cur.getInt(0);
                    boolean ok = !cur.moveToNext();
                    if (ok) {
                        result = contentUri.buildUpon().appendPath("" + id).build();
                    }
                }
            } catch (Throwable ignore) {
            }

            // The cursor is closed here after the try, and any failure while reading it leaves the
            // result null.
            IoUtils.closeCursor(cur);
        }

        return result;
    }

    public static boolean hasMediaEntries(@NonNull String folder) {
        // Tells whether the media store has any row under the folder; USB storage returns false
        // without querying.
        StorageType storageType = StorageVolumeManager.getStorageTypeOfPath(folder);
        if (storageType == StorageType.USB)
            return false;

        Cursor media = null;
        boolean result = false;

        // The trailing slash keeps "/a/b" from matching rows of a sibling such as "/a/bc".
        if (!folder.endsWith("/"))
            folder += "/";

        try {
            ContentResolver cr = BaseApplication.get().getContentResolver();

            String[] projection = new String[]{MediaStore.MediaColumns.DATA};
            // Before R the one-row limit rides in the sort order argument; from R on no order is
            // passed and the cursor may hold every match, of which only the first is read.
            String limit = (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) ?
                    "_id limit 1" : null;

            media = cr.query(
                    filesUri,
                    projection,
                    "_data like ?", new String[]{folder + "%"},
                    limit);

            result = media.moveToNext();
        } catch (Throwable e) {
            // Errors give false and are reported only when read-storage permission is held.
            if (BaseApplication.hasReadStoragePermission())
                Debug.assertCause(e);
        } finally {
            IoUtils.closeCursor(media);
        }
        return result;
    }

    /**
     * If the given Uri is a filesystem path return the path.
     *
     * @throws IllegalArgumentException if the given Uri is not a file.
     */
    public static String getFilePath(Uri uri) {
        if (!Debug.checkAssertWith("file".equals(uri.getScheme()), uri))
            throw new IllegalArgumentException();

        // getPath returns the decoded path, so "%20" in the Uri becomes a space.
        return uri.getPath();
    }

    /**
     * Move some entry
     *
     * @param entryUri              item to be moved to yourContainerIsHere
     * @param yourContainerIsHere   new parent of the entry
     *
     * @return new entry
     */
    @Nullable
    public static FileEntry moveEntry(@NonNull Uri entryUri, @NonNull Uri yourContainerIsHere,
                                      @NonNull Files.DeduplicateStrategy deduplicateStrategy)
    {
        {
            // Moves through the logged-in user's cloud storage regardless of the Uri schemes: the
            // key segments of both Uris are paired with the current account id into FileIds, the
            // move runs synchronously through the task's execute call, blocking the thread, and
            // the returned result is turned into an entry by getMsCloudEntry.
            ILogin loginInstance = BaseApplication.getLoginInstance();
            String myAccountId = loginInstance.getAccountId();
            FilesApi api = loginInstance.getAccountStorage();

            String fromKey = CloudUris.getKeySegment(entryUri);
            String toKey = CloudUris.getKeySegment(yourContainerIsHere);
            FileId fromId = CloudUris.createFileId(fromKey, myAccountId);
            FileId toId = CloudUris.createFileId(toKey, myAccountId);

            CloudCallTask task = (CloudCallTask) (ResultToken<?>) api.moveTo(fromId, toId, deduplicateStrategy);
            FileResult fileResult = (FileResult) task.execute();

            return getMsCloudEntry(fileResult);
        }
    }

    public static void notifyMoved(Uri entryUri, Uri dst, String oldPath) {
        // After a move, the bookmark of the old Uri is deleted when the destination is in the
        // vault and renamed to the destination otherwise; then the account layer and
        // listener.onStop are told, in that order.
        boolean saving = Vault.stopped;

        final Uri yourContainerIsHere = dst;
        if (VaultUtils.isVaultUri(yourContainerIsHere)) {
            BookmarkManager.deleteBookmarkAndSave(entryUri);
        } else {
            BookmarkManager.renameBookmark(entryUri, dst);
        }

        accountApi.onFileMoved(entryUri, dst);

        listener.onStop();
    }

    @Nullable
    public static FileEntry getEntry(@NonNull Uri entryUri,
                                     @Nullable ErrorCallback errorCallback)
    {
        // Delegates to createEntry. When that throws an IllegalStateException whose message
        // contains the main-thread-deadlock text, an assertion is raised and the lookup is rerun
        // through BlockingTask.runAndWait with an EntryLoader; runtime exceptions and errors from
        // the rerun propagate, other throwables are reported and give null. Any other
        // IllegalStateException is rethrown.
        if (Debug.assertNot(entryUri == null))
            return null;

        try
        {
            return createEntry(entryUri, errorCallback);
        } catch (IllegalStateException ise) {
            if (ise.getMessage() != null && ise.getMessage().
                    contains("Calling this from your main thread can lead to deadlock")){
                Debug.assertNow();
                try {
                    FileEntry result = (FileEntry) BlockingTask.runAndWait(new EntryLoader(entryUri, errorCallback, 1));
                    return result;
                }
                catch (RuntimeException re) {
                    throw re;
                } catch (Error err) {
                    throw err;
                } catch (Throwable throwable) {
                    Debug.assertCause(throwable);
                }
                return null;
            }
            else
                throw ise;
        }
    }

    /**
     * You must take care to close it
     */
    public static InputStream openInputStream3(Uri documentUri)
            throws IOException
    {
        // Opens a stream by scheme; the caller owns and must close it. Null or "file" schemes read
        // the path directly, "storage" is mapped to its content Uri first, zip and rar go through
        // their entry (IOException if it cannot be found), and unknown schemes throw
        // UnsupportedOperationException. ftp and smb only check their provider and return null, as
        // does account support under the fallback accountApi.
        InputStream in;

        final String scheme = getUriScheme(documentUri);
        if (TextUtils.isEmpty(scheme) || scheme.equals("file"))
            in = new FileInputStream(documentUri.getPath());
        else if (scheme.equals("ftp")) {
            Objects.requireNonNull(FtpProvider.instance);
            in = null;
        } else if (scheme.equals("smb")) {
            Objects.requireNonNull(SmbProvider.instance);
            in = null;
        } else if (scheme.equals("account"))
            in = accountApi.openInputStream(documentUri, null);
        else if (scheme.equals("storage")) {
            Uri documentUri2 = StorageUriUtils.getStorageFileUri(documentUri);
            in = BaseApplication.get().getContentResolver().openInputStream(documentUri2);
        } else if (scheme.equals("content"))
            in = BaseApplication.get().getContentResolver().openInputStream(documentUri);
        else if (scheme.equals("zip") || scheme.equals("rar")) {
            FileEntry fe = getEntry(documentUri, null);
            if (fe == null) {
                throw new IOException();
            }
            in = fe.openStream();
        }
        else
            throw new UnsupportedOperationException(documentUri.toString());

        return in;
    }

    @Nullable
    public static FileEntry getEntryForPath(String path) {
        if(!path.startsWith("/"))
        {
            path = new File(path).getAbsolutePath();
        }
        final Uri uri = Uri.EMPTY.buildUpon().
                scheme("file").
                authority("").
                path(path).
                build();
        return UriOps.getEntry(uri, null);
    }

    public static void getEntryAsync(@NonNull Uri uri, @Nullable FileEntry originalEntry, @NonNull UriCallback callback, @Nullable ConversionRequest openRequest)
    {
        // A Throwable constructed here captures the calling thread's stack, which is handed to
        // UriResolveTask along with the request; the task runs on AppUtils.executor.
        Throwable albumTask = new Throwable();
        UriResolveTask dummyTask = new UriResolveTask(originalEntry, uri, openRequest, albumTask, callback);
        dummyTask.executeOnExecutor(AppUtils.executor, new Void[0]);
    }

    @Nullable
    public static FileEntry createEntry(@NonNull Uri fileUri,
                                        @Nullable ErrorCallback errorCallback)
    {
        // Builds an entry by scheme and returns null when none can be made, after calling
        // listener.onFinished. Local files must exist; account and zip lookups report
        // NetworkOnMainThreadException as assertions and hand other failures to errorCallback when
        // given. Failures in the rar branch are not caught and propagate.
        FileEntry entry = null;

        final String scheme = fileUri.getScheme();
        if (!Debug.checkAssert(scheme != null))
            return null;

        if (scheme.equals("file"))
        {
            final File file = new File(fileUri.getPath());
            if (file.exists()) {
                entry = new FileListEntry(file);
            }
        } else if (scheme.equals("account"))
        {
            try {
                boolean isServerThread = CloudHelper.SDK_24_OR_LATER;
                entry = (FileEntry) accountApi.createEntryForUriImpl(fileUri);
            } catch (NetworkOnMainThreadException e) {
                Debug.assertCause(e);
            } catch (Throwable t) {
                if (errorCallback != null)
                    errorCallback.onError(t);
            }
        } else if (scheme.equals("zip"))
        {
            try {
                entry = ZipListLoader.getZipEntry(fileUri);
            } catch (NetworkOnMainThreadException e) {
                Debug.assertCause(e);
            } catch (IOException e) {
                if (errorCallback != null)
                    errorCallback.onError(e);
            }
        } else if (scheme.equals("rar"))
        {
            ArchiveUriResolution resolution = ArchiveUriResolution.resolve(fileUri);
            entry = new RarFileEntry(resolution.archive,
                                     resolution.findEntry(fileUri));
        }
        else if (scheme.equals("ftp"))
        {
            Objects.requireNonNull(FtpProvider.instance);
        } else if (scheme.equals("smb"))
        {
            try {
                Objects.requireNonNull(SmbProvider.instance);
            } catch (NetworkOnMainThreadException e) {
                Debug.assertCause(e);
            } catch (Throwable t) {
                if (errorCallback != null)
                    errorCallback.onError(t);
            }
        } else if (scheme.equals("storage")) {
            // A probe entry checks that the document is reachable; only then is the returned entry
            // created.
            DocumentFile df = new DocumentFileEntry(fileUri).getDocumentFile();
            if(df != null) {
                entry = new DocumentFileEntry(fileUri);
            }
        } else if (scheme.equals("data")) {
            entry = new DataEntry(fileUri);
        } else if (scheme.equals("content"))
        {
            entry = new ContentEntry(fileUri, false);
        }

        if (entry == null)
            listener.onFinished();
        return entry;
    }

    /**
     * Resolves a content Uri to a FenleRel Cloud Uri of the current account, if possible.
     */
    @Nullable
    public static Uri resolveMsCloudContentUri(Uri uri) {
        // Non-content Uris are returned unchanged. A content Uri is resolved without networking;
        // if that does not give an MsCloud Uri, getRemoteFilesUri is tried, which succeeds only
        // for ".RemoteFiles" authorities belonging to the logged-in account.
        if (uri == null)
            return null;

        if (!"content".equals(uri.getScheme()))
            return uri;

        Uri fileUri = resolveContentUri(uri, false, true);
        if (!isMsCloudUri(fileUri))
            return getRemoteFilesUri(uri, true);
        return fileUri;
    }

    public static FileEntry createNewFolder(Uri parentUri, String name, BaseAccount account,
                                            Files.DeduplicateStrategy deduplicateStrategy)
            throws Exception
    {
        // Creates a folder by scheme. ftp and smb check their provider and return null; storage
        // creates the directory through its DocumentFile and notifies the media store; account
        // uses the given account or the one found for the Uri; anything besides file throws
        // IllegalArgumentException.
        String scheme = parentUri.getScheme();
        if (scheme.equals("ftp")) {
            Objects.requireNonNull(FtpProvider.instance);
            return null;
        }
        if (scheme.equals("smb")) {
            SmbProvider provider = SmbProvider.instance;
            parentUri.buildUpon().appendPath(name).build();
            Objects.requireNonNull(provider);
            return null;
        }
        if (scheme.equals("storage")) {
            DocumentFileEntry entry = null;
            DocumentFile dir = StorageUriUtils.getDocumentFile(parentUri, null).createDirectory(name);
            if (dir != null) {
                entry = new DocumentFileEntry(dir, parentUri);
            }
            if (entry != null) {
                notifyStorageEntry(entry.getUri());
            }
            return entry;
        }
        if (scheme.equals("account")) {
            BaseAccount ba = account == null ? CloudHelper.findAccount(parentUri) : account;
            boolean isServerThread = CloudHelper.SDK_24_OR_LATER;
            return (FileEntry) accountApi.createNewFolderSyncImpl(parentUri, ba, name, deduplicateStrategy);
        }
        if (!scheme.equals("file"))
            throw new IllegalArgumentException(parentUri.toString());

        // File.exists is also true for a plain file, so an existing file of that name is returned
        // as the entry without creating anything.
        File file = new File(parentUri.getPath(), name);
        if (file.exists())
            return new FileListEntry(file);

        // mkdirs also creates missing parents; success is judged by existence afterwards, so a
        // concurrent creation also counts.
        file.mkdirs();
        if (!file.exists())
            return null;

        notifyMediaStore(file);
        return new FileListEntry(file);
    }

    /** The file Uri corresponding to a content Uri, or null when no
     * corresponding readable file exists.
     */
    @Nullable
    public static Uri getFileFromContent(Uri uri) {
        // First tries the DATA column; a file Uri there is returned only if readable, and an
        // unreadable one gives null without trying the later steps. Otherwise, except for the two
        // archive providers and ".RemoteFiles" authorities, the path behind an opened descriptor
        // is read with readSymlinkPath and returned if readable.
        Debug.checkAssert("content".equals(uri.getScheme()));

        Uri result = null;

        Uri dataUri = getColumnUri(uri, MediaStore.MediaColumns.DATA);
        if (dataUri != null && "file".equals(dataUri.getScheme())) {
            if (new File(dataUri.getPath()).canRead())
                result = dataUri;
        } else if (RarProvider.AUTHORITY.equals(uri.getAuthority())) {
            // archives are not resolved to files
        } else if (ZipProvider.AUTHORITY.equals(uri.getAuthority())) {
            // archives are not resolved to files
        } else if (uri.getAuthority() != null &&
                    ! uri.getAuthority().endsWith(".RemoteFiles"))
        {
            String path = readSymlinkPath(uri, null);
            if (path != null && new File(path).canRead())
                result = Uri.fromFile(new File(path));
        }

        return result;
    }

    public static FileEntry getMsCloudEntry(@NonNull FileId fileId) {
        // With the fallback accountApi this is always null.
        return (FileEntry)accountApi.createMSCloudEntry(fileId);
    }

    /**
     * Accepts only ".RemoteFiles" authorities. The Uri is resolved with readService as the
     * long-timeout flag and without networking, must be an MsCloud Uri, and its account must be
     * named with the logged-in account id; any failed step gives null.
     */
    @Nullable
    public static Uri getRemoteFilesUri(Uri contentUri, boolean readService) {
        if (contentUri.getAuthority() != null &&
                contentUri.getAuthority().endsWith(".RemoteFiles")) {

            contentUri = resolveContentUri(contentUri, readService, true);

            if (!isMsCloudUri(contentUri))
                return null;
            BaseAccount account = CloudHelper.findAccount(contentUri);
            if(account == null || account.getName() == null)
                return null;

            String myAccountId = BaseApplication.getLoginInstance().getAccountId();

            if (!account.getName().equals(myAccountId))
                return null;

            return contentUri;
        }
        return null;
    }

    public static FileEntry createFile(Uri container, String name, Uri entryUri)
            throws Exception {
        // Creates an empty file. A vault destination, judged by entryUri rather than container,
        // imports an empty stream and returns the vault file; storage and file containers refuse
        // existing names with FileAlreadyExistsException, the file variant also recording the full
        // path; other schemes upload zero bytes through writeEntryWithDefaults.
        boolean saving = Vault.stopped;

        Uri destinationUri = entryUri;
        if (VaultUtils.isVaultUri(destinationUri)) {
            File f = Vault.importFile(
                    destinationUri, name,
                    new ByteArrayInputStream(new byte[0]));
            return new FileListEntry(f);
        }

        FileEntry result = null;
        String scheme = container.getScheme();
        if ("storage".equals(scheme)) {
            DocumentFile parent = StorageUriUtils.getDocumentFile(container, null);
            DocumentFile newFile = StorageUriUtils.getDocumentFile(container, name);
            if (newFile.exists()) {
                boolean isDirectory = newFile.isDirectory();
                throw new FileAlreadyExistsException(isDirectory);
            }
            newFile = parent.createFile(MimeTypes.getMimeTypeForUrl(name), name);
            result = new DocumentFileEntry(newFile, container);
        } else if ("file".equals(scheme)) {
            File file = new File(container.getPath(), name);
            if (file.exists()) {
                boolean isDirectory = file.isDirectory();
                String path = file.getPath();
                FileAlreadyExistsException ex = new FileAlreadyExistsException(isDirectory);
                ex.setFileName(path);
                throw ex;
            }
            // createNewFile returns false when the name appeared after the existence check, and
            // the method then returns null.
            if (file.createNewFile()) {
                result = new FileListEntry(file);
                notifyMediaStorePath(result.getUri().getPath());
            }
        } else {
            result = writeEntryWithDefaults(container, name, new ByteArrayInputStream(new byte[0]), null);
        }

        return result;
    }

    public static void resolveSearchUri(final Uri searchUri, final UriCallback callback) {
        // Account Uris are resolved on the thread pool; any failure is swallowed and delivers
        // null. Other Uris are delivered unchanged on the main thread, directly when already there
        // and otherwise posted through the main handler.
        if (searchUri.getScheme().equals("account")) {
            final ResultTask r = new ResultTask() {
                @Override
                public Object compute() {
                    Uri ret = null;
                    try {
                        BaseAccount account = CloudHelper.findAccount(searchUri);
                        if (account != null)
                            ret = account.resolveFakeSearchResultUri(searchUri);
                    } catch (Throwable t) {}
                    return ret;
                }

                @Override
                public void onPostExecute(Object o) {
                    Uri result = (Uri)o;
                    callback.onResult(result);
                }
            };
            r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            if (ThreadUtils.isMainThread())
                callback.onResult(searchUri);
            else
            {
                BaseApplication.mainHandler.post(new UriDeliveryTask(callback, searchUri));
            }
        }
    }

    public static void scanRecursively(File dir) {
        // A null listing, from a non-directory or an I/O error, does nothing. An empty directory
        // is scanned itself so it gets a media row; in a non-empty one each file is broadcast
        // through scanMediaFile and each subdirectory recursed into, while the directory itself is
        // not scanned.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        if (children.length == 0) {
            MediaScannerConnection.scanFile(BaseApplication.get(),
                    new String[]{dir.getPath()}, null, new MediaFormatUpdater());
        } else {
            for (File child: children) {
                if (child.isDirectory()) {
                    scanRecursively(child);
                } else {
                    scanMediaFile(child);
                }
            }
        }
    }

    @Nullable
    public static Uri resolveContentUri(Uri contentUri, boolean useBigTimeouts, boolean noNetworking) {
        Uri fileUri;

        // The cache key encodes both flags, so the same content Uri can have different cached
        // answers per flag combination.
        String strUri = "" + (useBigTimeouts ? 1 : 0) + (noNetworking ? 1 : 0) + contentUri.toString();
        fileUri = uriCache.get(strUri);
        if (fileUri == null)
        {
            StorageType internalType = StorageType.INTERNAL;
            StorageType externalType = StorageType.EXTERNAL;

            fileUri = null;
            // Non-content Uris, after an assertion, and cloud-storage content Uris resolve to null
            // and that null is cached.
            if (!Debug.checkAssertWith("content".equals(contentUri.getScheme()), contentUri)
                    || ContentUriUtils.isCloudStorageUri(contentUri))
                fileUri = null;
            else {
                // Step one: a file path in the DATA column. With noNetworking false it is accepted
                // as is; with noNetworking true the file must be readable.
                Uri uri = getColumnUri(contentUri, MediaStore.MediaColumns.DATA);
                if ((uri != null) && "file".equals(uri.getScheme())) {
                    if (!noNetworking)
                        fileUri = uri;
                    else {
                        final File file = new File(uri.getPath());

                        if (file.canRead()) {
                            // Under scoped storage without read permission, a readable directory
                            // on the internal or external storage type is refused and only
                            // directories on other storage types are returned; a volume not found
                            // in the table is typed by the internal-storage check.
                            if(file.isDirectory() &&
                               !BaseApplication.isLegacyExternalStorage() &&
                               !BaseApplication.hasReadStoragePermission())
                            {
                                String forbidden = uri.getPath();
                                forbidden = StorageVolumeManager.stripTrailingSlash(forbidden);
                                VolumeInfo vi = StorageVolumeManager.findVolume(forbidden, true);
                                StorageType vit;
                                if(vi == null) {
                                    if(StorageVolumeManager.isInternalStorage(forbidden))
                                        vit = internalType;
                                    else
                                        vit = externalType;
                                }
                                else
                                    vit = StorageVolumeManager.getStorageType(vi);

                                if(vit != externalType &&
                                   vit != internalType)
                                    fileUri = uri;
                            }
                            else
                                fileUri = uri;
                        }
                    }
                } else if (contentUri.getAuthority().startsWith(BaseApplication.get().getPackageName()) && contentUri.getAuthority().endsWith(".zip")) {
                    fileUri = ZipUris.buildZipUri(app.util.UriUtils.getPathSegmentAt(contentUri, 0), null,
                            contentUri.getLastPathSegment(), null);
                } else if (contentUri.getAuthority().equals(RarProvider.AUTHORITY)) {
                    // For the rar provider the decoded path minus its first slash is the original
                    // rar location; this undoes the encoding done by getShareableUri.
                    fileUri = ArchiveUris.toRarUri(Uri.parse(contentUri.getPath().substring(1)));
                } else {
                    // External-storage documents are mapped through the scanned volume table,
                    // locked on StorageVolumeManager.class and filled first if empty. "primary"
                    // takes the first internal volume; other ids take the first volume whose UUID
                    // matches or whose path key contains the id. The resulting file is cached and
                    // returned here, null when noNetworking is set and it cannot be read.
                    if (ContentUriUtils.isSystemDocumentUri(contentUri, false) &&
                        contentUri.getAuthority().equals("com.android.externalstorage.documents"))
                    {
                        String docId = getVolumeId(contentUri);
                        String subpath = getDocumentSubpath(contentUri);

                        File file = null;
                        if (!Debug.assertNotWith(docId == null || subpath == null, contentUri)) {
                            String rootPath = null;
                            boolean found = false;

                            synchronized (StorageVolumeManager.class) {
                                if (StorageVolumeManager.volumesByPath.isEmpty())
                                    StorageVolumeManager.scanVolumes();

                                if ("primary".equals(docId)) {
                                    for (Map.Entry<String, VolumeInfo> volumeInfo :
                                            StorageVolumeManager.volumesByPath.entrySet())
                                    {
                                        if (volumeInfo.getValue().internal) {
                                            rootPath = volumeInfo.getValue().path;
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        Debug.assertNowWith("primary-id " + StorageVolumeManager.volumesByPath);
                                    }
                                } else {
                                    for (Map.Entry<String, VolumeInfo> volumeInfo :
                                            StorageVolumeManager.volumesByPath.entrySet())
                                    {
                                        if (volumeInfo.getValue().matchesUuid(docId)) {
                                            rootPath = volumeInfo.getValue().path;
                                            found = true;
                                            break;
                                        }
                                        if (volumeInfo.getKey().contains(docId)) {
                                            if (volumeInfo.getValue().volume != null) {
                                                Debug.reportAssertWith(docId + volumeInfo.getValue());
                                            }
                                            rootPath = volumeInfo.getValue().path;
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        Debug.assertNowWith(docId + " \u2588 " + StorageVolumeManager.volumesByPath);
                                    }
                                }
                            }

                            if (rootPath != null) {
                                file = new File(rootPath, subpath);
                            }
                        }

                        if (file != null) {
                            if (noNetworking && !file.canRead()) //check access
                                fileUri = null;
                            else
                                fileUri = Uri.fromFile(file);
                            uriCache.put(strUri, fileUri != null ? fileUri : Uri.EMPTY);
                            return fileUri;
                        }
                    }

                    // Last resort for ordinary providers: read the path behind an opened
                    // descriptor, kept only if readable when noNetworking is set. ".RemoteFiles"
                    // authorities instead ask the REAL_URI column, but only with long timeouts or
                    // for the entry provider, and fall back to the non-file value found in step
                    // one.
                    String path;
                    if (contentUri.getAuthority() != null &&
                        !contentUri.getAuthority().endsWith(".RemoteFiles") &&
                        (path = readSymlinkPath(contentUri, null)) != null)
                    {
                        File inPath =  new File(path);
                        if (!noNetworking || inPath.canRead())
                            fileUri = Uri.fromFile(new File(path));
                    } else if (contentUri.getAuthority() != null &&
                       contentUri.getAuthority().endsWith(".RemoteFiles") &&
                       (useBigTimeouts || contentUri.getAuthority().equals(EntryUriProvider.AUTHORITY)))
                    {
                        fileUri = getColumnUri(contentUri, "com.fenlerel.provider.EntryUriProvider.REAL_URI");
                        if (fileUri == null)
                            fileUri = uri;
                    }
                }
            }

            // put even empty results in the cache
            uriCache.put(strUri, fileUri != null ? fileUri : Uri.EMPTY);
        } else {
            if (fileUri == Uri.EMPTY)
                fileUri = null;
        }

        return fileUri;
    }

    public static FileEntry[] listEntries(Uri parentUri,
                                          boolean readService) throws Throwable
    {
        // Lists the children of a location by scheme. ftp and smb check their provider and return
        // null, and so does account under the fallback accountApi; any scheme not listed is sent
        // to listener.listChildren, whose null answer, the default, raises
        // IllegalArgumentException.
        Uri documentUri = parentUri;
        String parentScheme = documentUri.getScheme();
        FileEntry[] result = null;
        final boolean ftp = parentScheme.equals("ftp");
        final boolean smb = parentScheme.equals("smb");
        if (ftp) {
            Objects.requireNonNull(FtpProvider.instance);
        } else if (smb) {
            Objects.requireNonNull(SmbProvider.instance);
        } else if (parentScheme.equals("storage")) {
            boolean enabled = StorageUriUtils.enabled;
            List<FileEntry> files = new ArrayList<>();
            Objects.toString(documentUri);
            DocumentFile documentFile = StorageUriUtils.getDocumentFile(documentUri, null);
            if (documentFile != null) {
                Uri treeUri = documentFile.getUri();
                Context context = BaseApplication.get();
                ContentResolver resolver = context.getContentResolver();
                // Children are queried with six document columns in one call, and each row becomes
                // a DocumentFileEntry tied to the tree and the requested Uri.
                final Uri childrenUri =
                        DocumentsContract.buildChildDocumentsUriUsingTree(
                                treeUri, DocumentsContract.getDocumentId(treeUri));

                Cursor c = null;
                List<FileEntry> list = new ArrayList<FileEntry>();
                try {
                    c = resolver.query(childrenUri, new String[]{
                                    DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                                    DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                                    DocumentsContract.Document.COLUMN_MIME_TYPE,
                                    DocumentsContract.Document.COLUMN_FLAGS,
                                    DocumentsContract.Document.COLUMN_SIZE,
                                    DocumentsContract.Document.COLUMN_LAST_MODIFIED},
                            null, null, null);
                    while (c.moveToNext()) {
                        FileEntry e = new DocumentFileEntry(c, treeUri, documentUri);
                        list.add(e);
                    }
                } catch (Exception e) {
                    e.toString();
                    // An IllegalArgumentException means the folder is gone and becomes
                    // FolderNotFoundException; any other exception, including a null cursor, is
                    // dropped and the rows read so far are returned.
                    if (e instanceof IllegalArgumentException) {
                        throw new FolderNotFoundException(e);
                    }
                } finally {
                    IoUtils.closeCursor(c);
                }

                files = list;
            }
            FileEntry[] array = files.toArray(new FileEntry[files.size()]);
            result = array;
        } else if (parentScheme.equals("bookmarks"))
        {
            // A throwaway fragment instance is used only to build the bookmark entries.
            BookmarksFragment dummyFragment = new BookmarksFragment(); //only to get content
            List<FileEntry> entries = dummyFragment.buildBookmarkEntries(false);
            result = entries.toArray(new FileEntry[0]);
        } else
        {
            if (parentScheme.equals("account")) {
                try {
                    boolean isServerThread = CloudHelper.SDK_24_OR_LATER;
                    result = (FileEntry[]) accountApi.enumAccountImpl(documentUri, true);
                } catch (Throwable t) {
                    // Non-Exception throwables are wrapped so the caller always sees an Exception
                    // from this branch.
                    if (t instanceof Exception)
                        throw t;
                    else
                        throw new Exception(t);
                }
            } else if (parentScheme.equals("zip")) {
                List<FileEntry> enumResult = ZipListLoader.listZipEntries(documentUri);
                result = enumResult.toArray(new FileEntry[enumResult.size()]);
            } else if (parentScheme.equals("rar")) {
                ArchiveUriResolution rar = ArchiveUriResolution.resolve(documentUri);

                List<FileEntry> enumResult = rar.listEntries(documentUri);
                result = enumResult.toArray(new FileEntry[enumResult.size()]);
            } else if (documentUri.equals(FileEntry.offlineUri))
            {
                result = (FileEntry[]) accountApi.getOfflineFiles().toArray(new FileEntry[0]);

            } else if (parentScheme.equals("file")) {
                final File file = new File(documentUri.getPath());

                if (!file.exists())
                    throw new FolderNotFoundException();
                else if (file.isDirectory()) {
                    // Children hidden by FileVisibility are skipped; an unreadable directory lists
                    // as empty rather than failing.
                    final File[] children = file.listFiles();
                    if (children == null) {
                        result = new FileEntry[0];
                    } else {
                        List<FileEntry> list = new ArrayList<FileEntry>();
                        for (int i = 0; i < children.length; i++) {
                            if (FileVisibility.isVisibleFile(children[i])) {
                                FileEntry item = new FileListEntry(children[i]);
                                list.add(item);
                            }
                        }
                        result = list.toArray(new FileEntry[list.size()]);
                    }
                } else {
                    // A plain file is listable only as a zip or rar archive; its root listing
                    // comes from recursion on the archive Uri, and any failure there gives an
                    // empty list.
                    if (!BaseEntry.isZipFile(file) && !BaseEntry.isRarFile(file))
                        throw new IllegalArgumentException(documentUri.toString());
                    try {
                        FileEntry[] enumResult;

                        if (BaseEntry.isZipFile(file))
                            enumResult = listEntries(ZipUris.buildZipUri(documentUri.toString(),
                                    null, null, null), readService);
                        else
                            enumResult = listEntries(ArchiveUris.toRarUri(documentUri),
                                    readService);

                        result = enumResult;
                    } catch (Exception e) {
                        result = new FileEntry[0];
                    }
                }
            } else {
                result = listener.listChildren(parentUri);

                if (result == null)
                    throw new IllegalArgumentException(parentUri.toString());
            }
        }

        return result;
    }

    @Nullable
    public static Uri resolveUriOrSelf(Uri uri, boolean readService, boolean useFastData) {
        // Content Uris are replaced by their resolved form when one exists; all other Uris, and
        // unresolvable content Uris, come back unchanged, and null stays null. The flags are
        // passed as useBigTimeouts and noNetworking.
        Uri result = uri;
        if (uri == null)
            return null;

        final String scheme = uri.getScheme();
        if ("content".equals(scheme)) {
            Uri fileUri = resolveContentUri(uri, readService, useFastData);
            if (fileUri == null)
                fileUri = uri;
            result = fileUri;
        }
        return result;
    }

    @Nullable
    public static Uri getColumnUri(Uri uri, String columnId) {
        // The Uri must end in a numeric id; a non-numeric last segment and a Uri with no path
        // segments both lead to -1 and null.
        long id;
        try {
            id = ContentUris.parseId(uri);
        } catch (NumberFormatException e) {
            id = -1;
        }
        if (id == -1)
            return null;

        Uri result = null;

        String value = "";
        Cursor c = null;
        try
        {
            c = BaseApplication.get().getContentResolver().query(uri, new String[] { columnId },
                                          "_id=?", new String[] { String.valueOf(id) }, null);

            if (c == null || !c.moveToFirst()) {
                IoUtils.closeCursor(c);
                return null;
            }

            try {
                value = c.getString(0);
                if (!TextUtils.isEmpty(value)) {
                    result = Uri.parse(value);
                } else {
                    result = null;
                }
            } catch (Throwable t) {
                // incompatible Uri
                result = null;
            }

            IoUtils.closeCursor(c);

        } catch (Throwable t) {
            result = null;
        }

        if (result != null) {
            if (result.getScheme() == null) {
                if (value.startsWith("/")) {
                    result = toFileUri(value);
                } else {
                    // unexpected column content ?
                    result = null;
                }
            }
        }

        return result;
    }

    public static boolean isSameFile(@NonNull File file, @NonNull Uri uri) {
        return "file".equals(uri.getScheme()) && isSubpath(file.getPath(), uri.getPath());
    }

    @Deprecated
    public static @Nullable String getContentDisplayName(Uri uri) {
        if (uri != null && "content".equals(uri.getScheme())) {
            if (uri.getAuthority() == null || uri.getAuthority().startsWith(BaseApplication.get().getPackageName())) {
                Uri fileUri = UriOps.resolveContentUri(uri, true, true);
                if (fileUri != null)
                    return UriOps.getFileName(fileUri);
            }
            if (uri.getAuthority().contains("gmail")) {
                String ret = null;
                try {
                    Cursor cursor = BaseApplication.get().getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                ret = cursor.getString(0);
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (ret == null) {
                    Cursor cursor = null;
                    try {
                        String all = uri.toString();
                        String subAll = "attachments/";
                        int startIndex = all.indexOf(subAll);
                        if (startIndex != -1) {
                            uri = Uri.parse(all.substring(0, startIndex - 1));
                            startIndex += subAll.length();
                            int endIndex = all.indexOf('/', startIndex);
                            String attachmentId = all.substring(startIndex, endIndex == -1 ? all.length() : endIndex);
                            cursor = BaseApplication.get().getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                int columns = cursor.getColumnCount();
                                for (int i = 0; i < columns; i++) {
                                    String ret1 = cursor.getColumnName(i).toLowerCase(Locale.ENGLISH);
                                    if (ret1.contains("attachment")) {
                                        ret1 = cursor.getString(i);
                                        // Attachment columns hold "id|name|..." records; for id
                                        // "7" a value "7|report.pdf|..." yields "report.pdf".
                                        startIndex = ret1.indexOf(attachmentId + "|");
                                        if (startIndex != -1) {
                                            startIndex += attachmentId.length() + 1;
                                            endIndex = ret1.indexOf('|', startIndex);
                                            ret = ret1.substring(startIndex, endIndex == -1 ? ret1.length() : endIndex);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                return ret;
            } else {
                String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME};
                try {
                    Cursor cursor = BaseApplication.get().getContentResolver().query(uri, projection, null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                String ret = cursor.getString(0);
                                // Only the last path segment of DISPLAY_NAME is kept, in case a
                                // provider puts a path there.
                                ret = FileUtils2.getLastPathSegment(ret);

                                if (ret != null)
                                    return ret;
                            }
                        } finally {
                            IoUtils.closeCursor(cursor);
                        }
                    }

                } catch (Throwable e) {
                    // some content interfaces won't support this
                }

                projection[0] = MediaStore.MediaColumns.DATA; // names differ
                try {
                    Cursor cursor = BaseApplication.get().getContentResolver().query(uri, projection, null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                String ret = cursor.getString(0);
                                if (ret != null)
                                    return ret.substring(ret.lastIndexOf('/') + 1);
                            }
                        } finally {
                            IoUtils.closeCursor(cursor);
                        }
                    }
                } catch (Throwable e) {
                    // some content interfaces won't support this
                }

                if (!uri.getAuthority().endsWith(".RemoteFiles")) {
                    String path = readSymlinkPath(uri, null);
                    String fileName;
                    if (path == null) {
                        fileName = null;
                    } else {
                        fileName = FileUtils2.getFileName(path);
                    }
                    if (fileName != null)
                        return fileName;
                }
            }
        }
        else
            Debug.assertNowWith(uri);
        return null;
    }

    public static Uri unwrapDeepSearch(Uri uri) {
        // A deep-search Uri wraps another Uri in its path; the path without its leading slash is
        // parsed back into that Uri. Other schemes pass through unchanged.
        if ("deepsearch".equals(uri.getScheme())) {
            String path = uri.getPath();
            if (path.startsWith("/"))
                path = path.substring(1, path.length());
            uri = Uri.parse(path);
        }
        return uri;
    }

    @Nullable
    @TargetApi(21)
    public static String readSymlinkPath(@Nullable Uri uri, @Nullable ParcelFileDescriptor pfd) {
        // Exactly one of uri and pfd must be given. The descriptor is opened read-only if needed,
        // and readlink on /proc/self/fd/N gives what it refers to; only absolute paths are kept,
        // so pipes and other non-path targets give null. The descriptor is always closed,
        // including one passed in by the caller.
        Debug.checkAssert((pfd != null) ^ (uri != null));

        String path = null;
        try {
            if (pfd == null)
                pfd = BaseApplication.get().getContentResolver().openFileDescriptor(uri, "r");
            path = Os.readlink("/proc/self/fd/" + pfd.getFd());
            path = path.startsWith("/") ? path : null;
        } catch (Throwable ex) {
            path = null;
        } finally {
            IoUtils.closeDescriptor(pfd);
        }
        return path;
    }

    public static void scanUri(Uri entryUri) {
        // Non-file Uris are reported and ignored; file paths go to the media store.
        if (!Debug.checkAssertWith("file".equals(entryUri.getScheme()), entryUri.getScheme()))
            return;

        final String path = entryUri.getPath();
        notifyMediaStorePath(path);
    }

    @Nullable
    public static String getFileExtension(Uri uri) {
        // The extension of the name from getFileName, or null when either the name or the
        // extension is empty.
        if (uri != null) {
            String name = getFileName(uri);
            if (!TextUtils.isEmpty(name)) {
                String mime = FileUtils2.getExtension(name);
                if (!TextUtils.isEmpty(mime)) {
                    return mime;
                }
            }
        }
        return null;
    }

    public static void notifyMediaStore(File file) {
        // From R on, files under the app's own external files directories are skipped; entries of
        // that array can be null for unavailable volumes, hence the null check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File[] roots = BaseApplication.get().getExternalFilesDirs(null);
            for (File root : roots) {
                if (root != null && isUnderDir(root, file)) {
                    return;
                }
            }
        }

        // Off the main thread the update runs inline, so the caller waits for it.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            updateMediaStore(file);
        } else {
            // keep the media store work off the main thread
            ResultTask r = new ResultTask() {
                @Override
                public Object compute() {
                    try {
                        updateMediaStore(file);
                    } catch (Throwable t) {
                        Debug.assertCause(t);
                    }
                    return null;
                }
            };
            r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Nullable
    public static String getAccountName(Uri uri) {
        // Only account Uris are handled; types without a rule, and unrecognised types, give null.
        if (!"account".equals(uri.getScheme()))
            return null;

        final AccountType accountType = AccountType.fromUri(uri);
        if (accountType == null)
            return null;

        String result;
        if (accountType == AccountType.BoxNet)
            result = UriPaths.getNameAfterWildcard(uri);
        else if (accountType == AccountType.Google) {
            String tmp = p_2.l(uri);
            result = p_2.n(tmp);
        } else if (accountType == AccountType.MsCloud)
            result = CloudUris.getKeySegment(uri);
        else if (((accountType == AccountType.SkyDrive)) || accountType == AccountType.MsalGraph)
            result = accounts.UriUtils.getFileExtension(uri);
        else
            result = null;
        return result;
    }

    public static void notifyMediaStorePath(String path) {
        // An empty path is reported and ignored.
        if (Debug.checkAssert(!TextUtils.isEmpty(path)))
            notifyMediaStore(new File(path));
    }

    public static @Nullable String getIntentFileName(Intent intent) {
        // Name precedence: the cached OfficeIntent file-name extra, then a "name" extra, then
        // getFileName on the data Uri. A derived name is stored back in the first extra so later
        // calls skip the provider queries; without data the result is null.
        if (intent == null)
            return null;

        if (intent.getData() == null)
            return null;

        if (intent.hasExtra("com.fenlerel.office.OfficeIntent.FILE_NAME")) {
            return intent.getStringExtra("com.fenlerel.office.OfficeIntent.FILE_NAME"); // already set
        } else if (intent.hasExtra("name")) {
            return intent.getStringExtra("name");
        } else {
            String name = getFileName(intent.getData());
            if (!TextUtils.isEmpty(name)) {
                intent.putExtra("com.fenlerel.office.OfficeIntent.FILE_NAME", name);
            }

            return name;
        }
    }

    public static void updateMediaStore(File file) {
        // Without write-storage permission this only reports and returns. The file is
        // canonicalised so rows are keyed by the real path.
        ExecutorService pool = DialogUtils.executor;
        if (!Debug.checkAssert(BaseApplication.hasWriteStoragePermission())) {
            return;
        }
        try {
            file = file.getCanonicalFile();
        } catch (IOException e) {
            Debug.assertCause(e);
            return;
        }

        if (file.exists()) {
            if (file.isDirectory()) {
                scanRecursively(file);
            } else {
                scanMediaFile(file);
            }
        } else {
            // A missing file means a deletion: its own row and every row under "path/" are
            // removed, e.g. deleting /s/Music drops /s/Music/a.mp3 but leaves /s/Music2.
            Debug.checkAssert(true);
            if (Debug.checkAssert(!file.exists())) {
                // the file or directory was deleted
                ContentResolver cr = BaseApplication.get().getContentResolver();
                cr.delete(filesUri, "_data = ?", new String[]{file.getPath()});

                // delete directory children
                String prefix = file.getPath() + '/';
                cr.delete(filesUri, "_data like ?", new String[]{prefix + "%"});
            }
        }
    }

    @Nullable
    public static String getFileName(Uri uri) {
        // Name for display by scheme. Storage names are the decoded last segment with every U+E000
        // character removed. Box, OneDrive-style and Google account names are cut at the first
        // '*', e.g. "a.txt*123" gives "a.txt"; other schemes fall back to the last path segment.
        if (uri == null) return null;

        final String scheme = uri.getScheme();
        if ("content".equals(scheme)) {
            return UriOps.getContentDisplayName(uri);
        } else if ("storage".equals(scheme)) {
            boolean enabled = StorageUriUtils.enabled;
            String fileName = Uri.decode(uri.getLastPathSegment());
            if (!TextUtils.isEmpty(fileName)) {
                fileName = fileName.replace("\ue000", "");
            }
            return fileName;
        } else if ("account".equals(scheme)) {
            final AccountType accountType = AccountType.fromUri(uri);
            if (AccountType.BoxNet == accountType) {
                String filename = uri.getLastPathSegment();
                int cut = filename.indexOf('*');
                if (cut >= 0) {
                    filename = filename.substring(0, cut);
                }

                return filename;
            } else if (AccountType.SkyDrive == accountType || AccountType.MsalGraph == accountType){
                String filename = uri.getLastPathSegment();
                int cut = filename.indexOf('*');
                if (cut >= 0) {
                    filename = filename.substring(0, cut);
                }

                return filename;
            } else if (AccountType.Google == accountType) {
                String filename = p_2.l(uri);
                int cut = filename.indexOf('*');
                if (cut >= 0) {
                    filename = filename.substring(0, cut);
                }

                return filename;
            } else if (AccountType.Amazon == accountType) {
                // Amazon names come from the raw Uri string, stepping back over a trailing slash:
                // ".../x/Doc%20A/" gives "Doc%20A", decoded to "Doc A", then cut at '*'.
                String filename = uri.toString();
                int lastSlash = filename.lastIndexOf('/');
                int end = filename.length();
                if (lastSlash == end - 1)
                {
                    int prevSlash = filename.lastIndexOf('/', lastSlash - 1);
                    end = lastSlash;
                    lastSlash = prevSlash;
                }

                filename = Uri.decode(filename.substring(lastSlash + 1, end));

                if (filename != null) {
                    int cut = filename.indexOf('*');
                    if (cut >= 0) {
                        filename = filename.substring(0, cut);
                    }
                }

                return filename;
            } else if (AccountType.MsCloud == accountType) {
                return CloudUris.getDisplayName(uri);
            }
        }

        return uri.getLastPathSegment();
    }

    public static void notifyStorageEntry(@NonNull Uri uri) {
        // Does nothing unless storage Uris are enabled and map to a file path; that path then goes
        // to notifyMediaStore.
        if (!StorageUriUtils.enabled)
            return;

        String path = StorageUriUtils.getStoragePath(uri);
        if (path == null)
            return;

        notifyMediaStore(new File(path));
    }

    public static int getIconRes(Uri uri) {
        // Picks a drawable for a location, 0 when nothing matches. Local paths under the
        // remote-shares path get that icon, other paths an icon by file type; accounts get their
        // provider logo, storage Uris an icon for the storage type of their volume, and
        // remote-files content Uris an icon for the path behind them.
        int resId = 0;

        final String scheme = UriOps.getUriScheme(uri);
        if (TextUtils.isEmpty(scheme) || scheme.equals("file")) {
            if (VersionCompatibilityUtils.supportsRemoteShares() && uri.getPath() != null &&
                uri.getPath().startsWith(VersionCompatibilityUtils.get().getRemoteSharesPath())) {
                resId = R.drawable.ic_remote_shares;
            } else {
                resId = FileIcons.getIconForPath(uri.getPath());
            }
        } else {
            if (scheme.equals("account")) {
                boolean isServerThread = CloudHelper.SDK_24_OR_LATER;
                Debug.checkAssert("account".equals(uri.getScheme()));
                if (!"account".equals(uri.getScheme())) {
                    return 0;
                }
                AccountType type = AccountType.fromUri(uri);
                if (AccountType.Google.equals(type))
                    resId = R.drawable.ic_google_drive_logo;
                else if (AccountType.BoxNet.equals(type))
                    resId = R.drawable.ic_nd_box;
                else if (AccountType.DropBox.equals(type))
                    resId = R.drawable.ic_nd_dropbox;
                else if (AccountType.SkyDrive.equals(type) || AccountType.MsalGraph.equals(type))
                    resId = R.drawable.ic_nd_skysdrive;
                else if (AccountType.Amazon.equals(type))
                    resId = R.drawable.ic_nd_amazon;
                else if (AccountType.MsCloud.equals(type))
                    resId = R.drawable.ic_soldatra;
            } else {
                if (scheme.equals("ftp")) {
                    resId = R.drawable.ic_ftp;
                } else if (scheme.equals("smb")) {
                    resId = R.drawable.ic_local_network;
                } else if (scheme.equals("rshares")) {
                    resId = R.drawable.ic_remote_shares;
                } else if (scheme.equals("mscloud"))
                    resId = R.drawable.ic_soldatra;
                else if (scheme.equals("root"))
                    resId = R.drawable.ic_office_mono;
                else if (scheme.equals("bookmarks"))
                    resId = R.drawable.ic_favs_colored;
                else if (scheme.equals("storage")) {
                    ExecutorService pool = DialogUtils.executor;
                    Uri fileIdUri = StorageUriUtils.getStorageFileUri(uri);
                    String storageId = getDocumentBaseName(fileIdUri);
                    resId = FileIcons.getIconForStorageType(StorageVolumeManager.getStorageTypeByUuid(storageId));
                } else if (scheme.equals("srf")) {
                    resId = R.drawable.ic_recents_colored;
                } else {
                    ExecutorService pool = DialogUtils.executor;
                    // Remote-files content Uris are mapped to a path through the document mapping
                    // or the descriptor path; an empty path is reported and leaves 0. Other
                    // content Uris notify listener.onLoaded and keep 0.
                    if (ContentUriUtils.isRemoteFilesUri(uri)) {
                        String path = null;
                        if (ContentUriUtils.isSystemDocumentUri(uri, false))
                            path = getFilePathForDocument(uri);
                        else if (ContentUriUtils.isCloudStorageUri(uri) ||
                                ContentUriUtils.isRemoteFilesUri(uri))
                            path = readSymlinkPath(uri, null);
                        if (TextUtils.isEmpty(path)) {
                            Debug.assertNow();
                        }
                        if (!TextUtils.isEmpty(path))
                            resId = FileIcons.getIconForPath(path);
                    } else {
                        listener.onLoaded();
                    }
                }
            }
        }

        return resId;
    }

    public static FileEntry writeEntryWithDefaults(Uri directoryUri,
                                                   String name,
                                                   InputStream src,
                                                   @Nullable FileEntry entry
    ) throws Exception{
        // Same as writeEntry with no account, size, date, original, strategy, path or resource
        // reference.
        return writeEntry(directoryUri, name, src, null, entry, null, null, null, null);
    }

    public static FileEntry writeEntry(Uri directoryUri,
                                       String name,
                                       InputStream src,
                                       BaseAccount account,
                                       @Nullable FileEntry sizeAndDate,
                                       FileEntry originalToUpdate,
                                       Files.DeduplicateStrategy deduplicateStrategy,
                                       @Nullable String path_xxx,
                                       @Nullable String resource_ref
                                       )
            throws Exception
    {
        // Writes the stream as a child named name under directoryUri, by scheme; ftp and smb check
        // their provider and return null, and unknown schemes throw UnsupportedOperationException.
        String parentScheme = directoryUri.getScheme();

        final boolean ftp = parentScheme.equals("ftp");
        final boolean smb = parentScheme.equals("smb");
        final boolean storage = parentScheme.equals("storage");

        if (ftp) {
            Objects.requireNonNull(FtpProvider.instance);
            return null;
        } else if (smb) {
            Objects.requireNonNull(SmbProvider.instance);
            return null;
        } else if (storage) {
            DocumentFile parentDocument = StorageUriUtils.getDocumentFile(directoryUri, null);
            if(parentDocument == null)
                throw new FileNotFoundException();
            String extension = FileUtils2.getExtension(name);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = mime.getMimeTypeFromExtension(extension);
            if(TextUtils.isEmpty(mimeType))
                mimeType = "vnd.android.document/file";

            // An existing document of that name is overwritten first; only if that copy fails is a
            // new document created with a MIME type from the extension, or the generic document
            // type when the extension is unknown, and the stream copied again. Failure of both
            // throws FileNotFoundException.
            DocumentFile recreateFile = StorageUriUtils.getDocumentFile(directoryUri, name);
            boolean success = StorageUriUtils.copyToDocument(recreateFile, src);
            if(!success) {
                recreateFile = parentDocument.createFile(mimeType, name);
                success = recreateFile != null &&
                          StorageUriUtils.copyToDocument(recreateFile, src);
            }

            if(success) {
                DocumentFileEntry result = new DocumentFileEntry(recreateFile, directoryUri);
                notifyStorageEntry(result.getUri());
                if (sizeAndDate != null)
                    result.setLastModified(sizeAndDate.getTimestamp());

                return result;
            } else {
                throw new FileNotFoundException();
            }
        } else if (parentScheme.equals("account")) {
            // For accounts, an originalToUpdate supplies the item id so the upload replaces that
            // item. The MIME type comes from sizeAndDate, then the original, then
            // application/octet-stream; the length is the decrypted size or -1, and a negative
            // timestamp is sent as null.
            BaseAccount ba = account;
            if (ba == null) {
                Uri uri = directoryUri;
                ba = CloudHelper.findAccount(uri);
            }

            String id;
            if (originalToUpdate != null)
                id = originalToUpdate.getItemId();
            else
                id = null;

            String type;
            if (sizeAndDate != null)
                type = sizeAndDate.getMimeType();
            else if (originalToUpdate != null)
                type = originalToUpdate.getMimeType();
            else
                type = "application/octet-stream";
            long length = sizeAndDate != null ? sizeAndDate.getDecryptedSize() : -1;
            Date timestamp;
            if (sizeAndDate == null || sizeAndDate.getTimestamp() < 0) {
                timestamp = null;
            } else {
                timestamp = new Date(sizeAndDate.getTimestamp());
            }
            boolean isServerThread = CloudHelper.SDK_24_OR_LATER;
            return (FileEntry)accountApi.uploadStreamImpl(
                    ba, directoryUri, id, src, name, type, length,
                    deduplicateStrategy, path_xxx, resource_ref, timestamp);
        } else if (parentScheme.equals("file")) {
            final File file = new File(directoryUri.getPath(), name);
            FileDescriptor fd = null;
            FileOutputStream out = null;
            try {
                // FileOutputStream creates or truncates the file, and the thread's copy buffer is
                // reused across writes on that thread.
                out = new FileOutputStream(file);
                fd = out.getFD();

                byte[] buffer = copyBuffer.get().get();
                if(buffer == null) {
                    byte[] addBuffer = new byte[DebugFlags.SLOW_PASTE.on ? 1024 : 4096];
                    copyBuffer.set(new WeakReference<>(addBuffer));
                    buffer = addBuffer;
                }
                while (true) {
                    int length = src.read(buffer);
                    if (length == -1)
                        break;
                    out.write(buffer, 0, length);
                    if (DebugFlags.SLOW_PASTE.on)
                        try { Thread.sleep(15); } catch (InterruptedException ignored) {}
                }
            } finally {
                // Runs even after a failed copy: data is synced to disk, the stream closed and the
                // media store notified, so a partial file is still scanned; the copy error then
                // propagates.
                if (fd != null)
                    Os.fsync(fd);
                if (out != null)
                    out.close();
                notifyMediaStore(file);
            }

            FileListEntry newEntry = new FileListEntry(file);
            // overwrite last modification date
            if (sizeAndDate != null)
                newEntry.setLastModified(sizeAndDate.getTimestamp());
            return newEntry;
        } else
            throw new UnsupportedOperationException(directoryUri.toString());
    }

    public static Uri getShareableUri(@Nullable Uri incomingUri, @Nullable FileEntry entry,
                                      @Nullable String copyFromPath)
    {
        // At least one of incomingUri and entry must be given; the Uri wins when both are.
        if (incomingUri == null && entry == null)
            throw new IllegalArgumentException("Uri and entry can't both be null");

        Uri uri = incomingUri;
        if (uri == null)
            uri = entry.getUri();

        String scheme = uri.getScheme();
        if (Debug.assertNot(scheme == null))
            return uri;

        // Local and remote locations are wrapped in a content Uri of the entry provider, which can
        // be granted to other apps; copyFromPath is passed along.
        if (scheme.equals("account") ||
            scheme.equals("ftp") ||
            scheme.equals("smb") ||
            scheme.equals("storage") ||
            scheme.equals("assets") ||
            scheme.equals("file"))
        {
            uri = EntryUriProvider.buildUri(uri, EntryUriProvider.AUTHORITY,
                    copyFromPath);
        }
        else if (scheme.equals("zip")) {
            // Zip files share through the entry's own Uri; an entry is looked up when not already
            // a zip entry, read failures are ignored, and a failing getUriWithPassword gives null.
            // Zip directories keep their zip Uri.
            if (!(entry instanceof ZipFileEntry) && !(entry instanceof ZipDirEntry)) {
                try {
                    entry = getEntry(uri, null);
                } catch (RuntimeException e) {
                    //no read permission
                }
            }

            if (entry instanceof ZipFileEntry) {
                try {
                    uri = ((ZipFileEntry) entry).getUriWithPassword(null);
                } catch (Throwable t) {
                    uri = null;
                    Debug.assertCause(t);
                }
            }
        } else if (scheme.equals("rar")) {
            // appendPath encodes the slashes, so the whole rar path becomes one segment of the rar
            // provider's Uri; resolveContentUri reverses this.
            uri = RarProvider.CONTENT_URI.buildUpon().
                    appendPath(uri.getPath()).build();
        }
        return uri;
    }

    public static MenuEntryInfo getLocationTitle(Uri currentLocation) {
        // Builds the title, summary, path and icon for the current location. The loop body runs
        // once, since every branch ends by setting uri to null. Content and zip locations, and
        // unknown schemes, give null; unknown schemes also trigger listener.onRefresh.
        MenuEntryInfo resMeta = null;

        int dropbox = R.drawable.ic_nd_dropbox_dark;
        int box = R.drawable.ic_nd_box_dark;
        int skydrive = R.drawable.ic_nd_skysdrive_dark;
        int amazon = R.drawable.ic_nd_amazon_dark;
        int msCloud = R.drawable.ic_soldatra;
        int google = R.drawable.ic_google_drive_logo_mono;
        Uri uri = currentLocation;
        while (uri != null) {
            String scheme = uri.getScheme();
            if ("content".equals(scheme) || "zip".equals(scheme)) {
                uri = null;
                continue;
            }

            if ("account".equals(scheme)) {
                AccountType accountType = AccountType.fromUri(uri);

                boolean isServerThread = CloudHelper.SDK_24_OR_LATER;

                resMeta = new MenuEntryInfo();

                String name;
                if (accountType == AccountType.BoxNet) {
                    name = UriPaths.joinPathSegments(uri);
                } else if (accountType == AccountType.SkyDrive || accountType == AccountType.MsalGraph) {
                    name = accounts.UriUtils.getParentPath(uri);
                }  else if (accountType == AccountType.Google) {
                    name = p_2.m(uri);
                } else if (accountType == AccountType.Amazon) {
                    name = UriPaths.joinPathSegments(uri);
                } else if (accountType == AccountType.MsCloud) {
                    name = CloudUris.getPath(uri, false);
                } else {
                    name = uri.getPath();
                }
                // The first segment of the account path becomes the summary and the rest the path:
                // "acct/Docs" gives summary "acct" and path "/Docs", while "acct/" leaves only "/"
                // and sets no path. A name without any slash becomes the summary alone.
                if (name.startsWith("/"))
                    name = name.substring(1);

                int pos = name.indexOf('/');
                if (pos > 0) {
                    String account = name.substring(0, pos);
                    resMeta.setSummary(account);

                    name = name.substring(pos);
                    if (name.startsWith("//"))
                        name = name.substring(1);
                    if (name.length() != 1)
                        resMeta.setPath(name);
                } else
                    resMeta.setSummary(name);

                if (accountType == AccountType.DropBox) {
                    final int dropboxTitle = R.string.dropbox_title;
                    resMeta.titleRes = dropboxTitle;
                    resMeta.iconRes = dropbox;
                    resMeta.pathIcon = dropbox;
                } else if (accountType == AccountType.BoxNet) {
                    resMeta.setTitle("Box");
                    resMeta.iconRes = box;
                    resMeta.pathIcon = box;
                } else if (accountType == AccountType.SkyDrive || accountType == AccountType.MsalGraph) {
                    resMeta.setTitle("OneDrive");
                    resMeta.iconRes = skydrive;
                    resMeta.pathIcon = skydrive;
                } else if (accountType == AccountType.Amazon) {
                    final int amazonTitle = R.string.amazon_cloud_drive_title;
                    resMeta.titleRes = amazonTitle;
                    resMeta.iconRes = amazon;
                    resMeta.pathIcon = amazon;
                } else if (accountType == AccountType.MsCloud) {
                    final int msCloudTitle = R.string.fenlerel_cloud_title_new;
                    resMeta.titleRes = msCloudTitle;
                    resMeta.iconRes = msCloud;
                    resMeta.pathIcon = msCloud;
                } else if (accountType == AccountType.Google) {
                    resMeta.setTitle("Google Drive");
                    resMeta.iconRes = google;
                    resMeta.pathIcon = google;
                } else {
                    Debug.checkAssert(false);
                }
                uri = null;
                continue;
            } else if ("file".equals(scheme)) {
                String name = uri.getPath();
                // The first volume root that prefixes the path supplies the title and the
                // remainder becomes the path; storage-type ordinal 0 gets the phone icon, 1 the
                // USB icon and any other the SD card icon. A path on no known volume gets the
                // plain "local files" title.
                List<String> roots = StorageVolumeManager.scanVolumes();
                boolean titleSet = false;
                for (String root : roots) {
                    if (name.startsWith(root)) {
                        MenuEntryInfo m = new MenuEntryInfo();
                        m.setTitle(StorageVolumeManager.getVolumeLabel(root));
                        m.setPath(name.substring(root.length()));

                        int idRes = R.drawable.ic_sd_card;
                        int typeOrdinal = StorageVolumeManager.getStorageTypeOfPath(root).ordinal();
                        if (typeOrdinal == 0)
                            idRes = R.drawable.ic_device_phone;
                        else if (typeOrdinal == 1)
                            idRes = R.drawable.ic_usb_drive;

                        m.iconRes = idRes;

                        resMeta = m;
                        titleSet = true;
                        break;
                    }
                }
                if (!titleSet) {
                    resMeta = new MenuEntryInfo();
                    resMeta.titleRes = R.string.local_files;
                }

            } else if ("rshares".equals(scheme)) {
                resMeta = new MenuEntryInfo();
                resMeta.titleRes = R.string.remote_shares_name;
                resMeta.iconRes = R.drawable.folder_local_network;
            } else if (scheme.equals("ftp")) {
                resMeta = new MenuEntryInfo();
                resMeta.setTitle(uri.getAuthority());
                resMeta.iconRes = R.drawable.folder_ftp_thumb;
                String host = uri.getHost();
                resMeta.setSummary(host);
            } else if (scheme.equals("smb")) {
                resMeta = new MenuEntryInfo();
                resMeta.setTitle(uri.getAuthority());
                resMeta.iconRes = R.drawable.ic_local_network;
                resMeta.setSummary(uri.getHost());
                resMeta.setPath(uri.getPath());
            } else if (scheme.equals("storage")) {
                MenuEntryInfo m = new MenuEntryInfo();
                Uri fileUri = StorageUriUtils.getStorageFileUri(uri);
                String storageKey = getVolumeId(fileUri);
                m.setTitle(storageKey);
                m.iconRes = R.drawable.ic_sd_card;
                m.setSummary("");
                resMeta = m;
            } else if ("root".equals(scheme)) {
                resMeta = new MenuEntryInfo();
                resMeta.titleRes = com.microsoft.onedrivesdk.R.string.app_name;
            } else if ("remotefiles".equals(scheme)) {
                resMeta = new MenuEntryInfo();
                resMeta.titleRes = R.string.remote_files;
            } else if ("templates".equals(scheme)) {
                resMeta = new MenuEntryInfo();
                resMeta.titleRes = R.string.templates;
            } else if ("mytemplates".equals(scheme)) {
                resMeta = new MenuEntryInfo();
                resMeta.titleRes = R.string.mytemplates;
            } else if ("sampletemplates".equals(scheme)) {
                resMeta = new MenuEntryInfo();
                resMeta.titleRes = R.string.sampletemplates;
            } else if ("new".equals(scheme)) {
                resMeta = new MenuEntryInfo();
                resMeta.titleRes = R.string.office_suite_7;
            } else {
                listener.onRefresh();
            }
            uri = null;
        }
        return resMeta;
    }

    public static Uri toFileUri(String path) {
        return Uri.EMPTY.buildUpon().scheme("file").authority("").encodedPath(path).build();
    }

    public static boolean isMsCloudAccountRroot(Uri uri) {
        return isMsCloudUri(uri) && uri.getPathSegments() != null && uri.getPathSegments().size() == 1;
    }

    public static String getEntryFilePath(FileEntry entry) {
        // Throws IllegalArgumentException for entries whose Uri is not a file Uri.
        return getFilePath(entry.getUri());
    }

    public static boolean isUnderDir(@NonNull File dir, @NonNull File file) {
        // Includes equality: a directory is under itself.
        return isSubpath(dir.getPath(), file.getPath());
    }

    public static boolean isSubpath(@NonNull String parent, @NonNull String path) {
        // True for the same path and for descendants: ("/a", "/a") and ("/a", "/a/b") hold, ("/a",
        // "/ab") does not.
        return getRelativeDepth(parent, path) >= 0;
    }

    /**
     * Write end of a pipe whose reader is a background task. The writer calls close() when done,
     * which closes the descriptor so the reader sees end of stream and then waits until finish2
     * reports the result; getResult2 then returns it. finished, entry and tooLarge are read and
     * written under lock.
     */
    public final static class EntryPipe extends FileOutputStream {
        public FileEntry entry;
        public boolean finished;
        public final ReentrantLock lock = new ReentrantLock();
        public final Condition finishedCondition = lock.newCondition();
        public boolean tooLarge = false;
        public final ParcelFileDescriptor pipeDescriptor;

        public EntryPipe(ParcelFileDescriptor fd) {
            super(fd.getFileDescriptor());
            this.pipeDescriptor = fd;
        }

        @Override //thread-safe
        public final void close() throws IOException {
            // If finish2 already ran, finished is true and close returns at once; a repeated close
            // finds the descriptor invalid and returns without waiting. awaitUninterruptibly means
            // thread interrupts do not end the wait.
            lock.lock();
            try {
                if (pipeDescriptor.getFileDescriptor().valid()) {
                    this.pipeDescriptor.close();
                    while (!finished)
                        this.finishedCondition.awaitUninterruptibly();
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * To be called after close()
         */
        @NonNull
        public final FileEntry getResult2() throws Exception //thread-safe
        {
            // Before finish2 this throws IllegalStateException; afterwards tooLarge is checked
            // first and raises MsCloudUploadTooLarge, and a null result raises IOException.
            lock.lock();
            try {
                if (finished) {
                    if(tooLarge)
                        throw new MsCloudUploadTooLarge();

                    if (this.entry != null) {
                        return this.entry;
                    } else
                        throw new IOException();
                } else {
                    throw new IllegalStateException("Called getResult() on an open pipe");
                }
            } finally {
                lock.unlock();
            }
        }

        public static void finish2(EntryPipe pipe, FileEntry result) //thread-safe
        {
            // May be called once per pipe; a second call throws. It stores the result and wakes
            // any thread blocked in close().
            pipe.lock.lock();
            try {
                if (pipe.finished)
                    throw new IllegalStateException("Called finish() on a closed pipe");
                pipe.finished = true;
                pipe.entry = result;
                pipe.finishedCondition.signalAll();
            } finally {
                pipe.lock.unlock();
            }
        }
    }

    /**
     * Receives the outcome of asynchronous Uri resolution; resolveSearchUri passes null when an
     * account lookup fails.
     */
    public interface UriCallback
    {
        void onResult(@Nullable Uri uri);
    }

    /**
     * App hooks that this class calls at fixed points: listChildren from listEntries for unknown
     * schemes, onStart from getLocationInfo, onStop from notifyMoved, onFinished from createEntry
     * when no entry was made, onRefresh from getLocationTitle and onLoaded from getIconRes. EMPTY
     * does nothing, returns null and fails an assertion in getSortComparator.
     */
    public interface UriOpsListener {
        final UriOpsListener EMPTY = new UriOpsListener() {
            @Override
            public FileEntry[] listChildren(Uri uri) {
                return null;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFolderOpened(String path, @Nullable Activity activity) {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onEntryChanged(FileEntry entry) {
            }

            @Override
            public Notification buildErrorNotification(Throwable cause,
                                                       @Nullable FileEntry entryRef) {
                return null;
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onRefreshStart() {
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoaded() {
            }

            @Override
            public Comparator<FileEntry> getSortComparator() {
                throw Debug.assertFailed();
            }
        };

        @Nullable
        void onFinished();

        /**
         * Returning null makes listEntries throw IllegalArgumentException for the Uri.
         */
        @Nullable
        FileEntry[] listChildren(Uri uri)  throws Throwable;

        void onRefreshStart();

        @Nullable
        void onStart();

        void onFolderOpened(String baseName, @Nullable Activity activity);

        void onStop();

        @Nullable
        void onRefresh();

        @Nullable
        Notification buildErrorNotification(Throwable cause,
                                            @Nullable FileEntry entryRef);

        void onEntryChanged(FileEntry e);

        void onLoaded();

        Comparator<FileEntry> getSortComparator();
    }

}
