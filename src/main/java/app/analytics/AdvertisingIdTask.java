/*
 * Looks up the device advertising ID off the main thread, stores it in AnonUtils.advertisingId and
 * then starts DeviceInfoTask on the thread pool with that ID and the reportNow flag.
 */
package app.analytics;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.debug.DebugFlags;

import app.concurrent.ResultTask;

public final class AdvertisingIdTask extends ResultTask<String> {
    /**
     * Passed on as DeviceInfoTask's forceUpdate, so true makes it skip its refresh-period check.
     */
    public final boolean reportNow;

    public AdvertisingIdTask(final boolean reportNow) {
        this.reportNow = reportNow;
    }

    @Override
    public final String compute() {
        String adId = null;
        // Any Throwable from the lookup is logged and the task returns null, as it also does when
        // no Info comes back.
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(BaseApplication.get());
            if (info != null) {
                adId = info.getId();
            }
        } catch (Throwable t) {
            Log.e("AnonUtils", "while getting advertising id", t);
        }
        return adId;
    }

    @Override
    public final void onPostExecute(String result) {
        final String token = result;
        boolean reportNow = this.reportNow;
        boolean logsOn = DebugFlags.ANON_UTILS_LOGS.on;

        AnonUtils.advertisingId = token;

        new DeviceInfoTask(token, reportNow).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
