/*
 * Listens for download progress broadcasts and drives the listening activity. A broadcast with a
 * title signals a started download, a completed one finishes the activity, and any other progress
 * resets its state. The listener must also be a BaseIntentActivity, since both branches cast it.
 */
package app.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.accounts.BaseIntentActivity;

public final class DownloadUpdateReceiver extends BroadcastReceiver {
    public UpdateListener listener;

    public DownloadUpdateReceiver(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.fenlerel.services.DownloadUpdater.update")) {
            String fileUrl = intent.getStringExtra("uri");
            String title = intent.getStringExtra("title");
            boolean finish = intent.getBooleanExtra("finish", false);
            if (title != null) {
                listener.onDownloadStarted();
            }

            int progress = intent.getIntExtra("progress", 0);
            // A default total of 1 keeps a broadcast without progress extras from counting as done
            // (0 >= 1 is false); progress 100 of 100 finishes, and with total 0 only the finish
            // flag ends it.
            int total = intent.getIntExtra("total", 1);
            if (finish || (total > 0 && progress >= total)) {
                BaseIntentActivity activity = (BaseIntentActivity) listener;
                // Ignore updates that belong to another download
                if (fileUrl != null && activity.fileUrl != null && !fileUrl.equals(activity.fileUrl))
                    return;

                // After this the activity's URL is null, so later broadcasts are no longer
                // filtered by URL.
                activity.fileUrl = null;
                activity.finish();
            } else {
                ((BaseIntentActivity) listener).initState();
            }
        }
    }

    public interface UpdateListener {
        void onDownloadStarted();
    }
}
