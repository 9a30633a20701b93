package v1;

import android.widget.Toast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

/**
 * Shown over the store after billing was found unavailable and the store was opened: the purchase
 * could not start, so the user is told why the store came up.
 */
public enum StoreRedirectFollowUp implements Runnable {
    INSTANCE;

    @Override
    public void run() {
        Toast.makeText(BaseApplication.get(), R.string.go_premium_error, Toast.LENGTH_LONG).show();
    }
}
