package com.fenlerel.office.jalbeVex.accounts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginFactory;
import com.fenlerel.mscloud.MSCloudListEntry;
import com.fenlerel.office.jalbeVex.AccountType;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import accounts.CloudUris;
import app.cloud.cache.CloudCacheManager;
import app.util.IoUtils;
import cloud.zallario.MSCloudFileProvider;
import filesource.FileEntry;
import prefs.PrefsStore;

/**
 * The account of the maker's cloud drive ("My files"): one per signed-in user, named by the
 * user's account id. Listings go through its MSCloudFileProvider and are kept in the cloud cache.
 */
public class MSCloudAccount extends BaseAccount {
    private static final long serialVersionUID = 1L;

    public static final ConcurrentHashMap<String, MSCloudAccount> accounts = new ConcurrentHashMap<>();

    @NonNull
    public final transient MSCloudFileProvider client;

    public MSCloudAccount(@Nullable String name) {
        super(AccountType.MsCloud, name);
        client = new MSCloudFileProvider(this);
    }

    /** The account of this name, made once. */
    @NonNull
    public static MSCloudAccount i(@Nullable String name) {
        String key = name != null ? name : "";
        MSCloudAccount acc = accounts.get(key);
        if (acc == null) {
            MSCloudAccount created = new MSCloudAccount(name);
            acc = accounts.putIfAbsent(key, created);
            if (acc == null)
                acc = created;
        }
        return acc;
    }

    @NonNull
    public static MSCloudAccount forUri(@NonNull Uri uri) {
        return i(CloudUris.getAccount(uri));
    }

    @NonNull
    public static MSCloudAccount fromUri(@NonNull Uri uri) {
        return forUri(uri);
    }

    /** Whether this account's user is the one signed in now. */
    public boolean isLoggedIn() {
        ILogin login = BaseApplication.getLoginInstance();
        return login.isLoggedIn() && _name != null && _name.equals(login.getAccountId());
    }

    @NonNull
    @Override
    public Uri toUri() {
        return CloudUris.buildAccountUri(_name);
    }

    @Override
    public boolean isSearchSupported() {
        return true;
    }

    /** The category search of the cloud drive: all the files under root that pass the filter. */
    @Nullable
    @Override
    public kotlin.Pair<List<FileEntry>, String> searchAdv(@NonNull FileId root,
            @Nullable com.fenlerel.connect.common.files.FileFilter filter, @NonNull ListOptions page,
            @Nullable SearchRequest.SortOrder sortOrder) throws java.io.IOException {
        SearchRequest request = new SearchRequest(root, filter, SearchRequest.Type.recursive, sortOrder, page,
                SearchRequest.DirPosition.any, SearchRequest.DirsOrFiles.filesOnly);
        com.fenlerel.connect.common.files.Pager<?> pager;
        try {
            pager = (com.fenlerel.connect.common.files.Pager<?>) ((app.cloud.api.CloudCallTask) (Object)
                    LoginFactory.getUserInfo().searchAdv(request)).execute();
        } catch (Throwable e) {
            throw e instanceof java.io.IOException ? (java.io.IOException) e : new java.io.IOException(e);
        }
        if (pager == null)
            return null;
        ArrayList<FileEntry> entries = new ArrayList<>();
        if (pager.getItems() != null) {
            for (Object item : pager.getItems())
                entries.add(new MSCloudListEntry((FileResult) item));
        }
        return new kotlin.Pair<>(entries, pager.getCursor());
    }

    @Override
    public boolean supportsClientGeneratedThumbnails() {
        return false;
    }

    /**
     * Lists a folder from the server. The online flag and filter are those of the loaders. The
     * listing is kept in the cloud cache, where the folder loaders read it back: a first page (no
     * cursor) replaces the folder's cached rows, a later page adds to them.
     */
    public FileEntry[] listEntries(@NonNull Uri uri, boolean online, @Nullable Object filter,
            @Nullable ListOptions options, @Nullable SearchRequest.SortOrder sortOrder, boolean deep) throws Throwable {
        boolean firstPage = options == null || options.getCursor() == null;
        FileEntry[] entries = client.listEntries(uri, options, sortOrder);
        CloudCacheManager.getInstance().updateEntries(uri, Arrays.asList(entries), firstPage, false);
        return entries;
    }

    /** Lists a folder from the server; prefetched is the folder's own record when the caller has it. */
    public FileEntry[] listFiles(@NonNull Uri uri, boolean online, @Nullable FileResult prefetched) throws Throwable {
        return client.listEntries(uri, null, null);
    }

    /** The thumbnail of the entry as the server makes it (for its shown revision), or null. */
    @Nullable
    public Bitmap getIcon(@NonNull MSCloudListEntry entry) {
        FileId id = entry.getId();
        if (id == null || id.getKey() == null)
            return null;
        InputStream in = null;
        try {
            in = LoginFactory.getUserInfo().openCloudReadStream(id, DataType.thumb, entry.getRevision(true), null);
            return BitmapFactory.decodeStream(in);
        } catch (Throwable e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** Forgets the cached listing of a folder. */
    public void removeFromCache(@NonNull Uri folderUri) {
        synchronized (client) {
            CloudCacheManager.getInstance().removeEntry(CloudCacheManager.toCacheKey(folderUri));
            // the drive root and the bin keep their "listed" stamps in the preferences, which go
            // with their rows, or the forgotten listing would be taken for listed and empty
            if (UriOps.isMsCloudAccountRoot(folderUri) || CloudUris.isRecycledUri(folderUri))
                PrefsStore.getUserPrefs("ms_cloud_prefs").edit().remove(CloudUris.isRecycledUri(folderUri) ? "bin_child_stamp" : "drive_root_child_stamp").apply();
        }
    }

    @Override
    public void reloadFilesystemCache(@NonNull Uri uri, boolean force) {
        removeFromCache(uri);
    }

    /** Forgets the cached listing of the folder of this id (the cache keeps listings by folder uri). */
    @Override
    public void removeFolderFromCacheById(@NonNull String folderId) {
        MSCloudListEntry folder = CloudCacheManager.getInstance().getEntryForPath(folderId);
        if (folder != null)
            removeFromCache(folder.getUri());
    }

    /** Forgets the cached row of the file of this id. */
    @Override
    public void deleteEntryFromCache(@NonNull String fileId) {
        CloudCacheManager.getInstance().cacheDao.deleteByIds(java.util.Collections.singletonList(fileId));
    }

    @Override
    public void forgetFileAndUpdateParentMtime(@NonNull FileId fileId, @Nullable FileId parentId) {
        deleteEntryFromCache(fileId.getKey());
        if (parentId != null)
            removeFromCache(CloudUris.buildUri(parentId, null));
    }

    @Override
    public void updateFileSystemCache(@NonNull FileId fileId, @Nullable FileId parentId) {
        if (parentId != null)
            removeFromCache(CloudUris.buildUri(parentId, null));
    }

    /** Searches the whole drive for the category from the cached listings of the account. */
    @Nullable
    @Override
    public List<FileEntry> categorySearchCached(@Nullable Set<String> mimePrefixes, @Nullable Set<String> exts,
            @Nullable Set<String> bannedExts) {
        List<FileEntry> all = CloudCacheManager.getInstance().listAllEntries();
        if (all == null || all.isEmpty())
            return null;
        return filter(all, mimePrefixes, exts, bannedExts);
    }

    @Nullable
    @Override
    public List<FileEntry> initSearchCache(@Nullable Set<String> mimePrefixes, @Nullable Set<String> exts) {
        List<FileEntry> all = CloudCacheManager.getInstance().listAllEntries();
        return all != null ? filter(all, mimePrefixes, exts, null) : null;
    }

    @Nullable
    @Override
    public List<FileEntry> searchByType(@Nullable Set<String> mimePrefixes, @Nullable Set<String> exts,
            @Nullable Set<String> bannedExts) throws java.io.IOException {
        ArrayList<FileEntry> all = new ArrayList<>();
        try {
            ArrayList<Uri> folders = new ArrayList<>();
            folders.add(toUri());
            while (!folders.isEmpty()) {
                FileEntry[] children = client.listEntries(folders.remove(folders.size() - 1), null, null);
                if (children == null)
                    continue;
                all.addAll(Arrays.asList(children));
                for (FileEntry e : children) {
                    if (e.isInBackups())
                        folders.add(e.getUri());
                }
            }
        } catch (java.io.IOException e) {
            throw e;
        } catch (Throwable e) {
            throw new java.io.IOException(e);
        }
        return filter(all, mimePrefixes, exts, bannedExts);
    }

    static List<FileEntry> filter(List<FileEntry> entries, @Nullable Set<String> mimePrefixes,
            @Nullable Set<String> exts, @Nullable Set<String> bannedExts) {
        ArrayList<FileEntry> res = new ArrayList<>();
        for (FileEntry e : entries) {
            if (e.isInBackups())
                continue;
            String ext = e.getExtension();
            ext = ext != null ? ext.toLowerCase(Locale.ROOT) : "";
            if (bannedExts != null && bannedExts.contains(ext))
                continue;
            boolean ok = exts != null && exts.contains(ext);
            String mime = e.getMimeType();
            if (!ok && mime != null && mimePrefixes != null) {
                for (String p : mimePrefixes) {
                    if (mime.startsWith(p)) {
                        ok = true;
                        break;
                    }
                }
            }
            if (ok)
                res.add(e);
        }
        return res;
    }
}
