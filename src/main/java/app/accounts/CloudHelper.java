/*
 * Static helpers for the account and cloud layer: chat availability checks, account lookup and URI
 * parsing through the shared AccountApi held in UriOps, and two file actions, marking a file
 * recent and toggling offline availability. makeRecent takes one of two paths. Online, it asks the
 * server, and a RecentFileUpdater stores the reply. Offline, it records the recent info locally
 * and queues a pending event for later sending. setAvailableOffline flips the entry's flags, shows
 * a snackbar, starts a background task and broadcasts the change. Both file paths end in local
 * broadcasts that other screens listen for.
 */
package app.accounts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics2.Analytics;
import app.chat.pending.PendingEventCache;
import app.cloud.api.CloudCallTask;
import app.concurrent.VoidTask;
import app.features.FeatureFlags;
import filesource.AccountFileEntry;
import filesource.FileEntry;
import app.privovia.DeferredAction;
import app.network.NetworkUtils;
import app.offline.OfflineUtils;
import app.prefs.ApiCallback;
import app.prefs.ResultToken;
import app.util2.AppUtils;
import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.TaskRunnable;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.files.OverlayController;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.login.LoginFactory;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.AccountApi;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.pending.PendingEvent;
import com.fenlerel.office.chat.pending.PendingEventType;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;
import com.fenlerel.office.chat.pending.PendingMessageEvent;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.registration2.types.PremiumFeatures;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CloudHelper {

    /**
     * Evaluated once at class load; true on API level 24 and above.
     */
    public static final boolean SDK_24_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    /**
     * A debug flag forces true. Otherwise the overlay status is refreshed, and the answer is only
     * whether a user is logged in.
     */
    public static boolean isChatEnabled() {

        if (DebugFlags.FORCE_ENABLE_CHATS.on) {
            return true;
        }

        ((OverlayController) FeatureFlags.host).getOverlay().refreshStatus();
        return BaseApplication.getLoginInstance().isLoggedIn();
    }

    /**
     * Unlike isChatEnabled, this also requires the chats feature flag and does not refresh the
     * overlay.
     */
    public static boolean canUseChats() {
        if (DebugFlags.FORCE_ENABLE_CHATS.on) {
            return true;
        }
        return FeatureFlags.isChatsEnabled() && BaseApplication.getLoginInstance().isLoggedIn();
    }

    /**
     * Fills a new raw list through enumAccountsImpl with the second argument true, so each call
     * returns its own list.
     */
    public static List getAccounts() {

        final ArrayList result = new ArrayList();
        final AccountApi accountApi = UriOps.accountApi;
        accountApi.enumAccountsImpl(result, true);
        return result;
    }

    /**
     * Delegates to AccountApi and casts the result, so anything that is not a BaseAccount throws
     * ClassCastException.
     */
    public static BaseAccount findAccount(Uri uri) {

        final AccountApi accountApi = UriOps.accountApi;
        return (BaseAccount) accountApi.findAccountImpl(uri);
    }

    /**
     * Returns the first path segment for the seven listed cloud account types, else null. Example:
     * a Google account URI whose path is /abc/docs yields abc, while an empty path or any other
     * type yields null. Apart from the assertion, the explicit scheme check makes a non-account
     * URI return null.
     */
    public static String getAccountId(@NonNull Uri accUri) {

        Debug.checkAssert("account".equals(accUri.getScheme()));
        String accountId = null;

        final String scheme = accUri.getScheme();
        if ("account".equals(scheme)) {
            AccountType type = AccountType.fromUri(accUri);
            if (AccountType.Google.equals(type) || AccountType.BoxNet.equals(type) ||
                    AccountType.DropBox.equals(type) || AccountType.SkyDrive.equals(type) ||
                    AccountType.Amazon.equals(type) || AccountType.MsCloud.equals(type) || AccountType.MsalGraph.equals(type)) {
                List<String> pathSegments = accUri.getPathSegments();
                if (pathSegments != null && !pathSegments.isEmpty()) {
                    accountId = pathSegments.get(0);
                }
            }
        }
        return accountId;
    }

    /**
     * Passes excludeList through to AccountApi unchanged. As annotated, the result may be null.
     */
    @Nullable
    public static FileEntry[] getCachedEntries(@NonNull Uri accountUri, @NonNull String... excludeList) {
        AccountApi accountApi = UriOps.accountApi;
        return (FileEntry[]) accountApi.getCachedEntries(accountUri, excludeList);
    }

    /**
     * Casts whatever AccountApi reports as the current MS cloud account to AccountFileEntry.
     */
    public static AccountFileEntry getCurrentCloudAccount() {

        AccountApi accountApi = UriOps.accountApi;
        return (AccountFileEntry) accountApi.getCurrentMSCloudAccount();
    }

    /**
     * Does nothing without an id or a logged-in user. Online, the id is sent alone in a
     * makeRecents request, a non-empty reply is stored by RecentFileUpdater, and errors are
     * ignored. Offline, work happens only when thumbnailUrl is non-empty, and it runs on the
     * default executor.
     */
    public static void makeRecent(final FileId id, final Uri fileUri, final String name, final String mimeType,
                                  final Uri contentUri, final String thumbnailUrl, final String realPath) {
        if (id != null && BaseApplication.getLoginInstance().isLoggedIn()) {
            if (NetworkUtils.isNetworkOnline()) {
                // The request carries this single file, with null as the item's second argument.
                List<Files.MakeRecentRequestItem> list = Collections.singletonList(new Files.MakeRecentRequestItem(id, null));
                ResultToken<List<RecentFile>> call = LoginFactory.getUserInfo().makeRecents(list);
                ApiCallback<List<RecentFile>> callback = new ApiCallback<List<RecentFile>>() {
                    @Override
                    public void onSuccess(List<RecentFile> result) {
                        if (result != null && !result.isEmpty()) {
                            // RecentFileUpdater uses only the first element of the reply.
                            new RecentFileUpdater(result).executeOnExecutor(AppUtils.defaultExecutor);
                        }
                    }

                    @Override
                    public void onError(@Nullable ApiException exception) {

                    }
                };
                ((CloudCallTask) (Object) call).enqueue((ApiCallback) callback);
            } else if (!TextUtils.isEmpty(thumbnailUrl)) {
                // Offline: store the recent info locally and queue it to be sent later
                new VoidTask() {
                    @Override
                    public void doInBackground() {
                        final String key = id.getKey();
                        AccountApi accountApi = UriOps.accountApi;
                        // Flags the key so its recent info is fetched from the server later, then
                        // stamps it as opened now.
                        accountApi.setNeedRecentInfoUpdateFromServer(key, 1);
                        accountApi.setRecentInfo(System.currentTimeMillis(), RecentFile.Type.opened, key);
                        // Builds the upload bundle from the file's details and its offline path.
                        // The bundle's id decides below whether an event is queued.
                        final ChatBundle bundle = OfflineUtils.buildUploadBundle(fileUri, name, mimeType, contentUri, null,
                                realPath, OfflineUtils.INSTANCE.getPathByUri(fileUri));

                        Serializable uid = bundle.getId();
                        // Synthetic sent message with chat id -1 and the fixed message id 4567,
                        // the value the duplicate check below matches on.
                        MessageItem.Builder builder = new MessageItem.Builder();
                        builder.time = System.currentTimeMillis();
                        builder.chatId = -1L;
                        builder.groupEventType = GroupEventType.offline_file_save;
                        builder.sent = true;
                        builder.messageId = 4567;
                        MessageItem event = builder.build();

                        // Only a Long bundle id is used as the chat id. For any other id nothing
                        // is queued, but pending processing and the broadcast still happen.
                        if (uid instanceof Long) {
                            bundle.setMessageId(ChatManager.toMessageId(event.getUuid()));
                            Long chatId = (Long) uid;
                            PendingMessageEvent pendingEvent = new PendingMessageEvent(chatId, event, bundle,
                                    PendingEventType.send_recents);
                            pendingEvent.attachment = null;
                            pendingEvent.extras = null;
                            // Queue the event only if the same one is not pending already
                            boolean alreadyPending = false;
                            // Example: if this chat's cache already holds a send_recents event
                            // with message id 4567, the new event is not added.
                            for (PendingEvent pending : PendingEventCache.getInstance().getEvents(chatId)) {
                                if (pending._messageId == 4567 && pending._type == PendingEventType.send_recents) {
                                    alreadyPending = true;
                                    break;
                                }
                            }
                            if (!alreadyPending) {
                                PendingEventCache.getInstance().addEvent(chatId, pendingEvent);
                            }
                        }

                        // Processing runs even when nothing was queued. Listeners are then told to
                        // reload recent info from cache only.
                        PendingEventsIntentService.processPending();
                        Intent intent = new Intent("file_opened_recent_info_updated");
                        intent.putExtra("EXTRA_LOAD_CACHE_ONLY", true);
                        BroadcastHelper.localBroadcastManager.sendBroadcast(intent);
                    }
                }.executeOnExecutor(AppUtils.defaultExecutor);
            }
        }
    }

    /**
     * Sets both flags to enable and, when a view is given, shows a snackbar. The background task
     * then starts on the entry whether or not a snackbar appeared: TaskRunnable when enabling,
     * DeferredAction when disabling. Every call ends with a broadcast of the file URI, and sends
     * analytics only when sendAnalytics is true.
     */
    public static void setAvailableOffline(FileEntry fileEntry, boolean enable, View snackBarView, boolean sendAnalytics) {
        // Offline availability sets both the available-offline and waiting-for-download flags.
        fileEntry.setAvailableOffline(enable);
        fileEntry.setWaitingForDownload(enable);
        if (enable) {
            if (snackBarView != null) {
                // The text reflects connectivity only at this moment.
                int snackBarTextResId = NetworkUtils.isNetworkOnline() ?
                        R.string.available_offline_set :
                        R.string.available_offline_no_internet_set;
                Snackbar snackBar = AppUtils.showSnackbar(snackBarView, BaseApplication.get().getString(snackBarTextResId));
                // showSnackbar may return null. In that case nothing is shown, but the task still
                // starts.
                if (snackBar != null) {
                    snackBar.show();
                }
                new VoidTask(new TaskRunnable(fileEntry, 7)).start();
            } else {
                new VoidTask(new TaskRunnable(fileEntry, 7)).start();
            }
        } else {
            if (snackBarView != null) {
                Snackbar snackBar = AppUtils.showSnackbar(snackBarView, BaseApplication.get().getString(R.string.available_offline_removed));
                if (snackBar != null) {
                    snackBar.show();
                }
                new VoidTask(new DeferredAction(fileEntry, 8)).start();
            } else {
                new VoidTask(new DeferredAction(fileEntry, 8)).start();
            }
        }

        // Sent for both enable and disable, carrying the file URI under file_uri.
        Uri fileUri = fileEntry.getUri();
        Intent intent = new Intent("file_add_remove_offline_intent_action_name");
        intent.putExtra("file_uri", fileUri);
        BroadcastHelper.localBroadcastManager.sendBroadcast(intent);

        if (sendAnalytics) {
            Analytics.createEvent(enable ? "available_offline_toggle_on" : "available_offline_toggle_off").sendMsEvent();
        }
    }

    /**
     * True only for a non-directory entry that has an id and is neither an archive nor mounted;
     * all four conditions must hold.
     */
    public static boolean isEligibleForChat(FileEntry fileEntry) {
        return !fileEntry.isDirectory() && fileEntry.getId() != null && !BaseEntry.isArchive(fileEntry) && !fileEntry.isMounted();
    }

    /**
     * A proxy restriction wins over the debug flag. Otherwise the result equals isChatEnabled,
     * which already honours the same flag.
     */
    public static boolean isOfficeSuiteSupported() {
        if (RestrictionsHelper.isProxyRestricted("SupportOfficeSuiteNow")) {
            return false;
        }
        if (DebugFlags.FORCE_ENABLE_CHATS.on) {
            return true;
        }
        return isChatEnabled();
    }

    public static boolean isPremium() {
        return PremiumFeatures.DEFAULT.isAvailable();
    }

    /**
     * Passes the entry's fields to makeRecent by position. The offline file path fills the
     * thumbnailUrl parameter and the head revision fills realPath, so offline queuing happens only
     * when the entry has a non-empty offline path.
     */
    @SuppressLint("StaticFieldLeak")
    public static void sendRecentFile(@NonNull FileEntry entry) {
        makeRecent(entry.getId(), entry.getUri(), entry.getName(), entry.getMimeType(),
                entry.getContentUri(), entry.getAvailableOfflineFilePath(), entry.getHeadRevision());
    }
}
