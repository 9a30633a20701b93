/*
 * Firebase Cloud Messaging service. It logs each incoming message's sender, its optional
 * notification body and its data payload, then forwards the message and this service to the login
 * instance for handling. New registration tokens go to a freshly created
 * ConnectManager.DeviceRegistrar.
 */
package com.fenlerel.connect.client.push;


import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectManager;

import app.log.DebugLog;

public class PushListenerService extends FirebaseMessagingService
{

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // The sender is read from the extras of the message converted to an intent, under the
        // "from" key.
        DebugLog.logLine(-1, "PushListenerService", new StringBuilder("Message from: ").append(remoteMessage.toIntent().getExtras().getString("from")).toString());

        // Data-only messages carry no notification part, which is why this check is needed.
        if (remoteMessage.getNotification() != null) {
            DebugLog.logLine(-1, "PushListenerService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        DebugLog.logLine(-1, "PushListenerService", new StringBuilder("Message Notification Data: ").append(remoteMessage.getData()).toString());

        BaseApplication.getLoginInstance().onMessageReceived(remoteMessage, this);
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDeletedMessages()
    {
        super.onDeletedMessages();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onNewToken(String pendingToken)
    {
        // Each new token is sent to the server, unless it is empty or the one last sent.
        super.onNewToken(pendingToken);
        // A new registrar is created for each token and is not kept after the call.
        new ConnectManager.DeviceRegistrar().updateNotificationToken(pendingToken);
    }
}
