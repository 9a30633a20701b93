package eventlisteners;

import android.util.Log;

import com.fenlerel.android.ui.DateFormatUtils;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.util.ApiExecutionListener;

/**
 * When the "Ping" event has been sent, holds off the next ping for a day.
 */
public final class PingEventListener implements ApiExecutionListener {

    @Override
    public void onExecuted(ApiErrorCode errorCode) {
        // Only success sets the expiry, so a failed ping is retried on the next run.
        if (errorCode != null) {
            Log.w("AnonUtils", "could not send ping: " + errorCode);
            return;
        }
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
        DateFormatUtils.setExpiry("Ping", 24L * 60L * 60L * 1000L);
    }
}
