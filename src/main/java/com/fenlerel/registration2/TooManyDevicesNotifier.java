/*
 * Shows the too-many-devices dialog at most once, with a log-in button that redirects to the
 * dashboard. A flag in the payment preferences records that it was shown.
 */
package com.fenlerel.registration2;

import com.fenlerel.soldatra.R;

import com.fenlerel.android.BaseApplication;
import android.app.Activity;
import android.content.SharedPreferences;

import com.fenlerel.content.SharedPrefsUtils;
import com.fenlerel.office.util.UiUtils;

import app.dialog.MessageDialog2;

public final class TooManyDevicesNotifier implements Runnable {
    @Override
    public final void run() {
        SharedPreferences prefs = SharedPrefsUtils.getSharedPreferences(SerialNumber2.PAYMENT_PREFS_NAME);
        if (!prefs.getBoolean("PAYMENT_ERROR_TOO_MANY_DEVICES", false)) {
            // Any exception, including one from finding the current activity, is swallowed and
            // leaves the flag unset, so a later run can try again.
            try {
                Activity activity = BaseApplication.get().requireCurrentActivity();
                MessageDialog2 messageDialog = new MessageDialog2(activity, R.string.valid_ms_account_uppercase, R.string.too_many_devices_logged_in);
                // -2 is DialogInterface.BUTTON_NEGATIVE.
                messageDialog.setButton(-2, activity.getResources().getString(R.string.log_in), new LoginRedirectClickListener(activity));
                UiUtils.showDialog(messageDialog);
                // Set only after showDialog returns, so a failed show is not recorded.
                SharedPrefsUtils.putBoolean2(prefs, "PAYMENT_ERROR_TOO_MANY_DEVICES", true);
            } catch (Exception ignored) {
            }
        }
    }
}
