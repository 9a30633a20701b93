/*
 * Base background task for chat list network loads. doInBackground calls a subclass's fetchResults
 * and starts a background thread with a copy of the entries. It then delivers the result, tagged
 * with its request, to the owning ChatsLoader. A thrown failure becomes an error result, while a
 * null result or an asynchronously cancelled request delivers nothing.
 */
package app.chat.groups;

import androidx.annotation.Nullable;

import app.concurrent.BackgroundThread;
import app.concurrent.VoidTask;
import app.network.NetworkUtils;
import app.util2.AppUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.FolderNotFoundException;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public abstract class FolderLoadTask extends VoidTask {
    public static final int defaultFlags = 0;
    public final SearchState request;
    public final ChatsLoader owner;

    public FolderLoadTask(SearchState request, ChatsLoader owner) {
        this.request = request;
        this.owner = owner;
    }

    @Nullable
    public abstract ChatsLoadResult fetchResults();

    @Override
    public void doInBackground() {
        ChatsLoadResult result;
        try {
            result = fetchResults();
            // A null result, as when no service provider is logged in, ends the task without
            // delivering.
            if (result == null || result.sortedEntries == null) {
                return;
            }
            String dirName = request.searchText2;
            ArrayList sortedEntries = new ArrayList<>(result.sortedEntries);
            // The copied list keeps that thread's entries apart from the list in the delivered
            // result.
            BackgroundThread t = new BackgroundThread(new com.facebook.MultiActionRunnable(dirName, sortedEntries, 8));
            t.start();
        } catch (Throwable thr) {
            ApiException exception = thr instanceof ApiException ? (ApiException) thr : null;
            // Requests cancelled asynchronously end silently, with no error result.
            if (exception != null && exception.wasCanceledAsync()) {
                return;
            }

            // Being offline, an ExecutionException cause or a network error per AppUtils all map
            // to NetworkNotAvailableException. A missing entry maps to FolderNotFoundException.
            // Anything else is wrapped with the account folder error text.
            boolean networkError = !NetworkUtils.isNetworkOnline() || ((exception != null) && thr.getCause() instanceof ExecutionException) || AppUtils.isNetworkError(exception);

            Exception exception2 = null;
            if (networkError) {
                exception2 = new NetworkNotAvailableException();
            } else if (exception != null && exception.getApiErrorCode() == ApiErrorCode.faeEntryNotFound) {
                exception2 = new FolderNotFoundException();
            } else {
                exception2 = new Exception(BaseApplication.get().getString(R.string.error_text_while_cannot_access_account_folder), thr);
            }

            result = new ChatsLoadResult(exception2);
        }

        result.searchState = request;
        owner.deliverSorted(result, true);
    }
}
