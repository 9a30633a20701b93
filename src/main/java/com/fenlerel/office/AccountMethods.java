package com.fenlerel.office;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import accounts.CloudUris;
import app.accounts.BoxFolderEntriesTask;
import app.cloud.cache.CloudCacheManager;
import filesource.FileEntry;

/**
 * The implementation of AccountApi: the list of the user's cloud accounts (kept serialized in
 * prefs), the global listeners for added accounts, and the account operations, which run on the
 * account of the uri they are given.
 *
 * Still abstract: the remaining members of AccountApi (offline store, uploads, account
 * fragments, folder creation, backup uploads) are not implemented yet; UriOps falls back to its
 * no-op implementation while this class cannot be instantiated.
 */
public abstract class AccountMethods implements AccountApi {

    /** Hooks that the app installs at start (MDApp) for the account operations. */
    public interface Hooks {
    }

    @Nullable
    public static Hooks hooks;

    private static final String PREFS = "cloud_accounts";
    private static final String KEY_ACCOUNTS = "accounts";

    @Nullable
    private ArrayList<BaseAccount> accounts;

    private final Set<AccountListener> listeners = new CopyOnWriteArraySet<>();
    private final Set<Uri> abortedLogins = new CopyOnWriteArraySet<>();

    /** The instance that UriOps created. */
    @NonNull
    public static AccountMethods get() {
        AccountApi api = UriOps.accountApi;
        if (api instanceof AccountMethods)
            return (AccountMethods) api;
        throw new IllegalStateException("account support is not available");
    }

    // ---- the account list ----

    private static SharedPreferences prefs() {
        return BaseApplication.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    private synchronized ArrayList<BaseAccount> accounts() {
        if (accounts == null) {
            accounts = new ArrayList<>();
            String stored = prefs().getString(KEY_ACCOUNTS, null);
            if (stored != null) {
                try (ObjectInputStream in = new ObjectInputStream(
                        new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
                    accounts.addAll((List<BaseAccount>) in.readObject());
                } catch (Exception e) {
                    // An unreadable list is dropped: the accounts must be added again.
                    accounts.clear();
                }
            }
        }
        return accounts;
    }

    private synchronized void saveAccounts() {
        ArrayList<BaseAccount> list = accounts();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(list);
            }
            prefs().edit().putString(KEY_ACCOUNTS, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The signed-in accounts, in the order they were added. */
    @NonNull
    public synchronized List<BaseAccount> getAccounts() {
        return new ArrayList<>(accounts());
    }

    /**
     * Adds a freshly signed-in account to the list (replacing an older one of the same uri) and
     * tells the listeners.
     */
    public void handleAddAccount(@NonNull BaseAccount account) {
        synchronized (this) {
            ArrayList<BaseAccount> list = accounts();
            list.remove(account);
            list.add(account);
            saveAccounts();
        }
        abortedLogins.remove(account.toUri());
        for (AccountListener l : listeners)
            l.onAccountAdded(account);
    }

    @Override
    public void replaceGlobalNewAccountListener(AccountListener accountListener) {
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
        if (uri != null)
            abortedLogins.remove(accountRoot(uri));
    }

    /** Remembers that the sign-in for the account of uri was left, so it is not asked again. */
    public void addToAbortedLogins(@NonNull Uri uri) {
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
        AccountType type = AccountType.fromUri(uri);
        if (type == null)
            return null;
        if (type == AccountType.MsCloud)
            return MSCloudAccount.forUri(uri);
        List<String> segs = uri.getPathSegments();
        String name = segs.isEmpty() ? null : segs.get(0);
        synchronized (this) {
            for (BaseAccount a : accounts()) {
                if (a.getType() == type && name != null && name.equals(a.getAccountKey()))
                    return a;
            }
        }
        return null;
    }

    @Override
    public boolean accountExist(Uri uri) {
        AccountType type = AccountType.fromUri(uri);
        if (type == AccountType.MsCloud)
            return ((MSCloudAccount) findAccountImpl(uri)).isLoggedIn();
        return findAccountImpl(uri) != null;
    }

    @Override
    public boolean deleteAccount(Uri uri) {
        Object acc = findAccountImpl(uri);
        if (acc == null)
            return false;
        boolean removed;
        synchronized (this) {
            removed = accounts().remove(acc);
            if (removed)
                saveAccounts();
        }
        if (acc instanceof MSCloudAccount) {
            MSCloudAccount.accounts.remove(((MSCloudAccount) acc).getName() != null
                    ? ((MSCloudAccount) acc).getName() : "");
            removed = true;
        }
        return removed;
    }

    @Override
    public synchronized void clearPersistedAccountListCache() {
        accounts = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void enumAccountsImpl(ArrayList accounts, boolean refresh) {
        if (refresh)
            clearPersistedAccountListCache();
        accounts.addAll(getAccounts());
    }

    @Override
    public Object getCurrentMSCloudAccount() {
        com.fenlerel.login.ILogin login = BaseApplication.getLoginInstance();
        return login.isLoggedIn() ? MSCloudAccount.i(login.getAccountId()) : null;
    }

    // ---- listing and entries ----

    /**
     * Lists a folder of an account. The cloud drive lists through its file provider, the other
     * accounts through their provider operation; the account signs in first when readService
     * allows it.
     */
    @Override
    public Object[] enumAccountImpl(Uri uri, boolean readService) {
        Object acc = findAccountImpl(uri);
        if (acc == null)
            throw new IllegalArgumentException("no account for " + uri);
        try {
            if (acc instanceof MSCloudAccount)
                return ((MSCloudAccount) acc).listEntries(uri, readService, null, null, null, false);
            Object res;
            if (acc instanceof DropBoxAcc2)
                res = ((DropBoxAcc2) acc).runWithAccount(readService,
                        new DropboxListFolder(this, dropboxPath(uri), (DropBoxAcc2) acc));
            else if (acc instanceof GoogleAccount2)
                res = ((GoogleAccount2) acc).runWithAccount(readService, new GDriveListFolder(this, uri));
            else if (acc instanceof OneDriveAccount)
                res = ((OneDriveAccount) acc).runWithAccount(readService, new OneDriveListFolder(this, uri));
            else if (acc instanceof BoxAccount)
                res = runRaw((BoxAccount) acc, readService, new BoxFolderEntriesTask(uri));
            else
                throw new UnsupportedOperationException("listing of " + ((BaseAccount) acc).getType());
            if (res instanceof List)
                return ((List<?>) res).toArray(new FileEntry[0]);
            return (Object[]) res;
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object runRaw(BaseTryOpAccount account, boolean allowAuth,
            app.jalbevex.tasks.ClientOperation op) throws Throwable {
        return account.runOperation(allowAuth, op);
    }

    /** The Dropbox path of a uri: the segments after the account, "" for the account root. */
    @NonNull
    static String dropboxPath(@NonNull Uri uri) {
        List<String> segs = uri.getPathSegments();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < segs.size(); i++)
            sb.append('/').append(segs.get(i));
        return sb.toString();
    }

    @Nullable
    @Override
    public Object createEntryForUriImpl(Uri uri) {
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
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    @Override
    public InputStream openInputStream(Uri uri, String revision) {
        Object acc = findAccountImpl(uri);
        try {
            if (acc instanceof MSCloudAccount)
                return ((MSCloudAccount) acc).client.openInputStream(uri, revision, null);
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
        return findAccountImpl(uri) != null;
    }

    @Override
    public void deleteAllCachedEntryData() {
        CloudCacheManager.getInstance().clearCache();
    }

    @Override
    public void removeCursorAndProgressTimestamp(Uri uri) {
        CloudCacheManager.getInstance().removeEntry(CloudCacheManager.toCacheKey(uri));
    }

    @Override
    public void onFileMoved(Uri oldUri, Uri newUri) {
        if (CloudUris.isCloudUri(oldUri))
            CloudCacheManager.getInstance().removeEntry(CloudCacheManager.toCacheKey(oldUri));
    }
}
