/*
 * Defines the package-scoped action that RtdnMessageHandler broadcasts locally when a subscription
 * notification should be shown; this receiver's own onReceive does nothing.
 */
package subscription.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlerel.android.BaseApplication;

public final class NotificationReceivedAction extends BroadcastReceiver {
    //Action of the new notification broadcast
    public static final String NOTIFICATION_RECEIVED_ACTION = BaseApplication.get().getPackageName() + ".NOTIFICATION_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
