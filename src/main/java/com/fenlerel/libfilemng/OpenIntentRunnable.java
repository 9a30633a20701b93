/*
 * Starts a prepared intent from FileBrowserActivity for a result, choosing the request code from
 * the intent's target component. When the settings-URL flag equals the string checked, extensions
 * accepted by FileUtils2.isAppleIworkExtension are refused by throwing ActivityNotFoundException.
 * That exception shares the handling path of a real missing handler: an analytics event with the
 * file extension is sent and a centered long toast is shown. A SecurityException is reported and
 * shown as a short toast instead.
 */
package com.fenlerel.libfilemng;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;

import java.util.Locale;

import app.filebrowser.actions.FileOpener;
import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.features.FeatureFlags;
import app.util.FileUtils2;

public final class OpenIntentRunnable implements Runnable {
    public final FileBrowserActivity activity;
    public final String path;
    public final Intent intent;

    @Override public final void run() {
        try {
            String settingsUrl = FeatureFlags.getSettingsUrl();
            if (settingsUrl.equals("fileman_kyocera_featured")) {
                if (path != null && FileUtils2.isAppleIworkExtension(FileUtils2.getExtension(path))) {
                    throw new ActivityNotFoundException("IWork files are disabled for FC Kyocera!");
                }
            }

            // The default is 6; it becomes 38 when the component class equals
            // FileOpener.imageViewerActivity, or 39 when it equals FileOpener.fallbackActivity.
            // The null checks keep intents without a component, or unset static classes, on 6.
            int code = 6;
            if (intent.getComponent() != null &&
                    FileOpener.imageViewerActivity != null &&
                    FileOpener.imageViewerActivity.getName().equals(intent.getComponent().getClassName()))
                code = 38;
            else if (intent.getComponent() != null &&
                    FileOpener.fallbackActivity != null &&
                    FileOpener.fallbackActivity.getName().equals(intent.getComponent().getClassName()))
                code = 39;

            activity.startActivityForResult(intent, code);
        } catch (ActivityNotFoundException e) {
            // The extension is the empty string when path is null, so the event always carries the
            // "file_extension" parameter.
            String ext = "";
            AnalyticsEvent event = Analytics.createEvent("no_app_can_perform_this_action_error");
            if (null != path)
                ext = FileUtils2.getExtension(path);
            event.putParam("file_extension", ext);

            try {
                // For these outer suffixes the inner extension is recorded too. For example,
                // "/sdcard/report.tar.gz" cuts at ".gz", finds the dot before "tar" and records
                // "tar.gz". "a.gz" has no second dot, so first is -1 and no ext2 is added.
                if ("gz".equals(ext) ||
                        "xz".equals(ext) ||
                        "bz2".equals(ext) ||
                        "bak".equals(ext)) {
                    int last = path.lastIndexOf('.');

                    int first = path.substring(0, last).lastIndexOf('.');
                    if (0 < first) {
                        event.putParam("ext2", path.substring(first + 1).toLowerCase(Locale.ENGLISH));
                    }
                }
            } catch (Throwable ttt) {
            }

            event.sendMsEvent();

            Toast toast = Toast.makeText(BaseApplication.get(), R.string.noApplications_short, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        } catch (SecurityException see) {
            // The SecurityException is reported as an assertion cause before the short toast.
            Debug.reportAssertCause(see);
            BaseApplication.showShortToast(R.string.dropbox_stderr);
        }
    }

    public OpenIntentRunnable(FileBrowserActivity activity, String path, Intent i) {
        this.activity = activity;
        this.path = path;
        this.intent = i;
    }
}
