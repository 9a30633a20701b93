/*
 * Keeps the user's cloud accounts as a Java-serialized list stored as Base64 in private shared
 * preferences, loaded lazily into memory and guarded by this object's lock. Most account
 * operations (listing, entry lookup, streams, folder creation, uploads) first resolve the account
 * for a uri with findAccountImpl, then branch on its runtime class and wrap checked throwables in
 * RuntimeException. The cloud drive's entries, thumbnails, recents and available-offline rows go
 * through the CloudCacheManager singleton, keyed by CloudUris.getKey. Uploads to the cloud drive
 * become pending uploads, uploads to other accounts run on a background thread, and backup files
 * go straight to the files API. The instance is reached through get(), which needs
 * UriOps.accountApi to hold an AccountMethods.
 */
package com.fenlerel.office;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.office.jalbeVex.accounts.BaseTryOpAccount;
import com.fenlerel.office.jalbeVex.accounts.BoxAccount;
import com.fenlerel.office.jalbeVex.accounts.DropBoxAcc2;
import com.fenlerel.office.jalbeVex.accounts.GoogleAccount2;
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount;
import com.fenlerel.office.jalbeVex.accounts.MsalGraphAccount;
import com.fenlerel.office.jalbeVex.accounts.OneDriveAccount;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.login.LoginFactory;
import com.fenlerel.mscloud.MSCloudListEntry;
import com.fenlerel.mscloud.MSCloudListVersionEntry;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.soldatra.R;
import com.fenlerel.updatemanager.DirUpdateManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import accounts.CloudUris;
import accounts.SearchFolder;
import app.accounts.BoxFileUpload;
import app.accounts.BoxFileUploader;
import app.accounts.BoxFolderCreate;
import app.accounts.DropboxStreamUploadTask;
import app.accounts.DropboxUploadTask;
import app.accounts.GraphFileUpload;
import app.accounts.GraphFolderCreate;
import app.accounts.MsalUploadTask;
import app.cloud.api.CloudCallTask;
import app.cloud.cache.AvailableOfflineRow;
import app.cloud.cache.CloudFileCache;
import app.cloud.cache.OfflineInfo;
import app.concurrent.BackgroundThread;
import app.offline.OfflineUtils;
import app.offline.PendingUploadTask;
import app.util.UploadHandle;
import app.util2.MimeTypes;
import cloud.UploadTarget;
import cloud.zallario.MSCloudUploadTask;
import files.api.FilesApi;
import files.api.UploadCallback;
import search.PaginatorFactory;
import app.accounts.BoxFolderEntriesTask;
import app.cloud.cache.CloudCacheManager;
import filesource.FileEntry;

/**
 * The implementation of AccountApi, created by UriOps: the list of the user's cloud accounts
 * (kept serialized in prefs), the global listeners for added accounts, the account operations
 * (which run on the account of the uri they are given), the cloud drive's cache and its
 * available-offline store, and the uploads.
 */
public class AccountMethods implements AccountApi {

    /** Hooks that the app installs at start (MDApp) for the account operations. */
    public interface Hooks {
    }

    @Nullable
    public static Hooks hooks;

    /**
     * Name of the private preferences file that holds the serialized account list.
     */
    private static final String PREFS = "cloud_accounts";
    /**
     * Key under which the whole list is stored as one Base64 string of a serialized ArrayList.
     */
    private static final String KEY_ACCOUNTS = "accounts";

    /**
     * In-memory copy of the list, guarded by this; null means not loaded yet, or dropped by
     * clearPersistedAccountListCache, so the next accounts() call reads prefs again.
     */
    @Nullable
    private ArrayList<BaseAccount> accounts;

    /**
     * Copy-on-write so handleAddAccount can iterate the listeners outside the lock while another
     * thread replaces or removes them; adding the same listener twice keeps one copy.
     */
    private final Set<AccountListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Holds account roots in the form accountRoot builds, so any uri inside an account matches the
     * entry stored for that account.
     */
    private final Set<Uri> abortedLogins = new CopyOnWriteArraySet<>();

    /** The instance that UriOps created. */
    @NonNull
    public static AccountMethods get() {
        // Throws IllegalStateException when UriOps holds no api, or an implementation of another
        // class.
        AccountApi api = UriOps.accountApi;
        if (api instanceof AccountMethods)
            return (AccountMethods) api;
        throw new IllegalStateException("account support is not available");
    }

    // ---- the account list ----

    private static SharedPreferences prefs() {
        // MODE_PRIVATE keeps the serialized account data readable by this app only.
        return BaseApplication.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    private synchronized ArrayList<BaseAccount> accounts() {
        // Loaded only once; later calls return the cached list until it is set to null again.
        if (accounts == null) {
            accounts = new ArrayList<>();
            // With nothing stored, the list stays empty.
            String stored = prefs().getString(KEY_ACCOUNTS, null);
            if (stored != null) {
                try (ObjectInputStream in = new ObjectInputStream(
                        new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
                    // The unchecked cast trusts the stored object; a stream that cannot be read,
                    // or classes that no longer match, throw into the catch below, which empties
                    // the list.
                    accounts.addAll((List<BaseAccount>) in.readObject());
                } catch (Exception e) {
                    // An unreadable list is dropped: the accounts must be added again.
                    accounts.clear();
                }
            }
        }
        // Returns the live list, not a copy, so callers that change it must hold this lock and
        // call saveAccounts.
        return accounts;
    }

    /**
     * Synchronized and reentrant, so handleAddAccount can call it while already holding the lock.
     */
    private synchronized void saveAccounts() {
        ArrayList<BaseAccount> list = accounts();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                // The whole list is written each time; there are no incremental updates.
                out.writeObject(list);
            }
            // apply() writes to disk asynchronously; the in-memory list is already current for
            // readers.
            prefs().edit().putString(KEY_ACCOUNTS, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            // A failed save is only logged: memory keeps the change, while prefs keep the
            // previously saved list.
            e.printStackTrace();
        }
    }

    /** The signed-in accounts, in the order they were added. */
    @NonNull
    public synchronized List<BaseAccount> getAccounts() {
        // A copy, so callers can iterate while other threads add or delete accounts.
        return new ArrayList<>(accounts());
    }

    /**
     * Adds a freshly signed-in account to the list (replacing an older one of the same uri) and
     * tells the listeners.
     */
    public void handleAddAccount(@NonNull BaseAccount account) {
        synchronized (this) {
            ArrayList<BaseAccount> list = accounts();
            // Removing before adding moves a re-added account to the end: with [A, B], re-adding A
            // gives [B, A]. Equality decides what counts as the same account.
            list.remove(account);
            list.add(account);
            saveAccounts();
        }
        // The account's uri leaves the aborted set, so a later sign-in request for it is not
        // suppressed.
        abortedLogins.remove(account.toUri());
        // Listeners are called after the lock is released, so a slow listener does not block other
        // threads using the list.
        for (AccountListener l : listeners)
            l.onAccountAdded(account);
    }

    @Override
    public void replaceGlobalNewAccountListener(AccountListener accountListener) {
        // At most one listener remains afterwards; passing null leaves none.
        listeners.clear();
        if (accountListener != null)
            listeners.add(accountListener);
    }

    @Override
    public void removeGlobalNewAccountListener(AccountListener accountListener) {
        listeners.remove(accountListener);
    }

    @Override
    public void removeFromAbortedLogins(Uri uri) {
        // Null is ignored; other uris are reduced to their account root so they match what
        // addToAbortedLogins stored.
        if (uri != null)
            abortedLogins.remove(accountRoot(uri));
    }

    /** Remembers that the sign-in for the account of uri was left, so it is not asked again. */
    public void addToAbortedLogins(@NonNull Uri uri) {
        // Stored as the account root, so a later check with any uri under the account finds it.
        abortedLogins.add(accountRoot(uri));
    }

    @NonNull
    private static Uri accountRoot(@NonNull Uri uri) {
        List<String> segs = uri.getPathSegments();
        Uri.Builder b = new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority());
        if (!segs.isEmpty())
            b.appendPath(segs.get(0));
        return b.build();
    }

    @Nullable
    @Override
    public Object findAccountImpl(Uri uri) {
        // An unrecognized uri has no type, so no account.
        AccountType type = AccountType.fromUri(uri);
        if (type == null)
            return null;
        // Cloud drive accounts are not kept in the serialized list; they are resolved from the uri
        // itself.
        if (type == AccountType.MsCloud)
            return MSCloudAccount.forUri(uri);
        List<String> segs = uri.getPathSegments();
        // The first path segment is the account key; a uri with no segments matches no account.
        String name = segs.isEmpty() ? null : segs.get(0);
        synchronized (this) {
            for (BaseAccount a : accounts()) {
                // Both the type and the key must match, so two providers with the same key name
                // stay apart. The scan is linear.
                if (a.getType() == type && name != null && name.equals(a.getAccountKey()))
                    return a;
            }
        }
        return null;
    }

    @Override
    public boolean accountExist(Uri uri) {
        AccountType type = AccountType.fromUri(uri);
        // For the cloud drive, existing means signed in, not merely resolvable.
        if (type == AccountType.MsCloud)
            return ((MSCloudAccount) findAccountImpl(uri)).isLoggedIn();
        return findAccountImpl(uri) != null;
    }

    @Override
    public boolean deleteAccount(Uri uri) {
        // Unknown uris report false without touching the list.
        Object acc = findAccountImpl(uri);
        if (acc == null)
            return false;
        boolean removed;
        synchronized (this) {
            // Only accounts from the serialized list are removed and saved.
            removed = accounts().remove(acc);
            if (removed)
                saveAccounts();
        }
        if (acc instanceof MSCloudAccount) {
            // Cloud drive accounts are held in the static map keyed by name, with "" used when the
            // name is null; removing from the map always counts as removed.
            MSCloudAccount.accounts.remove(((MSCloudAccount) acc).getName() != null
                    ? ((MSCloudAccount) acc).getName() : "");
            removed = true;
        }
        return removed;
    }

    @Override
    public synchronized void clearPersistedAccountListCache() {
        // Forces the next access to re-read prefs, for example after another component has
        // rewritten them.
        accounts = null;
    }

    /** Fills the rows of the signed-in accounts (AccountFileEntry: root list, drawer, library). */
    @SuppressWarnings("unchecked")
    @Override
    public void enumAccountsImpl(ArrayList accounts, boolean refresh) {
        // With refresh, the list is re-read from prefs before the rows are built.
        if (refresh)
            clearPersistedAccountListCache();
        // One AccountRootEntry per account, in the order the accounts were added; the raw list
        // argument receives them.
        for (BaseAccount a : getAccounts())
            accounts.add(new com.fenlerel.office.filesList.AccountRootEntry(a));
    }

    /** The row of the cloud drive of the signed-in user (an AccountFileEntry), or null. */
    @Override
    public Object getCurrentMSCloudAccount() {
        com.fenlerel.login.ILogin login = BaseApplication.getLoginInstance();
        // Built from the login's account id, and only while someone is signed in.
        return login.isLoggedIn() ? new com.fenlerel.office.filesList.AccountRootEntry(MSCloudAccount.i(login.getAccountId())) : null;
    }

    // ---- listing and entries ----

    /**
     * Lists a folder of an account. The cloud drive lists through its file provider, the other
     * accounts through their provider operation; the account signs in first when readService
     * allows it.
     */
    @Override
    public Object[] enumAccountImpl(Uri uri, boolean readService) {
        // An unknown account is an error here, not an empty listing.
        Object acc = findAccountImpl(uri);
        if (acc == null)
            throw new IllegalArgumentException("no account for " + uri);
        try {
            if (acc instanceof MSCloudAccount)
                return ((MSCloudAccount) acc).listEntries(uri, readService, null, null, null, false);
            Object res;
            // readService is passed on as whether the account may start a sign-in before running
            // the listing.
            if (acc instanceof DropBoxAcc2)
                res = ((DropBoxAcc2) acc).runWithAccount(readService,
                        new DropboxListFolder(this, dropboxPath(uri), (DropBoxAcc2) acc));
            else if (acc instanceof GoogleAccount2)
                res = ((GoogleAccount2) acc).runWithAccount(readService, new GDriveListFolder(this, uri));
            else if (acc instanceof OneDriveAccount)
                res = ((OneDriveAccount) acc).runWithAccount(readService, new OneDriveListFolder(this, uri));
            else if (acc instanceof BoxAccount)
                res = runRaw((BoxAccount) acc, readService, new BoxFolderEntriesTask(uri));
            else if (acc instanceof MsalGraphAccount)
                res = runRaw((MsalGraphAccount) acc, readService, new app.accounts.OneDriveAccountLoader(uri));
            else
                throw new UnsupportedOperationException("listing of " + ((BaseAccount) acc).getType());
            // Tasks that return a List are converted to a FileEntry array; any other result must
            // already be an Object[].
            if (res instanceof List)
                return ((List<?>) res).toArray(new FileEntry[0]);
            return (Object[]) res;
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Raw call that lets a typed ClientOperation run on the account's generic runOperation.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object runRaw(BaseTryOpAccount account, boolean allowAuth,
            app.jalbevex.tasks.ClientOperation op) throws Throwable {
        return account.runOperation(allowAuth, op);
    }

    /** The Dropbox path of a uri: the segments after the account, "" for the account root. */
    @NonNull
    static String dropboxPath(@NonNull Uri uri) {
        // Decoded segments after the first are joined with a leading slash: segments [name, Docs,
        // a.txt] give "/Docs/a.txt", and [name] alone gives "", the Dropbox root.
        List<String> segs = uri.getPathSegments();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < segs.size(); i++)
            sb.append('/').append(segs.get(i));
        return sb.toString();
    }

    @Nullable
    @Override
    public Object createEntryForUriImpl(Uri uri) {
        // With no account found, no branch matches and the method returns null.
        Object acc = findAccountImpl(uri);
        try {
            if (acc instanceof MSCloudAccount)
                return ((MSCloudAccount) acc).client.resolveEntry(uri);
            if (acc instanceof GoogleAccount2)
                return ((GoogleAccount2) acc).runWithAccount(true, new GDriveGetEntry(this, uri));
            if (acc instanceof OneDriveAccount)
                return ((OneDriveAccount) acc).runWithAccount(true, new OneDriveGetEntry(this, uri));
            if (acc instanceof DropBoxAcc2)
                return ((DropBoxAcc2) acc).runWithAccount(true,
                        new DropboxGetEntry(this, dropboxPath(uri), (DropBoxAcc2) acc));
            if (acc instanceof BoxAccount)
                return runRaw((BoxAccount) acc, true, new app.accounts.BoxItemTask(uri));
            if (acc instanceof MsalGraphAccount)
                return runRaw((MsalGraphAccount) acc, true, new app.accounts.OneDriveItemTask(uri));
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    @Override
    public InputStream openInputStream(Uri uri, String revision) {
        // The revision is used only by the cloud drive client; the other accounts open the current
        // content.
        Object acc = findAccountImpl(uri);
        try {
            if (acc instanceof MSCloudAccount)
                return ((MSCloudAccount) acc).client.openInputStream(uri, revision, null);
            // A OneDrive for Business entry opens its content through here (MsalGraphAccountEntry.openRawInputStream):
            // the item's content by its path, not the entry again.
            if (acc instanceof MsalGraphAccount)
                return ((MsalGraphAccount) acc).runOperation(true,
                        (app.jalbevex.tasks.ClientOperation<InputStream, app.onedrive.OneDriveGraphClient>) client ->
                                client.client.me().drive().root().itemWithPath(app.onedrive.OneDriveGraphClient.uriToPath(uri))
                                        .content().buildRequest().get());
            // Any other account resolves the entry first; a result that is not a FileEntry gives a
            // null stream.
            Object entry = createEntryForUriImpl(uri);
            return entry instanceof FileEntry ? ((FileEntry) entry).openStream() : null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean writeSupported(Uri uri) {
        // Any known account, of any provider, counts as writable.
        return findAccountImpl(uri) != null;
    }

    @Override
    public void deleteAllCachedEntryData() {
        CloudCacheManager.getInstance().clearCache();
    }

    @Override
    public void removeCursorAndProgressTimestamp(Uri uri) {
        // Drops the cached row for the uri, so the next access loads it again.
        CloudCacheManager.getInstance().removeEntry(CloudCacheManager.toCacheKey(uri));
    }

    @Override
    public void onFileMoved(Uri oldUri, Uri newUri) {
        // Only cloud drive uris have cache rows; the new uri is not inserted here and is loaded
        // when next needed.
        if (CloudUris.isCloudUri(oldUri))
            CloudCacheManager.getInstance().removeEntry(CloudCacheManager.toCacheKey(oldUri));
    }

    // ---- adding accounts ----

    /**
     * Starts adding an account of the type: the provider's sign-in runs, and the account is added
     * to the list when it succeeds.
     */
    public static void addAccount(@NonNull AccountType type) {
        // Each case returns, so only types without a case reach the exception.
        switch (type) {
            case DropBox:
                // No account yet: the credential of the sign-in makes the new account
                // (VelleLioActivity.applyCredentials), so nothing waits here on the main thread.
                app.dropbox.VelleLioActivity.startLogin(null);
                return;
            case Google:
                // New accounts start empty (null) and get their identity from the sign-in.
                startAdd(new GoogleAccount2(null));
                return;
            case BoxNet:
                startAdd(new BoxAccount(null));
                return;
            case SkyDrive:
                startAdd(new OneDriveAccount(null));
                return;
            case MsalGraph:
                startAdd(new MsalGraphAccount(null));
                return;
            default:
                // Includes the cloud drive, which is signed into through the app's login, not
                // here.
                throw new UnsupportedOperationException("adding " + type);
        }
    }

    private static void startAdd(@NonNull BaseAccount account) {
        // The pending account must be set before the activity starts, so the activity can find it.
        AccountAuthActivity.setPendingAccount(account);
        AccountAuthActivity.startAuthActivity(account.toString(), account.getType(), AccountAuthActivity.AccAuthMode.AddAccount);
    }

    // ---- fragments ----

    @Override
    public BasicBrivaRia createAccountFilesFragment(Uri uri) {
        return com.fenlerel.office.jalbeVex.AccountFilesFragment.newInstance(uri);
    }

    @Override
    public BasicBrivaRia createAccountsListFragment() {
        return com.fenlerel.office.jalbeVex.AccountFilesFragment.newInstance(FileEntry.REMOTE_FILES_URI);
    }

    @Override
    public List getLocationInfo(Uri uri) {
        // A null uri gives an empty path, not an error.
        ArrayList<LocationInfo> infos = new ArrayList<>();
        if (uri == null)
            return infos;
        // The root of remote files, or a uri without authority, shows as a single cloud location.
        if ("remotefiles".equals(uri.getScheme()) || uri.getAuthority() == null) {
            infos.add(new LocationInfo(BaseApplication.get().getString(R.string.menu_cloud), uri));
            return infos;
        }
        Uri u = uri;
        // Walks up while the uri is deeper than the account root, inserting at the front so the
        // list runs from root to leaf. For .../name/Docs/a.txt, a.txt and then Docs are added, the
        // walk stops at .../name, and the account title goes first: [name, Docs, a.txt].
        while (u != null && u.getPathSegments().size() > 1) {
            infos.add(0, new LocationInfo(displayName(u), u));
            u = UriOps.getParentUri(u);
        }
        // When getParentUri ends the walk with null, no account crumb is added.
        if (u != null)
            infos.add(0, new LocationInfo(accountTitle(u), u));
        return infos;
    }

    /** The shown name of an entry uri: its last segment without the "*id" suffix. */
    @NonNull
    private static String displayName(@NonNull Uri uri) {
        if (CloudUris.isCloudUri(uri))
            return CloudUris.getDisplayName(uri);
        String seg = uri.getLastPathSegment();
        if (seg == null)
            return "";
        // lastIndexOf strips only the final suffix: report*v2.docx*42 shows as report*v2.docx.
        int star = seg.lastIndexOf('*');
        return star >= 0 ? seg.substring(0, star) : seg;
    }

    @NonNull
    private static String accountTitle(@NonNull Uri accountRoot) {
        // The cloud drive root uses the app's title string; other accounts show their key segment,
        // or the whole uri when it has none.
        if (CloudUris.isCloudUri(accountRoot))
            return BaseApplication.get().getString(R.string.fenlerel_cloud_title_new);
        String name = accountRoot.getLastPathSegment();
        return name != null ? name : accountRoot.toString();
    }

    // ---- cloud drive entries and the cache ----

    @Override
    public Object createMSCloudEntry(FileId fileId) {
        return new MSCloudListEntry(fileId);
    }

    @Override
    public Object createMSCloudVersionEntry(FileEntry entry, Revision revision) {
        // The entry's own FileInfo is reused when present; otherwise a minimal one is built from
        // the id and the name.
        FileInfo info = entry instanceof MSCloudListEntry ? ((MSCloudListEntry) entry).getFileInfo() : null;
        if (info == null) {
            info = new FileInfo();
            FileId id = entry.getId();
            if (id != null) {
                info.setAccount(id.getAccount());
                info.setKey(id.getKey());
                info.setParent(id.getParent());
            }
            info.setName(entry.getName());
        }
        return new MSCloudListVersionEntry(info, revision);
    }

    @Override
    public Object[] getCachedEntries(Uri uri, String... names) {
        // A null query result stays null rather than becoming an empty array.
        List<FileEntry> entries = CloudCacheManager.getInstance().queryEntries(uri, null, names);
        return entries != null ? entries.toArray(new FileEntry[0]) : null;
    }

    @Override
    public Object getCachedMsCloudListEntry(FileId fileId) {
        // A null id or key gives null without querying the cache.
        return fileId != null && fileId.getKey() != null
                ? CloudCacheManager.getInstance().getEntryForPath(fileId.getKey()) : null;
    }

    @Override
    public List getOfflineCachedRecents() {
        // Recents are cached as the children of root/recentfiles.
        return CloudCacheManager.getInstance().queryEntries(
                CloudUris.getRootUri().buildUpon().appendPath("recentfiles").build(), null);
    }

    @Override
    public void setCacheRevision(Uri uri, String revision) {
        // A uri without a cloud key is ignored.
        String key = CloudUris.getKey(uri);
        if (key != null)
            CloudCacheManager.getInstance().cacheDao.updateHeadRevision(key, revision);
    }

    @Override
    public void setRecentInfo(long timestamp, RecentFile.Type type, String key) {
        if (key != null)
            CloudCacheManager.getInstance().cacheDao.setRecentInfo(timestamp, type, key);
    }

    @Override
    public void setNeedRecentInfoUpdateFromServer(String key, int value) {
        // Any nonzero value means the entry needs a refresh from the server.
        if (key != null)
            CloudCacheManager.getInstance().fileCache.setNeedsUpdateFromServer(key, value != 0);
    }

    @Override
    public void resetEnumBackupsTimestamp() {
        // All child-list timestamps are reset so the next listing refetches, then the backups root
        // loses its paging cursor so that listing starts over.
        CloudCacheManager.getInstance().cacheDao.resetChildListTimestamps();
        String key = CloudUris.getKey(CloudUris.getBackupsRootUri());
        if (key != null)
            CloudCacheManager.getInstance().cacheDao.clearCursor(key);
    }

    @Override
    public Bitmap getThumbnailFromCache(FileId fileId, long timestamp) {
        if (fileId == null)
            return null;
        MSCloudListEntry entry = CloudCacheManager.getInstance().getEntryForPath(fileId.getKey());
        // A cached entry newer than the given timestamp does not count: with an entry at 200, a
        // request for 150 gives null and a request for 250 gives the icon.
        if (entry == null || entry.getTimestamp() > timestamp)
            return null;
        return MSCloudAccount.i(fileId.getAccount()).getIcon(entry);
    }

    @Override
    public void setThumbnail(Uri uri, InputStream stream, String mimeType, long size, String revision) {
        // Without a valid file id the call does nothing.
        FileId id = CloudUris.createFileId(CloudUris.getKeySegment(uri), CloudUris.getAccount(uri));
        if (id == null)
            return;
        try {
            FilesApi api = LoginFactory.getUserInfo();
            // The thumbnail is sent under a fixed name with the caller's MIME type and size,
            // against the given revision.
            com.fenlerel.connect.common.files.io.UploadEntry entry =
                    new com.fenlerel.connect.common.files.io.UploadEntry("thumb.png", stream, size);
            entry.setContentType(mimeType);
            api.uploadStream(id, revision, entry);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void restoreFromBinByFileId(FileId fileId) {
        try {
            // Only a result of Boolean.TRUE triggers a refresh of the collections view.
            Object ok = ((CloudCallTask) (Object) LoginFactory.getUserInfo().fileRestore(fileId)).execute();
            if (Boolean.TRUE.equals(ok))
                DirUpdateManager.sendUpdate(CloudUris.collectionsUri);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public FileEntry getNonCreatedEntry(PendingUploadEntry entry, Uri uri) {
        // A file still waiting for its upload: listed under its cloud uri, marked as pending.
        MSCloudListEntry e = new MSCloudListEntry(uri);
        // Marked as pending so the lists can show the file before it exists on the server; the
        // size comes from the pending entry when one is given.
        e.markPendingUpload();
        if (entry != null)
            e.setSize(entry.getSize());
        return e;
    }

    @Override
    public DirectoryLoader getMdCloudLibraryLoader(Uri uri, FileExtFilter filter, PaginatorFactory factory) {
        // A paginated search loader over the uri, limited by the extension filter.
        return new SearchFolder(uri, filter, factory);
    }

    // ---- the available-offline store ----

    @Nullable
    private static String offlineKey(@Nullable Uri uri) {
        // The cloud key of the uri, or null for a null or non-cloud uri; every method of the
        // offline store returns early on null.
        return uri != null ? CloudUris.getKey(uri) : null;
    }

    private static CloudFileCache offlineStore() {
        return CloudCacheManager.getInstance().fileCache;
    }

    private static void notifyOfflineChanged(@Nullable Uri uri) {
        // Local broadcast with the uri as extra; the uri can be null when a row was removed by key
        // only.
        Intent intent = new Intent("file_add_remove_offline_intent_action_name");
        intent.putExtra("file_uri", uri);
        BroadcastHelper.localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public int addFileAvailableOffline(Uri uri, String fileName, String mimeType, String revision) {
        // -1 tells the caller that nothing was scheduled.
        String key = offlineKey(uri);
        if (key == null)
            return -1;
        // The download runs as a pending event; its task id marks the entry while it runs.
        int taskId = OfflineUtils.downloadFile(uri, fileName, mimeType);
        // The row has no local path yet, is marked waiting, and records the requested revision.
        OfflineInfo info = new OfflineInfo(key, null, true, revision);
        info.taskId = taskId;
        offlineStore().insert(info);
        notifyOfflineChanged(uri);
        return taskId;
    }

    @Override
    public int addFileAvailableOfflinePath(Uri uri, String path, String revision) {
        String key = offlineKey(uri);
        if (key == null)
            return -1;
        // An existing row's task id is carried over so a running download keeps its link; with no
        // earlier row the id is whatever OfflineInfo starts with.
        AvailableOfflineRow old = offlineStore().findByKey(key);
        // The file is now present at path, so the row is no longer waiting.
        OfflineInfo info = new OfflineInfo(key, path, false, revision);
        if (old != null)
            info.taskId = old.taskId;
        offlineStore().insert(info);
        notifyOfflineChanged(uri);
        return info.taskId;
    }

    @Override
    public File getAvailableOfflineFile(Uri uri) {
        String key = offlineKey(uri);
        if (key == null)
            return null;
        // A row without a path, such as one still downloading, gives null.
        String path = offlineStore().getCachedFilePath(key);
        if (path == null)
            return null;
        File f = new File(path);
        // A path whose file was deleted from disk gives null even though the row remains.
        return f.exists() ? f : null;
    }

    @Override
    public boolean isAvailableOffline(Uri uri) {
        String key = offlineKey(uri);
        // True as soon as a row exists, including while its download is still waiting.
        return key != null && offlineStore().findByKey(key) != null;
    }

    @Override
    public boolean isWaitingFowDownload(Uri uri) {
        String key = offlineKey(uri);
        AvailableOfflineRow row = key != null ? offlineStore().findByKey(key) : null;
        // False for files not in the store at all.
        return row != null && row.waitingForDownload;
    }

    @Override
    public void updateWaitingStatus(Uri uri, boolean waiting) {
        String key = offlineKey(uri);
        if (key != null)
            offlineStore().setWaitingForDownload(key, waiting);
    }

    /** Takes a file out of the offline store (by uri, or by its key when the uri is null). */
    @Override
    public void removeFileAvailableOffline(Uri uri, int taskId, String key) {
        // An explicit key wins over the uri, which may then be null.
        if (key == null)
            key = offlineKey(uri);
        if (key == null)
            return;
        AvailableOfflineRow row = offlineStore().findByKey(key);
        if (row == null)
            return;
        // The local copy is deleted before the row, so no row points at a deleted file; the delete
        // result is not checked.
        if (row.offlineFilePath != null)
            new File(row.offlineFilePath).delete();
        offlineStore().delete(key);
        notifyOfflineChanged(uri);
    }

    /** A newer version of an offline file is on the server: the local copy is fetched again. */
    @Override
    public int updateAvailableOffline(Uri uri, String key) {
        // Same key rule as in removeFileAvailableOffline.
        if (key == null)
            key = offlineKey(uri);
        if (key == null)
            return -1;
        AvailableOfflineRow row = offlineStore().findByKey(key);
        // Only files already in the store are refreshed.
        if (row == null)
            return -1;
        // The name comes from the uri; no MIME type is passed.
        int taskId = OfflineUtils.downloadFile(uri, UriOps.getFileName(uri), null);
        // Keeps the old path and revision while the new download is waiting, so the previous copy
        // stays usable.
        OfflineInfo info = new OfflineInfo(key, row.offlineFilePath, true, row.offlineRevision);
        info.taskId = taskId;
        offlineStore().insert(info);
        return taskId;
    }

    /** Marks the listed entries with their offline state. */
    @Override
    public void setAvailableOfflineFiles(List files) {
        if (files == null)
            return;
        for (Object o : files) {
            if (!(o instanceof FileEntry))
                continue;
            FileEntry e = (FileEntry) o;
            Uri uri = e.getUri();
            // Skips non-cloud entries and folders, except folders inside backups, because && binds
            // tighter than ||.
            if (uri == null || !CloudUris.isCloudUri(uri) || e.isInBackups() == false && e.isDirectory())
                continue;
            String key = offlineKey(uri);
            if (key == null)
                continue;
            // Sets the row, or null when the file is not offline, so a stale offline mark is
            // cleared.
            e.setListener(offlineStore().findByKey(key));
        }
    }

    @Override
    public List getOfflineFiles() {
        // Every cached entry, taken from the cache manager.
        return CloudCacheManager.getInstance().listAllEntries();
    }

    // ---- folders ----

    @Override
    public Object createNewFolderSyncImpl(Uri uri, String name) {
        // A missing account is passed on as null, so the overload below looks it up again and
        // throws. Name clashes fail.
        Object acc = findAccountImpl(uri);
        return createNewFolderSyncImpl(uri, acc instanceof BaseAccount ? (BaseAccount) acc : null, name,
                Files.DeduplicateStrategy.fail);
    }

    @Override
    public Object createDuplicateFolderIfNeededMSCloudSyncImpl(Uri uri, String name) {
        // The cloud drive creates a duplicate name instead of failing when the folder exists.
        return createNewFolderSyncImpl(uri, MSCloudAccount.forUri(uri), name, Files.DeduplicateStrategy.duplicate);
    }

    @Override
    public Object createNewFolderSyncImpl(Uri uri, BaseAccount account, String name, Files.DeduplicateStrategy strategy) {
        // A null account is resolved from the uri; one that cannot be resolved is an error.
        if (account == null) {
            Object acc = findAccountImpl(uri);
            if (!(acc instanceof BaseAccount))
                throw new IllegalArgumentException("no account for " + uri);
            account = (BaseAccount) acc;
        }
        try {
            if (account instanceof MSCloudAccount) {
                // The parent is the uri's key segment under the account; with no key the folder
                // goes into the account root.
                FileId parent = CloudUris.createFileId(CloudUris.getKeySegment(uri), account.getName());
                if (parent == null)
                    parent = new FileId(account.getName(), null);
                FileResult res;
                try {
                    // A null strategy defaults to fail, so clashes reach the catch below.
                    res = (FileResult) ((CloudCallTask) (Object) LoginFactory.getUserInfo()
                            .mkdirAdv(parent, name, strategy != null ? strategy : Files.DeduplicateStrategy.fail)).execute();
                } catch (ApiException e) {
                    // a taken name, as the other accounts' folder creation reports it
                    if (e.getApiErrorCode() == ApiErrorCode.faeEntryAlreadyExists)
                        throw new FileAlreadyExistsException(true, e);
                    throw e;
                }
                // The new folder is cached at once, so a listing from the cache shows it before
                // the next sync.
                MSCloudListEntry entry = new MSCloudListEntry(res);
                CloudCacheManager.getInstance().insertEntry(entry);
                return entry;
            }
            if (account instanceof DropBoxAcc2)
                return ((DropBoxAcc2) account).runWithAccount(true,
                        new DropboxCreateFolder(this, dropboxPath(uri) + "/" + name));
            if (account instanceof GoogleAccount2)
                return ((GoogleAccount2) account).runWithAccount(true, new GDriveCreateFolder(this, uri, name));
            if (account instanceof BoxAccount)
                return runRaw((BoxAccount) account, true, new BoxFolderCreate(uri, name));
            if (account instanceof MsalGraphAccount)
                return runRaw((MsalGraphAccount) account, true, new GraphFolderCreate(uri, name));
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        // Account types not matched above end here.
        throw new UnsupportedOperationException("folders of " + account.getType());
    }

    // ---- uploads ----

    @Override
    public Object uploadStreamImpl(Object account, Uri uri, String id, InputStream stream, String name, String mimeType,
            long size, Files.DeduplicateStrategy strategy, String path, String resourceRef, Date date) {
        // The account is supplied by the caller, not looked up; null matches no branch and ends in
        // the exception below.
        try {
            if (account instanceof MSCloudAccount)
                return ((MSCloudAccount) account).client.uploadStream(stream, name, mimeType, size, uri, null,
                        strategy, path, resourceRef, false, null, null, date);
            // The Dropbox task returns raw metadata, which is wrapped in a list entry bound to the
            // account.
            if (account instanceof DropBoxAcc2)
                return new com.fenlerel.dropbox.DropboxListEntry((com.dropbox.core.v2.files.Metadata) runRaw(
                        (DropBoxAcc2) account, true, new DropboxStreamUploadTask(stream, dropboxPath(uri), name)),
                        (DropBoxAcc2) account);
            if (account instanceof GoogleAccount2)
                return ((GoogleAccount2) account).runWithAccount(true,
                        new GDriveUploadStream(this, stream, name, mimeType, size, uri));
            if (account instanceof BoxAccount)
                return runRaw((BoxAccount) account, true, new BoxFileUpload(uri, stream, name));
            if (account instanceof OneDriveAccount)
                return ((OneDriveAccount) account).runWithAccount(true, new OneDriveUploadStream(this, uri, stream, name));
            if (account instanceof MsalGraphAccount)
                return runRaw((MsalGraphAccount) account, true,
                        new MsalUploadTask((MsalGraphAccount) account, uri, stream, name));
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        throw new UnsupportedOperationException("uploads to " + account);
    }

    @Override
    public void uploadFile(Uri uri, UploadTarget target, File file, String mimeType,
            Files.DeduplicateStrategy strategy, boolean notify) {
        // Delegates with flags set to 0.
        uploadFile(uri, target, file, mimeType, strategy, notify, 0);
    }

    /**
     * Uploads a local file to the cloud uri (into the target's folder when one is given): to the
     * cloud drive as a pending upload (kept until it went through), to the other accounts at once
     * in the background.
     */
    @Override
    public void uploadFile(Uri uri, UploadTarget target, File file, String mimeType,
            Files.DeduplicateStrategy strategy, boolean notify, int flags) {
        // With a target folder, the file's name is appended to it: folder .../Docs and a.txt give
        // .../Docs/a.txt, and uri is then ignored.
        Uri dest = uri;
        if (target != null && target.getFolderUri() != null)
            dest = target.getFolderUri().buildUpon().appendPath(file.getName()).build();
        if (CloudUris.isCloudUri(dest)) {
            // Cloud drive uploads default to duplicate on a name clash and return as soon as the
            // task has started.
            new PendingUploadTask(Uri.fromFile(file), dest, null, null,
                    strategy != null ? strategy : Files.DeduplicateStrategy.duplicate, mimeType).start();
            return;
        }
        Object acc = findAccountImpl(dest);
        if (!(acc instanceof BaseAccount))
            throw new IllegalArgumentException("no account for " + dest);
        BaseAccount account = (BaseAccount) acc;
        // Copied into a final local so the lambda can capture it.
        Uri finalDest = dest;
        new BackgroundThread(() -> {
            try {
                if (account instanceof DropBoxAcc2)
                    runRaw((DropBoxAcc2) account, true, new DropboxUploadTask(file, null, file.getName(), finalDest));
                else if (account instanceof GoogleAccount2)
                    ((GoogleAccount2) account).runWithAccount(true, new GDriveUploadFile(file, finalDest, null));
                else if (account instanceof BoxAccount)
                    runRaw((BoxAccount) account, true, new BoxFileUploader(finalDest, file, null));
                else if (account instanceof OneDriveAccount)
                    ((OneDriveAccount) account).runWithAccount(true, new OneDriveUploadFile(finalDest, file, null));
                else if (account instanceof MsalGraphAccount)
                    runRaw((MsalGraphAccount) account, true, new GraphFileUpload(finalDest, file, null));
                // The parent folder is refreshed only after the upload finished without an error.
                Uri parent = UriOps.getParentUri(finalDest);
                if (parent != null)
                    DirUpdateManager.sendUpdate(parent);
            } catch (Throwable e) {
                // Errors are shown to the user rather than thrown, since no caller waits on this
                // thread; non-Exception throwables are wrapped first.
                app.accounts.AccountErrorHandler.showError(e instanceof Exception ? (Exception) e : new Exception(e), null);
            }
        }).start();
    }

    @Override
    public UploadHandle uploadFileToMSCloud(Uri sourceUri, Uri targetUri, String path, app.accounts.AccountListener listener,
            UploadCallback callback, String mimeType, Files.DeduplicateStrategy strategy, String sessionId,
            String uploadParams, Uri parentUri, boolean allowDuplicates, String uploadOptions,
            StreamCreateResponse response) {
        MSCloudUploadTask task = new MSCloudUploadTask(MSCloudAccount.forUri(targetUri), listener, callback, sourceUri,
                path, mimeType, strategy, sessionId, uploadParams, parentUri, allowDuplicates, uploadOptions, response);
        // The thread-pool executor lets several uploads run at once instead of queueing on the
        // serial default executor.
        task.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sourceUri);
        return task;
    }

    /** A new backup file: the local file uploaded into its backup folder (parentKey). */
    @Override
    public void backupUploadNew(String path, String parentKey, long modifiedTime, long size) throws Exception {
        File file = new File(path);
        FilesApi.UploadRequest request = new FilesApi.UploadRequest();
        // The target is the parent folder under the signed-in account; override replaces a file of
        // the same name.
        request.targetId = new FileId(BaseApplication.getLoginInstance().getAccountId(), parentKey);
        request.newName = file.getName();
        request.dedupStrategy = Files.DeduplicateStrategy.override;
        request.modifiedDate = new Date(modifiedTime);
        backupUpload(file, size, request);
    }

    /** A changed backup file: the local file uploaded as a new version of its cloud file. */
    @Override
    public void backupUploadVersion(String path, long modifiedTime, long size, FileId fileId) throws Exception {
        File file = new File(path);
        FilesApi.UploadRequest request = new FilesApi.UploadRequest();
        // Uploading against the existing file id with overwrite adds a version to the same file
        // instead of creating a new one.
        request.sourceId = fileId;
        request.targetId = fileId.getParent();
        request.newName = file.getName();
        request.overwrite = true;
        request.dedupStrategy = Files.DeduplicateStrategy.override;
        request.modifiedDate = new Date(modifiedTime);
        backupUpload(file, size, request);
    }

    /** A full drive (faeOutOfStorage) is told as a NotEnoughStorageException. */
    private static void backupUpload(@NonNull File file, long size, @NonNull FilesApi.UploadRequest request) throws Exception {
        // The stream is closed when the upload call returns or fails.
        try (InputStream in = new java.io.FileInputStream(file)) {
            request.entry = new com.fenlerel.connect.common.files.io.UploadEntry(file.getName(), in, size);
            // The MIME type is guessed from the file name.
            request.mimeType = MimeTypes.getMimeTypeForUrl(file.getName());
            LoginFactory.getUserInfo().uploadFile(request);
        } catch (Exception e) {
            // Other errors are rethrown unchanged.
            if (com.fenlerel.connect.common.io.ApiErrorCode.resolveErrorCode(e) == com.fenlerel.connect.common.io.ApiErrorCode.faeOutOfStorage)
                throw new com.fenlerel.office.exceptions.NotEnoughStorageException(e);
            throw e;
        }
    }
}
