/*
 * Click handler that flips the push notification test-topics mode and relabels a status view. The
 * new mode is written under the 'test_' key of PushNotifications.firebasePrefs, a refresh is
 * scheduled, and the label then reads 'Unsubscribe' while test mode is on and 'Subscribe' while it
 * is off.
 */
package app.accounts;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.monetization.PushNotifications;

public final class TestTopicsToggleListener implements View.OnClickListener
{
    public final TextView statusView;

    public TestTopicsToggleListener(TextView statusView)
    {
        this.statusView = statusView;
    }

    @Override
    public void onClick(View view)
    {
        // Any exception silently skips the remaining write or the label update.
        try
        {
            boolean isSetTestMode = !PushNotifications.isTestMode();
            boolean isTestMode = PushNotifications.isTestMode();
            if (isSetTestMode != isTestMode)
            {
                SharedPreferences preferences = PushNotifications.firebasePrefs;
                SharedPreferences.Editor editor = preferences.edit();
                final String TEST_FLAG_KEY = "test_";
                editor.putBoolean(TEST_FLAG_KEY, isSetTestMode);
                editor.apply();

                PushNotifications.scheduleRefresh();
            }

            // The label is read back from isTestMode after the write instead of from
            // isSetTestMode, so it follows whatever mode PushNotifications reports.
            String status = (PushNotifications.isTestMode() ? "Unsubscribe" : "Subscribe") + " to test topics";
            statusView.setText(status);
        }
        catch (Exception exc)
        {
        }
    }
}
