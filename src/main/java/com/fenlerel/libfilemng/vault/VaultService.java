/*
 * Foreground service that shows an ongoing, indeterminate vault-creation notification while it
 * runs. running records whether the service is started. stopRequested, when set before the start
 * command arrives, makes the service leave the foreground and stop right after starting, and the
 * flag is then cleared.
 */
package com.fenlerel.libfilemng.vault;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import app.analytics.NotificationHelper;
import app.util2.AppUtils;

public class VaultService extends Service
{
    public static boolean running;
    public static boolean stopRequested;

    @Nullable
    @Override
    public IBinder onBind( Intent intent )
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        running = false;
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        running = true;

        NotificationCompat.Builder builder = NotificationHelper.createServiceBuilder();
        NotificationHelper.applyBaseStyle( builder, R.drawable.ic_soldatra_white );

        Notification notification = builder
                .setContentTitle( BaseApplication.getStringById( R.string.fc_creating_vault ) )
                .setLargeIcon( BitmapFactory.decodeResource( getResources(), R.drawable.ic_logo ) )
                .setOngoing( true )
                .setProgress( 0, 0, true )
                .setPriority( NotificationCompat.PRIORITY_HIGH )
                .build();

        // 7777 is the notification id. Foreground is entered before the stop check, so a requested
        // stop still goes through startForegroundCompat first.
        AppUtils.startForegroundCompat( this, 7777, notification );

        if ( stopRequested )
        {
            stopForeground( true );
            stopSelf();
        }

        stopRequested = false;

        // START_NOT_STICKY means the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }
}
