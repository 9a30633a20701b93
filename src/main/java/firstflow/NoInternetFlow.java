/*
 * Step shown when the device is offline. It opens the error dialog with a kind-0 DismissHandler,
 * which restarts the controller when the dialog is dismissed.
 */
package firstflow;

import android.app.Activity;

import app.network.NetworkUtils;
import crashreport.ErrorDialogs;

public final class NoInternetFlow extends FirstFlowStep {

    public NoInternetFlow() {

    }

    @Override
    public final boolean shouldShow(Activity activity) {
        return !this.isDone() && !NetworkUtils.isNetworkOnline();
    }

    @Override
    public final void show(final Activity activity) {
        ErrorDialogs.show(activity, new DismissHandler(activity, 0));
        // Marked done right away, so the step appears at most once until reset, even if the device
        // stays offline.
        this.setShown(true);
    }

    @Override
    public final String getPrefKey() {
        return "noInternetShownInFlow";
    }
}
