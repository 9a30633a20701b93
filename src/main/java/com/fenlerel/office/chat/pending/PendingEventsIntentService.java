package com.fenlerel.office.chat.pending;

import android.app.AlarmManager;
import android.app.job.JobParameters;
import android.content.Intent;
import android.net.Uri;
import android.os.ConditionVariable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.login.LoginFactory;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.office.jalbeVex.MSCloudCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import alarm.scheduling.AlarmScheduler;
import app.chat.pending.PendingEventCache;
import app.cloud.api.CloudCallTask;
import app.core.WorkService;
import app.log.DebugLog;
import app.network.NetworkUtils;
import app.offline.OfflineUtils;
import app.util.IoUtils;
import app.util2.AppUtils;
import messages.MessageListener;

/**
 * Carries out the pending events of the signed-in account (PendingEventCache) once the device is
 * online: posts the messages and files queued for chats, reports the files opened offline as
 * recent, and downloads the files made available offline. Offline, it schedules itself again
 * (job 306, which needs a network); PendingEventsNetworkListener starts it when the network is
 * back.
 */
public class PendingEventsIntentService extends WorkService {

    public static final String ACTION = "com.fenlerel.office.Intent.PENDING_EVENT_SERVICE_INTENT";
    /** Job id of the work queue of this service. */
    public static final int JOB_ID = 1306;
    /** How long an offline run waits before the next try. */
    public static final long RETRY_DELAY = 5 * 60 * 1000L;

    /** The events being carried out now, oldest first. */
    public static final TreeSet<PendingEvent> pendingEvents = new TreeSet<>();

    /** Told on the main thread when messages of a chat were sent. */
    public static final Set<MessageListener> listeners = Collections.synchronizedSet(new HashSet<>());

    public static void addListener(MessageListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /** Starts processing the pending events (e.g. after one was queued). */
    public static void startProcessing() {
        enqueue(null);
    }

    public static void processPending() {
        enqueue(null);
    }

    /** The network is back. */
    public static void processPendingEvents() {
        enqueue(null);
    }

    /**
     * Run by job 306; when the events are done, JobServiceHelper hears it through the
     * "job_service_helper_receiver" broadcast with the job's parameters.
     */
    public static void processPendingEvents(long delay, @Nullable JobParameters params) {
        Intent work = new Intent(ACTION);
        if (params != null)
            work.putExtra("JOB_PARAMS", params);
        if (delay > 0)
            BaseApplication.mainHandler.postDelayed(() -> enqueueIntent(work), delay);
        else
            enqueueIntent(work);
    }

    private static void enqueue(@Nullable JobParameters params) {
        processPendingEvents(0, params);
    }

    private static void enqueueIntent(Intent work) {
        AppUtils.enqueueWork(PendingEventsIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        JobParameters params = intent.getParcelableExtra("JOB_PARAMS");
        try {
            if (!NetworkUtils.isNetworkOnline() || !BaseApplication.getLoginInstance().isLoggedIn()) {
                // tried again later (the job runs only with a network)
                AlarmScheduler.scheduleAlarm(PendingEventsIntentService.class, ACTION,
                        System.currentTimeMillis() + RETRY_DELAY, AlarmManager.RTC, true);
                return;
            }
            processAll();
        } finally {
            if (params != null) {
                Intent done = new Intent("job_service_helper_receiver");
                done.putExtra("JOB_PARAMS", params);
                LocalBroadcastManager.getInstance(this).sendBroadcast(done);
            }
        }
    }

    private void processAll() {
        PendingEventCache cache = PendingEventCache.getInstance();
        ArrayList<Long> chats;
        synchronized (cache) {
            chats = new ArrayList<>(cache.events.keySet());
        }
        final Set<Long> chatsWithMessages = new HashSet<>();
        for (Long chatId : chats) {
            ArrayList<PendingEvent> events = cache.getEvents(chatId);
            Collections.sort(events);
            ArrayList<PendingEvent> done = new ArrayList<>();
            for (PendingEvent ev : events) {
                synchronized (pendingEvents) {
                    if (!pendingEvents.add(ev))
                        continue; // a run carries it out already
                }
                try {
                    if (process(ev)) {
                        done.add(ev);
                        if (ev._type == PendingEventType.send_message)
                            chatsWithMessages.add(chatId);
                    }
                } catch (Throwable t) {
                    DebugLog.logLine(5, "PendingEvents", "event " + ev._messageId + " of " + chatId + " failed: " + t);
                } finally {
                    synchronized (pendingEvents) {
                        pendingEvents.remove(ev);
                    }
                }
            }
            if (!done.isEmpty())
                cache.removeEvents(chatId, done);
        }
        if (!chatsWithMessages.isEmpty()) {
            BaseApplication.mainHandler.post(() -> {
                ArrayList<MessageListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (Long chatId : chatsWithMessages)
                    for (MessageListener l : copy)
                        l.onChatMessagesReceived(String.valueOf(chatId));
            });
        }
    }

    /** Carries out one event; true when it is done and may be forgotten. */
    private boolean process(PendingEvent ev) throws Throwable {
        PendingMessageEvent msg = ev instanceof PendingMessageEvent ? (PendingMessageEvent) ev : null;
        switch (ev._type) {
            case send_message:
                if (msg == null)
                    return true;
                if (msg.bundle != null) {
                    ChatManager.startUpload(msg.bundle, null);
                } else if (!TextUtils.isEmpty(msg.message.text)) {
                    ChatManager.postMessage(ev._chatId, msg.message.text, null);
                }
                return true;
            case send_recents:
                return msg == null || msg.bundle == null || sendRecent(msg.bundle);
            case download_file:
                return msg == null || msg.bundle == null || download(msg.bundle);
            default:
                return true;
        }
    }

    /** Tells the server that a file of the cloud drive was opened while offline. */
    private boolean sendRecent(ChatBundle bundle) throws Throwable {
        String target = bundle.getTargetUri();
        if (target == null)
            return true;
        Uri uri = Uri.parse(target);
        String key = MSCloudCommon.getFileIdKey(uri);
        if (key == null)
            return true;
        FileId id = MSCloudCommon.cloudIdFromString(key, MSCloudCommon.getAccount(uri));
        ((CloudCallTask) (Object) LoginFactory.getUserInfo().makeRecents(
                Collections.singletonList(new Files.MakeRecentRequestItem(id, (Map<String, String>) null)))).execute();
        Intent intent = new Intent("file_opened_recent_info_updated");
        BroadcastHelper.localBroadcastManager.sendBroadcast(intent);
        return true;
    }

    /**
     * Downloads a cloud file into the available-offline folder and records it there; the
     * "file_download_finished" (or "_failed") broadcast tells the screens.
     */
    private boolean download(ChatBundle bundle) {
        Uri uri = bundle.getFileUri();
        int taskId = ChatManager.getTaskId(bundle);
        DownloadCallback callback = new DownloadCallback(uri);
        String name = bundle.getFileName();
        if (TextUtils.isEmpty(name))
            name = UriOps.getFileName(uri);
        File dir = new File(OfflineUtils.getAvailableOfflineDir());
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        File out = new File(dir, name);
        InputStream in = null;
        OutputStream os = null;
        try {
            in = UriOps.accountApi.openInputStream(uri, null);
            if (in == null)
                throw new java.io.FileNotFoundException(String.valueOf(uri));
            os = new FileOutputStream(out);
            IoUtils.copy(in, os);
            os.close();
            os = null;
            UriOps.accountApi.addFileAvailableOfflinePath(uri, out.getPath(), null);
            Intent broadcast = new Intent("file_download_finished");
            broadcast.putExtra("file_uri", uri);
            BroadcastHelper.localBroadcastManager.sendBroadcast(broadcast);
            callback.downloadFinished.open();
            return true;
        } catch (Throwable t) {
            //noinspection ResultOfMethodCallIgnored
            out.delete();
            if (NetworkUtils.isNetworkOnline()) {
                // not a network problem: the file can't be had, the offline mark goes
                callback.onDownloadCancel(taskId);
                return true;
            }
            return false;
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (Throwable ignored) {
            }
            try {
                if (in != null)
                    in.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * The end of the download of one file made available offline: downloadFinished opens when it
     * is there; a cancelled or failed download takes the file off the offline list.
     */
    public static class DownloadCallback {
        public final Uri fileUri;
        public final ConditionVariable downloadFinished = new ConditionVariable();

        public DownloadCallback(Uri fileUri) {
            this.fileUri = fileUri;
        }

        public void onDownloadCancel(int taskId) {
            UriOps.accountApi.removeFileAvailableOffline(fileUri, taskId, null);
            Intent broadcast = new Intent("file_download_failed");
            broadcast.putExtra("file_uri", fileUri);
            BroadcastHelper.localBroadcastManager.sendBroadcast(broadcast);
            downloadFinished.open();
        }
    }
}
