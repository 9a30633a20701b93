package com.fenlerel.office;

import android.graphics.Bitmap;
import android.net.Uri;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import search.PaginatorFactory;
import cloud.UploadTarget;
import files.api.UploadCallback;
import com.fenlerel.io.ProgressNotificationInputStream.ProgressListener;
import filesource.FileEntry;
import app.util.UploadHandle;

/**
 * Everything the file manager asks of the cloud accounts: listing, entries, uploads, the
 * available-offline store and the account list. UriOps creates the implementation (AccountMethods)
 * reflectively; entries and accounts pass through here as Object so that callers need not link
 * the account classes.
 */
public interface AccountApi {

    /** Told when an account was added (signed in) through the accounts screens. */
    interface AccountListener {
        void onAccountAdded(BaseAccount account);
    }

    boolean accountExist(Uri uri);

    int addFileAvailableOffline(Uri uri, String fileName, String mimeType, String revision);

    int addFileAvailableOfflinePath(Uri uri, String path, String revision);

    /** A NotEnoughStorageException tells that the drive is full (the backup stops on it). */
    void backupUploadNew(String path, String name, long size, long timestamp) throws Exception;

    void backupUploadVersion(String path, long size, long timestamp, FileId fileId) throws Exception;

    void clearPersistedAccountListCache();

    BasicBrivaRia createAccountFilesFragment(Uri uri);

    BasicBrivaRia createAccountsListFragment();

    Object createDuplicateFolderIfNeededMSCloudSyncImpl(Uri uri, String name);

    Object createEntryForUriImpl(Uri uri);

    Object createMSCloudEntry(FileId fileId);

    Object createMSCloudVersionEntry(FileEntry entry, Revision revision);

    Object createNewFolderSyncImpl(Uri uri, BaseAccount account, String name, Files.DeduplicateStrategy strategy);

    Object createNewFolderSyncImpl(Uri uri, String name);

    boolean deleteAccount(Uri uri);

    void deleteAllCachedEntryData();

    Object[] enumAccountImpl(Uri uri, boolean readService);

    void enumAccountsImpl(ArrayList accounts, boolean refresh);

    Object findAccountImpl(Uri uri);

    File getAvailableOfflineFile(Uri uri);

    Object[] getCachedEntries(Uri uri, String... names);

    Object getCachedMsCloudListEntry(FileId fileId);

    Object getCurrentMSCloudAccount();

    List getLocationInfo(Uri uri);

    /** The loader of a library category (Collections) over the whole cloud drive. */
    DirectoryLoader getMdCloudLibraryLoader(Uri uri, FileExtFilter filter, PaginatorFactory factory);

    FileEntry getNonCreatedEntry(PendingUploadEntry entry, Uri uri);

    List getOfflineCachedRecents();

    List getOfflineFiles();

    Bitmap getThumbnailFromCache(FileId fileId, long timestamp);

    boolean isAvailableOffline(Uri uri);

    boolean isWaitingFowDownload(Uri uri);

    void onFileMoved(Uri oldUri, Uri newUri);

    InputStream openInputStream(Uri uri, String revision);

    void removeCursorAndProgressTimestamp(Uri uri);

    void removeFileAvailableOffline(Uri uri, int status, String path);

    void removeFromAbortedLogins(Uri uri);

    void removeGlobalNewAccountListener(AccountListener accountListener);

    void replaceGlobalNewAccountListener(AccountListener accountListener);

    void resetEnumBackupsTimestamp();

    void restoreFromBinByFileId(FileId fileId);

    void setAvailableOfflineFiles(List files);

    void setCacheRevision(Uri uri, String revision);

    void setNeedRecentInfoUpdateFromServer(String fileId, int value);

    void setRecentInfo(long timestamp, RecentFile.Type type, String name);

    void setThumbnail(Uri uri, InputStream stream, String mimeType, long timestamp, String revision);

    int updateAvailableOffline(Uri uri, String revision);

    void updateWaitingStatus(Uri uri, boolean waiting);

    void uploadFile(Uri uri, UploadTarget target, File file, String name, Files.DeduplicateStrategy strategy,
            boolean notify);

    void uploadFile(Uri uri, UploadTarget target, File file, String name, Files.DeduplicateStrategy strategy,
            boolean notify, int flags);

    /**
     * Starts an upload to the cloud drive (MSCloudUploadTask): the source file to the target
     * account's path; the listener hears the outcome, the callback the created file.
     */
    UploadHandle uploadFileToMSCloud(Uri sourceUri, Uri targetUri, String path, app.accounts.AccountListener listener,
            UploadCallback callback, String mimeType, Files.DeduplicateStrategy strategy, String sessionId,
            String uploadParams, Uri parentUri, boolean allowDuplicates, String uploadOptions,
            StreamCreateResponse response);

    Object uploadStreamImpl(Object account, Uri uri, String id, InputStream stream, String name, String mimeType,
            long size, Files.DeduplicateStrategy strategy, String path, String resourceRef, Date date);

    boolean writeSupported(Uri uri);
}
