/*
 * Represents one item of a cloud drive as a browsable file entry: a file, a folder, or one of the
 * virtual roots (root, my files, shared with me, shared by me, recents). An entry is built from a
 * content Uri, from a FileId, FileInfo or FileResult returned by the files API, from a RecentFile,
 * or from a cached CloudEntryRow, and writeTo stores the same fields back into a CacheEntry so the
 * row form and the object form mirror each other. The Uri is built lazily by getUri from the
 * FileInfo and the selected revision, and rename and applyRevision clear it so it is rebuilt.
 * Content is read from an available-offline copy when getAvailableOfflinePath accepts its
 * revision, and otherwise through the account's MSCloudFileProvider. Rename, bin, restore, delete
 * and link calls go to FilesApi and take their result from CloudCallTask.execute; after a removal,
 * removeFromCaches purges the account cache, the offline database and pending uploads.
 */
package com.fenlerel.mscloud;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.ShareAccess;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.SharedFileResult;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.BaseLockableEntry;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.login.LoginFactory;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.DownloadQuotaExceededException;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.office.chat.pending.PendingUploadsManager;
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount;
import com.fenlerel.updatemanager.DirUpdateManager;

import filesource.AccountFileEntry;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Objects;

import lombok.SneakyThrows;

import app.browser.vault.EntryViewHolder;
import app.cloud.api.CloudCallTask;
import app.cloud.cache.CacheEntry;
import app.cloud.cache.CloudEntryRow;
import app.connect.login.FeatureFlags;
import app.log.DebugLog;
import app.network.NetworkUtils;
import app.offline.OfflineFileDatabase;
import app.offline.OfflineUtils;
import app.drawer.GalreZoCache;
import app.entries.PurchaseUtils;
import app.provider.BlockingTask;
import app.util.BitmapScaler;
import app.util.IoUtils;
import app.util.FileUtils2;
import app.util2.MimeTypes;
import accounts.CloudUris;
import cloud.zallario.CloudProxyCallback;
import cloud.zallario.MSCloudFileProvider;
import files.api.FilesApi;
import flags.AppFlags;

/**
 * A lockable file entry for one account's drive, also carrying locally synced state (recent and
 * shared timestamps, folder sync cursor) and media metadata taken from the server's file metadata
 * map.
 */
public class MSCloudListEntry extends BaseLockableEntry implements AccountFileEntry
{
    /**
     * ROOT, MYFILES, SHARED_WITH_ME, SHARED_BY_ME and RECENTS are set by the Uri constructor, and
     * MYFILES also by the FileId constructor. FOLDER is set only by the FileId and row
     * constructors when the item is a directory. getFileName has a case for MYFILES, FOLDER, FILE
     * and ROOT and returns an empty string for the others.
     */
    public enum Type { ROOT, MYFILES, SHARED_WITH_ME, SHARED_BY_ME, FILE, FOLDER, RECENTS }
    private boolean isDir = false;
    private Type type = Type.FILE;
    private String name; // cached name
    private Uri uri;
    private String account;
    /**
     * getId prefers this object over fileId. The FileId and row constructors make both fields
     * refer to the same FileInfo, while the Uri constructor leaves this null.
     */
    private FileInfo file; // contains information about the direct parent
    /**
     * Time the item went to the bin. Zero means not deleted, since isDeleted is true only for
     * values above zero.
     */
    private long deleted; // milliseconds
    /**
     * Parent the item had before deletion. The row constructor reads it from JSON and writeTo
     * writes it back as JSON.
     */
    private FileId originalParent;
    /**
     * True only when the parent access string equals ShareAccess.write. renameEntry asserts it,
     * and isShareable and isDeletable return it.
     */
    private boolean canWriteParent = false;
    /**
     * True only when the item's own access string equals ShareAccess.write. A false value also
     * makes a FileResult-built entry count as shared.
     */
    private boolean canEdit = false;
    private String description;
    private boolean hasThumbnail;
    /**
     * Parsed from the "meta-initial-info-file" metadata value; isCached returns it, and it stays
     * false when that value is missing or empty.
     */
    private boolean isInitialInfoFile;

    // Fields for locally stored and synced data
    private long childListTimestamp; // set from timestamp when the child list is updated
    private long timestampRecent;
    private RecentFile.Type recentType;
    private long timestampShared;
    private String folderCursor; // remote folder sync cursor
    private long cursorProgressTimestamp; // remote folder sync progress signal

    /**
     * Selected revision id; null means the current one. getUri and the offline lookup both depend
     * on it, and getRevision(true) falls back to headRevision when it is null.
     */
    private String revision;
    private String headRevision;
    private String contentType;
    private String ownerName = null;
    private String deviceForm;
    private String deviceType;
    private FileId fileId;

    private String title;
    private String artist;
    private String album = null;
    /**
     * Stays -1 when the metadata has no numeric duration; the view code multiplies it by 1000
     * before formatting.
     */
    private long duration = -1; // in seconds

    /**
     * SneakyThrows lets the checked exceptions from the API call and FileAlreadyExistsException
     * leave without a throws clause. renameInSource is the blocking wrapper that calls this.
     */
    @SneakyThrows
    public static void renameEntry(MSCloudListEntry item, String newName)
    {
        // Renaming needs write access to the parent; this is only asserted, so the server call
        // still runs when the check fails.
        Debug.checkAssert(item.canWriteParent);

        FileResult fileResult;
        Objects.requireNonNull(item.getClient());

        FilesApi service = BaseApplication.getLoginInstance().getFilesApi();

        try {
            // Folder names go to the server with a trailing slash: renaming a folder to "Docs"
            // sends "Docs/", while "Docs/" is sent as is and files keep the name unchanged.
            String serverName = newName;
            if (item.isDir && !newName.endsWith("/"))
                serverName += "/";

            fileResult = (FileResult) ((CloudCallTask) (Object) service.fileRenameWithResult(item.getId(), serverName)).execute();
        } catch (ApiException e) {
            ApiErrorCode err = e.getApiErrorCode();
            // A name collision is turned into FileAlreadyExistsException, which records whether a
            // folder or a file was being renamed; every other API error is rethrown unchanged.
            if (ApiErrorCode.faeEntryAlreadyExists == err)
                throw new FileAlreadyExistsException(item.isDir);
            throw e;
        }
        if (fileResult != null) {
            // The cached name takes the name the server returned, while the FileInfo below gets
            // newName as passed in; getFileName strips a trailing slash only for FOLDER entries.
            item.name = fileResult.getName();
            // Clearing uri makes getUri rebuild it from the renamed file on its next call.
            item.uri = null;
            if (item.file != null) {
                item.file.setName(newName);
                item.file.setContentType(fileResult.getContentType());
            }
        }
    }

    /**
     * In test mode this asserts that an owner name is only present on entries whose account
     * differs from the signed-in account, that is, items shared with the user.
     */
    public String getOwnerName2()
    {
        if ( (null != ownerName) && Debug.testMode)
            Debug.assertNot(TextUtils.equals(account, BaseApplication.getLoginInstance().getAccountId()));

        return ownerName;
    }

    /**
     * Copies the cache state from another entry.
     */
    public void copyCacheStateFrom(MSCloudListEntry other)
    {
        // Only the locally synced fields are taken: recent and shared timestamps, recent type,
        // shared root type, owner name, child list timestamp and folder cursor. Metadata that
        // comes from the server is left as this entry already has it.
        this.childListTimestamp = other.childListTimestamp;
        this.timestampRecent = other.timestampRecent;
        this.recentType = other.recentType;
        this.sharedRootType = other.sharedRootType;
        this.ownerName = other.getOwnerName2();
        this.timestampShared = other.timestampShared;
        this.folderCursor = other.folderCursor;
        this.cursorProgressTimestamp = other.cursorProgressTimestamp;
    }

    @Override
    public void setLastModified(long value)
    {
        if (Debug.assertNot(!isDir))
            return;

        // A negative time is ignored without calling the server.
        if (value < 0)
            return;

        // The local timestamp changes only after the server call returns. Any failure, including a
        // runtime one, is swallowed and leaves the old timestamp in place.
        try {
            FilesApi service = BaseApplication.getLoginInstance().getFilesApi();
            ((CloudCallTask) (Object) service.forceModified(fileId, new Date(value))).execute();
            timestamp = value;
        } catch (Throwable e) {
        }
    }

    /**
     * Rebuilds a FileInfo chain from a Uri by recursing on parent Uris. Each level gets the
     * account and key from createFileId, and a name made from the display name plus "/", so every
     * ancestor is treated as a folder. Recursion stops at the first level where no FileId or key
     * can be made, and that level is returned with no key set.
     */
    public static FileInfo buildFileInfoFromUri(Uri uri)
    {
        FileInfo fileInfo = new FileInfo();
        String key = CloudUris.getKeySegment(uri);
        String currentAccount = BaseApplication.getLoginInstance().getAccountId();
        FileId fileId = CloudUris.createFileId(key, currentAccount);
        // When createFileId returns null the assert fails and key becomes null, which ends the
        // recursion just below.
        if (Debug.checkAssert(null != fileId)) {
            fileInfo.setAccount(fileId.getAccount());
            key = fileId.getKey();
        } else {
            key = null;
        }
        if (null == key)
            return fileInfo;

        fileInfo.setKey(key);

        // The recycled-bin level gets no name, only its key.
        if (!key.equals("RECYCLED")) {
            String name = CloudUris.getDisplayName(uri);
            name += "/";
            fileInfo.setName(name);
        }

        // The parent is built the same way, so the whole chain up to the keyless top is filled in
        // by this one call.
        Uri parentUri = UriOps.getParentUri(uri);
        FileInfo parent = buildFileInfoFromUri(parentUri);
        fileInfo.setParent(parent);
        return fileInfo;
    }

    private long size;
    private long timestampCreated;
    private long timestamp;

    /**
     * Returns null for unshared entries. For shared ones, the result depends only on whether the
     * entry's account is the signed-in account: ByMe if it is, WithMe if not.
     */
    @Override
    @Nullable
    public SharedType getSharedType()
    {
        if (!isShared)
            return null;

        if (isSharedWithMe())
            return SharedType.WithMe;

        return SharedType.ByMe;
    }

    /** An entry of another user's drive, shared with the signed-in one. */
    private boolean isSharedWithMe()
    {
        // A null account counts as belonging to the signed-in user, so the entry is not treated as
        // shared with them.
        return account != null && !account.equals(BaseApplication.getLoginInstance().getAccountId());
    }

    @Override
    public boolean isCloud()
    {
        return !isEditable();
    }

    @Override
    public void moveToBin()
    {
        FilesApi service = BaseApplication.getLoginInstance().getFilesApi();

        // The current revision is sent with the request; caches are purged only when the server
        // answers true, and a false answer leaves everything as it was.
        boolean deleted = (Boolean) ((CloudCallTask) (Object) service.fileDeleteToBin(fileId, revision)).execute();
        if (deleted)
            removeFromCaches();
    }

    public String getRevision(boolean orHead)
    {
        // With orHead, a null selected revision falls back to the head revision, which itself may
        // be null.
        if (orHead && revision == null)
            return headRevision;
        return revision;
    }

    @Override
    public void setMimeType(String mimeType)
    {
        revision = mimeType;
    }

    public void setHeadRevision(String headRevision)
    {
        this.headRevision = headRevision;
    }

    public void setOwnerName(String ownerName)
    {
        this.ownerName = ownerName;
    }

    public String getAccountId()
    {
        return account;
    }

    @Override
    public MSCloudAccount getAccount()
    {
        // The account object is looked up from the stored account id on every call.
        return MSCloudAccount.i(account);
    }

    @Override
    public FileId getFileId()
    {
        if (isDeleted())
            return originalParent;
        return null;
    }

    public void setRecentType(RecentFile.Type recentType)
    {
        this.recentType = recentType;
    }

    public void setTimestampRecent(long timestampRecent)
    {
        this.timestampRecent = timestampRecent;
    }

    public void setTimestampShared(long timestampShared)
    {
        this.timestampShared = timestampShared;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    @Override
    public boolean isVersioned()
    {
        return true;
    }

    public MSCloudFileProvider getClient()
    {
        MSCloudAccount msCloudAccount = getAccount();
        // No null check is made on the account here, so callers such as renameEntry check the
        // returned client themselves.
        return msCloudAccount.client;
    }

    /**
     * Drops every local trace of this entry after it leaves the drive. Folders also lose their
     * cached child listing by Uri. The entry's key is deleted from the account cache, and then the
     * offline copy, offline task and pending upload for this Uri are removed.
     */
    public void removeFromCaches()
    {
        if (isDir)
            getAccount().removeFromCache(getUri());

        if (fileId != null)
            getAccount().deleteEntryFromCache(fileId.getKey());

        Uri uri = getUri();
        // The upload task id is copied before the offline rows are removed, and the task is then
        // cancelled through OfflineUtils.
        int taskId = _uploadingTaskId;
        OfflineFileDatabase.getInstance().removeByCloudUri(uri);
        OfflineUtils.removeTask(BaseApplication.get(), taskId);
        PendingUploadsManager.removePending(uri, null);

        // Searches the remaining pending uploads for one with no status and a Uri other than this
        // one, so the pending notification keeps naming a file that is still waiting.
        String nextPendingFileName = null;
        Cursor c = OfflineFileDatabase.getInstance().queryPending();
        // queryPending may return null, in which case no name is found and the notification is
        // cancelled.
        if (c != null) {
            while (c.moveToNext()) {
                String localuri = c.getString(c.getColumnIndex("cloud_oblafen"));
                if (c.getString(c.getColumnIndex("status")) == null && !uri.toString().equals(localuri)) {
                    nextPendingFileName = UriOps.getFileName(Uri.parse(localuri));
                    break;
                }
            }
        }
        // Closed after the loop, so the cursor is released whether the scan breaks early or runs
        // to the end.
        IoUtils.closeCursor(c);

        // With no other waiting file the pending notification is removed; otherwise it is shown
        // again with the next file's name.
        if (nextPendingFileName == null) {
            OfflineUtils.cancelPendingNotification();
        } else {
            OfflineUtils.showPendingNotification(nextPendingFileName, true);
        }

        UriOps.accountApi.removeFileAvailableOffline(getUri(), _uploadingTaskId, null);
    }

    /**
     * Returns the extension mapped from the server content type, but only when such an extension
     * exists and the content type differs from the mime type that the superclass's name maps to;
     * in every other case the superclass's name is kept.
     */
    @Override
    public String getMimeTypeName()
    {
        String extension = MimeTypes.getExtensionForMimeType(contentType);

        String mimeTypeName = super.getMimeTypeName();
        if (TextUtils.isEmpty(extension))
            return mimeTypeName;

        String humanMimeType = MimeTypes.getMimeTypeOrDefault(mimeTypeName);
        if (contentType.equals(humanMimeType))
            return mimeTypeName;

        return extension;
    }

    public MSCloudListEntry() {}

    public MSCloudListEntry(@NonNull RecentFile recentFile)
    {
        // Builds from the recent file's result first, then adds the recent date in milliseconds,
        // the recent type and the owner's name when an owner is present.
        this(recentFile.getResult());
        timestampRecent = recentFile.getDate().getTime();
        recentType = recentFile.getType();
        AccountProfile owner = recentFile.getOwner();
        if (owner != null)
            ownerName = owner.getName();
    }

    /**
     * Classifies the entry by the Uri's key segment: virtual roots become directories of their own
     * type, the backups key becomes a directory with a localized title, and any other key becomes
     * a FILE with a FileId and a name taken from the Uri.
     */
    public MSCloudListEntry(Uri uri)
    {
        if (DebugFlags.MSCLOUD_LOGS.on)
            Objects.toString(uri);
        this.uri = uri;
        account = CloudUris.getAccount(uri);

        canWriteParent = false;

        String key = CloudUris.getKeySegment(uri);
        Type type = Type.FILE;

        // An empty or missing key means the account's top level.
        if (TextUtils.isEmpty(key)) {
            this.isDir = true;
            type = Type.ROOT;
        } else if (key.equals("myfiles"))
        {
            this.isDir = true;
            type = Type.MYFILES;
        } else if (key.equals(SharedType.WithMe.path))
        {
            this.isDir = true;
            type = Type.SHARED_WITH_ME;
        } else if (key.equals(SharedType.ByMe.path))
        {
            this.isDir = true;
            type = Type.SHARED_BY_ME;
        } else if (key.equals("recentfiles"))
        {
            this.isDir = true;
            type = Type.RECENTS;
        } else if ("BA__CK__UPS".equals(key))
        {
            this.isDir = true;
            name = BaseApplication.get().getString(R.string.fc_drive_backups_entry_title);
            fileId = CloudUris.createFileId(key, account);
            timestamp = -1;
        } else
        {
            // isDir stays false here, so a folder Uri opened through this constructor is treated
            // as a file until it is rebuilt from server data.
            fileId = CloudUris.createFileId(key, account);
            this.name = UriOps.getFileName(uri);
        }

        this.type = type;
    }

    public MSCloudListEntry(@NonNull FileId fileId)
    {
        // update parents to build the entire hierarchy
        FileId fileParent = fileId;
        // Walks up the parent chain. The first ancestor with no parent that is not a root gets a
        // new parent with the same account and a null key, and the walk ends there; it also ends
        // at a root. For example, for file to folder A with no parent, A gets a keyless parent.
        while(true)
        {
            FileId parent = fileParent.getParent();
            if ( (parent == null) && !fileParent.isRoot()) {
                parent = new FileId(fileParent.getAccount(), null); // the parent should always be set
                fileParent.setParent(parent);
                break;
            }
            if (parent == null)
                break;
            fileParent = parent;
        }
        this.account = fileId.getAccount();
        // copy fileid data to FileInfo
        FileInfo info;
        // A FileInfo, or a subclass such as FileResult, is used directly rather than copied, so
        // later changes to this entry's FileInfo show in the caller's object as well.
        if (fileId instanceof FileInfo)
        {
            info = (FileInfo) fileId;
        }
        else
        {
            info = new FileInfo();
            info.setDir(fileId.isDir());
            info.setAccount(fileId.getAccount());
            info.setKey(fileId.getKey());
            info.setName(fileId.getName());
            info.setParent(fileId.getParent());
        }

        file = info;

        if ("BA__CK__UPS".equals(file.getKey()))
        {
            this.name = BaseApplication.getStringById(R.string.fc_drive_backups_entry_title);
        }
        else
        {
            this.name = file.getName();
        }
        this.isDir = file.isDir();
        if ( this.isDir )
            type = Type.FOLDER;
        // fileId and file now refer to the same FileInfo, which is why the casts to FileInfo below
        // always hold.
        this.fileId = file;
        this.size = ((FileInfo) this.fileId).getSize();
        if (((FileInfo) this.fileId).getModified() != null)
        {
            this.timestamp = ((FileInfo) this.fileId).getModified().getTime();
        }
        if (((FileInfo) this.fileId).getCreated() != null)
        {
            this.timestampCreated = ((FileInfo) this.fileId).getCreated().getTime();
        }

        canWriteParent = ShareAccess.write.toString().equals(((FileInfo) this.fileId).getAccessParent());
        canEdit = ShareAccess.write.toString().equals(((FileInfo) this.fileId).getAccessOwn());

        this.contentType = ((FileInfo) this.fileId).getContentType();

        // Only full results from the server carry the sharing data, description, thumbnail flag,
        // metadata map and deletion fields read below.
        if (this.fileId instanceof FileResult) {
            Date ownerDateShared = null;
            FileResult fileResult = (FileResult) this.fileId;
            description = fileResult.getDescription();
            hasThumbnail = fileResult.isHasThumbnail();
            FileResult.ShareInfo shareInfo = fileResult.getShareInfo();
            // An entry counts as shared when it is publicly shared, when its share info says so,
            // or when the user cannot edit it, so read-only items are always marked shared.
            isShared = ((FileInfo) this.fileId).isPubliclyShared() || (shareInfo != null && shareInfo.isShared()) || !canEdit;
            headRevision = fileResult.getHeadRevision();

            // Items shared with the user take the date they were shared with them and the owner's
            // name; other results use their own shared date.
            if (this.fileId instanceof SharedFileResult) {
                SharedFileResult sharedFileResult = (SharedFileResult) fileResult;
                ownerDateShared = sharedFileResult.getSharedWithMeDate();
                AccountProfile owner = sharedFileResult.getOwner();
                if (owner != null)
                    ownerName = owner.getName();
            } else {
                ownerDateShared = fileResult.getDateShared();
            }
            if(ownerDateShared != null) {
                timestampShared = ownerDateShared.getTime();
            }
            // Device fields drive the backup icons in initIcon, and title, artist and album feed
            // the music view. Missing keys give null.
            deviceForm = fileResult.getFileMetadata().get("deviceForm");
            deviceType = fileResult.getFileMetadata().get("deviceType");

            title = fileResult.getFileMetadata().get("title");
            artist = fileResult.getFileMetadata().get("artist");
            album = fileResult.getFileMetadata().get("album");

            String isInitialInfoFileStr = fileResult.getFileMetadata().get("meta-initial-info-file");
            if (!TextUtils.isEmpty(isInitialInfoFileStr))
            {
                this.isInitialInfoFile = Boolean.parseBoolean(isInitialInfoFileStr);
            }

            // A duration that is not a whole number of seconds raises an exception that is
            // asserted and swallowed, leaving duration at -1.
            try
            {
                String durationStr = fileResult.getFileMetadata().get("duration");
                if (durationStr != null)
                    duration = Long.parseLong(durationStr);
            }
            catch (Exception e)
            {
                Debug.assertCause(e);
            }

            if (fileResult.getDeleted() != null)
                this.deleted = fileResult.getDeleted().getTime();
            this.originalParent = fileResult.getOriginalParent();

            // The backups folder and items directly inside it take their timestamp from
            // CloudUris.getBackupTimestamp instead of the modified date.
            if("BA__CK__UPS".equals(fileResult.getKey())
               || (fileResult.getParent() != null && "BA__CK__UPS".equals(fileResult.getParent().getKey()))) {
                timestamp = CloudUris.getBackupTimestamp(fileResult);
            }
        }

        // getUri fills uri before the check below. A parentless entry on the "mscloud" authority
        // with at most one path segment is treated as the user's own files root.
        getUri();
        if ((this.fileId.getParent() == null)
                && "mscloud".equals(uri.getAuthority())
                && ((uri.getPathSegments() == null) || (uri.getPathSegments().size() <= 1)))
        {
            this.type = Type.MYFILES;
        }
    }

    /**
     * Restores an entry from a cached row. Every cached field is copied back, and a FileInfo is
     * rebuilt whose parent chain comes from the stored parent Uri through buildFileInfoFromUri, so
     * ancestors carry only account, key and name.
     */
    public MSCloudListEntry(CloudEntryRow row)
    {
        // Starts from the defaults, so type stays FILE unless the row is a directory.
        this();
        account = row.account;
        hasThumbnail = row.hasThumbnail;
        name = row.name;
        canWriteParent = row.canWriteParent;
        canEdit = row.canEdit;
        size = row.size;
        timestamp = row.modified;
        timestampCreated = row.created;
        timestampShared = row.shared;
        description = row.description;
        isShared = row.isShared;
        sharedRootType = row.sharedRootType;
        headRevision = row.headRevision;
        contentType = row.contentType;
        isDir = row.isDir;
        deviceForm = row.deviceForm;
        deviceType = row.deviceType;
        ownerName = row.ownerName;
        title = row.title;
        artist = row.artist;
        album = row.album;
        duration = row.duration;
        deleted = row.deleted;
        timestampRecent = row.recentTimestamp;
        recentType = row.recentType;
        childListTimestamp = row.childListTimestamp;
        isInitialInfoFile = row.isInitialInfoFile;
        folderCursor = row.folderCursor;
        cursorProgressTimestamp = row.cursorProgressTimestamp;
        if (isDir)
            type = Type.FOLDER;

        FileInfo info = new FileInfo();
        info.setAccount(account);
        info.setKey(row.fileId);
        info.setName(row.name);
        info.setContentType(row.contentType);
        info.setDir(row.isDir);
        info.setCreated(new Date(row.created));
        info.setModified(new Date(row.modified));
        info.setSize(row.size);
        info.setAccessOwn(row.accessOwn);
        info.setAccessParent(row.accessParent);
        info.setPubliclyShared(row.publiclyShared);
        info.setParent(buildFileInfoFromUri(Uri.parse(row.parentUri)));
        file = info;
        fileId = info;
        // The stored Uri is used as is, so getUri returns it without rebuilding it from the
        // FileInfo.
        uri = Uri.parse(row.uri);
        // Gson returns null for a null column, leaving originalParent null for rows that never had
        // one.
        originalParent = FileUtils2.gson.fromJson(row.originalParent, FileInfo.class);
        setListener(row.cloudMeta);
    }

    /** Writes this entry into a cache row (the inverse of the row constructor). */
    public void writeTo(CacheEntry row)
    {
        // Entries with no id store a null key.
        FileId id = getId();
        row.fileId = id != null ? id.getKey() : null;
        row.uri = getUri().toString();
        row.name = name;
        // The extension is taken from the entry's Uri, not from the name field.
        row.ext = UriOps.getFileExtension(getUri());
        row.account = account;
        row.hasThumbnail = hasThumbnail;
        row.canWriteParent = canWriteParent;
        row.canEdit = canEdit;
        row.size = size;
        row.modified = timestamp;
        row.created = timestampCreated;
        row.shared = timestampShared;
        row.description = description;
        row.isShared = isShared;
        row.sharedRootType = sharedRootType;
        row.headRevision = headRevision;
        row.contentType = contentType;
        row.isDir = isDir;
        row.deviceForm = deviceForm;
        row.deviceType = deviceType;
        row.ownerName = ownerName;
        row.title = title;
        row.artist = artist;
        row.album = album;
        row.duration = duration;
        row.deleted = deleted;
        row.recentTimestamp = timestampRecent;
        row.recentType = recentType;
        row.childListTimestamp = childListTimestamp;
        row.isInitialInfoFile = isInitialInfoFile;
        row.folderCursor = folderCursor;
        row.cursorProgressTimestamp = cursorProgressTimestamp;
        // The access fields and the public sharing flag live only in the FileInfo. Without one
        // they are left as the row already had them.
        if (file != null) {
            row.accessOwn = file.getAccessOwn();
            row.accessParent = file.getAccessParent();
            row.publiclyShared = file.isPubliclyShared();
        }
        // With no original parent the column is not written, so a reused row keeps its earlier
        // value.
        if (originalParent != null)
            row.originalParent = FileUtils2.gson.toJson(originalParent);
    }

    public long getTimestampRecent()
    {
        return timestampRecent;
    }

    @NonNull
    @Override
    public String toString()
    {
        // Builds a short debugging path. With signed-in account "acc", account path "acc/abc"
        // becomes "/abc", a folder adds "/", a shared entry adds " +", and a shared-by-me root
        // adds " B", giving "/abc/ + B".
        String path = UriOps.getAccountPath(getUri());
        String account = BaseApplication.getLoginInstance().getAccountId();
        if ((account != null) && path.startsWith(account + "/"))
            path = path.substring(account.length());

        if (isDir)
            path += "/";
        if (isShared)
            path += " +";

        if (sharedRootType == SharedType.ByMe)
            path += " B";
        else if (sharedRootType == SharedType.WithMe)
            path += " W";
        return path;
    }

    @Override
    public long getTimestamp()
    {
        return timestamp;
    }

    @Nullable
    @Override
    public String getAlbum()
    {
        return album;
    }

    @Override
    public boolean isShareable()
    {
        return canWriteParent;
    }

    @Override
    public boolean isBookmarkAccount()
    {
        return false;
    }

    @NonNull
    @Override
    public Uri getUri()
    {
        // The Uri is cached after the first call; renameEntry and applyRevision set it to null so
        // that the next call rebuilds it with the current name and revision.
        if (uri != null)
            return uri;

        uri = CloudUris.buildUri(file, revision);
        return uri;
    }

    @Override
    public boolean isCached()
    {
        return isInitialInfoFile;
    }

    /**
     * Uses backup icons for folders that are the backups folder or lie anywhere below it, and the
     * inherited icon for everything else.
     */
    @Override
    public void initIcon()
    {
        boolean backupMode = false;
        if (CloudUris.isBackupId(fileId))
        {
            backupMode = true;
        } else
        {
            // walks up the parents until a backup folder is found
            backupMode = true;
            // Steps up from this entry's own id until a backup id is reached; running out of
            // parents turns backup mode off.
            FileId parent = fileId;
            do {
                if (parent == null) {
                    backupMode = false;
                    break;
                }
                parent = parent.getParent();
            } while (!CloudUris.isBackupId(parent));
        }
        // Backup folders without device data get the backups icon, taken from the view helper when
        // it supplies a positive resource. Otherwise the icon is chosen by device: a desktop type
        // gives the TV icon, a chromebook form the laptop icon, a tablet form the tablet icon, and
        // anything else the phone icon.
        if (backupMode && isDir)
        {
            if (TextUtils.isEmpty(deviceForm) && TextUtils.isEmpty(deviceType)) {

                if (BaseEntry.viewHelper.getBackupsIconRes() > 0)
                    setIconResId(BaseEntry.viewHelper.getBackupsIconRes());
                else
                    setIconResId(R.drawable.ic_backups);

            } else {
                if ("desktop".equals(deviceType)) {
                    setIconResId(R.drawable.ic_device_tv);
                } else {
                    if ("chromebook".equals(deviceForm)) {
                        setIconResId(R.drawable.ic_device_laptop);
                    } else {
                        if ("tablet".equals(deviceForm)) {
                            setIconResId(R.drawable.ic_device_tablet);
                        } else {
                            setIconResId(R.drawable.ic_device_phone);

                        }
                    }
                }
            }
        }
        else
        {
            super.initIcon();
        }
    }

    @Override
    public boolean isEditable()
    {
        return CloudUris.hasContent(fileId, deviceForm, deviceType);
    }

    @Override
    public boolean isRemote()
    {
        return true;
    }

    @Override
    public boolean isDirectory()
    {
        return isDir;
    }

    /**
     * Relies on file being set, which the Uri constructor does not do.
     */
    @Override
    public String getItemId()
    {
        return file.getKey();
    }

    @Override
    public String getHeadRevision()
    {
        return headRevision;
    }

    public String getDeviceForm() {
        return deviceForm;
    }

    public String getDeviceType() {
        return deviceType;
    }

    @Override
    public boolean isDeletable()
    {
        return canWriteParent;
    }

    @Override
    public InputStream openRawInputStream() throws IOException
    {
        return readStream(null, null);
    }

    @Override
    public long getSize()
    {
        return size;
    }

    @Override
    public InputStream openStream(@Nullable String revision) throws IOException
    {
        return readStream(revision, null);
    }

    /**
     * Folders give null. An offline copy is used when its revision fits the request, and then rev
     * receives that copy's revision. Otherwise the provider opens the stream for the requested
     * revision and is handed rev.
     */
    @Override
    public InputStream readStream(@Nullable String revision, @Nullable StringBuilder rev) throws IOException
    {
        if (isDir)
            return null;

        ParcelFileDescriptor pfd = openAvailableOfflineDescriptor(revision, rev);
        if (pfd != null)
        {
            FileDescriptor fd = pfd.getFileDescriptor();
            return new FileInputStream(fd);
        }

        MSCloudFileProvider cloudClient = getClient();
        return cloudClient.openInputStream(getUri(), revision, rev);
    }

    @Override
    public void performDelete() throws IOException
    {
        // While an upload is running, a Uri key that gives no FileId means the item has no server
        // copy yet, so only the local caches are cleared.
        if (isUploading()) {
            String account = BaseApplication.getLoginInstance().getAccountId();
            FileId fileId = CloudUris.createFileId(CloudUris.getKeySegment(getUri()), account);
            if (fileId == null) {
                removeFromCaches();
                return;
            }
        }

        Objects.requireNonNull(getClient());

        FilesApi service = BaseApplication.getLoginInstance().getFilesApi();

        boolean success = (Boolean) ((CloudCallTask) service.getFileMetadata(getId())).execute();

        if (!success)
            throw new IOException("Permanent deletion failed");

        // Tells listeners of the collections Uri that the listing changed.
        DirUpdateManager.sendUpdate(CloudUris.collectionsUri);

        // While logged in, storage usage is updated: deleting a folder invalidates the cached
        // figure, and deleting a file with a positive size lowers it speculatively by that size.
        if (BaseApplication.getLoginInstance().isLoggedIn())
        {
            if (isDir) {
                GalreZoCache.invalidate("delete-permanent-dir");
            } else if (getSize() > 0) {
                GalreZoCache.updateSpeculative("delete-permanent", -getSize());
            }
        }

        removeFromCaches();
    }

    @Override
    public void renameInSource(String newName) throws Throwable
    {
        // Runs the rename through BlockingTask and waits for it to finish before returning.
        BlockingTask.runAndWait(() -> {
            renameEntry(this, newName);
            return null;
        });
    }

    @Override
    public Bitmap loadThumbnail(int desiredWidth, int desiredHeight)
    {
        // The bitmap comes from the account's icon lookup and is then scaled to the requested
        // size.
        Bitmap image = getAccount().getIcon(this);

        // Version entries pass a different tag to the scaler than plain entries, together with the
        // Uri, so the two kinds are handled apart.
        boolean isVersionEntry = this instanceof MSCloudListVersionEntry;
        String height = isVersionEntry ? "msc-ver": "msc";

        return BitmapScaler.scaleBitmap(desiredWidth, desiredHeight, image, height, String.valueOf(getUri()));
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public String getSummary()
    {
        return artist;
    }

    @Override
    public boolean isHidden()
    {
        return hasThumbnail; // using the same flag
    }

    @Override
    public boolean isVisible()
    {
        return hasThumbnail; // using the same flag
    }

    /**
     * Switches the entry to a given revision. Its dates, size and content type are copied into the
     * FileInfo and the cached fields, and the Uri is rebuilt to carry the revision id. Both file
     * and the revision's modified date must be non-null; a null created date leaves
     * timestampCreated unchanged.
     */
    public void applyRevision(Revision revision)
    {
        this.revision = revision.getId();

        file.setCreated(revision.getCreated());

        file.setModified(revision.getModified());
        file.setSize(revision.getSize());

        this.size = file.getSize();

        file.setContentType(revision.getContentType());
        this.contentType = file.getContentType();

        this.timestamp = revision.getModified().getTime();
        if (revision.getCreated() != null)
            this.timestampCreated = revision.getCreated().getTime();

        // The Uri is cleared first because getUri would otherwise return the cached one without
        // the new revision.
        this.uri = null;
        getUri();
    }

    @Override
    public long getCreationTime()
    {
        return timestampShared;
    }

    @Override
    public long getLength()
    {
        return timestampRecent;
    }

    @Override
    public long getLastModified()
    {
        return duration;
    }

    @Override
    public long getAccessTime()
    {
        return timestampCreated;
    }

    @Override
    public String getLocalPath()
    {
        return contentType;
    }

    @Override
    public String getFileName()
    {
        // Folders drop the trailing slash of their stored name, so "Docs/" shows as "Docs". The
        // root shows its account id, my files shows a localized title, and shared and recent roots
        // show an empty string.
        switch (type)
        {
            default:
                return "";
            case MYFILES:
                return BaseApplication.get().getString(R.string.fenlerel_cloud_title_new);
            case FOLDER:
                return CloudUris.stripTrailingSlash(name);
            case FILE:
                return name;
            case ROOT:
                return account;
        }
    }

    public FileInfo getFileInfo()
    {
        return file;
    }

    public String getFolderCursor()
    {
        return folderCursor;
    }

    public long getCursorProgressTimestamp()
    {
        return cursorProgressTimestamp;
    }

    public long getChildListTimestamp()
    {
        return childListTimestamp;
    }

    /**
     * Records the entry's modified time as the moment of the last child list update.
     */
    public void markChildListUpdated()
    {
        childListTimestamp = timestamp;
    }

    @Override
    public boolean isDeleted()
    {
        return deleted > 0;
    }

    @Override
    public long getDownloadedBytes()
    {
        return deleted;
    }

    public String getOfflineFilePath()
    {
        return getAvailableOfflinePath(revision);
    }

    /**
     * Offline copies are returned first. Remote access is then built from the revision's size
     * through a proxy descriptor.
     */
    @Override
    @Nullable
    @WorkerThread
    public ParcelFileDescriptor openFileDescriptor(@Nullable String revision, boolean forEditing) // caller is responsible for closing
    {
        // Folders have no descriptor; this is asserted and null is returned.
        if (Debug.assertNot(isDir))
            return null;

        // The remote path makes blocking API calls, so this must not run on the main thread.
        Debug.checkAssert(!AppFlags.isMainThread());

        ParcelFileDescriptor localFileDescriptor = openAvailableOfflineDescriptor(revision, null);
        if (localFileDescriptor != null)
            return localFileDescriptor;

        // Below Android O only an offline copy can be returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return null;

        FilesApi service = LoginFactory.getUserInfo();
        // The revision's size is fetched first because the proxy callback is created with the file
        // size.
        FileResult fileResult = (FileResult) ((CloudCallTask) (Object) service.fileRevisionResult(getId(), revision)).execute();
        long fileSize = fileResult.getSize();

        return new CloudProxyCallback(getClient(), getId(), revision, fileSize).openDescriptor();
    }

    /**
     * Decides whether the offline copy can serve the requested revision. With head "r5": a copy of
     * "r5" serves a null request, and a copy of "r4" serves a request for "r4" only. A null
     * request with copy "r4" gets the path only while the network is offline; with no recorded
     * copy revision, every request that did not match above gets null.
     */
    @Nullable
    public String getAvailableOfflinePath(String revision)
    {
        String path = _availableOfflineFilePath;
        if (path == null)
            return null;

        if (revision == null && headRevision != null && headRevision.equals(_availableOfflineRevision))
            return path;

        if ((revision != null) && revision.equals(_availableOfflineRevision))
            return path;

        // A specific revision that did not match, or a copy whose revision is unknown, is never
        // served.
        if (_availableOfflineRevision == null || (revision != null))
            return null;

        // A copy older than the head, or any copy when the head revision is unknown, stands in for
        // the current revision only while the device is offline.
        if (NetworkUtils.isNetworkOnline())
            return null;

        return path;
    }

    /**
     * Opens the offline copy read-only when the revision rules accept it; the caller owns and
     * closes the descriptor. A recorded path whose file is missing or cannot be opened gives null.
     */
    @Nullable
    public ParcelFileDescriptor openAvailableOfflineDescriptor(@Nullable String revision, @Nullable StringBuilder rev)
    {
        if (getAvailableOfflinePath(revision) == null)
            return null;

        File file = UriOps.accountApi.getAvailableOfflineFile(getUri());
        if (file == null)
            return null;

        ParcelFileDescriptor pfd;
        try
        {
            pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        catch (FileNotFoundException e)
        {
            Debug.assertCause(e);
            return null;
        }

        // rev receives the offline copy's revision only when one is recorded, so callers can tell
        // which revision they were given.
        if ((rev != null) && (_availableOfflineRevision != null))
            rev.append(_availableOfflineRevision);

        return pfd;
    }

    @Override
    public Boolean isRemoteEditable()
    {
        return canEdit;
    }

    @Override
    @Nullable
    public RecentFile.Type getRecentType()
    {
        return recentType;
    }

    @Override
    public void bindViewHolder(EntryViewHolder vh)
    {
        super.bindViewHolder(vh);

        // In list mode, music items replace the size with the artist, or a localized
        // unknown-author text, and show the duration with a duration icon. Duration is stored in
        // seconds and formatted in milliseconds.
        if ((vh.adapter.viewMode == DirViewMode.List) && BaseEntry.viewHelper.isMusicListItem(this, vh))
        {
            ViewUtils.hideGone(vh.getFileSize());
            ViewUtils.hideGone(vh.getSizeDivider());
            ViewUtils.show2(vh.getMusicDivider());
            TextView description = vh.getDescription();
            if (description != null) {
                String authorName = (artist != null) ? artist : BaseApplication.getStringById(R.string.unknown_author);
                description.setText(authorName);
                ViewUtils.show2(description);
            }
            ImageView imgView = vh.getLocationImageView();
            if (imgView != null)
            {
                imgView.setImageResource(R.drawable.ic_duration);
                ViewUtils.show2(imgView);
            }
            TextView text = (TextView) vh.findCachedView(R.id.file_location_description);
            if (text != null) {
                String durationStr = PurchaseUtils.formatDuration(duration * 1000);
                text.setText(durationStr);
                ViewUtils.show2(text);
            }
        }

        TextView durationInfo = vh.getDurationInfo();
        // The duration line shows only when the view holder has one and the helper wants
        // durations; otherwise it is hidden.
        if ((durationInfo != null) && BaseEntry.viewHelper.showsDuration(vh))
        {
            ViewUtils.show2(durationInfo);
            durationInfo.setText(PurchaseUtils.formatDuration(duration * 1000));
        }
        else
        {
            ViewUtils.hideGone(durationInfo);
        }

        // For entries that isEditable accepts, and when the adapter shows menus, the backup
        // properties button takes the place of the menu icon and sends its clicks to the view
        // holder.
        if (isEditable() && vh.adapter.showMenu)
        {
            ViewUtils.hideGone(vh.getMenuIcon());
            ViewUtils.show2(vh.getBackupProperties());
            vh.getBackupProperties().setOnClickListener(vh);
        }
        else
        {
            ViewUtils.hideGone(vh.getBackupProperties());
        }

        // The description line shows the formatted backup date. When the helper gives none, it
        // shows a localized label followed by the inherited description, if that is not empty.
        if (isEditable() && vh.getDescription() != null) {
            String dateText = BaseEntry.viewHelper.formatBackupDate(timestamp);
            if (dateText == null) {
                CharSequence description = super.getDescription();
                if (!TextUtils.isEmpty(description))
                {
                    dateText = BaseApplication.getStringById(R.string.fc_drive_backups_entry_description) + "   " + description;
                }
            }
            // The line is made visible only for folder Uris with text, but the text is set in
            // every case, including null.
            if (UriOps.isMsCloudFolder(getUri()) && !TextUtils.isEmpty(dateText)) {
                ViewUtils.show2(vh.getDescription());
            }
            vh.getDescription().setText(dateText);
        }
    }

    @Override
    public CharSequence getDescription()
    {
        // A description from the server takes precedence over the inherited one.
        if (description != null)
            return description;
        return super.getDescription();
    }

    @Override
    public void reset()
    {
        Objects.requireNonNull(getClient());

        FilesApi service = BaseApplication.getLoginInstance().getFilesApi();

        // Restores the item from the bin. Listeners are notified only when the server reports
        // success, and a false answer returns silently.
        boolean restored = (Boolean) ((CloudCallTask) (Object) service.fileRestore(getId())).execute();

        if (!restored)
            return;

        DirUpdateManager.sendUpdate(CloudUris.collectionsUri);
    }

    @Override
    @Nullable
    public FileId getId()
    {
        // Virtual roots built from a Uri have neither field set, so this can return null.
        if (file != null)
            return file;
        return fileId;
    }

    /**
     * Asks the server for a direct download link to this entry under the provider's account. It
     * returns null when no FileId can be made from the stored Uri, or when the API fails for any
     * reason other than the download quota. A quota error becomes DownloadQuotaExceededException.
     */
    @Override
    @Nullable
    public Uri getQuotaExceededUri(@Nullable Throwable throwable) throws DownloadQuotaExceededException
    {
        Uri url = null;

        MSCloudFileProvider mssc = getClient();
        Uri uri = this.uri;
        FileId fileId = CloudUris.createFileId(CloudUris.getKeySegment(uri), mssc.account.getName());
        if (!Debug.handleAssert(fileId != null, true, throwable, uri))
            return url;

        FilesApi service = LoginFactory.getUserInfo();
        try
        {
            Long webSizeLimit = 14440L;
            Files.UrlAndRevision urlAndRevision = (Files.UrlAndRevision) ((CloudCallTask) service.createDownloadLink(fileId, DataType.file, webSizeLimit)).execute();
            // The server returns a relative link, which is appended to the API base URL.
            url = Uri.parse(FeatureFlags.getApiBaseUrl() + urlAndRevision.getUrl());
        }
        catch (ApiException e)
        {
            ApiErrorCode er = e.getApiErrorCode();
            if (er == ApiErrorCode.downloadQuotaExceeded)
                throw new DownloadQuotaExceededException(e);
        }

        // Logs the link, or null when none was created, at debug level.
        DebugLog.logLine(Log.DEBUG, "MSCLOUD", "Google HTTP Link: " + url);
        return url;
    }
}
