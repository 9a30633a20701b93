/*
 * Starts an activity for a file-open intent on behalf of a FileBrowserActivity, picking the
 * request code from the intent's target component. If no activity can handle the intent, it sends
 * an analytics event with the file extension, plus the double extension for compressed or backup
 * suffixes, then shows a centered long toast. A SecurityException is logged and reported through a
 * separate toast.
 */
package com.fenlerel.libfilemng;

import com.fenlerel.android.BaseApplication;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import analytics2.AnalyticsEvent;
import analytics2.Analytics;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.util.StringUtils;
import app.filebrowser2.FileOpener;
import app.settings.FeatureFlags;

import java.util.Locale;

public class LaunchRunnable implements Runnable {
    public final FileBrowserActivity activity;
    public final String fileName;
    public final Intent intent;

    public LaunchRunnable(FileBrowserActivity activity, String fileName, Intent intent) {
        this.activity = activity;
        this.fileName = fileName;
        this.intent = intent;
    }

    @Override
    public void run() {
        try {
            // For one build flavor, iWork extensions are sent into the same not-found handling as
            // a missing viewer, so the user sees the no-applications toast.
            if (FeatureFlags.getFlavor().equals("fileman_kyocera_featured") && fileName != null && StringUtils.isIWorkExtension(StringUtils.getFileExtension(fileName))) {
                throw new ActivityNotFoundException("IWork files are disabled for FC Kyocera!");
            }

            // the request code depends on the target activity
            int requestCode = 6;
            // Implicit intents keep code 6; a component whose class name matches the image viewer
            // gets 38, and one matching the fallback class gets 39.
            if (intent.getComponent() != null) {
                if (FileOpener.imageViewerActivity != null && FileOpener.imageViewerActivity.getName().equals(intent.getComponent().getClassName()))
                    requestCode = 38;
                else if (FileOpener.fallbackActivity != null && FileOpener.fallbackActivity.getName().equals(intent.getComponent().getClassName()))
                    requestCode = 39;
            }

            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            AnalyticsEvent ev = Analytics.createEvent("no_app_can_perform_this_action_error");
            final String ext;
            // A null fileName still sends the event, with an empty extension parameter.
            if (fileName != null) {
                ext = StringUtils.getFileExtension(fileName);
            } else {
                ext = "";
            }
            ev.putParam("file_extension", ext);
            try {
                if ("gz".equals(ext) || "xz".equals(ext) || "bz2".equals(ext) || "bak".equals(ext)) {
                    final String name = fileName;
                    int dot = name.lastIndexOf('.');
                    int dot2 = name.substring(0, dot).lastIndexOf('.');
                    // For "a.tar.gz", dot is 5 and dot2 is 1, so ext2 becomes "tar.gz"; for
                    // ".tar.gz", dot2 is 0 and nothing is added.
                    if (dot2 > 0) {
                        // extract e.g. "tar.gz" from "archive.tar.gz"
                        final String dbl = name.substring(dot2 + 1).toLowerCase(Locale.ENGLISH);
                        ev.putParam("ext2", dbl);
                    }
                }
            } catch (Throwable t) {
                // the double extension is optional
            }
            ev.sendMsEvent();
            Toast toast = Toast.makeText(BaseApplication.get(), R.string.noApplications, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        } catch (SecurityException e) {
            Debug.logException(e);
            BaseApplication.showLongToast(R.string.dropbox_stderr);
        }
    }
}
