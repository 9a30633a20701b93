package com.fenlerel.office.monetization;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivity;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.soldatra.R;

import app.analytics.NotificationHelper;
import app.analytics.Starter;
import app.log.DebugLog;
import app.tagmanager.TagManager;
import app.util2.AppUtils;
import app.util2.DialogUtils;
import app.util2.PendingIntents;
import prefs.PrefsStore;

/**
 * Brings back a user who has not opened the app for a while: the remote config gives the text
 * ("engagementNotificationMessage") and the days without an app start
 * ("engagementNotificationDays"). It is shown at most once per absence. In the notification
 * chain of EnumerateFilesService.
 */
public final class EngagementNotification implements Starter {
    public static final String PREFS_NAME = "engagementNotificationPrefs";
    public static final String LAST_OPEN_KEY = "lastAppOpenTime";
    public static final String LAST_SHOWN_KEY = "lastShownTime";
    public static final String PROMO_NAME = "engagement";
    public static final int NOTIFY_ID = -600;
    public static final long DAY_MILLIS = 24L * 3600 * 1000;

    public final String message;

    public EngagementNotification(String message) {
        this.message = message;
    }

    public static SharedPreferences getPrefs() {
        return PrefsStore.getPrefs(PREFS_NAME);
    }

    /**
     * Records the last user activity; fromCreate tells that the browser was created rather than
     * navigated.
     */
    public static void trackAppOpened(boolean fromCreate) {
        PrefsStore.putLong(getPrefs(), LAST_OPEN_KEY, System.currentTimeMillis());
        if (DebugFlags.ENGAGEMENT_NOTIFICATION_LOGS.on) {
            DebugLog.logLine(3, "EngagementNotification", "app opened, fromCreate=" + fromCreate);
        }
    }

    /**
     * Null when the remote config has no engagement text, so the chain skips it.
     */
    @Nullable
    public static EngagementNotification createInstance() {
        String message = TagManager.getStringOrEmpty("engagementNotificationMessage");
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        return new EngagementNotification(message);
    }

    @Override
    public void start(Runnable onFinished, Runnable onError) {
        SharedPreferences prefs = getPrefs();
        long now = System.currentTimeMillis();
        long lastOpen = prefs.getLong(LAST_OPEN_KEY, 0);
        long lastShown = prefs.getLong(LAST_SHOWN_KEY, 0);
        long days = TagManager.getInt("engagementNotificationDays", 7);
        // Only after a known app start, a long enough absence, and no notification since it.
        if (lastOpen > 0 && now - lastOpen >= days * DAY_MILLIS && lastShown < lastOpen) {
            PrefsStore.putLong(prefs, LAST_SHOWN_KEY, now);
            show();
        }
        DialogUtils.post(onFinished);
    }

    public void show() {
        Context context = BaseApplication.get();
        Intent intent = new Intent(context, FBNotificationActivity.class);
        intent.setAction("com.fenlerel.ENGAGEMENT_NOTIFICATION");
        intent.putExtra("promoName", PROMO_NAME);
        intent.putExtra("component", AppUtils.getMainActivityComponent());
        PendingIntent pending = PendingIntents.getActivityPendingIntent(NOTIFY_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = NotificationHelper.createPushBuilder();
        builder.setContentIntent(pending).setAutoCancel(true);
        NotificationHelper.applyBaseStyle(builder, R.drawable.ic_logo);
        String title = context.getString(R.string.app_name);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFY_ID, NotificationHelper.buildContentNotification(builder, title, message, R.drawable.ic_logo));
    }
}
