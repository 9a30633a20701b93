/*
 * In the background, stores the first server RecentFile reply in AccountApi, then broadcasts that
 * recent info changed, along with a request to reload.
 */
package app.accounts;

import android.content.Intent;

import app.concurrent.VoidTask;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.AccountApi;

import java.util.List;

public final class RecentFileUpdater extends VoidTask {

    public final List files;

    public RecentFileUpdater(List files) {
        this.files = files;
    }

    @Override
    public void doInBackground() {

        // The list must be non-empty; makeRecent starts this task only for non-empty results.
        RecentFile recent = (RecentFile) files.get(0);
        String key = recent.getResult().getKey();
        AccountApi accountApi = UriOps.accountApi;
        accountApi.setRecentInfo(recent.getDate().getTime(), recent.getType(), key);
        Intent intent = new Intent("file_opened_recent_info_updated");
        intent.putExtra("EXTRA_REQUEST_LOAD", true);
        BroadcastHelper.localBroadcastManager.sendBroadcast(intent);
    }
}
