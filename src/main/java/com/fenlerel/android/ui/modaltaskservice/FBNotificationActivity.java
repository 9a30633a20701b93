/*
 * Trampoline activity started from notification taps. onCreate reports device data, reads the
 * intent's action, runs the one matching branch and then calls finish, so the activity does not
 * stay on screen. Branches mark message-center items as read, forward an Intent carried in the
 * extras, or build a new Intent for a premium, splash, subscriptions or file-browser screen,
 * tagged with source extras such as clicked_by and go_premium_flurry_source. A forwarded Intent is
 * launched only when IntentHelper.hasNoUriGrantFlags accepts it. An unmatched action only reports
 * device data and finishes.
 */
package com.fenlerel.android.ui.modaltaskservice;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.BaseSecureActivity;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumHintTapped;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.msgcenter.BaseMessageCenterController;
import com.fenlerel.registration2.LicenseManager;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;

import app.accounts.IntentActivity;
import app.analytics.AnonUtils;
import filesource.FileEntry;
import app.premium2.GoPremiumActivity;
import app.util.ActivityHelper;
import app.util.FileUtils2;
import app.util.IntentHelper;
import app.util2.AppUtils;
import subscription.notification.SubscriptionNotifications;

import java.io.Serializable;
import java.lang.reflect.Method;

/*
 * Handles taps on the app's notifications and dispatches each action to the matching screen.
 */

public class FBNotificationActivity extends BaseSecureActivity {


    /**
     * Opens the URI in a new task: a path ending in .apk goes to IntentActivity inside the app,
     * and any other path goes to the system ACTION_VIEW resolver. FLAG_ACTIVITY_NEW_TASK is set
     * because the caller passes a plain Context.
     */
    public static void openUri(Uri uri, Context activity) {
        Intent intent;
        if (FileUtils2.getDotExtension(uri.getPath()).equals(".apk")) {
            intent = new Intent(activity, IntentActivity.class);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
        }

        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityHelper.startContextSafe(activity, intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnonUtils.reportDeviceData(false);
        Intent intent = getIntent();
        String action = intent.getAction();

        if ("com.fenlerel.ACTION_MODAL_TASK".equals(action)) {
            // A missing extra reads as -1, so only ids of zero or more open the task progress.
            int taskId = getIntent().getIntExtra("com.fenlerel.taskId", -1);
            if (taskId >= 0) {
                VersionCompatibilityUtils.getInstance().showTaskProgress(taskId);
            }
        } else if ("com.fenlerel.ACTION_CHECK_FOR_UPDATE".equals(action)) {
            Uri uri = getIntent().getData();
            // The update message is marked read first, then the update link from the intent data
            // is opened.
            BaseMessageCenterController.createInstance().setUpdateMessageAsRead();
            openUri(uri, this);
        } else if ("com.fenlerel.ACTION_ACTION_GO_PREMIUM_PROMO".equals(action)) {
            // res stays null when there is neither an acceptable forwarded Intent nor a
            // PremiumScreenShown extra, and then nothing is launched.
            Intent res = null;

            Intent nIntent = getIntent();
            Serializable ser = getIntent().getSerializableExtra("premium_screen");
            PremiumScreenShown psShown = (ser instanceof PremiumScreenShown) ? (PremiumScreenShown) ser : null;
            Parcelable parc = nIntent.getParcelableExtra("intent");
            // A prebuilt Intent from the notification takes priority over building one. It is
            // reused only when it carries no URI grant flags, and it is tagged as a personal
            // promo.
            if (parc != null && IntentHelper.hasNoUriGrantFlags((Intent) parc)) {
                res = (Intent) parc;
                res.putExtra("notification_from_alarm", true);
                res.putExtra("go_premium_flurry_source", "Personal promo notification");
                res.putExtra("clicked_by", "Personal promo notification");
            } else if (psShown != null) {
                psShown.getScreen();

                // Builds a GoPremiumMD launch whose prevActivityIntent points back to the app's
                // main activity.
                ComponentName mainActivity = AppUtils.getMainActivityComponent();
                res = new Intent(this, GoPremiumMD.class);
                res.putExtra("started_from_notification", true);
                res.putExtra("prevActivityIntent", new Intent().setComponent(mainActivity));
                res.putExtra("go_premium_force_feature", nIntent.getStringExtra("go_premium_force_feature"));
                // A missing com.fenlerel.usage extra counts as true, so untagged notifications are
                // treated as usage notifications.
                boolean usageNotification = nIntent.getBooleanExtra("com.fenlerel.usage", true);
                if (usageNotification) {
                    res.putExtra("go_premium_flurry_source", "Usage notification");
                    res.putExtra("clicked_by", "Usage notification");
                } else {
                    // Non-usage notifications are split on whether notification_from_alarm is
                    // present, not on its value.
                    if (nIntent.hasExtra("notification_from_alarm")) {
                        res.putExtra("go_premium_flurry_source", "Personal promo notification");
                        res.putExtra("clicked_by", "Personal promo notification");
                    } else {
                        res.putExtra("go_premium_flurry_source", "Promo notification");
                        res.putExtra("clicked_by", "Promo notification");
                    }
                }
                // PurchasedFrom checks notification_from_alarm first, unlike clicked_by. Example:
                // a usage notification that also has notification_from_alarm gets clicked_by
                // "Usage notification" but PurchasedFrom "Personal promo notification".
                if (nIntent.hasExtra("notification_from_alarm")) {
                    res.putExtra("PurchasedFrom", "Personal promo notification");
                } else if (!usageNotification) {
                    res.putExtra("PurchasedFrom", "Promo notification");
                } else {
                    res.putExtra("PurchasedFrom", "PremiumFeatureNotification");
                }
                // The premium screen runs in its own task because this trampoline finishes right
                // away.
                res.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                res.putExtra("remove_task_on_finish", true);
            }
            if (res != null) {
                // The tapped-hint record is tracked here and passed on to the launched screen.
                final PremiumHintShown premiumHint = (PremiumHintTapped) intent.getSerializableExtra("premium_hint_tapped");
                if (premiumHint != null) {
                    premiumHint.track();
                    res.putExtra("premium_hint_tapped", premiumHint);
                }

                // Copies the premium_screen extra onto res; on a forwarded Intent this replaces
                // any value already stored under that key.
                res.putExtra("premium_screen", intent.getSerializableExtra("premium_screen"));
                // Two variants start their premium screen by reflection, using values read back
                // from res. Every other variant launches res directly.
                if (VersionCompatibilityUtils.isFileCommander()) {
                    final String purchaseFrom = res.getStringExtra("PurchasedFrom");
                    final Intent prevIntent = (Intent) res.getSerializableExtra("prevActivityIntent");
                    final boolean removeTask = res.getBooleanExtra("remove_task_on_finish", false);

                    // The reflective launch is gated by Debug.checkAssert(false). Any failure from
                    // lookup or invoke goes to Debug.assertCause instead of propagating out of
                    // onCreate.
                    if (Debug.checkAssert(false)) {
                        try {
                            String className = "com.fenlerel.files.GoPremium.GoPremiumFCSubscriptions";
                            // Class.forName and getMethod resolve a static start(Context, String,
                            // Intent, boolean) by name at run time, so the class need not be
                            // visible when compiling this file.
                            Class<?> cls = Class.forName(className);
                            Method method = cls.getMethod("start", Context.class, String.class, Intent.class, boolean.class);
                            method.invoke(null, (Context) this, purchaseFrom, prevIntent, removeTask);
                        } catch (Throwable e) {
                            Debug.assertCause(e);
                        }
                    }
                } else if (VersionCompatibilityUtils.isOffice()) {
                    final boolean removeTask = res.getBooleanExtra("remove_task_on_finish", false);
                    final Intent prevIntent = (Intent) res.getSerializableExtra("prevActivityIntent");

                    if (Debug.checkAssert(false)) {
                        try {
                            String className = "com.fenlerel.office.GoPremium.GoPremium";
                            Class<?> cls = Class.forName(className);
                            Method method = cls.getMethod("start", Activity.class, PremiumScreenShown.class, boolean.class, Intent.class, int.class);
                            // Passes psShown, which may be null when res came from a forwarded
                            // Intent, and -1 as the int argument.
                            method.invoke(null, (Activity) this, psShown, removeTask, prevIntent, -1);
                        } catch (Throwable e) {
                            Debug.assertCause(e);
                        }
                    }
                } else {
                    ActivityHelper.startActivitySafe(this, res);
                }
            }
        } else if ("com.fenlerel.ACTION_DORMANT_USER_NOTIFICATION".equals(action)) {
            // Relaunches the splash component named in the extras with the same action and a skip
            // count of 1. Nothing starts when the component extra is missing.
            ComponentName splashClzz = getIntent().getParcelableExtra("component");
            if (splashClzz != null) {
                Intent splashIntent = new Intent().setComponent(splashClzz);
                splashIntent.setAction("com.fenlerel.ACTION_DORMANT_USER_NOTIFICATION");
                splashIntent.putExtra("EXTRA_SPLASH_SCREEN_SKIP_N_ACTIVITIES_WHEN__COUNTING", 1);
                ActivityHelper.startActivitySafe(this, splashIntent);
            }

        } else if ("com.fenlerel.ENGAGEMENT_NOTIFICATION".equals(action)) {
            Intent dataIntent = getIntent();

            dataIntent.getStringExtra("promoName");

            // Same as the dormant-user branch, except that the splash Intent carries no action.
            ComponentName splashClzz = dataIntent.getParcelableExtra("component");
            if (splashClzz != null) {
                Intent splashIntent = new Intent().setComponent(splashClzz);
                splashIntent.putExtra("EXTRA_SPLASH_SCREEN_SKIP_N_ACTIVITIES_WHEN__COUNTING", 1);
                ActivityHelper.startActivitySafe(this, splashIntent);
            }

        } else if ("com.fenlerel.ACTION_CUSTOM_NOTIFICATION".equals(action)) {
            Intent nIntent = getIntent();
            Parcelable p = nIntent.getParcelableExtra("com.fenlerel.ACTION_CUSTOM_NOTIFICATION.INTENT");
            String id = nIntent.getStringExtra("com.fenlerel.ACTION_CUSTOM_NOTIFICATION.ID");
            // The message is marked read only when an id is present, whether or not the carried
            // Intent can be launched.
            if (id != null) {
                PremiumHintShown premiumHint = (PremiumHintTapped) nIntent.getSerializableExtra("premium_hint_tapped");
                BaseMessageCenterController.createInstance().setCustomMessageAsRead(id, premiumHint, BaseMessageCenterController.CustomMessageSource.NOTIFICATION);
            }
            // The instanceof check rejects a missing or non-Intent extra. Launch errors are caught
            // and printed, so finish still runs.
            if (p instanceof Intent && IntentHelper.hasNoUriGrantFlags((Intent) p)) {
                try {
                    ActivityHelper.startActivitySafe(this, (Intent) p);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

        } else if ("com.fenlerel.ACTION_ONGOING_SHORTCUTS_NOTIFICATION".equals(action)) {
            Intent nIntent = getIntent();
            // Reuses the custom-notification extra keys, but this branch reads the ID as an int.
            Parcelable p = nIntent.getParcelableExtra("com.fenlerel.ACTION_CUSTOM_NOTIFICATION.INTENT");
            if (p instanceof Intent && IntentHelper.hasNoUriGrantFlags((Intent) p)) {
                try {
                    ActivityHelper.startActivitySafe(this, (Intent) p);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            int notificationId = nIntent.getIntExtra("com.fenlerel.ACTION_CUSTOM_NOTIFICATION.ID", -1);
            // An id of 0, or a missing id that reads as -1, skips cancelling, so the notification
            // stays in the bar.
            if (notificationId > 0) {
                //cancel icon from notification bar
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
            }


        } else if ("com.fenlerel.SUBSCRIPTION_INFO".equals(action)) {
            Intent nIntent = getIntent();
            // Each missing extra falls back to a value kept by SubscriptionNotifications: the
            // product id to the last_iap preference, and the cancellation to getLastCancellation.
            String productId = nIntent.getStringExtra("iap");
            if (productId == null)
                productId = SubscriptionNotifications.prefs.getString("last_iap", null);
            String command = nIntent.getStringExtra("command");
            String cancellation = nIntent.getStringExtra("cancellation");
            if (cancellation == null)
                cancellation = SubscriptionNotifications.getLastCancellation();
            int period = SubscriptionNotifications.getWinBackPeriod();

            // A null or empty command is replaced by the last notification type before the
            // analytics event is sent.
            String stringNotificationType = TextUtils.isEmpty(command) ? SubscriptionNotifications.getLastNotification() : command;

            AnalyticsEvent event = Analytics.createEvent("subscription_notification_tapped");
            event.putParam("type", stringNotificationType);
            event.sendMsEvent();
            // The default target is the subscriptions screen for productId. It is replaced below
            // when the saved validity source matches or a win-back case applies.
            Intent res = SubscriptionNotifications.buildSubscriptionsIntent(productId);
            // The win-back period selects the case: voluntary cancellation needs period 2,
            // involuntary with period 0 gets the regular offer, and involuntary with period 1 gets
            // the promo. Example: involuntary with period 1 sets only
            // winBackPeriodCustomerInvoluntaryPromo.
            boolean winBackCustomerVoluntary = SubscriptionNotifications.voluntaryKey.equals(cancellation) && period == 2;
            boolean winBackCustomerInvoluntary = SubscriptionNotifications.involuntaryKey.equals(cancellation) && period == 0;
            boolean winBackPeriodCustomerInvoluntaryPromo = SubscriptionNotifications.involuntaryKey.equals(cancellation) && period == 1;
            boolean isBIPrivate = LicenseManager.paymentsDebugEnabled;
            boolean sourceSub = Payments.FeaturesResult.ValiditySource.key == LicenseManager.readSavedValiditySource();
            if (sourceSub || winBackCustomerVoluntary || winBackCustomerInvoluntary || winBackPeriodCustomerInvoluntaryPromo) {
                res = new Intent();
                // The file browser is addressed by class name, and SINGLE_TOP lets an instance
                // already on top receive the intent instead of a new one being created.
                res.setComponent(new ComponentName(BaseApplication.get(), "com.fenlerel.office.files.FileBrowser"));
                res.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                res.setAction("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE");
                String clicked_by;
                Uri uri;
                // Checks run in this order, so the first true case wins. The last branch is
                // reached only through sourceSub.
                if (winBackCustomerVoluntary) {
                    uri = FileEntry.voluntaryNotificationUri;
                    clicked_by = "Win back customer voluntary with promo";
                } else if (winBackCustomerInvoluntary) {
                    uri = FileEntry.involuntaryRegularNotificationUri;
                    clicked_by = "Win back customer involuntary";
                } else if (winBackPeriodCustomerInvoluntaryPromo) {
                    uri = FileEntry.involuntaryPromoNotificationUri;
                    clicked_by = "Win back customer involuntary promo";
                } else {
                    uri = FileEntry.subKeyNotificationUri;
                    clicked_by = "Win back customer subscription key";
                }
                res.setData(uri);

                // A shown hint becomes a tapped hint, is tracked, and travels with the launch.
                Serializable premiumHintShown = intent.getSerializableExtra("premium_hint_shown");
                if (premiumHintShown instanceof PremiumHintShown) {
                    PremiumHintTapped hint = new PremiumHintTapped((PremiumHintShown) premiumHintShown);
                    hint.track();
                    res.putExtra("premium_hint_tapped", hint);
                }
                res.putExtra("clicked_by", clicked_by);

            }
            // Repeats the command fallback used above, then clears the posted notification if it
            // matches that type.
            String commandType = intent.getStringExtra("command");
            if (TextUtils.isEmpty(commandType))
                commandType = SubscriptionNotifications.getLastNotification();
            SubscriptionNotifications.clearNotificationIfMatches(commandType, false);
            // Launched with the application context rather than this activity, which finishes
            // right after.
            ActivityHelper.startContextSafe(BaseApplication.get(), res);


        } else if ("com.fenlerel.NOT_ENOUGH_STORAGE".equals(action)) {
            // Only a PremiumHintShown extra leads to the premium screen; otherwise the activity
            // just finishes.
            Serializable premiumHintShown = getIntent().getSerializableExtra("premium_hint_shown");
            if (premiumHintShown instanceof PremiumHintShown) {
                PremiumHintTapped ph = new PremiumHintTapped((PremiumHintShown) premiumHintShown);
                ph.track();
                GoPremiumActivity.startGoPremium(this, new PremiumScreenShown(ph));
            }

        } else if ("com.fenlerel.ACTION_SUBSCRIPTION_REMINDER".equals(action)) {
            Serializable ser = getIntent().getSerializableExtra("premium_screen");
            PremiumScreenShown pscreen = (ser instanceof PremiumScreenShown) ? (PremiumScreenShown) ser : null;

            ser = getIntent().getSerializableExtra("premium_hint_tapped");
            // Both extras must be present and of the right type. If either is missing,
            // Debug.assertNow is called and no screen opens, though a present hint is still
            // tracked first.
            PremiumHintShown phShown = (ser instanceof PremiumHintTapped) ? (PremiumHintTapped) ser : null;
            if(phShown!=null)
                phShown.track();

            if (pscreen == null || phShown == null) {
                Debug.assertNow();
            } else {
                GoPremiumActivity.startGoPremium(this, pscreen);
            }
        }

        // Runs after every branch and closes this trampoline activity.
        finish();
    }

}
