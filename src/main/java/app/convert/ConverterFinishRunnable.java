/*
 * Runnable bound to a ConverterActivity with two behaviours. Kind 0 must run on a background
 * thread: there it asks the license manager whether a premium upgrade is possible, then posts back
 * to the main thread to show either an upgrade dialog or a storage error dialog. Kind 1 and any
 * other kind simply finish the activity on whatever thread runs them.
 */
package app.convert;

import android.os.Looper;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.registration2.LicenseManager;

import java.util.Objects;


public final class ConverterFinishRunnable implements Runnable {
    public final int kind;
    public final ConverterActivity activity;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ConverterActivity self = this.activity;
                int defaultIndex = ConverterActivity.DEFAULT_INDEX;
                Objects.requireNonNull(self);
                // Must run off the main thread; the result is handed back to it
                Debug.checkAssert(Looper.getMainLooper().getThread() != Thread.currentThread());
                // Queried before posting, so the main-thread lambda only reads a captured boolean.
                boolean canUpgradeToPremium = LicenseManager.getInstance().getMdpProvider().canUpgradeToPremium();
                BaseApplication.mainHandler.post(() -> {
                    // Out of cloud storage: offer an upgrade when one is possible, otherwise
                    // only report the error.
                    if (canUpgradeToPremium)
                        self.helper.createUpgradeDialog(self, null);
                    else
                        self.helper.createStorageErrorDialog(self, null);
                });
                break;
            case 1:

            default:
                ConverterActivity activity = this.activity;
                activity.finish();
        }
    }

    public ConverterFinishRunnable(ConverterActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
