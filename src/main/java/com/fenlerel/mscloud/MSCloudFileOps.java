/*
 * Runs file operations for one cloud account against the FilesApi from FilesApiHolder: fetching
 * one entry, listing folders and the bin, shared, recent and favorites views, opening read streams
 * and uploading. The listing paths page through server responses by cursor and turn each result
 * into an MSCloudListEntry. When the caller passes no ListOptions they loop over every page at 100
 * items each; otherwise they stop early and leave the caller's options holding the next cursor.
 * openStream prefers a downloaded offline copy from MsCloudCache before reading from the network.
 * uploadEntry writes the new entry's revision and its parent listing back into the caches.
 */
package com.fenlerel.mscloud;

import com.fenlerel.android.BaseApplication;
import backup.BackupFolder;
import capture.CallCapture;
import connect.client.ApiCall;
import connect.client.FileStreams;
import app.accounts.ops.FilesListOptions;
import app.filesapi.FilesApi;
import app.filesapi.UploadRequest;
import app.cache.dao.OfflineFileInfo;
import strings.StringConcat;
import app.transport.DispatchRunnable;
import app.utils2.MimeTypes;
import app.volley.VolleyQueueHolder;

import android.net.Uri;
import android.os.ConditionVariable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.ChangedListPager;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FavoriteFileResult;
import com.fenlerel.connect.common.files.FileFilter;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.FlatSearchRequest;
import com.fenlerel.connect.common.files.ListBinsRequest;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.ListSharedFilesRequest;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.connect.common.files.SharedFileResult;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.content.SharedPrefsUtils;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.login.FilesApiHolder;
import com.fenlerel.mscloud.cache.MsCloudCache;
import com.fenlerel.office.Component;
import com.fenlerel.office.exceptions.ExceptionUtils;
import filesource.FileEntry;
import com.fenlerel.office.jalbeVex.MSCloudCommon;
import com.fenlerel.office.jalbeVex.MsCloudFileId;
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount;
import com.fenlerel.util.net.NetworkStatus;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public final class MSCloudFileOps {
    /**
     * The account's name is passed to MSCloudCommon.cloudIdFromString in getEntry, listFiles,
     * openStream and uploadEntry to turn a URI's file ID string into a FileId.
     */
    public final MSCloudAccount account;

    public MSCloudFileOps(MSCloudAccount account) {
        this.account = account;
    }

    /**
     * Wraps the stream, name and size in an UploadEntry and picks the MIME type. A non-empty
     * caller value is kept as is. If the value is null or empty, the entry's own content type is
     * used only when Component supports its extension; otherwise the empty value stays.
     */
    public static UploadRequest buildUploadInfo(InputStream inputStream, String name, long size, String mimeType) {
        UploadRequest uploadRequest = new UploadRequest();
        uploadRequest.entry = new UploadEntry(name, inputStream, size);
        if (TextUtils.isEmpty(mimeType) && Component.isSupportedExtension(MimeTypes.getExtension(uploadRequest.entry.getContentType()))) {
            mimeType = uploadRequest.entry.getContentType();
        }
        uploadRequest.mimeType = mimeType;
        return uploadRequest;
    }

    /**
     * Appends one MSCloudListEntry per result to the caller's list and tags each with
     * sharedRootType (null for listings such as the bin). For shared results it asserts that the
     * owner is an account other than accountId.
     */
    public static void addEntries(String accountId, List<FileResult> results, ArrayList<FileEntry> entries, @Nullable SharedType sharedRootType) {
        for (FileResult fileResult : results) {
            if (fileResult instanceof SharedFileResult) {
                Debug.assrt(!accountId.equals(((SharedFileResult) fileResult).getOwner().getId()));
            }
            MSCloudListEntry entry = new MSCloudListEntry(fileResult);
            entry.sharedRootType = sharedRootType;
            entries.add(entry);
        }
    }

    @NonNull
    public static FileEntry[] listSharedFiles(Uri uri, SharedType sharedType, FilesApi filesApi, ListOptions listOptions, SearchRequest.SortOrder sortOrder) {
        boolean fetchAll = true;
        if (Debug.assrt(listOptions != null)) {
            listOptions.setSize(25);
            fetchAll = false;
        } else {
            listOptions = new ListOptions(null, 100);
        }
        ArrayList<FileEntry> entries = new ArrayList<>();
        ListSharedFilesRequest listSharedFilesRequest = new ListSharedFilesRequest();
        listSharedFilesRequest.setListOptions(listOptions);
        listSharedFilesRequest.setSortOrder(sortOrder);
        listSharedFilesRequest.setDirPosition(SearchRequest.DirPosition.dirsOnTop);
        String account = MSCloudCommon.getAccount(uri);
        Pager pager;
        do {
            if (sharedType == SharedType.ByMe) {
                pager = (Pager) ((ApiCall) (Object) filesApi.listSharedByMe(listSharedFilesRequest)).await();
            } else if (sharedType == SharedType.WithMe) {
                pager = (Pager) ((ApiCall) (Object) filesApi.listSharedWithMe(listSharedFilesRequest)).await();
            } else {
                // Only ByMe and WithMe can be listed here; any other type fails through
                // Debug.getWtf.
                throw Debug.getWtf();
            }
            addEntries(account, pager.getItems(), entries, sharedType);
            listOptions.setCursor(pager.getCursor());
        } while ((fetchAll || pager.getItems().isEmpty()) && pager.getCursor() != null);
        return entries.toArray(new FileEntry[entries.size()]);
    }

    /**
     * Resolves the URI to a FileId and fetches its metadata. It returns null when the server
     * returns no result and turns ApiException into IOException.
     */
    public MSCloudListEntry getEntry(Uri uri) throws IOException {
        FilesApi filesApi = FilesApiHolder.get();
        FileId fileId = MSCloudCommon.cloudIdFromString(MSCloudCommon.getFileId(uri), this.account.getName());
        // When no user is logged in and the main-thread check passes, this thread blocks on a
        // ConditionVariable handed to a runnable queued with runAfterLogin, so the fetch below
        // happens after login.
        if (!BaseApplication.getLoginInstance().isLoggedIn() && Debug.assrt(!((Boolean) VolleyQueueHolder.isMainThread.get()).booleanValue())) {
            ConditionVariable conditionVariable = new ConditionVariable();
            BaseApplication.getLoginInstance().runAfterLogin(new DispatchRunnable(conditionVariable, 11));
            conditionVariable.block();
        }
        FileResult fileResult;
        try {
            fileResult = (FileResult) ((FileStreams) filesApi).fetchFileResult(fileId).await();
        } catch (ApiException e) {
            throw new IOException(e);
        }
        if (fileResult == null) {
            return null;
        }
        MSCloudListEntry entry = new MSCloudListEntry(fileResult);
        // A revision carried by an MsCloudFileId is copied, so the entry names the requested
        // version rather than only the head.
        if (fileId instanceof MsCloudFileId) {
            entry.setRevision(((MsCloudFileId) fileId).getRevision());
        }
        return entry;
    }

    @NonNull
    public FileEntry[] listFiles(Uri uri, @Nullable ListOptions listOptions, @Nullable SearchRequest.SortOrder sortOrder, boolean dirsOnTop) {
        FilesApi filesApi = FilesApiHolder.get();
        if (filesApi == null) {
            return new FileEntry[0];
        }
        String fileId = MSCloudCommon.getFileId(uri);
        // Bin listing: with caller options the size is forced to 25 and a single page is fetched;
        // without options, all pages are fetched 100 at a time.
        if (MSCloudCommon.getBinUri().equals(uri)) {
            boolean fetchAll = false;
            if (listOptions != null) {
                listOptions.setSize(25);
            } else {
                listOptions = new ListOptions(null, 100);
                fetchAll = true;
            }
            ArrayList<FileEntry> entries = new ArrayList<>();
            ListBinsRequest listBinsRequest = new ListBinsRequest();
            listBinsRequest.setListOptions(listOptions);
            listBinsRequest.setSortOrder(sortOrder);
            listBinsRequest.setDirPosition(SearchRequest.DirPosition.dirsOnTop);
            String account = MSCloudCommon.getAccount(uri);
            Pager pager;
            do {
                pager = (Pager) ((ApiCall) (Object) filesApi.listBin(listBinsRequest)).await();
                addEntries(account, pager.getItems(), entries, null);
                listOptions.setCursor(pager.getCursor());
            } while (fetchAll && pager.getCursor() != null);
            return entries.toArray(new FileEntry[entries.size()]);
        }
        if (fileId.equals(SharedType.ByMe.path)) {
            return listSharedFiles(uri, SharedType.ByMe, filesApi, listOptions, sortOrder);
        }
        if (fileId.equals(SharedType.WithMe.path)) {
            return listSharedFiles(uri, SharedType.WithMe, filesApi, listOptions, sortOrder);
        }
        // Unlike the bin and folder branches, a positive caller size is kept here. For example,
        // options with size 50 ask for 50 items, and only a size of 0 or less becomes 25.
        if (fileId.equals("recentfiles")) {
            ListOptions recentOptions;
            boolean fetchAll;
            if (Debug.assrt(listOptions != null)) {
                if (listOptions.getSize() <= 0) {
                    listOptions.setSize(25);
                }
                recentOptions = listOptions;
                fetchAll = false;
            } else {
                recentOptions = new ListOptions(null, 100);
                fetchAll = true;
            }
            ArrayList<FileEntry> entries = new ArrayList<>();
            String cursor;
            do {
                Pager pager = (Pager) ((ApiCall) filesApi.listFiles(recentOptions)).await();
                List<RecentFile> items = pager.getItems();
                cursor = pager.getCursor();
                for (RecentFile recentFile : items) {
                    entries.add(new MSCloudListEntry(recentFile));
                }
                recentOptions.setCursor(cursor);
            } while ((fetchAll || entries.size() < 0) && cursor != null);
            return entries.toArray(new FileEntry[entries.size()]);
        }
        // Favorites come from a flat search sorted by the favorite field in descending order,
        // using the same size rule as recent files.
        if (fileId.equals("favorites")) {
            ListOptions favoritesOptions;
            boolean fetchAll;
            if (Debug.assrt(listOptions != null)) {
                if (listOptions.getSize() <= 0) {
                    listOptions.setSize(25);
                }
                favoritesOptions = listOptions;
                fetchAll = false;
            } else {
                favoritesOptions = new ListOptions(null, 100);
                fetchAll = true;
            }
            ArrayList<FileEntry> entries = new ArrayList<>();
            FlatSearchRequest flatSearchRequest = new FlatSearchRequest();
            FileFilter fileFilter = new FileFilter();
            // For FilesListOptions the filter's suffixes are set to null; other options keep the
            // FileFilter defaults.
            if (favoritesOptions instanceof FilesListOptions) {
                fileFilter.setSuffixes(null);
            }
            flatSearchRequest.setFilter(fileFilter);
            flatSearchRequest.setSortOrder(new SearchRequest.SortOrder(SearchRequest.Sort.favorite, SearchRequest.Direction.desc));
            ChangedListPager changedListPager;
            do {
                flatSearchRequest.setOptions(favoritesOptions);
                changedListPager = (ChangedListPager) ((ApiCall) filesApi.searchFiles(flatSearchRequest)).await();
                List items = changedListPager.getItems();
                // A page may come back with a null item list. It then adds no entries, but its
                // change time and cursor are still used.
                if (items != null) {
                    for (FavoriteFileResult favoriteFileResult : (List<FavoriteFileResult>) items) {
                        entries.add(new MSCloudListEntry(favoriteFileResult));
                    }
                }
                // The server's change time is stored in the personal recent_files_cloud_prefs
                // preferences under a key suffixed with the logged-in account ID, so each account
                // keeps its own last-updated time for favorites.
                Date changed = changedListPager.getChanged();
                if (changed != null) {
                    long time = changed.getTime();
                    SharedPrefsUtils.putLong(SharedPrefsUtils.getPersonalSharedPreferences("recent_files_cloud_prefs"),
                            StringConcat.concat("favorites_ms_files_last_updated_key", BaseApplication.getLoginInstance().getAccountId()), time, false);
                }
                favoritesOptions.setCursor(changedListPager.getCursor());
            } while ((fetchAll || entries.size() < 0) && changedListPager.getCursor() != null);
            return entries.toArray(new FileEntry[entries.size()]);
        }
        // Folder listing: the size rule is the same as for the bin, 25 per call when options are
        // given and all pages at 100 otherwise.
        boolean fetchAll;
        if (listOptions != null) {
            listOptions.setSize(25);
            fetchAll = false;
        } else {
            listOptions = new ListOptions(null, 100);
            fetchAll = true;
        }
        ArrayList<FileEntry> entries = new ArrayList<>();
        // Holds the most recent page so that the loop condition can read its cursor after the try
        // block.
        Pager[] pagers = new Pager[1];
        FileId rootId = MSCloudCommon.cloudIdFromString(fileId, this.account.getName());
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.setRoot(rootId);
        // dirsOnTop chooses whether folders are grouped first or mixed with files in the sort.
        searchRequest.setDirPosition(dirsOnTop ? SearchRequest.DirPosition.dirsOnTop : SearchRequest.DirPosition.any);
        searchRequest.setDirsOrFiles(SearchRequest.DirsOrFiles.both);
        searchRequest.setOptions(listOptions);
        searchRequest.setSortOrder(sortOrder);
        searchRequest.setType(SearchRequest.Type.flat);
        do {
            ThreadLocal<Boolean> capturing = CallCapture.enabled;
            try {
                // the search is issued with the capture flag set and its pending call is read back afterwards
                capturing.set(Boolean.TRUE);
                FileStreams fileStreams = (FileStreams) filesApi;
                fileStreams.files().searchAdv(searchRequest);
                // searchAdv is called only to register the call while capture is on; the page
                // itself comes from awaiting getLastCall.
                pagers[0] = (Pager) fileStreams.getLastCall().await();
            } finally {
                // Clearing the flag in finally keeps later calls on this thread from being
                // captured, even when the search throws.
                capturing.set(null);
            }
            for (Object item : pagers[0].getItems()) {
                entries.add(new MSCloudListEntry((FileResult) item));
            }
            // Advancing the caller's options leaves them at the next page's cursor, so passing
            // them back continues the listing.
            listOptions.setCursor(pagers[0].getCursor());
        } while (fetchAll && pagers[0].getCursor() != null);
        return entries.toArray(new FileEntry[entries.size()]);
    }

    /**
     * Returns the offline copy when the rules below allow it, and otherwise a network read stream
     * for the given revision, with builder passed through to openReadStream.
     */
    public InputStream openStream(Uri uri, @Nullable String revision, @Nullable StringBuilder builder) throws IOException {
        DebugFlags flags = DebugFlags.MSCLOUD_LOGS;
        if (flags.on) {
            Objects.toString(uri);
        }
        FilesApi filesApi = FilesApiHolder.get();
        FileId fileId = MSCloudCommon.cloudIdFromString(MSCloudCommon.getFileId(uri), this.account.getName());
        OfflineFileInfo offlineInfo;
        // Offline info is looked up by the FileId's key. When no FileId could be built, there is
        // no offline copy and the network path is taken.
        if (Debug.assrt(fileId != null)) {
            MsCloudCache cache = MsCloudCache.get();
            String key = fileId.getKey();
            offlineInfo = cache.offlineFiles.getOfflineInfo(key);
        } else {
            offlineInfo = null;
        }
        boolean hasOfflineCopy = offlineInfo != null && !offlineInfo.waitingForDownload;
        // The offline file is used when it is fully downloaded and either matches the requested
        // revision, or no revision was requested and the device is offline or the cached revision
        // is still the head. For example, a cached r2, a null request, a connection and a server
        // head of r3 make this false, so the file is streamed from the network.
        if (hasOfflineCopy && (offlineInfo.revision.equals(revision) || (revision == null && (!NetworkStatus.isConnected() || isHeadRevision(filesApi, fileId, offlineInfo.revision))))) {
            return new FileInputStream(offlineInfo.filePath);
        }
        if (flags.on) {
            Objects.toString(fileId);
        }
        // Asks the holder again when the earlier lookup returned null.
        FilesApi streamApi = filesApi == null ? FilesApiHolder.get() : filesApi;
        try {
            DataType dataType = DataType.file;
            return ((FileStreams) streamApi).openReadStream(fileId, dataType, revision, builder);
        } catch (Throwable th) {
            throw new IOException(th);
        }
    }

    /**
     * Counts the cached revision as current when there is no FilesApi or the server returns no
     * result, so in those cases openStream keeps the offline copy.
     */
    private static boolean isHeadRevision(FilesApi filesApi, FileId fileId, String revision) throws IOException {
        if (filesApi == null) {
            return true;
        }
        FileResult result = (FileResult) ((FileStreams) filesApi).fetchFileResult(fileId).await();
        return result == null || revision.equals(result.getHeadRevision());
    }

    /**
     * Uploads to the folder named by uri, or to the request's existing targetId when uri is null,
     * then records the new entry in the caches.
     */
    public MSCloudListEntry uploadEntry(UploadRequest uploadRequest, Uri uri) throws Exception {
        if (uri != null) {
            uploadRequest.targetId = MSCloudCommon.cloudIdFromString(MSCloudCommon.getFileId(uri), this.account.getName());
        }
        FileId targetId = uploadRequest.targetId;
        // A target whose key is BA__CK__UPS is redirected to the backup folder's key under the
        // logged-in account ID.
        if (targetId != null && "BA__CK__UPS".equals(targetId.getKey())) {
            String accountId = BaseApplication.getLoginInstance().getAccountId();
            String backupsKey = BackupFolder.INSTANCE.getFolderKey();
            uploadRequest.targetId = new FileId(accountId, backupsKey);
        }
        MSCloudListEntry entry;
        try {
            FileResult fileResult = ((FileStreams) FilesApiHolder.get()).createStream(uploadRequest);
            entry = new MSCloudListEntry(fileResult);
            // The new head revision is recorded for the entry's URI. When the URI has a parent,
            // the entry is also stored in MsCloudCache under that parent.
            UriOps.getCloudOps().setCacheRevision(entry.getUri(), entry.getHeadRevision());
            Uri parentUri = UriOps.getParentUri(entry.getUri());
            if (parentUri != null) {
                MsCloudCache.get().putEntries(parentUri, Collections.singletonList(entry), false, false);
            }
        } catch (Exception e) {
            throw new IOException(ExceptionUtils.unwrap(e));
        }
        return entry;
    }
}
