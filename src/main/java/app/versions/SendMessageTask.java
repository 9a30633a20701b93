/*
 * Uploads one chat-bundle file to cloud storage as a background task and, for chat tasks, sends a
 * chat message that carries the uploaded file id. A static map keyed by source URI lets a new task
 * find an upload already under way; the new task then either joins it as a child or waits on it as
 * a conflicting delegate. setCallback schedules run on an executor, and run starts the upload with
 * this object as its callback. The upload callbacks update the stream status, notify the listener
 * and pass the same event on to childTasks and the delegate. When the user must decide something,
 * showDialogAndWait blocks the worker thread on lock until a dialog cancel, wakeUi, update or
 * createNotification wakes it.
 */
package app.versions;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.office.exceptions.MsCloudUploadTooLarge;
import com.fenlerel.office.exceptions.RemoteFileNotFoundException;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.libfilemng.UriOps;

import app.analytics.NotificationHelper;
import app.accounts.AccountListener;
import app.chat.ChatStateListener;
import app.privovia.BaseTaskHandle;
import app.privovia.PrivoViaCallback;
import app.privovia.PrivoViaService;
import app.privovia.TaskNotifier;
import app.privovia.TaskStatus;
import app.prefs.ApiCallback;
import app.offline.OfflineFileDatabase;
import app.offline.OfflineUtils;
import app.util.FileUtils2;
import app.util.UploadHandle;
import app.util2.AppUtils;
import app.util2.MimeTypes;
import app.util2.PendingIntents;
import accounts.CloudUris;
import cloud.zallario.CloudUploadTask;
import files.api.UploadCallback;

import java.io.File;
import java.util.HashSet;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance receives the upload, account, group-profile and dialog-cancel events for its own
 * upload, so all of its state lives in the fields below.
 */
public final class SendMessageTask
        implements Runnable,
        PrivoViaCallback,
        AccountListener,
        UploadCallback,
        ApiCallback<GroupProfile>,
        DialogInterface.OnCancelListener {
    /**
     * Shared by every instance and written from the constructor. CacheKey equality uses only the
     * URI string, so a lookup finds an earlier task for the same URI even when its size or
     * timestamp differs.
     */
    public static ConcurrentHashMap<CacheKey, SendMessageTask> tasks = new ConcurrentHashMap<>();
    public CacheKey cacheKey;
    public int taskId = -1;
    public boolean isChatRelated;
    public boolean isShareAsLink;
    public FileId parentId;
    public ChatBundle chatBundle;
    public String destinationUri;
    public String accountId;
    public UploadHandle uploadCall;
    public FileId uploadedFileId;
    public String uploadRevision;
    /**
     * A value of -1 means unknown. These fields are volatile because onSuccess can write them on
     * another thread, and getGroupId falls back to the bundle's group id while the value is still
     * -1.
     */
    public volatile long groupId = -1;
    public volatile long lastEventId = -1;
    public boolean allowDuplicates;
    public Files.DeduplicateStrategy dedupStrategy = Files.DeduplicateStrategy.fail;
    /**
     * Tasks that joined this upload in their constructor; each one gets the same completion,
     * failure and cancel calls as this task.
     */
    public HashSet<SendMessageTask> childTasks = new HashSet<>();
    public boolean mergedIntoOther = false;
    /**
     * Set when an earlier task has the same URI but a different size or modification time; run
     * then shows the uploading dialog instead of starting an upload.
     */
    public boolean conflictPending = false;
    public boolean hasDelegate = false;
    public SendMessageTask delegateTask = null;
    public boolean cancelled;
    public TaskStatus progress;
    public volatile boolean uploadDone;
    public StreamCreateResponse streamResponse;
    public FileId fileId;
    public ChatStateListener listener;
    public ApiCallback<GroupProfile> profileCallback;
    /**
     * Guards the waitingForUi handshake: the worker waits on this monitor while waitingForUi is
     * true, and the UI-side methods notify it.
     */
    public final Object lock = new Object();
    public volatile boolean waitingForUi = false;
    public volatile boolean running;
    public boolean retriesDisabled;
    public AlertDialog retryDialog;
    public AlertDialog conflictDialog;
    public AlertDialog cancelDialog;
    public AlertDialog notifyDialog;
    public TaskNotifier taskRunner;
    public boolean showPending = false;
    public boolean dedupEnabled;
    public boolean useSourceUri;
    public boolean versionConflict = false;

    public SendMessageTask(int taskId, ChatBundle chatBundle, ChatStateListener listener, ApiCallback<GroupProfile> profileCallback, boolean isChatRelated) {
        this.taskId = taskId;
        this.chatBundle = chatBundle;
        this.listener = listener;
        this.profileCallback = profileCallback;
        this.isChatRelated = isChatRelated;
        this.isShareAsLink = chatBundle.isShareAsLinkOperation();
        this.progress = new TaskStatus();
        progress.message = getFileName();
        progress.startTime = 0;
        progress.endTime = 100;
        // Captured once here; run uses it to build the upload target.
        accountId = BaseApplication.getLoginInstance().getAccountId();
        Uri sourceUri = getSourceUri();
        destinationUri = chatBundle.getDestinationUri();
        if (destinationUri != null) {
            sourceUri = Uri.parse(destinationUri);
        }
        useSourceUri = chatBundle.isUseSourceUri();
        long lastModified = 0, length = 0;
        // Only local file: URIs supply size and modification time; any other scheme keeps both at
        // 0, so two such tasks can differ only by URI.
        if ("file".equalsIgnoreCase(sourceUri.getScheme())) {
            File f = new File(sourceUri.getPath());
            if (f.exists()) {
                lastModified = f.lastModified();
                length = f.length();
            }

        }
        getSourceUri().toString();
        cacheKey = new CacheKey(sourceUri.toString(), length, lastModified);
        allowDuplicates = chatBundle.isAllowDuplicates();

        // join an identical upload in progress, or wait for one started with other settings
        if (tasks.containsKey(cacheKey)) {
            SendMessageTask task = tasks.get(cacheKey);
            // && binds tighter than ||, so an uncancelled task that is still running always
            // matches. A finished task matches only when it has the same source URI and a
            // different chat or share-as-link mode.
            if (!task.cancelled && (task.running || task.uploadDone && getSourceUri().equals(task.getSourceUri())
                    && (task.isChatRelated != this.isChatRelated || task.isShareAsLink != isShareAsLink))) {
                CacheKey other = task.cacheKey;
                // The map lookup matched on URI alone, so size and time are compared here. Equal
                // values join the earlier task as a child; different values record it as the
                // delegate and mark a pending conflict.
                if (cacheKey.uri.equals(other.uri) && cacheKey.lastModified == other.lastModified
                        && cacheKey.length == other.length) {
                    task.childTasks.add(this);
                    mergedIntoOther = true;
                    sourceUri.toString();
                    FileId id = task.uploadedFileId;
                    // If the earlier task already has an uploaded id, its completion is replayed
                    // at once, so this task sends its own message without uploading.
                    if (id != null) {
                        onUploadComplete(task.parentId, id, false, task.uploadRevision, null);
                    }
                } else {
                    conflictPending = true;
                    delegateTask = task;
                    sourceUri.toString();
                }
            }
        }
        sourceUri.toString();
        // A merged task does not register, so the entry keeps pointing at the task that is
        // uploading. A conflicting task replaces the earlier entry under the same key.
        if (mergedIntoOther == false) {
            tasks.put(cacheKey, this);
        }
    }

    /**
     * Clears the flag and wakes one waiter, which lets a worker blocked in showDialogAndWait leave
     * its loop. notify must be called while holding lock.
     */
    public static void wakeUi(SendMessageTask task) {
        synchronized (task.lock) {
            task.waitingForUi = false;
            task.lock.notify();
        }
    }

    @Override
    public void cancel() {
        if (uploadCall != null) {
            ((CloudUploadTask) uploadCall).task.cancel(false);
            cancelled = true;
        }
    }

    @Override
    public void onError(ApiException e) {
        if (profileCallback != null) {
            profileCallback.onError(e);
        }
    }

    @Override
    public synchronized void onUploadComplete(FileId parentId, FileId fileId, boolean versionConflict, String uploadRevision, StreamCreateResponse streamResponse) {
        Objects.toString(parentId);
        Objects.toString(fileId);
        Objects.toString(this.parentId);
        if (this.parentId != null) {
            return;
        }

        this.parentId = parentId;
        this.uploadedFileId = fileId;
        this.uploadRevision = uploadRevision;
        // The bundle's file ids are replaced by the single uploaded id before sending, and this
        // object serves as the group-profile callback for the message.
        if (isChatRelated) {
            HashSet<FileId> hashSet = new HashSet<>();
            hashSet.add(fileId);
            chatBundle.setFileIds(hashSet);
            ChatManager.updateStreamStatus(this.parentId, StreamStatus.uploading, getGroupId(), taskId, lastEventId);
            ChatManager.sendMessage(chatBundle, this);
        }
        for (SendMessageTask task : childTasks) {
            task.onUploadComplete(parentId, fileId, versionConflict, null, streamResponse);
        }
        if (hasDelegate) {
            delegateTask.onUploadComplete(parentId, fileId, versionConflict, null, streamResponse);
        }
        // Stored after the fan-out; onComplete reads it to decide on the version-conflict dialog,
        // and createNotification reads it to add the conflict extras.
        this.versionConflict = versionConflict;

        if (listener != null) {
            BaseApplication.mainHandler.post(new DeferredUpload(this, parentId, fileId, versionConflict, uploadRevision, streamResponse));
        }
    }

    @Override
    public void attachToActivity(final PrivoViaService privoViaService, Activity activity) {
        // The service is not resumed when the debug check on a null service reports true.
        if (Debug.reportAssertNotWith(privoViaService == null, "id:" + taskId)) {
            return;
        }
        privoViaService.resumeTask(taskId, activity);
    }

    @Override
    public void update() {
        if (waitingForUi) {
            if (conflictDialog != null || retryDialog != null || cancelDialog != null) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
    }

    @Override
    public NotificationCompat.Builder createNotification(Class service, CharSequence message) {

        int taskId_1 = taskId;

        Context context = BaseApplication.get();
        NotificationCompat.Builder builder = NotificationHelper.createServiceBuilder();
        Intent intentTool = new Intent(PrivoViaProgressActivity.actionName);
        Activity activity = null;
        synchronized (lock) {
            // Needs setCallback to have run first: synchronizing on a null handle throws
            // NullPointerException.
            BaseTaskHandle taskRunner = (BaseTaskHandle) this.taskRunner;
            synchronized (taskRunner) {
                activity = taskRunner.activity;
            }
            // With no attached activity no dialog can be shown, so the worker is released; lock is
            // reentrant, so wakeUi can take it again here.
            if (activity == null) {
                wakeUi(this);
            }
        }
        // Conflict extras take precedence over the pending-uploads action, which is used only when
        // there is no version conflict.
        if (showPending && versionConflict == false) {
            intentTool.setAction("SHOW_PENDING_UPLOADS");
        }
        if (versionConflict) {
            intentTool.putExtra("com.fenlerel.office.OfficeIntent.ORIGINAL_URI", chatBundle.getDestinationUri());
            intentTool.putExtra("com.fenlerel.office.OfficeIntent.SHOW_VERSION_CONFLICT", true);
        }
        if (activity != null) {
            intentTool.putExtra("activityTaskId", activity.getTaskId());
        }
        intentTool.setComponent(AppUtils.getLauncherComponent());
        intentTool.addCategory(Intent.ACTION_MAIN);
        intentTool.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentTool.putExtra("taskId", taskId_1);
        // The task id is the request code, so each task gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the extras on later calls.
        PendingIntent pendingIntentTool = PendingIntents.getActivityPendingIntent(taskId_1, intentTool, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(context.getText(R.string.uloading_file_message))
                .setProgress(0, 0, false)
                .setWhen(System.currentTimeMillis())
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setGroup("service_notifications")
                .setContentIntent(pendingIntentTool);
        // The cancel action is offered only for chat tasks that are not waiting on the user; its
        // indeterminate progress replaces the earlier setProgress(0, 0, false).
        if (!waitingForUi) {
            if (isChatRelated) {
                Intent intentStop = new Intent(context, service);
                intentStop.setAction("cancel");
                intentStop.putExtra("taskId", taskId_1);
                PendingIntent pendingIntentStop = PendingIntents.getServicePendingIntent(taskId_1, intentStop, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setProgress(100, 100, true)
                        .setDeleteIntent(pendingIntentStop)
                        .addAction(0, context.getString(R.string.cancel), pendingIntentStop);
            }
        }
        // Notification group summaries exist from API 24. The fixed id 2345 keeps a single summary
        // that is replaced on each call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationCompat.Builder builderSum = new NotificationCompat.Builder(BaseApplication.get(), "service_notifications")
                    .setGroupSummary(true)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setGroup("service_notifications");
            NotificationManagerCompat.from(BaseApplication.get()).notify(2345,
                    builderSum.build());
        }
        return builder;
    }

    /**
     * onCancel calls this with the task id.
     */
    public static void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        NotificationHelper.cancelProgressNotification();
        if (dialog == cancelDialog) {
            resetTarget();
        } else if (dialog == notifyDialog) {
            cancelNotification(taskId);
        } else {
            cancelAll();
        }
        if (conflictDialog == dialog) {
            OfflineFileDatabase.getInstance().removeByLocalUri(chatBundle.getFileUri());
        }

        // Only the four known dialogs release the worker; the flag is cleared first so that the
        // wait loop ends.
        if (waitingForUi) {
            if (conflictDialog == dialog || retryDialog == dialog ||
                    cancelDialog == dialog || notifyDialog == dialog) {
                synchronized (lock) {
                    waitingForUi = false;
                    lock.notifyAll();
                }
            }
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "", and either one falls back to the name taken
     * from the source URI.
     */
    public final String getFileName() {
        String fileName = chatBundle.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            fileName = UriOps.getFileName(getSourceUri());
        }
        return fileName;
    }

    @Override
    public void onSuccess(GroupProfile result) {
        groupId = result.getId();
        lastEventId = result.getLastEvent().getEventId();
        if (isChatRelated && cancelled) {
            ChatManager.updateStreamStatus(uploadedFileId, StreamStatus.canceled, groupId, taskId, lastEventId);
        }
        if (profileCallback != null) {
            profileCallback.onSuccess(result);
        }
        if (!running) {
            if (taskRunner != null) {
                ((BaseTaskHandle) taskRunner).finishTask();
            }
        }
    }

    @Override
    public void setCallback(TaskNotifier progressNotifier) {
        this.taskRunner = progressNotifier;
        // Starts once attachTask has shown the ticker, so it can't replace a dialog's notification.
        BaseApplication.mainHandler.post(() -> AppUtils.executor.execute(this));
    }

    @Override
    public void getActivity() {
        PrivoViaService.TaskHandle taskHandle = (PrivoViaService.TaskHandle) this.taskRunner;
        taskHandle.updateProgress(this.progress);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDismissible() {
        return dedupEnabled == true;
    }

    @Override
    public boolean isRetryable() {
        return !mergedIntoOther;
    }

    @Override
    public boolean isNotificationEnabled() {
        return !mergedIntoOther;
    }

    @Override
    public String getTicker() {
        return getFileName();
    }

    @Override
    public int getId() {
        return taskId;
    }

    public Uri getSourceUri() {
        return chatBundle.getFileUri();
    }

    /**
     * Only a task that neither merged nor conflicted starts an upload. A conflicting task blocks
     * on the uploading dialog, and a merged task stops at once.
     */
    public void run() {
        waitingForUi = false;
        running = true;
        this.progress.failed = this.running;
        if (mergedIntoOther == false && conflictPending == false) {
            Uri target;
            String path = "";
            // A missing destination, one with no authority, or one with fewer than two path
            // segments falls back to the account root. For example, a null destination and a.pdf
            // give the path "<chat files folder>/a.pdf".
            if (destinationUri == null ||
                    TextUtils.isEmpty(Uri.parse(destinationUri).getAuthority()) ||
                    Uri.parse(destinationUri).getPathSegments() == null ||
                    Uri.parse(destinationUri).getPathSegments().size() < 2) {

                target = CloudUris.buildAccountUri(accountId);
                Context context = BaseApplication.get();
                Uri statfsUri = CloudUris.statfsUri;
                String name = context.getString(R.string.chat_files_folder);

                path = name + File.separator + getFileName();
                // A destination that is present but malformed is reported through the debug assert
                // and then takes the same fallback.
                if (destinationUri != null) {
                    Debug.reportAssertWith("SendMessageTask _destinationUri not correct: " + destinationUri
                            + " _isChatRelated: " + isChatRelated + " _isShareAsLinkOperation: "
                            + isShareAsLink + " source: " + getSourceUri() + " _accountId: " + accountId);
                }
            } else {
                // Destinations that contain this marker are used directly, with their file name as
                // the path; other destinations use the account root plus the destination's path.
                if (this.destinationUri.contains("BA__CK__UPS")) {
                    target = Uri.parse(destinationUri);
                    path = UriOps.getFileName(target);
                } else {
                    target = CloudUris.buildAccountUri(accountId);
                    path = CloudUris.getPath(Uri.parse(destinationUri), true);
                }
            }
            // A session id is created only when the bundle has none, and it is also recorded
            // against the source URI in the offline records.
            if (chatBundle.getSessionId() == null) {
                String session = UUID.randomUUID().toString();
                chatBundle.setSessionId(session);
                OfflineUtils.setSessionId(getSourceUri(), session);
            }

            // Passes this as both callbacks. The MIME type comes from the bundle, or else is
            // guessed from the file name, and target is passed again only when useSourceUri is
            // set.
            uploadCall = UriOps.accountApi.uploadFileToMSCloud(
                    getSourceUri(),
                    target,
                    path, this, this,
                    TextUtils.isEmpty(chatBundle.getMimeType()) ? MimeTypes.getMimeTypeForUrl(getFileName()) : chatBundle.getMimeType(),
                    dedupStrategy,
                    chatBundle.getSessionId(),
                    chatBundle.getUploadParams(),
                    useSourceUri ? target : null,
                    allowDuplicates,
                    chatBundle.getUploadOptions(),
                    streamResponse
            );
            if (hasDelegate) {
                delegateTask.cancel();
            }
        }
        if (conflictPending == true) {
            UploadingDialog dialog = new UploadingDialog(this);
            showDialogAndWait(dialog, null, dialog.getUploadingMessage(), null);
        }
        // A merged task is done here; its completion or failure comes from the owning task's
        // fan-out.
        if (mergedIntoOther == true) {
            running = false;
        }
    }

    public long getGroupId() {
        // The -1 sentinel means onSuccess has not yet reported a group.
        return groupId == -1 ? chatBundle.getGroupId() : groupId;
    }

    /**
     * Blocks the calling thread, so it must not run on the main thread. It releases the wake lock
     * first, and errors are ignored because releasing a lock that is not held throws.
     */
    public void showDialogAndWait(ActivityCallback callback, CharSequence title, CharSequence message, Runnable runnable) {
        if (listener != null) {
            listener.onWaitingForUser(true);
        }
        synchronized (lock) {
            waitingForUi = true;
            BaseTaskHandle privoVia = (BaseTaskHandle) this.taskRunner;
            synchronized (privoVia) {
                try {
                    privoVia.wakeLock.release();
                } catch (Throwable e) {
                }
            }
            try {
                // Each wake-up posts the notification again until someone clears waitingForUi.
                // Interrupts are swallowed, so only that flag ends the loop.
                while (waitingForUi) {
                    this.taskRunner.showNotification(callback::onActivity, title, message, runnable);
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {

                    }
                }
            } finally {
                // The runner is resumed only if the task is still running; failure and completion
                // have already cleared running before they show a dialog.
                if (running) {
                    ((BaseTaskHandle) this.taskRunner).resumeTask();
                }
            }
        }
        // The listener hears that waiting has ended only when an upload target is still set.
        if (listener != null && parentId != null) {
            listener.onWaitingForUser(false);
        }
    }

    /**
     * Clearing parentId re-arms the guard in onUploadComplete, so a later completion is handled
     * again.
     */
    public void resetTarget() {
        parentId = null;
        if (this.taskRunner != null) {
            ((BaseTaskHandle) taskRunner).finishTask();
        }
    }

    /**
     * Reports canceled, stops the task and resets it, then repeats the same steps recursively on
     * children and the delegate.
     */
    public void cancelAll() {
        if (isChatRelated) {
            ChatManager.updateStreamStatus(parentId, StreamStatus.canceled, getGroupId(), taskId, lastEventId);
        }
        if (listener != null) {
            listener.onCancelled(taskId);
        }

        running = false;
        progress.failed = running;
        resetTarget();
        for (SendMessageTask task : childTasks) {
            task.cancelAll();
        }
        if (hasDelegate) {
            delegateTask.cancelAll();
        }
    }

    /**
     * A name clash shows the file-exists dialog unless retries are disabled, then returns before
     * the status, the children and the listener are told anything.
     */
    public void onFailure(Throwable t) {
        Objects.toString(t);
        running = false;
        this.progress.failed = this.running;
        if (t instanceof FileAlreadyExistsException) {
            FileAlreadyExistsException e = (FileAlreadyExistsException) t;
            if (retriesDisabled == false) {
                FileExistsDialog dialog = new FileExistsDialog(this, e);
                showDialogAndWait(dialog, null, dialog.getConflictMessage(), null);
            }
            return;
        }
        if (isChatRelated) {
            ChatManager.updateStreamStatus(parentId, StreamStatus.failed, getGroupId(), taskId, lastEventId);
        }
        for (SendMessageTask task : childTasks) {
            task.onFailure(t);
        }
        if (hasDelegate) {
            delegateTask.onFailure(t);
        }
        // Only the owning task reports to the user. A missing remote file shows a toast; with
        // retries disabled or pending shown, the error is stored offline, broadcast and shown as a
        // dialog; otherwise the worker blocks on the failed dialog.
        if (mergedIntoOther == false && conflictPending == false) {
            if (t instanceof RemoteFileNotFoundException) {
                BaseApplication.mainHandler.post(() -> Toast.makeText(BaseApplication.get(),
                        String.format(BaseApplication.get().getString(R.string.file_not_found), getFileName()), Toast.LENGTH_LONG).show());
            } else if (retriesDisabled || showPending) {
                OfflineFileDatabase.getInstance().setStatus(getSourceUri(), OfflineUtils.toErrorStatus(t));
                Intent intent = new Intent("com.fenlerel.office.chat.task.SendMessageTask.IntrentFilter");
                intent.putExtra("upload_failed", true);
                intent.putExtra("task_id", taskId);
                intent.putExtra("status", OfflineUtils.toErrorStatus(t));
                BroadcastHelper.localBroadcastManager.sendBroadcast(intent);
                String ticker = getFileName();
                String message = BaseApplication.get().getString(R.string.chats_uploading_failed_message);
                if (t instanceof MsCloudUploadTooLarge) {
                    ticker = BaseApplication.getStringWithArgs(R.string.os_upload_limit_error_notif_title, getFileName());
                    Long maxSize = LicenseManager.getInstance().pricingPlan.uploadFileSizeLimit;
                    // The generic failure message stays unless the check on the plan's size limit
                    // passes.
                    if (Debug.checkAssert(maxSize != null)) {
                        message = BaseApplication.getStringWithArgs(R.string.os_upload_limit_error_notif_msg, FileUtils2.formatFileSizeShort(maxSize));
                    }
                }

                ((PrivoViaService.TaskHandle) this.taskRunner).showDialog(ticker, message, true);
            } else {
                UploadFailedDialog failedDialog = new UploadFailedDialog(this);
                showDialogAndWait(failedDialog, failedDialog.getTitle(), failedDialog.getFailedMessage(), null);
            }
        }

        if (listener != null) {
            listener.onFailed(taskId, t);
        }
    }

    /**
     * Clears the chat stream status, tells the listener and marks the task done. A version
     * conflict then blocks on its dialog, with UploadConflictNotifier as the action.
     */
    public void onComplete(Uri uri, String filePath) {
        Objects.toString(uri);
        if (isChatRelated) {
            ChatManager.updateStreamStatus(parentId, null, getGroupId(), taskId, lastEventId);
        }
        if (listener != null) {
            listener.onCompleted(taskId, uri, filePath);
        }
        running = false;
        this.progress.failed = this.running;
        // uploadDone lets a later task with the same source but a different chat or link mode join
        // this one in its constructor.
        uploadDone = true;
        resetTarget();
        for (SendMessageTask task : childTasks) {
            task.onComplete(uri, filePath);
        }
        if (hasDelegate) {
            delegateTask.onComplete(uri, filePath);
        }
        if (versionConflict) {
            String sessionId = UUID.randomUUID().toString();
            VersionConflictDialog versionConflictDialog = new VersionConflictDialog(this);
            showDialogAndWait(versionConflictDialog, versionConflictDialog.getTitle(), versionConflictDialog.getConflictMessage(), new UploadConflictNotifier(this));
        }
    }

    /**
     * showNotification gets onActivity and supplies the activity in which the dialog is shown.
     */
    public interface ActivityCallback {
        void onActivity(Activity activity);
    }

    public final class CacheKey {
        public String uri;
        public long lastModified;
        public long length;

        public CacheKey(String uri, long length, long lastModified) {
            this.uri = uri;
            this.lastModified = lastModified;
            this.length = length;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (obj instanceof CacheKey == false) {
                return false;
            }
            CacheKey other = (CacheKey) obj;
            // Length and lastModified are ignored, which stays consistent with hashCode using only
            // the URI.
            if (uri.equals(other.uri)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return uri.hashCode();
        }
    }
}
