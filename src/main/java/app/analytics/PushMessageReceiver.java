/*
 * Broadcast receiver that wraps the intent extras in a Firebase RemoteMessage and passes it, as an
 * FcmMessage, to RtdnMessageHandler.
 */
package app.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import app.push.FcmMessage;
import subscription.notification.RtdnMessageHandler;

public final class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // An intent without extras is ignored.
        if (intent.getExtras() != null) {
            Bundle it = intent.getExtras();
            RemoteMessage remoteMessage = new RemoteMessage(it);
            RtdnMessageHandler.handleRtdnMessage(new FcmMessage(remoteMessage));
        }
    }
}
