package com.fenlerel.office.monetization;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivity;
import com.fenlerel.apps.MsAppsClient;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumHintTapped;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.msgcenter.BaseMessageCenterController;
import com.fenlerel.office.fragment.msgcenter.CustomMessage;
import com.fenlerel.soldatra.R;
import com.fenlerel.web.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import app.analytics.NotificationHelper;
import app.analytics.Starter;
import app.core2.AppHelpers;
import app.log.DebugLog;
import app.premium.promo.CustomNotificationPrefs;
import app.tagmanager.TagManager;
import app.util2.AppUtils;
import app.util2.DialogUtils;
import app.util2.PendingIntents;
import prefs.PrefsStore;

/**
 * The custom messages of the maker's server (MsAppsClient "get-messages", under the remote-config
 * tag "customNotificationTag", the app's package by default) as notifications. In the
 * notification chain of EnumerateFilesService: postInit fetches the messages, onValue keeps them
 * in the message center and shows the first one that is due (meant for the notification bar,
 * within its validity window, neither read nor shown before), then runs the shown or the
 * not-shown callback. PushCustomNotification feeds a push's message in instead.
 */
public class CustomNotification implements Starter, MsAppsClient.Listener<List<MsAppsClient.CustomMsg>> {
    public static final boolean DEBUG_NOTIFICATION = DebugFlags.CUSTOM_NOTIFICATION_LOGS.on;
    public static final String ACTION = "com.fenlerel.ACTION_CUSTOM_NOTIFICATION";
    /**
     * In CustomNotificationPrefs: "shown_" + message id holds when its notification was shown.
     */
    public static final String SHOWN_PREFIX = "shown_";

    /**
     * Whether custom notifications are on: the remote config's "customNotificationsEnabled" for
     * fetched messages, the push's tag for a pushed one.
     */
    public boolean _enabled;
    public Runnable shownCallback;
    public Runnable notShownCallback;

    /**
     * Null when the user has turned notifications off, so the chain skips it.
     */
    @Nullable
    public static CustomNotification createInstance() {
        if (!AppHelpers.isPushEnabled()) {
            if (DEBUG_NOTIFICATION) {
                DebugLog.logLine(3, "CustomNotification", "push notifications are off");
            }
            return null;
        }
        return new CustomNotification();
    }

    /**
     * One notification a message: a newer one of the same message replaces it.
     */
    public static int getNotificationId(String messageId) {
        return (ACTION + messageId).hashCode();
    }

    @Override
    public void start(Runnable onShown, Runnable onNotShown) {
        shownCallback = onShown;
        notShownCallback = onNotShown;
        postInit();
    }

    public void postInit() {
        _enabled = TagManager.getBoolean("customNotificationsEnabled", true);
        if (DEBUG_NOTIFICATION) {
            DebugLog.logLine(3, "CustomNotification", "_enabled: " + _enabled);
        }
        if (!_enabled) {
            onValue(new MsAppsClient.Result<>(new ArrayList<>(), "disabled"));
            return;
        }
        String tag = TagManager.getStringOrDefault("customNotificationTag", BaseApplication.get().getPackageName());
        MsAppsClient.getCustomMessage(tag).executeAsync(this);
    }

    /**
     * The server's answer (null when the call failed).
     */
    @Override
    public void onValue(@Nullable MsAppsClient.Result<List<MsAppsClient.CustomMsg>> result) {
        boolean answered = result != null && result.getError() == null && result.getValue() != null;
        if (DEBUG_NOTIFICATION) {
            DebugLog.logLine(3, "CustomNotification", "onValue answered: " + answered
                    + (result != null && result.getError() != null ? " error: " + result.getError() : ""));
        }
        CustomMessage due = null;
        if (answered) {
            BaseMessageCenterController center = BaseMessageCenterController.createInstance();
            for (MsAppsClient.CustomMsg msg : result.getValue()) {
                if (msg == null || TextUtils.isEmpty(msg.getId())) {
                    continue;
                }
                CustomMessage message = new CustomMessage(msg);
                center.saveCustomMessage(message);
                if (due == null && message.isDisplayAsNotification() && message.isRunningNow()
                        && !center.isCustomMessageRead(message.getId()) && !wasShown(message.getId())) {
                    due = message;
                }
            }
            if (_enabled) {
                markCheckPassed();
            }
        }
        boolean shown = due != null && showNotification(due);
        DialogUtils.post(shown ? shownCallback : notShownCallback);
    }

    /**
     * This version has passed the check once; the first pass goes to the remote config as the
     * "customNotificationCheckPassed" tag (BasicBootReceiver clears both on an app update).
     */
    public static void markCheckPassed() {
        boolean firstPass = !CustomNotificationPrefs.isCustomNotificationPassed();
        PrefsStore.putBoolean(CustomNotificationPrefs.prefs, "isCustomNotificationCheckPassed", true);
        if (firstPass) {
            TagManager.putValue("customNotificationCheckPassed", Boolean.TRUE);
        }
    }

    public static boolean wasShown(String messageId) {
        return CustomNotificationPrefs.prefs.contains(SHOWN_PREFIX + messageId);
    }

    /**
     * Posts the message's notification; a tap goes through FBNotificationActivity, which marks it
     * read and opens its page (or the app).
     */
    public boolean showNotification(CustomMessage message) {
        Context context = BaseApplication.get();
        PremiumHintShown hintShown = null;
        String trackingId = message.getValue(CustomMessage.TRACKING_ID_TAG);
        if (!TextUtils.isEmpty(trackingId)) {
            hintShown = new PremiumHintShown();
            hintShown.setCta(PremiumTracking.CTA.NA);
            hintShown.setTrackingId(trackingId);
        }
        Intent intent = new Intent(context, FBNotificationActivity.class);
        intent.setAction(ACTION);
        intent.putExtra(ACTION + ".INTENT", createTargetIntent(message));
        intent.putExtra(ACTION + ".ID", message.getId());
        if (hintShown != null) {
            intent.putExtra("premium_hint_tapped", new PremiumHintTapped(hintShown));
        }
        int id = getNotificationId(message.getId());
        PendingIntent pending = PendingIntents.getActivityPendingIntent(id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = NotificationHelper.createPushBuilder();
        builder.setContentIntent(pending).setAutoCancel(true);
        String title = TextUtils.isEmpty(message.getTitle()) ? context.getString(R.string.app_name) : message.getTitle();
        String text = message.getSubtitle() != null ? message.getSubtitle() : "";
        Notification notification = NotificationHelper.buildContentNotification(builder, title, text, R.drawable.ic_logo);
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(id, notification);
        } catch (Throwable t) {
            if (DEBUG_NOTIFICATION) {
                DebugLog.logLine(3, "CustomNotification", "notify failed: " + t);
            }
            return false;
        }
        onNotification(notification, message, hintShown);
        return true;
    }

    /**
     * The message's page in the app's web view, or the app itself.
     */
    public static Intent createTargetIntent(CustomMessage message) {
        String url = message.getValue(CustomMessage.URL_TAG);
        Intent target;
        if (!TextUtils.isEmpty(url)) {
            target = new Intent(BaseApplication.get(), WebViewActivity.class);
            target.putExtra("fragment_key", "custom_notification_fragment");
            target.putExtra("uri_to_load", url);
            target.putExtra("title", message.getTitle());
            target.putExtra("show_progress_bar", true);
            target.putExtra("trackingID", message.getValue(CustomMessage.TRACKING_ID_TAG));
        } else {
            target = new Intent().setComponent(AppUtils.getMainActivityComponent());
        }
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return target;
    }

    /**
     * The message's notification is up: it is not shown again, and its hint is tracked.
     */
    public void onNotification(Notification notification, CustomMessage msg, @Nullable PremiumHintShown hintShown) {
        PrefsStore.putLong(CustomNotificationPrefs.prefs, SHOWN_PREFIX + msg.getId(), System.currentTimeMillis());
        if (hintShown != null) {
            hintShown.track();
        }
        if (DEBUG_NOTIFICATION) {
            DebugLog.logLine(3, "CustomNotification", "shown: " + msg.getId());
        }
    }
}
