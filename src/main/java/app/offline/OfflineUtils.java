/*
 * Gathers helpers for offline copies and pending uploads: building download and upload bundles for
 * the chat task machinery, naming the per-user offline folder, turning failures into status
 * strings and managing the pending-upload notification. Several methods write the offline_files
 * table directly through OfflineFileDatabase's helper, keyed by local uri. The notification
 * methods share id 12345, so showing replaces the previous notification and cancelling removes it.
 * The instance holds uriPaths, a map from uri to path that OfflineFileDatabase and
 * PendingUploadTask read through getPathByUri.
 */
package app.offline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import app.accounts.CloudHelper;
import app.analytics.NotificationHelper;
import app.util.IoUtils;
import app.util2.AppUtils;
import app.util2.PendingIntents;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.office.chat.pending.PendingEventType;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;
import com.fenlerel.office.chat.pending.PendingEventsManager;
import com.fenlerel.office.exceptions.NotEnoughStorageException;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import crashreport.ErrorDialogs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class OfflineUtils {
    public static final OfflineUtils INSTANCE = new OfflineUtils();

    private OfflineUtils() {
    }

    /**
     * Raw map from Uri to path string. Nothing in this class assigns it, and getPathByUri returns
     * null while it is null.
     */
    public HashMap uriPaths;

    /**
     * Queues a download as a pending event and starts the event service so the event gets
     * processed; returns the task id that ChatManager derives from the same bundle.
     */
    public static int downloadFile(Uri uri, String filename, String mimetype) {
        ChatBundle bundle = new ChatBundle();
        bundle.setFileUri(uri);
        bundle.setFileName(filename);
        bundle.setMimeType(mimetype);
        bundle.setFlags(1L);
        PendingEventsManager.addEvent(
                bundle.getGroupId(),
                GroupEventType.download_file, bundle, null,
                PendingEventType.download_file, null);
        PendingEventsIntentService.startProcessing();
        int taskId = ChatManager.getTaskId(bundle);
        return taskId;
    }

    /**
     * Fills a bundle that describes an outgoing pending upload from the local file to cloudUri,
     * with notifications turned off on the bundle; PendingUploadTask hands the result to
     * ChatManager.startUpload.
     */
    public static ChatBundle buildUploadBundle(
            Uri sourceLocalUri,
            String displayName,
            String mimeType,
            Uri cloudUri,
            Files.DeduplicateStrategy dedupStrategy,
            String description,
            String path) {

        ChatBundle bundle = new ChatBundle();
        bundle.setFileUri(sourceLocalUri);
        bundle.setFileName(displayName);
        bundle.setMimeType(mimeType);
        bundle.setTargetUri(cloudUri.toString());
        bundle.markOutgoing();
        bundle.setPendingUpload(true);
        bundle.setDeduplicateStrategy(dedupStrategy);
        bundle.setFlags(1L);
        bundle.setPath(path);
        bundle.setDescription(description);
        bundle.setNotify(false);
        return bundle;
    }

    /**
     * Receivers registered with this filter get the broadcasts for finished or failed downloads
     * and uploads, for offline add or remove, and for recent-info updates; notifyDownloadFailed
     * sends one of them.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("file_download_finished");
        intentFilter.addAction("file_download_failed");
        intentFilter.addAction("file_add_remove_offline_intent_action_name");
        intentFilter.addAction("file_upload_finished");
        intentFilter.addAction("file_upload_failed");
        intentFilter.addAction("file_opened_recent_info_updated");
        return intentFilter;
    }

    /**
     * Per-user offline folder: the app's files directory, a separator, available_offline_files_
     * and the user id. PendingUploadTask skips copying a source that already sits directly in this
     * folder.
     */
    public static String getAvailableOfflineDir() {
        String userId = BaseApplication.getLoginInstance().getUserId();
        return buildDirPath(userId, "available_offline_files_");
    }

    public static String buildDirPath(String userId, String prefix) {
        File baseDir = BaseApplication.get().getFilesDir();
        return baseDir.getPath() + File.separator + prefix + userId;
    }

    /**
     * Maps a failure to a status string, or returns null. Order matters: NotEnoughStorageException
     * is recognised before the cause chain is unwrapped, and ignorable errors are dropped before
     * that chain is walked.
     */
    public static String toErrorStatus(Throwable result) {
        if (result instanceof NotEnoughStorageException) {
            return "NotEnoughSpaceStatus";
        }
        if (AppUtils.isIgnorableError(result)) {
            return null;
        }

        if (result == null) {
            return null;
        }

        // Walks to the root cause. Example: a RuntimeException wrapping an IOException wrapping an
        // ApiException ends at the ApiException, whose error code is returned only if ErrorDialogs
        // has a message for it; otherwise the root's class name, such as java.io.IOException for a
        // bare IOException, is returned.
        while (true) {
            Throwable cause = result.getCause();
            if (cause == null) {
                break;
            }
            result = cause;
        }

        if (result instanceof ApiException) {
            ApiErrorCode errorCode = ((ApiException) result).getApiErrorCode();

            if (ErrorDialogs.getErrorMessage(errorCode, null) != null) {
                return errorCode.toString();
            }
        }

        return result.getClass().getName();
    }

    // Clears the cloud uri of the local copy instead of removing its row
    public static void clearCloudUri(Uri cloudUri) {
        // Only the newest row for the cloud uri counts, and only when that row is not pending. The
        // cloud link is then blanked on every row with its local uri, so later lookups by cloud
        // uri no longer find them while the rows and the file remain.
        Uri localUri = OfflineFileDatabase.getInstance().getLocalUri(cloudUri, true);
        if (localUri == null) {
            return;
        }
        SQLiteDatabase database = OfflineFileDatabase.getInstance().helper.getWritableDatabase();
        ContentValues values = new ContentValues(1);
        values.put("cloud_oblafen", (String) null);
        database.update(
                "offline_files",
                values,
                "local_uri = ? ",
                new String[]{localUri.toString()});
    }

    /**
     * Drops the offline mark for the uri first, then broadcasts file_download_failed locally with
     * the uri under file_uri, which receivers built from createIntentFilter pick up.
     */
    static void notifyDownloadFailed(Uri uri, int id) {
        UriOps.accountApi.removeFileAvailableOffline(uri, id, null);

        Intent intent = new Intent("file_download_failed");
        intent.putExtra("file_uri", uri);
        BroadcastHelper.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Shows the waiting-for-network notification for a file name unless NotificationHelper reports
     * one active. Passing force shows it anyway and replaces the current one, because it reuses id
     * 12345. Tapping it opens the main component with action SHOW_PENDING_UPLOADS.
     */
    public static void showPendingNotification(String name, boolean force) {
        final Context context = com.fenlerel.android.BaseApplication.get();
        String contentText = context.getString(R.string.pending_file_waiting_for_network_status);

        if (force || !NotificationHelper.isNotificationActive()) {
            Intent intent = new Intent(PrivoViaProgressActivity.actionName);
            intent.setComponent(AppUtils.getMainComponent());
            // This replaces the PrivoViaProgressActivity.actionName set in the constructor.
            intent.setAction("SHOW_PENDING_UPLOADS");
            intent.addCategory("android.intent.action.MAIN");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 12345 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
            // its extras on each call.
            PendingIntent pendingIntent =
                    PendingIntents.getActivityPendingIntent(12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = NotificationHelper.createServiceBuilder();
            builder.setTicker(context.getString(com.microsoft.onedrivesdk.R.string.app_name));
            builder.setContentIntent(pendingIntent);
            // Not auto-cancelled, so the notification stays after a tap until
            // cancelPendingNotification clears it.
            builder.setAutoCancel(false);
            Notification notification = NotificationHelper.buildContentNotification(
                    builder,
                    name,
                    contentText,
                    R.drawable.ic_logo);
            NotificationHelper.applyBaseStyle(builder, R.drawable.ic_soldatra_white);
            NotificationManager notificationHelper =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationHelper.notify(12345, notification);
        }
    }

    /**
     * Removes the notification that showPendingNotification posts under id 12345.
     */
    public static void cancelPendingNotification() {
        NotificationManager mNotificationManager = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(12345);
    }

    /**
     * Asks PrivoViaServiceImpl, through its "remove" action, to drop the task with this id.
     */
    public static void removeTask(Context context, int taskId) {
        Intent intent = new Intent(context, PrivoViaServiceImpl.class);
        intent.setAction("remove");
        intent.putExtra("taskId", taskId);
        context.startService(intent);
    }

    /**
     * Fills session_id only on rows with this local uri whose session_id is still null, so a value
     * already present, including one written by upsert, is kept.
     */
    public static void setSessionId(Uri uri, String sessionId) {
        SQLiteDatabase database = OfflineFileDatabase.getInstance().helper.getWritableDatabase();
        ContentValues values = new ContentValues(1);
        values.put("session_id", sessionId);
        database.update(
                "offline_files",
                values,
                "local_uri = ? AND session_id IS NULL",
                new String[]{uri.toString()});
    }

    /**
     * Uploads a PNG render of the local image as the cloud file's thumbnail, but only when the
     * file exists and the cloud account supports client-generated thumbnails. Any failure is
     * swallowed and is logged only when the URI_OPS_LOGS debug flag is on.
     */
    public static void uploadThumbnail(Uri localUri, Uri cloudUri, String revision,
                                ProgressNotificationInputStream.ProgressListener progressListener) {
        File f = new File(localUri.getPath());
        if (!f.exists()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
        ConcurrentHashMap<String, Uri> uriCache = UriOps.uriCache;
        BaseAccount account = CloudHelper.findAccount(cloudUri);
        if (account == null || !account.supportsClientGeneratedThumbnails()) {
            return;
        }
        ByteArrayOutputStream os = null;
        InputStream inputStream = null;
        try {
            os = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect. The byte count is
            // passed as the upload size, and the optional listener wraps the stream to report
            // progress as it is read.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                byte[] bytes = os.toByteArray();
                inputStream = new ByteArrayInputStream(bytes);
                if (progressListener != null) {
                    inputStream = new ProgressNotificationInputStream(inputStream, progressListener);
                }
                UriOps.accountApi.setThumbnail(cloudUri, inputStream, "image/png", bytes.length, revision);
            }
        } catch (Throwable t) {
            if (DebugFlags.URI_OPS_LOGS.on) {
                Log.e("UriOps", "while uploading thumbnail", t);
            }
        } finally {
            // Both streams are closed quietly whether or not the upload succeeded.
            IoUtils.closeQuietly(os);
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Returns null both when the map is unset and when it has no entry for the uri.
     */
    public String getPathByUri(Uri uri) {
        if (uriPaths == null) {
            return null;
        }

        return (String) uriPaths.get(uri);
    }
}
