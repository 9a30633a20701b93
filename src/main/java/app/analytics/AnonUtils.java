/*
 * Static helpers for analytics reporting: push-token lookup, Play Services and account-restriction
 * checks, device-data reporting and event upload. The Firebase token is cached in
 * FirebasePreferences together with the sender ID it was obtained for. getFirebaseToken serves the
 * cached value while that ID still matches; otherwise it calls fetchFirebaseToken, which blocks
 * its worker thread until Firebase answers. reportDeviceData starts the chain AdvertisingIdTask
 * then DeviceInfoTask, and ActivityTrackingTask sends its events through logEvents.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.UserManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.api.Events;
import com.fenlerel.connect.common.util.ApiExecutionListener;
import com.fenlerel.login.ILogin;

import apicallbacks.ApiListenerAdapter;
import app.analytics2.AnalyticsHelper;
import app.concurrent.CallbackQueue;
import app.concurrent.VoidTask;
import app.connect.login.FeatureFlags;
import app.log.DebugLog;
import app.network.NetworkUtils;
import app.remote.ApiClient;
import prefs.PrefsStore;
import reporting.DeviceReporting;

import java.util.ArrayList;

public final class AnonUtils
{
    /**
     * Set by AdvertisingIdTask after each lookup; null until then or after a failed lookup.
     */
    @Nullable
    public static String advertisingId;

    /**
     * Only reads the stored token; nothing in this method fetches one.
     */
    public static String getHuaweiToken() {
        SharedPreferences prefs = PrefsStore.getPreferences("FirebasePreferences");

        return prefs.getString("HuaweiMessagesToken", null);
    }

    /**
     * Synchronized on the class, so concurrent callers fetch one at a time. Returns null without
     * Play Services or when FirebaseMessaging cannot be obtained; otherwise the result comes from
     * the token task after the wait below.
     */
    @WorkerThread
    public static synchronized String fetchFirebaseToken() {
        if (!isGooglePlayServicesAvailable())
            return null;

        final CallbackQueue queue = new CallbackQueue();
        FirebaseMessaging firebaseMessaging = null;
        try {
            firebaseMessaging = FirebaseMessaging.getInstance();
        } catch (Throwable e) {
            Debug.reportAssertCause(e);
        }

        if (firebaseMessaging == null)
            return null;

        final String appId = FeatureFlags.getFirebaseSenderId();
        final SharedPreferences preferences = PrefsStore.getPreferences("FirebasePreferences");
        String prevAppId = preferences.getString("FirebaseMessagesSenderId", null);
        // A stored sender ID that differs from the current one means the cached token belongs to
        // another sender, so the old token is deleted before a new one is requested; a failed
        // delete is only logged and the request still goes ahead.
        if (prevAppId != null && !prevAppId.equals(appId)) {
            try {
                firebaseMessaging.deleteToken();
            } catch (Exception e) {
                Log.e("AnonUtils", "Delete instanceId failed", e);
                e.printStackTrace();
            }
        }

        // Taken before the listener is added, as the listener may flush the queue at once.
        final int version = queue.version;
        Task<String> task = null;
        try {
            // The listener runs on success and failure alike and ends with queue.flushPending in
            // both cases, which is what releases the waiting thread below.
            task = firebaseMessaging.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public final void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful()) {
                        final String token;
                        if (task.getResult() != null)
                            token = task.getResult();
                        else
                            token = null;

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("FirebaseMessagesToken", token);
                        // A null token also clears the stored sender ID, so the next
                        // getFirebaseToken call will not match and will fetch again.
                        if (token != null)
                            editor.putString("FirebaseMessagesSenderId", appId);
                        else
                            editor.putString("FirebaseMessagesSenderId", null);
                        editor.apply();

                        com.android.billingclient.api.p_2.A();
                    } else {
                        Log.e("AnonUtils", "Unable to get Installation ID");
                    }
                    queue.flushPending();
                }
            });
        } catch (Exception e) {
            Log.e("AnonUtils", "Getting token failed", e);
            e.printStackTrace();
        }

        if (task != null) {
            // Block until the completion listener has run
            synchronized (queue) {
                // Waits until the queue's version moves past the value seen before the listener was
                // added. The loop covers spurious wakeups, and interrupts are ignored. If adding the
                // listener threw, task is null and there is no wait.
                while (queue.version == version) {
                    try {
                        queue.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }

        String result = null;
        try {
            // getResult on a failed task throws a RuntimeException, which is handled below, and
            // null is returned.
            if (task != null && task.getResult() != null) {
                result = task.getResult();
            }
        } catch (RuntimeException e) {
            // These two service-availability messages are logged with a trace through DebugLog;
            // any other message goes to the error log.
            if (e.getMessage() != null && (e.getMessage().contains("MISSING_INSTANCEID_SERVICE") || e.getMessage().contains("SERVICE_NOT_AVAILABLE"))) {
                DebugLog.logWithTrace("AnonUtils", e.getMessage(), e);
            } else {
                Log.e("AnonUtils", "Could not get FCM token! " + e);
            }
        }
        return result;
    }

    /**
     * False without Play Services; otherwise true unless the current user carries the
     * no_modify_accounts restriction.
     */
    public static boolean isAccountModificationAllowed() {
        if (!isGooglePlayServicesAvailable())
            return false;
        UserManager userManager = (UserManager) BaseApplication.get().getSystemService(Context.USER_SERVICE);
        return !userManager.getUserRestrictions().getBoolean("no_modify_accounts", false);
    }

    @WorkerThread
    public static String getFirebaseToken() {
        final String appId = FeatureFlags.getFirebaseSenderId();
        final SharedPreferences preferences = PrefsStore.getPreferences("FirebasePreferences");
        String prevAppId = preferences.getString("FirebaseMessagesSenderId", null);
        // Example: a stored sender ID equal to the current one returns the cached token with no
        // network call; a null current ID or a mismatch always goes through fetchFirebaseToken and
        // may block.
        String token = null;
        if (appId != null && appId.equals(prevAppId))
            token = preferences.getString("FirebaseMessagesToken", null);
        else
            token = fetchFirebaseToken();
        return token;
    }

    public static void reportDeviceData(final boolean reportNow) {
        new VoidTask() {
            @Override
            public final void doInBackground() {
                AnalyticsHelper analytics = (AnalyticsHelper) BaseApplication.get().getAppComponent();
                // Stops silently when device reporting is disabled, the network is offline or the
                // login instance does not report isBusy; nothing here retries later.
                if (!DeviceReporting.isEnabled() || !NetworkUtils.isNetworkOnline() || !BaseApplication.getLoginInstance().isBusy())
                    return;

                DebugLog.logLine(Log.DEBUG, "AnonUtils", "will report device data");

                // The advertising ID lookup runs on the thread pool and then starts DeviceInfoTask
                // with reportNow.
                new AdvertisingIdTask(reportNow).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }.execute();
    }

    public static void logEvents(ApiExecutionListener listener, Events.EventBean... eventBeans) {
        // Events are dropped silently when there is no login instance or it has no login settings.
        ILogin login = BaseApplication.getLoginInstance();
        if (login == null)
            return;
        if (login.getLoginSettings() == null)
            return;

        ArrayList<Events.EventBean> list = new ArrayList<>();

        for (Events.EventBean eventBean : eventBeans) {
            list.add(eventBean);
        }

        // The caller's listener gets the outcome through ApiListenerAdapter.
        ApiListenerAdapter wrappedListener = new ApiListenerAdapter(listener);

        ApiClient client = ConnectManager.createMsApplicationsRequest();
        Events service = client.getService(Events.class);
        // The return value of the service call is not used; the request is then taken from
        // client.createCall(), so the service method is called first.
        service.logEvents(list);
        client.createCall().execute(wrappedListener);
    }


    /**
     * Any result other than ConnectionResult.SUCCESS counts as unavailable.
     */
    public static boolean isGooglePlayServicesAvailable() {
        int ret = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BaseApplication.get());
        return ret == ConnectionResult.SUCCESS;
    }


}
