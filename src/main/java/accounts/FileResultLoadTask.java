/*
 * Fetches the metadata of one cloud file in the background and hands the outcome back through a
 * callback. compute builds a FileId from the account and the key segment of the file URI, then
 * runs the files API call. onPostExecute stores the outcome in result under the object's lock and
 * then runs callback, so the callback can read result afterwards.
 */
package accounts;

import android.net.Uri;

import app.cloud.api.CloudCallTask;
import app.concurrent.ResultTask;
import files.api.FilesApi;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.io.ApiException;

public final class FileResultLoadTask extends ResultTask {
    public final Uri fileUri;
    public final Runnable callback;
    public final boolean forceRefresh;
    /**
     * Written under synchronized(this) in onPostExecute. It stays null when there is no files API
     * or when the call throws ApiException.
     */
    public FileResult result;
    public final Uri parentUri;
    public final boolean notifyOnError;

    public FileResultLoadTask(Uri fileUri, Runnable callback, boolean forceRefresh, Uri parentUri, boolean notifyOnError) {
        this.fileUri = fileUri;
        this.callback = callback;
        this.forceRefresh = forceRefresh;
        this.parentUri = parentUri;
        this.notifyOnError = notifyOnError;
    }

    @Override
    public final Object compute() {
        FileResult result = null;
        FilesApi api = BaseApplication.getLoginInstance().getFilesApi();
        String account = CloudUris.getAccount(this.fileUri);

        FileId fileId = CloudUris.createFileId(CloudUris.getKeySegment(this.fileUri), account);

        // Without a files API no call is made, and compute returns null.
        if (api != null) {
            try {
                CloudCallTask call = (CloudCallTask) (Object) api.fileResult(fileId);
                result = (FileResult) call.execute();
            } catch (ApiException e) {
            }
        }
        return result;
    }

    @Override
    public final void onPostExecute(Object obj) {
        FileResult fileResult = (FileResult) obj;
        // Stored before callback runs, so result is already set when the callback starts.
        synchronized (this) {
            this.result = fileResult;
        }
        callback.run();
    }
}
