/*
 * Drives the Dropbox OAuth2 PKCE sign-in on top of the SDK's AuthActivity. startLogin, on a worker
 * thread, records the account and calling task in PendingLogin.pending, enables this activity,
 * starts the flow and, when an account is given, blocks in awaitLogin. onCreate finishes at once
 * when restored or when nothing is pending, and otherwise hands the account a weak reference to
 * itself. finish consumes the pending record, copies the SDK credential into the account, returns
 * to the calling task and disables the component again.
 */
package app.dropbox;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.util.ActivityHelper;

import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.oauth.DbxCredential;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.jalbeVex.accounts.DropBoxAcc2;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

public final class VelleLioActivity extends AuthActivity {

    // The activity is enabled only while a login is in progress
    public static void setComponentEnabled(boolean enabled) {
        BaseApplication app = BaseApplication.get();
        ComponentName cn = new ComponentName(app, VelleLioActivity.class);
        app.getPackageManager().setComponentEnabledSetting(cn, enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    @MainThread
    public static void applyCredentials(DropBoxAcc2 account) {
        DbxCredential credentials = Auth.getDbxCredential();
        //noinspection deprecation
        String token = credentials != null ? credentials.getAccessToken() : null;

        // With no account, a new DropBoxAcc2 is made only when the SDK returned a token, so a
        // login that yields no token and has no account changes nothing.
        if (account == null) {
            if (token == null) {
                return;
            }

            account = new DropBoxAcc2(null);
        }

        // A missing credential on an existing account clears its access token.
        if (credentials != null) {
            account.setCredential(credentials);
        } else {
            account.setAccessToken(null, false);
        }
    }

    @WorkerThread
    public static void startLogin(@Nullable DropBoxAcc2 account) {
        BaseApplication app = BaseApplication.get();
        Activity activity = app.getCurrentActivity();
        // -1 means there was no current activity; finish skips moving a task to front for negative
        // ids.
        int taskId = activity != null ? activity.getTaskId() : -1;

        if (account != null) {
            account.prepareLogin();
        }

        // Must be set before the SDK opens this activity, because onCreate finishes immediately
        // when no login is pending.
        PendingLogin.pending.set(new PendingLogin(account, taskId));

        VelleLioActivity.setComponentEnabled(true);

        String appKey = app.getString(R.string.dropbox_app_key);
        Auth.startOAuth2PKCE(app, DropBoxAcc2.resolveAppKey(appKey), DropBoxAcc2.requestConfig);

        if (account != null) {
            account.awaitLogin();
        }
    }

    @Override
    public final void finish() {
        super.finish();

        // getAndSet consumes the record, so a repeated finish sees null and applies credentials
        // without an account.
        PendingLogin pending = PendingLogin.pending.getAndSet(null);
        if (pending != null) {
            DropBoxAcc2 account = pending.account;
            int taskId = pending.taskId;
            applyCredentials(account);
            if (taskId >= 0) {
                VersionCompatibilityUtils.get().moveTaskToFront(taskId);
            }
        } else {
            applyCredentials(null);
        }

        setComponentEnabled(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance does not continue the flow; it just finishes, which still runs the
        // credential hand-off in finish.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        PendingLogin pending = PendingLogin.pending.get();
        if (pending == null) {
            finish();
            return;
        }

        DropBoxAcc2 account = pending.account;
        if (account == null) {
            return;
        }

        synchronized (account) {
            account.loginActivity = new WeakReference<>(this);
        }
    }

    @Override
    public final void startActivity(Intent intent) {
        // The sign-in page of Dropbox's web host goes to the server of the setting, if there is one.
        if (intent.getData() != null && DropBoxAcc2.getServerUrl() != null)
            intent.setData(android.net.Uri.parse(DropBoxAcc2.toServerUrl(intent.getData().toString())));

        // On Chromebooks, on devices flagged as needing it, or with no default browser, http and
        // https pages open in the app's own browser activity instead.
        if (DeviceUtils.isChromebook() || VersionCompatibilityUtils.needsInternalBrowser() || DeviceUtils.hasNoDefaultBrowser()) {
            String scheme = intent.getScheme();
            if (scheme != null && scheme.startsWith("http")) {
                BaseApplication app = BaseApplication.get();
                intent.setComponent(new ComponentName(app, "com.fenlerel.web.VelleLioBrowser"));
                // its page: CustomBrowserFragment, which hands the db-<app key> redirect back here
                intent.putExtra("fragment_key", "CUSTOM_BROWSER_WEB_FRAGMENT");
            }
        }

        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ActivityHelper.showToast(-1);
            finish();
        }
    }

    public static final class PendingLogin {

        /**
         * Holds at most one login in progress, shared between startLogin and the activity
         * instance.
         */
        public static final AtomicReference<PendingLogin> pending = new AtomicReference<>();

        @Nullable
        public DropBoxAcc2 account;
        public int taskId;

        public PendingLogin(@Nullable DropBoxAcc2 account, int taskId) {
            this.account = account;
            this.taskId = taskId;
        }
    }
}
