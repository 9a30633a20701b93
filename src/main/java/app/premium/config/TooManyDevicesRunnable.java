/*
 * Shows the too-many-devices payment error at most once, tracked by a boolean in the payment info
 * preferences. The dialog is built on the current activity, and its negative button leads to the
 * account dashboard through TooManyDevicesClickListener.
 */
package app.premium.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;
import com.fenlerel.registration2.LicenseManager;

import app.dialog.YesNoCheckboxDialog;
import app.util2.DialogUtils;
import prefs.PrefsStore;

public final class TooManyDevicesRunnable implements Runnable {
    @Override
    public void run() {
        SharedPreferences prefs =
                PrefsStore.getAppPrefs(LicenseManager.paymentInfoPrefsName);
        final String tooManyDevicesMessageKey = "PAYMENT_ERROR_TOO_MANY_DEVICES";
        boolean alreadyShown =
                prefs.getBoolean(tooManyDevicesMessageKey, false);
        if (!alreadyShown) {
            try {
                Activity activity =
                        BaseApplication.get().requireCurrentActivity();
                YesNoCheckboxDialog d =
                        new YesNoCheckboxDialog(activity,
                                R.string.payment_transfer_failed_title,
                                R.string.payment_too_many_devices_message);
                String button =
                        activity.getResources().getString(R.string.account_info_button);
                // This is the only button set here, and it goes on the negative slot with the
                // account info label.
                OnClickListener clickListener = new TooManyDevicesClickListener(activity);
                d.setButton(Dialog.BUTTON_NEGATIVE, button, clickListener);
                DialogUtils.showDialog(d);
                // The flag is stored only after showDialog returns. If getting the activity or
                // showing the dialog throws, nothing is stored and a later run tries again.
                PrefsStore.putBoolean(prefs, tooManyDevicesMessageKey, true);
            } catch (Exception ex) {
                // ignore
            }
        }
    }

}
