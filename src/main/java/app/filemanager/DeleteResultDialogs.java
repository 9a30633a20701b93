/*
 * Shows the outcome of a delete once TagManager is ready. A caller-given completion runs in place
 * of the default, which is a non-cancelable dialog. That dialog has a full progress bar, a message
 * with the number of deleted entries, and a close button. The callback argument is accepted but
 * not used here.
 */
package app.filemanager;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ads.AdHelper;
import com.fenlerel.soldatra.R;

import app.dialog.MaterialProgressDialog;
import app.tagmanager.TagManager;
import app.util2.DialogUtils;
import filesource.FileEntry;

import java.util.List;

public final class DeleteResultDialogs {

    public static void showDeleteResult(
            final Activity activity,
            final List<FileEntry> entries,
            @NonNull final DeleteResultCallback cb,
            @Nullable final Runnable completion
        )
    {
        // Nothing runs until TagManager.runWhenReady invokes this Runnable; the second argument is
        // passed as null.
        TagManager.runWhenReady(new Runnable() {
            @Override
            public final void run() {
                // A non-null completion replaces the dialog entirely, so in that case no dialog is
                // shown.
                final Runnable r = completion != null ? completion : new Runnable() {
                    @Override
                    public void run()
                    {
                        MaterialProgressDialog d = new MaterialProgressDialog(activity);
                        d.setCancelable(false);
                        // The entry count is the format argument, so for three deleted entries the
                        // template receives 3.
                        String text = String.format(activity.getString(R.string.deleted_entries_success), entries.size());
                        d.setMessage(text);
                        d.progressStyle = 1;
                        d.progressFormat = null;
                        d.notifyProgressUpdate();
                        d.setIndeterminate(false);
                        d.setMax(100);
                        d.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.close), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which)
                            {
                                // The close button only calls AdHelper.checkInitialized.
                                AdHelper.checkInitialized();
                            }
                        });
                        DialogUtils.showDialog(d);
                        // The progress is set after showing, with max 100, so the bar appears full
                        // rather than filling up.
                        d.setProgress(100);
                    }
                };
                r.run();
            }
        }, null);
    }

    public interface DeleteResultCallback
    {
    }

}
