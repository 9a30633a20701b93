/*
 * compute passes true to prepareIntentData and hands back the same intent object it was given,
 * which onPostExecute then starts.
 */
package app.filebrowser.actions;

import android.content.Intent;

import app.concurrent.ResultTask;
import app.util.ActivityHelper;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.FcOfficeFiles;

/* 
 * It prepares the intent's data in the background, then starts the intent and closes
 * {@link FcOfficeFiles}.
 */

public final class OpenIntentTask extends ResultTask<Intent> {
    public final Intent intent;
    public final FcOfficeFiles files;

    public OpenIntentTask(final FcOfficeFiles files, final Intent intent) {
        this.files = files;
        this.intent = intent;
    }

    @Override
    public final Intent compute() {
        files.prepareIntentData(intent, true);
        return intent;
    }

    @Override
    public final void onPostExecute(final Intent intent) {
        // A SecurityException from starting the intent is reported through Debug and also
        // schedules a later finish; finish is then called in every case, so the activity closes
        // even when nothing started.
        try {
            ActivityHelper.startIntentFromApp(intent);
        } catch (SecurityException e) {
            files.finishLater();
            Debug.assertCause(e);
        }
        files.finish();
    }
}
