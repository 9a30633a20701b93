/*
 * Downloads files named by URL in an Android service and reports their progress through
 * notifications and broadcasts. Each start request becomes a Message carrying the intent extras,
 * handled on a dedicated HandlerThread, where actionMode selects a download task type, a state
 * query or a stop check. Tasks in progress sit in the static activeTasks map keyed by URL, guarded
 * by the service's monitor, so a repeated request for a URL already running is ignored. A task
 * runs on a three-thread pool, follows redirects, writes into a temp file in the public Downloads
 * directory, posts progress, and then removes itself and stops the service once the map is empty.
 * Start ids travel offset by 200 and are reduced by 200 again before stopSelf.
 */
package app.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.Component;
import com.fenlerel.office.exceptions.NetworkException;
import com.fenlerel.registration2.LicenseChangeReceiver;
import com.fenlerel.registration2.LicenseManager;

import app.analytics.NotificationHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.FileUtils2;

import app.core.BroadcastService;

import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderValueParser;

import app.util2.MimeTypes;
import app.util2.PendingIntents;
import app.util2.AppUtils;
import app.features.FeatureFlags;
import app.log.DebugLog;

/**
 * Receives license change callbacks through a LicenseChangeReceiver that is registered in onCreate
 * and unregistered in onDestroy.
 */
public final class FileDownloadService extends BroadcastService implements LicenseChangeReceiver.LicenseListener
{
    /**
     * Keyed by the fileUrl extra; every access here synchronizes on the service instance even
     * though the map is static. An entry lives from task creation until the finally block of that
     * task's run().
     */
    public static final HashMap<String, DownloadTask> activeTasks = new HashMap<>();
    /**
     * At most three downloads run at once; further tasks wait in the pool's queue until a worker
     * frees up.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);
    public ServiceHandler handler;
    public NotificationManager notificationManager;
    /**
     * Placeholder notification posted under the request's id before any task exists; each task
     * later replaces it using its own builder.
     */
    public NotificationCompat.Builder notificationBuilder;
    public LicenseChangeReceiver registrationHelper = null;

    /**
     * Takes the service so that callers lock the same monitor that the handler and the tasks use
     * for activeTasks.
     */
    public static boolean hasActiveTasks(FileDownloadService service)
    {
        synchronized (service)
        {
            return !activeTasks.isEmpty();
        }
    }

    /**
     * Removing a URL that is not in the map leaves it unchanged.
     */
    public static void removeTask(FileDownloadService service, String fileUrl)
    {
        synchronized (service)
        {
            activeTasks.remove(fileUrl);
        }
    }

    public final class ServiceHandler extends Handler
    {
        public ServiceHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Runs on the HandlerThread; msg.arg1 holds startId + 200, which also serves as the
            // task's notification id.
            Bundle args = msg.getData();
            final int actionMode = args.getInt("actionMode");
            final String fileUrl = args.getString("fileUrl");
            DownloadTask task;

            // Only this handler thread inserts into the map and workers only remove, so the later
            // put cannot collide with another insert for the same URL.
            synchronized (FileDownloadService.this)
            {
                task = activeTasks.get(fileUrl);
            }

            switch (actionMode)
            {
                case 1:
                    if (task == null)
                    {
                        // The task's constructor posts its notification before the task is queued;
                        // msg.arg1 becomes its notification id.
                        task = new DownloadFinishedNotification(FileDownloadService.this, args, msg.arg1);
                        synchronized (FileDownloadService.this)
                        {
                            activeTasks.put(fileUrl, task);
                        }
                        executor.execute(task);
                    }
                    break;

                case 2:
                    if (task == null)
                    {
                        try
                        {
                            // Loads the task class by name at run time and needs a public
                            // constructor taking (FileDownloadService, Bundle, int); if loading or
                            // construction fails, the catch leaves no map entry and queues
                            // nothing.
                            Class<? extends DownloadTask> downloadRunnableClass = Class.forName("com.fenlerel.office.fonts.FontsDownloadRunnable").asSubclass(DownloadTask.class);
                            Constructor<? extends DownloadTask> downloadRunnableConstructor = downloadRunnableClass.getConstructor(FileDownloadService.class, Bundle.class, int.class);
                            task = downloadRunnableConstructor.newInstance(FileDownloadService.this, args, msg.arg1);
                            synchronized (FileDownloadService.this)
                            {
                                activeTasks.put(fileUrl, task);
                            }
                            executor.execute(task);
                        }
                        catch (Exception e)
                        {
                            // Do nothing.
                        }
                    }
                    break;

                case 4:
                {
                    // State query: a reply is broadcast only when this URL has no task here, with
                    // running telling whether any other download is active. For example, if a
                    // different URL is downloading, running is true and the service keeps going.
                    boolean running = hasActiveTasks(FileDownloadService.this);
                    if (task == null) // The task is not running in this service.
                    {
                        Intent answer = new Intent("com.fenlerel.office.fonts.FontsDownloadListener.state");
                        answer.putExtra("running", running);
                        BroadcastHelper.localBroadcastManager.sendBroadcast(answer);
                        if (!running)
                        {
                            // stopSelf(int) stops the service only if that id is the latest start
                            // id, so a newer start request keeps it alive.
                            stopSelf(msg.arg1 - 200);
                        }
                    }
                    break;
                }

                case 3:
                    // Stop request: this is honoured only while nothing is downloading.
                    if (!hasActiveTasks(FileDownloadService.this))
                    {
                        // given id argument to stop self, which will be executed only if there is no new intent
                        // entered after startService executed
                        stopSelf(msg.arg1 - 200);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Create and start the thread running the service.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        // Runs at background priority; onDestroy quits its looper.
        thread.start();

        handler = new ServiceHandler(thread.getLooper());
        // The DownloadTask constructor uses this to cancel the placeholder notification before
        // posting its own.
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        LicenseManager.getInstance();
        FeatureFlags.clearSettingsCache();

        // Registers this service as the listener, so onLicenseChanged is called on license
        // updates.
        registrationHelper = new LicenseChangeReceiver(this);
        registrationHelper.register();
    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        BaseApplication.getLoginInstance().refreshUser(null);

        // With START_STICKY the system may restart the service with a null intent; such starts,
        // and starts without extras, send no message.
        if (intent != null && intent.getExtras() != null)
        {
            Message msg = handler.obtainMessage();
            // The offset is undone before stopSelf: startId 5 gives arg1 205, notification id 205
            // and stopSelf(5).
            msg.arg1 = startId + 200;
            final int actionMode = intent.getExtras().getInt("actionMode");
            // Only the two download modes show the placeholder notification; the state and stop
            // modes post nothing.
            if (actionMode == 2 || actionMode == 1)
            {
                // Replaces the placeholder builder on each download request; each task builds and
                // updates its own notification builder.
                notificationBuilder = NotificationHelper.createServiceBuilder();
                notificationBuilder.setContentTitle(BaseApplication.get().getString(R.string.fc_convert_files_downloading_ellipsis));
                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setOngoing(true);
                notificationBuilder.setOnlyAlertOnce(true);
                NotificationHelper.applyBaseStyle(notificationBuilder, R.drawable.notification_icon);
                // setup the Notification
                AppUtils.postNotification(this, msg.arg1, notificationBuilder.build());
            }
            // The whole extras bundle becomes the message data, from which the handler reads
            // actionMode and fileUrl.
            msg.setData(intent.getExtras());
            handler.sendMessage(msg);
        }

        // Asks the system to recreate the service after it is killed, which then delivers a null
        // intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Guards against onCreate having failed before the handler was assigned.
        if (handler != null)
        {
            // Quitting discards messages still queued, so pending start requests are dropped.
            handler.getLooper().quit();
        }
        if (executor != null)
        {
            // Interrupts running workers and drops tasks still in the queue.
            executor.shutdownNow();
        }
        if (registrationHelper != null)
        {
            registrationHelper.unregister();
            registrationHelper = null;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        boolean hasActiveTasks;
        synchronized (this)
        {
            // Same check as hasActiveTasks, inlined under the same monitor.
            hasActiveTasks = !activeTasks.isEmpty();
        }

        if (!hasActiveTasks)
        {
            // stopSelf() without an id stops the service whatever starts arrived later.
            stopSelf();
        }
    }

    @Override
    public void onLicenseChanged(boolean changed, int licenseCheckError)
    {
        LicenseManager licenseManager = LicenseManager.getInstance();
        if (licenseManager == null)
        {
            licenseManager = LicenseManager.getInstance();
        }
        // Forwards the callback to the license manager's own handler.
        licenseManager.onLicenseChanged(changed, licenseCheckError);

        DebugLog.logLine(3, "FileDownloadService", "SerialNumber2 reloaded");
    }

    /**
     * Base for one download: subclasses supply titles, the expected size and optional intents. It
     * is constructed on the handler thread, which posts its notification, and run() executes later
     * on a pool thread.
     */
    public abstract class DownloadTask implements Runnable
    {
        private final static String TEMP_FILE_NAME = "temp";
        public Bundle arguments;
        public File tempFile;
        public int notificationId;
        public HttpURLConnection connection = null;
        /**
         * Each task owns its builder; showNotification resets its fields and every caller then
         * posts it under notificationId.
         */
        public final NotificationCompat.Builder notificationBuilder = NotificationHelper.createServiceBuilder();

        public DownloadTask(Bundle args, int notificationId)
        {
            this.arguments = args;
            this.notificationId = notificationId;
            // Removes the placeholder posted under the same id in onStartCommand before the task's
            // own notification is shown.
            notificationManager.cancel(this.notificationId);
            showNotification(getRunningTitle());
            AppUtils.postNotification(FileDownloadService.this, this.notificationId, notificationBuilder.build());
        }

        public String getFileTitle()
        {
            return null;
        }

        public abstract String getTickerText();

        public abstract String getRunningTitle();

        public abstract int getTotalSize();

        public abstract String getFailedTitle();

        public abstract String getFinishedTitle();

        public Intent getTapIntent()
        {
            return null;
        }

        public Intent getContentIntent(Context context)
        {
            return null;
        }

        @Override
        public void run()
        {
            try
            {
                // Both success and failure paths end in the finally block below, which releases
                // the URL and may stop the service.
                download();
            }
            catch (Throwable thr)
            {
                // Any Throwable, including runtime errors, marks the download failed and makes the
                // notification dismissable.
                showNotification(getFailedTitle());
                notificationBuilder.setOngoing(false);
                notificationBuilder.setAutoCancel(true);
                AppUtils.postNotification(FileDownloadService.this, notificationId, notificationBuilder.build());
                onFinished(false);
            }
            finally
            {
                // Removal happens before the emptiness check, so the last task to finish sees an
                // empty map and stops the service with its own start id.
                FileDownloadService.removeTask(FileDownloadService.this, getUrl());
                if (!FileDownloadService.hasActiveTasks(FileDownloadService.this))
                {
                    stopSelf(this.notificationId - 200);
                }
            }
        }

        public void onFinished(boolean success)
        {
        }

        // connection != null during the download process
        public final void download() throws Exception
        {
            // The Wi-Fi lock is best effort: if it cannot be created or acquired, the download
            // goes ahead without it.
            WifiManager.WifiLock wifiLock = null;
            try
            {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "File downlaod WifiLock");
                wifiLock.acquire();
            }
            catch (Throwable thr)
            {
                Log.w("FileDownloadService", "could not get wifilock", thr);
            }

            try
            {
                // Each connection is wrapped by the performance monitoring library before use.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(getUrl()).openConnection());

                int responseCode = connection.getResponseCode();
                // Only 301 and 302 are followed here; each hop opens a fresh connection to the
                // Location header, and the loop ends at the first other status.
                while (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
                {
                    String newUrl = connection.getHeaderField("Location");
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(newUrl).openConnection());
                    responseCode = connection.getResponseCode();
                }

                // Runs after the redirects, so the file name comes from the final response's
                // Content-Disposition.
                prepareOutputFile();
                showIndeterminateProgress();

                final File file = tempFile;

                InputStream in = null;
                OutputStream out = null;
                try
                {
                    in = new BufferedInputStream(connection.getInputStream());
                    out = new FileOutputStream(file);

                    byte[] input = new byte[8192];
                    int bytesRead;
                    int lastProgressBytes = 0;
                    int downloadedBytes = 0;
                    // read returns -1 at end of stream, and zero-byte reads are simply written and
                    // counted.
                    while ((bytesRead = in.read(input)) >= 0)
                    {
                        out.write(input, 0, bytesRead);
                        downloadedBytes += bytesRead;
                        // Throttles updates: with full 8192-byte reads, 12 reads make 98,304 bytes
                        // (not enough) and 13 make 106,496, so an update is sent about every 13
                        // reads.
                        if (downloadedBytes - lastProgressBytes > 100000)
                        {
                            updateProgress(downloadedBytes);
                            lastProgressBytes = downloadedBytes;
                        }
                    }
                    // A final update reports the exact byte count, even when the last throttled
                    // update missed the tail.
                    updateProgress(downloadedBytes);
                }
                catch (IOException e)
                {
                    // Stream failures are rethrown as NetworkException, so run() shows the failed
                    // title.
                    throw new NetworkException(e);
                }
                finally
                {
                    if (in != null)
                    {
                        in.close();
                    }
                    if (out != null)
                    {
                        out.close();
                    }
                }
            }
            catch (IOException e)
            {
                // Logs IOExceptions raised while connecting, following redirects or creating the
                // temp file, then rethrows them to run().
                Log.e("FileDownloadService", "", e);
                throw e;
            }
            finally
            {
                // This block also runs on failure, so finishDownload posts the finished
                // notification first and run()'s catch then overwrites it with the failed title.
                connection.disconnect();
                connection = null;
                if (wifiLock != null)
                {
                    try
                    {
                        wifiLock.release();
                    }
                    catch (Throwable thr)
                    {
                        // Intentionally blank
                    }
                }
                finishDownload();
            }
            // Reached only when nothing above threw.
            onFinished(true);
        }

        public final void updateProgress(int bytes)
        {
            // A total of zero or less means the size is unknown, which turns the progress bar
            // indeterminate.
            int totalBytes = getTotalSize();
            // Sent with the context's sendBroadcast, unlike the state reply, which goes through
            // the local broadcast manager.
            Intent intent = new Intent("com.fenlerel.services.DownloadUpdater.update");
            intent.putExtra("progress", bytes);
            intent.putExtra("total", totalBytes);
            intent.putExtra("uri", getUrl());
            sendBroadcast(intent);
            boolean indeterminate = totalBytes <= 0;
            showNotification(getRunningTitle());
            notificationBuilder.setProgress(totalBytes, bytes, indeterminate);
            AppUtils.postNotification(FileDownloadService.this, notificationId, notificationBuilder.build());
        }

        public final void showIndeterminateProgress()
        {
            Intent intent = new Intent("com.fenlerel.services.DownloadUpdater.update");
            intent.putExtra("title", getFileTitle());
            intent.putExtra("uri", getUrl());
            sendBroadcast(intent);
            showNotification(getRunningTitle());
            notificationBuilder.setProgress(0, 0, true);
            AppUtils.postNotification(FileDownloadService.this, notificationId, notificationBuilder.build());
        }

        public final void finishDownload()
        {
            Intent intent = new Intent("com.fenlerel.services.DownloadUpdater.update");
            // Reports the expected size as the progress value, so listeners see 100 percent
            // whatever count was actually read.
            intent.putExtra("progress", getTotalSize());
            intent.putExtra("total", getTotalSize());
            intent.putExtra("uri", getUrl());
            intent.putExtra("finish", true);
            sendBroadcast(intent);

            // (finished download)
            showNotification(getFinishedTitle());
            notificationBuilder.setProgress(0, 0, false);
            final Intent tapIntent = getTapIntent();
            if (tapIntent != null)
            {
                // Uses request code 0 with FLAG_UPDATE_CURRENT, so an existing matching
                // PendingIntent takes this intent's extras.
                PendingIntent pendingIntent = PendingIntents.getActivityPendingIntent(0, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(pendingIntent);
            }
            notificationBuilder.setOngoing(false);
            notificationBuilder.setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                stopForeground(notificationId);
            }
            AppUtils.postNotification(FileDownloadService.this, notificationId, notificationBuilder.build());
        }

        public final void showNotification(String title)
        {
            // A random request code from 0 to 9999 keeps content intents of different tasks from
            // mapping to the same PendingIntent most of the time.
            int reqCode = (int) (Math.random() * 10000);
            Intent contentIntent = getContentIntent(FileDownloadService.this);
            notificationBuilder.setTicker(getTickerText());
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setOngoing(true);
            notificationBuilder.setOnlyAlertOnce(true);
            // A null content intent clears any intent set on the builder earlier.
            PendingIntent contentPendingIntent = contentIntent == null ? null : PendingIntents.getActivityPendingIntent(reqCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(contentPendingIntent);
            NotificationHelper.applyBaseStyle(notificationBuilder, R.drawable.notification_icon);
        }

        public final String getUrl()
        {
            // With no arguments the URL is null, and new URL(null) in download() then throws,
            // which leads to the failure path.
            return arguments != null ? arguments.getString("fileUrl") : null;
        }

        public final void prepareOutputFile() throws IOException
        {
            // Runs once per task; later calls keep the file that already exists.
            if (tempFile != null)
                return;

            String disposition;
            String fileName = null;
            boolean isFormatted = false;
            try
            {
                disposition = connection == null ? null : connection.getHeaderField("Content-Disposition");
                if (disposition != null)
                {
                    // Parses the header with the Apache HTTP parser; getName keeps only the last
                    // path part, so a filename of "dir/report.pdf" becomes "report.pdf". A parse
                    // error leaves fileName null.
                    HeaderElement dispositionElement = BasicHeaderValueParser.parseHeaderElement(disposition, BasicHeaderValueParser.DEFAULT);
                    NameValuePair param = dispositionElement.getParameterByName("filename");
                    if (param != null && param.getValue() != null)
                    {
                        fileName = new File(param.getValue()).getName();
                    }
                }
            }
            catch (Throwable err)
            {
                err.getMessage();
            }

            if (!TextUtils.isEmpty(fileName))
            {
                // Marks the name as coming from the server, which protects it from the component
                // check below.
                isFormatted = true;
            }
            else
            {
                Uri uri = Uri.parse(getUrl());
                String path = uri.getPath();
                // Strip a query part left in the path
                int queryIndex = path.indexOf('?');
                fileName = FileUtils2.getFileName(queryIndex > 0 ? path.substring(0, queryIndex) : path);
            }
            String extension = FileUtils2.getExtension(fileName);

            Component componentNeeded = Component.getFileComponent(extension);

            Component availableComponent = arguments != null ? (Component) arguments.getSerializable("fileComponent") : null;

            // A name taken from the URL is dropped when its extension maps to a component other
            // than the one the request declared; a header name is kept either way.
            if (availableComponent != null && !availableComponent.equals(componentNeeded) && !isFormatted)
            {
                fileName = null;
            }

            // Fallback name "temp", with an extension added when the request's MIME type maps to
            // one.
            if (fileName == null || fileName.isEmpty())
            {
                fileName = TEMP_FILE_NAME;
                String mime = arguments != null ? arguments.getString("fileMimeType") : null;
                String formatExt = MimeTypes.getExtensionForMimeType(mime);
                if (!TextUtils.isEmpty(formatExt))
                {
                    fileName = TEMP_FILE_NAME + "." + formatExt;
                }
            }
            String suffix = FileUtils2.getDotExtension(fileName);
            File directory = BaseApplication.getPublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            // File.createTempFile inserts a generated number between prefix and suffix, so each
            // call makes a new file; it throws IllegalArgumentException for prefixes under three
            // characters.
            tempFile = File.createTempFile(fileName, suffix, directory);
        }
    }
}
