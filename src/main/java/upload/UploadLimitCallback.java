package upload;

import android.app.Activity;

import com.fenlerel.android.BaseApplication;

import accounts.CloudUris;
import app.files.actions.UploadLimitRunnable;

/**
 * Answer of CloudUris.checkUploadLimit for a file that is over the upload limit: the upload-limit
 * dialog for that file is shown on the main thread, and the answer (whether a higher plan allows
 * the file) decides whether the dialog may be dismissed.
 */
public final class UploadLimitCallback implements CloudUris.BooleanCallback {
    public final String fileName;
    public final Activity activity;

    public UploadLimitCallback(String fileName, Activity activity) {
        this.fileName = fileName;
        this.activity = activity;
    }

    @Override
    public void onResult(boolean result) {
        BaseApplication.mainHandler.post(new UploadLimitRunnable(fileName, result, activity));
    }
}
