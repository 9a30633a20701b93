/*
 * Runs one job chosen by type: 1 pushes a task status to a progress activity, 2 reacts to a
 * connect event for an app host, and any other value opens the premium screen. The connect-event
 * path branches on the ordinal of the event type. Ordinal 0 handles a sign-in, 1 wipes the
 * signed-out account's local data before refreshing, 2 and 3 only refresh, 4 refreshes and
 * broadcasts changed keys, and 6 refreshes and broadcasts sync completion. Ordinal 5 and any
 * ordinal above 6 do nothing. The host's holder value is cast to several types, so it must be each
 * of the ones its case uses.
 */
package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import androidx.preference.PreferenceManager;

import app.cloud.api.AppHost;
import app.core2.AppHelpers;
import app.log.DebugLog;
import app.privovia.TaskStatus;
import app.offline.OfflineUtils;
import app.prefs.AccountDataRefresher;
import app.prefs.DefaultAccountDataRefresher;
import app.tagmanager.TagManager;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util2.DialogUtils;

import analytics2.Analytics;

import app.analytics.AnonUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.fc_common.backup.BackupManager;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.login.LoginContext;
import com.fenlerel.login.LoginFactory;
import com.fenlerel.login.LoginSession;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.registration2.SerialNumber2MD;
import com.fenlerel.registration2.types.PremiumFeatures;

import filesource.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import connectcore.ConnectUser;
import app.connect.login.ConnectPayload;
import app.connect.login.ProfileNames;

import tempfiles.TempDir;
import tempfiles.TempDirs;

import photo.cache.ContactPhotoLoader;

import kotlin.jvm.internal.Intrinsics;
import app.prefs.AppPreferences;
import prefs.PrefsStore;

/**
 * Runs one of several jobs chosen by type. target and argument must be the types the chosen case
 * casts to, or run throws ClassCastException. (Another version's case for the custom notification's
 * conditions listener is not here: nothing in this build constructs it.)
 */
public final class TaskRunnable implements Runnable {
    public final Object argument;
    public final Object target;
    /**
     * Selects the case in run; only 1 and 2 have their own cases.
     */
    public final int type;

    public TaskRunnable(Object targetObject, Object argumentObject, int taskType) {
        type = taskType;
        target = targetObject;
        argument = argumentObject;
    }

    @Override
    public final void run() {
        int taskType = type;
        Object arg = this.argument;
        Object targetObject = this.target;
        switch (taskType) {
            case 1:
                ((PrivoViaProgressActivity) targetObject).updateProgress((TaskStatus) arg);
                return;
            case 2:
                AppHost appHost = (AppHost) targetObject;
                ConnectEvent connectEvent = (ConnectEvent) arg;
                Objects.requireNonNull(appHost);
                // The ordinal is the event type constant's declared position, so reordering that
                // enum's constants changes which branch runs.
                int ordinal = connectEvent.type.ordinal();
                ArrayList changedKeys = null;
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        Object data = connectEvent.data;
                        // The id comes from a ConnectUser, or from the data itself when it is a
                        // String, and is otherwise null; a null id makes checkNotNullParameter
                        // below throw before anything is wiped.
                        String accountId = data instanceof ConnectUser ? ((ConnectUser) data).getAccountId() : data instanceof String ? (String) data : null;
                        ConnectPayload payload = connectEvent.payload;
                        // When checkAssert returns false, a new ProfileNames(false) stands in for
                        // the payload.
                        ProfileNames profileNames = Debug.checkAssert(payload instanceof ProfileNames) ? (ProfileNames) payload : new ProfileNames(false);
                        Objects.requireNonNull((AccountDataRefresher) appHost.holder.value);
                        Intrinsics.checkNotNullParameter(accountId, "accountId");
                        Intrinsics.checkNotNullParameter(profileNames, "origin");
                        BackupManager.resetBackup();
                        // apply() writes the cleared default preferences asynchronously, unlike
                        // the commit() calls further down.
                        PreferenceManager.getDefaultSharedPreferences(BaseApplication.get()).edit().clear().apply();
                        Analytics.logType("logout", AppHelpers.loginMethod(profileNames));
                        File externalCacheDir;
                        File cacheDir = null;
                        try {
                            // getExternalCacheDir can return null, and any exception is treated
                            // the same way, so the delete is skipped instead of aborting the
                            // logout.
                            externalCacheDir = BaseApplication.get().getExternalCacheDir();
                        } catch (Exception ignored) {
                            externalCacheDir = null;
                        }
                        if (externalCacheDir != null) {
                            FileUtils.deleteRecursively(externalCacheDir);
                        }
                        try {
                            cacheDir = BaseApplication.get().getCacheDir();
                        } catch (Exception ignored) {
                        }
                        if (cacheDir != null) {
                            FileUtils.deleteRecursively(cacheDir);
                        }
                        // The preference directory is built as a sibling of the files directory,
                        // under the name "shared_prefs" in that directory's parent; both it and
                        // its "_tfp_gd" subfolder are created if they are absent.
                        File sharedPrefsDir = new File(BaseApplication.get().getFilesDir().getParent() + File.separator + "shared_prefs");
                        sharedPrefsDir.mkdirs();
                        new File(sharedPrefsDir, "_tfp_gd").mkdirs();
                        if (!TextUtils.isEmpty(accountId)) {
                            // commit() clears the account's preferences synchronously before its
                            // backing files go; for id "a1" the files removed are a1.xml and
                            // a1.bak.
                            BaseApplication.get().getSharedPreferences(accountId, Context.MODE_PRIVATE).edit().clear().commit();
                            File prefsFile = new File(sharedPrefsDir, accountId + ".xml");
                            prefsFile.delete();
                            Debug.checkAssert(!prefsFile.exists());
                            File backupFile = new File(sharedPrefsDir, accountId + ".bak");
                            backupFile.delete();
                            Debug.checkAssert(!backupFile.exists());
                        }
                        // Keys of this list name other preference files; each named file is
                        // cleared first, then the list itself.
                        SharedPreferences sharedPreferences = BaseApplication.get().getSharedPreferences("personal_shared_prefs_list", Context.MODE_PRIVATE);
                        Iterator it = sharedPreferences.getAll().keySet().iterator();
                        while (it.hasNext()) {
                            BaseApplication.get().getSharedPreferences((String) it.next(), Context.MODE_PRIVATE).edit().clear().commit();
                        }
                        sharedPreferences.edit().clear().commit();
                        if (!TextUtils.isEmpty(accountId)) {
                            try {
                                // Any failure while deleting the account's thumbnails is swallowed
                                // so the logout carries on.
                                FileUtils.deleteRecursively(new File(FileUtils2.getThumbsDir(), accountId));
                            } catch (Throwable ignored) {
                            }
                        }
                        // The account URI uses the "mscloud" authority with the account id
                        // appended as its last path segment.
                        UriOps.accountApi.deleteAccount(FileEntry.accountUri.buildUpon().authority("mscloud").appendPath(accountId).build());
                        ContactPhotoLoader.getInstance();
                        TempDir offlinePaths = TempDirs.get(OfflineUtils.buildDirPath(accountId, "available_offline_files_"));
                        // listFiles returns null when the directory is missing or is not a
                        // directory; then the loop and mkdirs are skipped, but the directory
                        // delete below still runs.
                        File[] listFiles = offlinePaths.dir.listFiles();
                        if (listFiles != null) {
                            int length = listFiles.length;
                            for (int index = 0; index < length; index++) {
                                FileUtils.deleteRecursively(listFiles[index]);
                            }
                            offlinePaths.tempDir.mkdirs();
                        }
                        FileUtils.deleteRecursively(offlinePaths.dir);
                        Debug.checkAssert(!offlinePaths.dir.exists());
                        UriOps.accountApi.deleteAllCachedEntryData();
                        TagManager.putValue("loggedInMSConnect", Boolean.FALSE);
                        // Announces the change with the signed-out id before account data is
                        // refreshed.
                        LoginFactory.sendAccountChanged(accountId, profileNames);
                        ((AccountDataRefresher) appHost.holder.value).refreshAccountData();
                    } else if (ordinal == 2 || ordinal == 3) {
                        ((AccountDataRefresher) appHost.holder.value).refreshAccountData();
                    } else if (ordinal != 4) {
                        if (ordinal == 6) {
                            ((AccountDataRefresher) appHost.holder.value).refreshAccountData();
                            // For ordinal 6 the data must be a String; anything else throws
                            // ClassCastException after the refresh has already run.
                            String loginKey = (String) connectEvent.data;
                            BroadcastHelper.localBroadcastManager.sendBroadcast(new Intent("com.fenlerel.login.LOGIN_SYNC_COMPLETE").putExtra("com.fenlerel.login.LOGIN_KEY", loginKey));
                        }
                    } else {
                        ((AccountDataRefresher) appHost.holder.value).refreshAccountData();
                        try {
                            // If data is not a Set or is null, the error goes to assertCause and
                            // changedKeys stays null, so the broadcast carries a null key list.
                            changedKeys = new ArrayList((Set) connectEvent.data);
                        } catch (Throwable error) {
                            Debug.assertCause(error);
                        }
                        BroadcastHelper.localBroadcastManager.sendBroadcast(new Intent("com.fenlerel.login.ACCOUNT_DATA_CHANGED").putStringArrayListExtra("com.fenlerel.login.CHANGED_KEYS", changedKeys));
                    }
                } else {
                    // Ordinal 0, the sign-in path.
                    LoginContext loginContext = appHost.holder.value;
                    ConnectPayload origin = connectEvent.payload;
                    // The holder value must be a DefaultAccountDataRefresher here, or the cast
                    // throws ClassCastException.
                    Objects.requireNonNull((DefaultAccountDataRefresher) loginContext);
                    SharedPreferences appPreferences = AppPreferences.getPreferences();
                    // The first sign-in finds the flag false, stores true and logs "first_login";
                    // every later one logs "login".
                    if (appPreferences.getBoolean("login-sent-once", false)) {
                        Analytics.logType("login", AppHelpers.loginMethod(origin));
                    } else {
                        PrefsStore.putBoolean(appPreferences, "login-sent-once", true);
                        Analytics.logType("first_login", AppHelpers.loginMethod(origin));
                    }
                    TagManager.putValue("loggedInMSConnect", Boolean.TRUE);
                    AnonUtils.reportDeviceData(true);
                    Objects.requireNonNull(ProfileNames.Companion);
                    // The login instance is enabled only when the payload is a ProfileNames with
                    // enabled set.
                    if (origin instanceof ProfileNames && ((ProfileNames) origin).enabled) {
                        BaseApplication.getLoginInstance().setEnabled(true);
                    }
                    // A null account id is sent on sign-in, while the sign-out path passes the id
                    // being removed.
                    LoginFactory.sendAccountChanged(null, origin);
                    GoPremiumMD.Launcher.startBackgroundSync(GoPremiumMD.Companion);
                    // The same holder value is also cast to LoginSession, so it must be one too.
                    LoginSession loginSession = (LoginSession) appHost.holder.value;
                    loginSession.updateAccountMetadata();
                }
                return;
            default:
                // Type 3 and above, and any negative type, open the premium screen for the given
                // feature.
                SerialNumber2MD.launchGoPremium((Activity) targetObject, (PremiumFeatures) arg);
                return;
        }
    }
}
