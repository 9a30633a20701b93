/*
 * Keeps the cloud drive's free and total bytes in the "drive-space" preferences and decides when
 * to refresh them. Past its login checks, queryStorageSpace returns the cached value; when the
 * cache is missing or stale, it also starts one asynchronous accountStorage call, whose success is
 * written back by save and announced through DirUpdateManager. Staleness comes from isCurrent: an
 * explicit invalid flag, an age over 24 hours or a changed premium activation type, and the last
 * two call invalidate. The static fields querying, invalid, lastQueryTime and currentPayId carry
 * state between these calls. updateSpeculative adjusts the cached free space after uploads without
 * a server call.
 */
package app.drawer;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.cloud.api.CloudCallTask;
import app.accounts.CloudHelper;
import app.log.DebugLog;
import app.network.NetworkUtils;
import app.prefs.ApiCallback;
import app.prefs.ResultToken;
import files.api.FilesApi;
import prefs.PrefsStore;
import storage.StorageSpaceInfo;

import accounts.CloudUris;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FilesStorage;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.LoginFactory;
import com.fenlerel.registration2.LicenseChangeReceiver;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.updatemanager.DirUpdateManager;

/**
 * Caches the drive's free and total space in shared preferences
 */
@SuppressWarnings("WeakerAccess")
public final class GalreZoCache {
    public static final GalreZoCache INSTANCE = new GalreZoCache();

    static {
        // Class loading registers the license listener, so a later license change invalidates the
        // cache.
        new LicenseChangeReceiver(LicenseChangeListener.INSTANCE).register();
        LoginFactory.callback = new Object() {};
    }

    /**
     * Activation type the cache was saved under; isCurrent invalidates the cache when it differs
     * from the current type.
     */
    public static int currentPayId = LicenseManager.getInstance().premiumActivationType;
    /**
     * Starts true, so the first stale check after loading may query. save clears it and invalidate
     * sets it.
     */
    public static boolean invalid = true;
    /**
     * Set while an accountStorage call is in flight and cleared by both callbacks, which blocks
     * overlapping queries.
     */
    public static boolean querying;
    public static long lastQueryTime;

    /**
     * Returns the cached account free/total space and queries the server when the cache is stale.
     * @param dbgOrigin Log information that helps dbg
     */
    public static synchronized StorageSpaceInfo queryStorageSpace(String dbgOrigin) {
        // Returns null rather than cached data when the user is logged out, when
        // CloudHelper.isChatEnabled is false or when there is no user ID.
        if (!BaseApplication.getLoginInstance().isLoggedIn())
            return null;
        if (!CloudHelper.isChatEnabled()) {
            return null;
        }

        if (BaseApplication.getLoginInstance().getUserId() == null) {
            return null;
        }
        int crtPayId = LicenseManager.getInstance().premiumActivationType;

        GalreZoCache dsc = GalreZoCache.INSTANCE;
        StorageSpaceInfo old = dsc.loadCached();
        // When offline, the cached value is returned without a staleness check; it is null if
        // nothing was saved.
        if (!NetworkUtils.isNetworkOnline()) {
            return old;
        }

        // With a cached value, a query starts only when isCurrent fails, invalid is set, and
        // either no query time is recorded or the last query is over 24 hours (86,400,000 ms) old.
        // Example: a cache saved 25 hours ago makes isCurrent call invalidate, which zeroes
        // lastQueryTime and sets invalid, so queryNow becomes true. Without a cached value, this
        // check is skipped and a query starts directly.
        if (old != null) {
            boolean queryNow = false;

            synchronized (dsc) {
                if (!dsc.isCurrent(crtPayId)) {
                    if (lastQueryTime > 0 && System.currentTimeMillis() - lastQueryTime <= 1000 * 3600 * 24) {
                        com.fenlerel.android.ui.Debug.assertNow();
                    } else {
                        if (invalid) {
                            queryNow = true;
                        } else {
                            Debug.assertNow();
                        }
                    }
                }
            }

            if (!queryNow) {
                return old;
            }
        }

        //Don't interfere with ongoing workflow
        if (querying) {
            return old;
        }

        FilesApi filesApi = BaseApplication.getLoginInstance().getFilesApi();

        if (Debug.assertNot(filesApi == null)) {
            return old;
        }

        // querying is set before enqueueing. The method returns the old value at once, and the
        // fresh figures arrive later through save.
        querying = true;
        dsc.logStats("query start", dbgOrigin);
        queryCount++;

        ResultToken<FilesStorage> tok = filesApi.accountStorage();
        // The activation type is captured at query start, so the result is saved under the license
        // in effect when the query began.
        int _crtPayId = crtPayId;
        ((CloudCallTask) (ResultToken) tok).enqueue((ApiCallback) new ApiCallback<FilesStorage>() {
            @Override
            public void onSuccess(FilesStorage result) {
                // Free space is the maximum minus the used size; for example, a 20 GB maximum with
                // 6 GB used stores 14 GB free.
                StorageSpaceInfo rs = new StorageSpaceInfo(result.getMaximum() - result.getSize(), result.getMaximum(), "drive", -1L);

                GalreZoCache dsc = GalreZoCache.INSTANCE;

                dsc.save(rs, _crtPayId);

                // Announces the saved figures on the statfs URI.
                DirUpdateManager.sendUpdate(CloudUris.statfsUri);
                querying = false;
                dsc.logStats("query success", dbgOrigin, rs.toString());
            }

            @Override
            public void onError(ApiException apiException) {
                GalreZoCache dsc = GalreZoCache.INSTANCE;

                // A failed query only clears the flag. The cache keeps its invalid state, so a
                // later call can retry.
                querying = false;
                dsc.logStats("query failed", dbgOrigin);
            }
        });

        return old;
    }

    public static synchronized void invalidate(String dbgOrigin) {
        GalreZoCache dsc = GalreZoCache.INSTANCE;

        SharedPreferences prefs = PrefsStore.get("drive-space");

        dsc.logStats("invalidate", dbgOrigin);

        // If preferences already mark the cache invalid, nothing changes: lastQueryTime and the
        // invalid field keep their values and no update is sent.
        if (prefs.getBoolean("invalid", false)) {
            return;
        }

        prefs.edit().putBoolean("invalid", true).apply();
        lastQueryTime = 0;
        invalid = true;
        // Invalidation is announced on the collections URI.
        DirUpdateManager.sendUpdate(CloudUris.collectionsUri);
    }

    public static synchronized void updateSpeculative(String dbgOrigin, long spaceOnFileUploaded) {
        GalreZoCache dsc = GalreZoCache.INSTANCE;

        StorageSpaceInfo old = dsc.loadCached();

        if (old == null) {
            return;
        }

        // Example: 1 GB free minus a 300 MB upload stores 700 MB, while 100 MB free minus 300 MB
        // gives a negative value and invalidates instead. A result above the total, possible with
        // a negative size, also invalidates. A negative old free value passes the first test.
        long l = old.freeBytes - spaceOnFileUploaded;

        if (l < 0 && old.freeBytes >= 0 || l > old.totalBytes) {
            dsc.invalidate(dbgOrigin + " wrong bytes " + spaceOnFileUploaded + " " + old);
            return;
        }

        StorageSpaceInfo rs = new StorageSpaceInfo(l, old.totalBytes, "updateSpeculative", 0L);

        dsc.save(rs, LicenseManager.getInstance().premiumActivationType);
        DirUpdateManager.sendUpdate(CloudUris.statfsUri);

        dsc.logStats("updateSpeculative", String.valueOf(spaceOnFileUploaded), dbgOrigin, rs.toString());
    }

    public synchronized boolean isCurrent(int crtPayId) {
        SharedPreferences prefs = PrefsStore.get("drive-space");

        // Returns false for an invalid flag, for an age over 24 hours or for a changed activation
        // type; the last two also mark the cache invalid through invalidate.
        if (prefs.getBoolean("invalid", false)) {
            return false;
        }

        long cachedTs = prefs.getLong("time", 0);

        long crtTs = System.currentTimeMillis();

        if (crtTs - cachedTs > 3600000 * 24) {
            invalidate("timeout");
            return false;
        }

        if (currentPayId != crtPayId) {
            invalidate("paySaveId");
            return false;
        }

        return !prefs.getBoolean("invalid", false);
    }

    public static int queryCount;
    public static final int logThreshold = 100;

    public synchronized void logStats(@NonNull String... nameVal) {
        // Runs only when debug logging is on or queryCount has reached 100. From 100 queries on,
        // each call asserts, and the text is printed only when debug logging is on.
        if (!DebugLog.enabled && queryCount < logThreshold) {
            return;
        }

        String rs = "";

        for (String name : nameVal) {
            rs += name + " ";
        }

        if (queryCount >= logThreshold) {
            Debug.assertNow();
        }

        if (DebugLog.enabled) {
            System.out.println("ZXCV drive-space-stats " + rs);
        }
    }

    public synchronized StorageSpaceInfo loadCached() {
        SharedPreferences prefs = PrefsStore.get("drive-space");

        // Both keys must exist, so the -1 defaults below are never used.
        if (!prefs.contains("free") || !prefs.contains("total")) {
            return null;
        }

        long free = prefs.getLong("free", -1);
        long total = prefs.getLong("total", -1);
        StorageSpaceInfo rs = new StorageSpaceInfo(free, total, "drive", -1L);

        return rs;
    }

    public synchronized void save(StorageSpaceInfo rs, int payId) {
        currentPayId = payId;
        lastQueryTime = System.currentTimeMillis();
        invalid = false;

        StorageSpaceInfo old = loadCached();

        SharedPreferences.Editor e = PrefsStore.get("drive-space").edit();

        // Compares against the previous cached total before it is overwritten. The 5L and 20L
        // literals keep the GiB products in long arithmetic, since 5 * 1024^3 = 5,368,709,120
        // exceeds the int range.
        boolean upgraded5gbTo20gb = old != null && old.totalBytes == 5L * 1024 * 1024 * 1024 && rs.totalBytes == 20L * 1024 * 1024 * 1024;

        if (upgraded5gbTo20gb) {
            e.putBoolean("upgraded_5gb_to_20gb", true);
        }

        // All four keys are written in one apply, so the invalid flag is cleared together with the
        // new figures.
        e.putBoolean("invalid", false).putLong("free", rs.freeBytes).putLong("total", rs.totalBytes).putLong("time", lastQueryTime).apply();
    }

}
