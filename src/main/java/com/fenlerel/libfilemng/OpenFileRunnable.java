/*
 * Starts an activity for a file on the file browser's behalf and picks the request code by
 * comparing the intent's target component with the viewer and fallback classes held by FileOpener.
 * If no activity can handle the intent, or the channel check rejects an iWork file, it sends an
 * analytics event with the file's extension and shows a centred long toast. A SecurityException is
 * logged and answered with a short toast instead.
 */
package com.fenlerel.libfilemng;

import com.fenlerel.android.BaseApplication;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import app.fileopen.FileOpener;
import analytics2.AnalyticsEvent;
import analytics2.Analytics;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.util.SizeFormatter;

import java.util.Locale;

import config.AppSettings;

/**
 *
 * Runnable used to start an activity for a file.
 *
 */
public class OpenFileRunnable implements Runnable {

    /**
     * All three values are fixed at construction; fileName may be null, and run() checks it before
     * every extension lookup.
     */
    private final FileBrowserActivity activity;
    private final String fileName;
    private final Intent intent;

    /**
     * Creates a new instance of this class.
     *
     * @param activity {@link FileBrowserActivity} used to start the activity
     * @param fileName name of the file, is necessary to know the file extension
     * @param intent   {@link Intent} used to start the activity
     */
    public OpenFileRunnable(FileBrowserActivity activity, String fileName, Intent intent) {
        this.activity = activity;
        this.fileName = fileName;
        this.intent = intent;
    }

    @Override
    public void run() {
        try {
            // iWork files are not opened on Kyocera builds
            if (AppSettings.getChannel().equals("fileman_kyocera_featured")) {
                // Throwing here sends the blocked file through the same no-app handler below, so
                // it gets the same analytics event and toast.
                if (fileName != null && SizeFormatter.isIWork(SizeFormatter.getExtension(fileName)))
                    throw new ActivityNotFoundException("IWork files are disabled for FC Kyocera!");
            }

            // Code 6 is kept when the intent has no explicit component or matches neither class;
            // 38 and 39 mark the viewer and fallback targets.
            int requestCode = 6;
            if (intent.getComponent() != null && FileOpener.viewerActivityClass != null && FileOpener.viewerActivityClass.getName().equals(intent.getComponent().getClassName()))
                requestCode = 38;
            else if (intent.getComponent() != null && FileOpener.fallbackActivityClass != null && FileOpener.fallbackActivityClass.getName().equals(intent.getComponent().getClassName())) {
                requestCode = 39;
            }

            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            AnalyticsEvent event = Analytics.createEvent("no_app_can_perform_this_action_error");
            String extension = "";
            if (fileName != null)
                extension = SizeFormatter.getExtension(fileName);
            event.putParam("file_extension", extension);
            try {
                // Wrapper extensions also report the inner one: for "data.tar.gz" the prefix
                // "data.tar" has its dot at index 4, so ext2 becomes "tar.gz". A name like
                // ".tar.gz" has its dot at 0 and is skipped.
                if ("gz".equals(extension) || "xz".equals(extension) || "bz2".equals(extension) || "bak".equals(extension)) {
                    int dot = fileName.lastIndexOf('.');
                    String ext2 = fileName.substring(0, dot);
                    dot = ext2.lastIndexOf('.');
                    if (dot > 0) {
                        ext2 = fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH);
                        event.putParam("ext2", ext2);
                    }
                }
            } catch (Throwable e2) {
            }
            event.sendMsEvent();
            // The toast uses the application context and is centred vertically.
            Toast toast = Toast.makeText(BaseApplication.get(), R.string.noApplications, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        } catch (SecurityException ex) {
            // Avoid app crash in case of permission issues
            Debug.logWarning(ex);
            BaseApplication.showShortToast(R.string.dropbox_stderr);
        }
    }

}
