package com.fenlerel.office.jalbeVex.accounts;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.jalbeVex.AccountType;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.cloud.tasks.Cancelable;
import filesource.FileEntry;

/**
 * A signed-in cloud account. Its uri is account://{type authority}/{name}; the files of the
 * account are below that uri. Accounts are kept (serialized) in the account list of
 * AccountMethods.
 */
public abstract class BaseAccount implements Serializable {
    private static final long serialVersionUID = 1L;

    @NonNull
    public final AccountType type;

    /** The account's name: its e-mail or user id, the key of its uri. */
    @Nullable
    public String _name;

    protected BaseAccount(@NonNull AccountType type, @Nullable String name) {
        this.type = type;
        this._name = name;
    }

    @NonNull
    public AccountType getType() {
        return type;
    }

    @Nullable
    public String getName() {
        return _name;
    }

    /** The key of the account in its uris (the first path segment). */
    @Nullable
    public String getAccountKey() {
        return _name;
    }

    @NonNull
    public Uri toUri() {
        Uri.Builder b = new Uri.Builder().scheme("account").authority(type.authority);
        String key = getAccountKey();
        if (key != null)
            b.appendPath(key);
        return b.build();
    }

    @NonNull
    public Uri getUri() {
        return toUri();
    }

    /** Category (library) search over the whole account. */
    public boolean isSearchSupported() {
        return false;
    }

    /**
     * One page of a category search under root (SearchPager): the entries and the cursor of the
     * next page (null at the end); null when the account offers no such search
     * (isSearchSupported).
     */
    @Nullable
    public kotlin.Pair<java.util.List<filesource.FileEntry>, String> searchAdv(
            @NonNull com.fenlerel.connect.common.files.FileId root,
            @Nullable com.fenlerel.connect.common.files.FileFilter filter,
            @NonNull com.fenlerel.connect.common.files.ListOptions page,
            @Nullable com.fenlerel.connect.common.files.SearchRequest.SortOrder sortOrder) throws java.io.IOException {
        return null;
    }

    /** Search by name through a folder tree of the account. */
    public boolean isRecursiveSearchSupported() {
        return true;
    }

    /** Whether thumbnails of this account's files are made on the device from the file content. */
    public boolean supportsClientGeneratedThumbnails() {
        return true;
    }

    /**
     * Walks the folder tree below uri and publishes, folder by folder, the entries whose name
     * contains the query (case-insensitive). Stops when the task is canceled.
     */
    public void searchRecursiveByName(@NonNull Uri uri, @NonNull String query, @NonNull Cancelable task)
            throws Throwable {
        String q = query.toLowerCase(Locale.ROOT);
        ArrayList<Uri> folders = new ArrayList<>();
        folders.add(uri);
        while (!folders.isEmpty() && !task.isCancelled()) {
            Uri folder = folders.remove(folders.size() - 1);
            FileEntry[] children = UriOps.listEntries(folder, false);
            if (children == null)
                continue;
            ArrayList<FileEntry> found = new ArrayList<>();
            for (FileEntry child : children) {
                if (child.isDirectory())
                    folders.add(child.getUri());
                String name = child.getName();
                if (name != null && name.toLowerCase(Locale.ROOT).contains(q))
                    found.add(child);
            }
            if (!found.isEmpty())
                task.publishEntries(found);
        }
    }

    /**
     * The entries of the account whose mime type starts with one of mimePrefixes or whose
     * extension is in exts, and not in bannedExts. Accounts without a server-side search have none.
     */
    @Nullable
    public List<FileEntry> searchByType(@Nullable Set<String> mimePrefixes, @Nullable Set<String> exts,
            @Nullable Set<String> bannedExts) throws IOException {
        throw new UnsupportedOperationException("no category search for " + type);
    }

    /** The result of the last category search from the local cache, or null when there is none. */
    @Nullable
    public List<FileEntry> categorySearchCached(@Nullable Set<String> mimePrefixes, @Nullable Set<String> exts,
            @Nullable Set<String> bannedExts) {
        return null;
    }

    /** Prepares the local search cache for the given extensions; returns what it holds already. */
    @Nullable
    public List<FileEntry> initSearchCache(@Nullable Set<String> mimePrefixes, @Nullable Set<String> exts) {
        return null;
    }

    /** The real uri of an entry that a search listed under a search uri. */
    @Nullable
    public Uri resolveFakeSearchResultUri(@NonNull Uri searchUri) {
        return searchUri;
    }

    // The file system cache. Accounts that list straight from the server keep none, so there is
    // nothing to update or forget for them; the cloud drive account overrides these.

    public void reloadFilesystemCache(@NonNull Uri uri, boolean force) {
    }

    public void removeFolderFromCacheById(@NonNull String folderId) {
    }

    public void forgetFileAndUpdateParentMtime(@NonNull FileId fileId, @Nullable FileId parentId) {
    }

    public void deleteEntryFromCache(@NonNull String fileId) {
    }

    public void updateFileSystemCache(@NonNull FileId fileId, @Nullable FileId parentId) {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof BaseAccount))
            return false;
        BaseAccount a = (BaseAccount) o;
        return type == a.type && (_name == null ? a._name == null : _name.equals(a._name));
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + (_name != null ? _name.hashCode() : 0);
    }

    @NonNull
    @Override
    public String toString() {
        return toUri().toString();
    }
}
