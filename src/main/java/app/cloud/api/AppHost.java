package app.cloud.api;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.client.auth.AccountAddReceiver;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.client.auth.AuthenticatorUtilsKt;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.client.connect.StateHashReceiver;
import android.content.IntentFilter;
import com.fenlerel.connect.common.beans.PlatformsInfo;
import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginActivity;
import com.fenlerel.login.LoginContext;
import com.fenlerel.soldatra.R;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.connect.ConnectLog;
import app.connect.WaitDialogWrapper;
import app.connect.login.ApiConnection;
import app.connect.login.ProfileNames;
import app.prefs.ActionListener;
import app.prefs.LoginEvent;
import app.prefs.LoginState;
import app.prefs.OnDoneListener;
import app.prefs.PreferenceStore;
import app.prefs.RefreshListener;
import app.push.FcmMessage;
import app.remote.ApiCall;
import app.remote.ApiResult;
import app.remote.ErrorCallback;
import app.remote.ResultCallback;
import app.task2.PairRunnable;
import app.tasks.TaskRunnable;
import connectcore.ConnectUser;
import files.api.FilesApi;
import subscription.notification.RtdnMessageHandler;

/**
 * The app's login: the ILogin that BaseApplication hands out, built by LoginFactory over a
 * ConnectManager. Connect events reach the app's own handling (TaskRunnable) and the registered
 * login-state listeners (PairRunnable); the request clients of the files and groups services are
 * made here from the signed-in user.
 */
public final class AppHost implements ILogin {

    /**
     * The login context of the app (a LoginSession), as given to the ConnectManager.
     */
    public static final class Holder {
        public final LoginContext value;

        public Holder(LoginContext value) {
            this.value = value;
        }
    }

    @NonNull
    public final ConnectManager connectManager;
    public final Holder holder;
    public final List<LoginStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Callbacks waiting for the next sign-in.
     */
    public final List<Runnable> afterLogin = new ArrayList<>();
    @Nullable
    public String pendingEmail;

    public AppHost(@NonNull ConnectManager connectManager) {
        this.connectManager = connectManager;
        this.holder = new Holder(connectManager.loginProvider);
        connectManager.eventListeners.add(this::onConnectEvent);
        connectManager.initialize();
        // keeps this manager's user in step with USER_CHANGED broadcasts of other managers
        BroadcastHelper.localBroadcastManager.registerReceiver(new StateHashReceiver(connectManager),
                new IntentFilter(BroadcastHelper.Type.getAction(BroadcastHelper.Type.USER_CHANGED)));
    }

    @AnyThread
    public void onConnectEvent(@NonNull ConnectEvent event) {
        new TaskRunnable(this, event, 2).run();
        // the login listeners hear of it on the main thread, after the account change that
        // TaskRunnable broadcast (the browser opens its drive tab on it)
        BaseApplication.mainHandler.post(new PairRunnable(this, event, 2));
        if (event.type == ConnectEvent.Type.loggedOut) {
            setShowSignInMessage(false);
            app.connect.ConnectPrefs.putBoolean(SIGN_OUT_MESSAGE, true);
        }
        if (event.type == ConnectEvent.Type.loggedIn) {
            setShowSignInMessage(true);
            clearSignOutMessage();
            final List<Runnable> pending;
            synchronized (afterLogin) {
                pending = new ArrayList<>(afterLogin);
                afterLogin.clear();
            }
            for (Runnable r : pending) {
                BaseApplication.mainHandler.post(r);
            }
        }
    }

    // region api client

    @Nullable
    @Override
    public ProfileSaver getApiClient() {
        ConnectUser user = connectManager.getUser();
        return user != null ? new ProfileSaver(new ApiConnection(user.platform)) : null;
    }

    /**
     * The files service of the signed-in user, or null when nobody is signed in.
     */
    @Nullable
    public FilesApi getFilesApi() {
        return getAccountStorage();
    }

    @Nullable
    public FilesApi getApi() {
        return getAccountStorage();
    }

    /**
     * The groups (chats) service of the signed-in user, or null when nobody is signed in.
     */
    @Nullable
    public GroupsApiClient getServiceProvider() {
        ConnectUser user = connectManager.getUser();
        return user != null ? new GroupsApiClient(new ApiConnection(user.platform)) : null;
    }

    // endregion

    // region account

    @Nullable
    @Override
    public String getAccountId() {
        return connectManager.getAccountId();
    }

    @Nullable
    public String getUserId() {
        return getAccountId();
    }

    @Nullable
    private UserProfile getProfile() {
        ConnectUser user = connectManager.getUser();
        return user != null ? user.getProfile() : null;
    }

    /**
     * The name of the signed-in account: its email, else its phone number, else its name.
     */
    @Override
    public String getAccountName() {
        UserProfile profile = getProfile();
        if (profile == null) {
            return null;
        }
        if (!TextUtils.isEmpty(profile.getEmail())) {
            return profile.getEmail();
        }
        if (!TextUtils.isEmpty(profile.getPhoneNumber())) {
            return profile.getPhoneNumber();
        }
        return profile.getName();
    }

    @Nullable
    @Override
    public Drawable getAvatar() {
        if (connectManager.userPhotos == null || !connectManager.hasUser()) {
            return null;
        }
        return connectManager.userPhotos.getPhotoDrawable(R.attr.mscDefaultUserPicNavDrawer);
    }

    /**
     * The files service without a user (requests carry no token).
     */
    @Override
    public FilesApi getLocalStorage() {
        return new ConnectFilesApi(new ApiConnection(connectManager.createRequest()));
    }

    @Nullable
    @Override
    public FilesApi getAccountStorage() {
        ConnectUser user = connectManager.getUser();
        return user != null ? new ConnectFilesApi(new ApiConnection(user.platform)) : null;
    }

    @Override
    public LoginMarker getLoginSettings() {
        return new ConnectManager.EmptyLoginListener();
    }

    @NonNull
    @Override
    public String getDisplayName() {
        UserProfile profile = getProfile();
        if (profile == null) {
            return "";
        }
        String name = profile.getName();
        return !TextUtils.isEmpty(name) ? name : (getAccountName() != null ? getAccountName() : "");
    }

    @Override
    public void reloadAccount() {
        refreshUser(null);
    }

    /**
     * Sign-in is always restored at start from the stored token, so there is nothing to switch.
     */
    @Override
    public void setAutoLogin(boolean autoLogin) {
        ConnectLog.log("setAutoLogin", autoLogin);
    }

    /**
     * A sign-in with another account changed the system account: the maker's other apps that
     * share it (AccountAddReceiver) compare its token keys with theirs and reload their user. As
     * with a password change, they are told only once the receiver has been set up.
     */
    @Override
    public void setAccountChanged(boolean changed) {
        if (changed && AccountAddReceiver.INSTANCE.getInitGuard().isInitialized()) {
            BaseApplication.get().sendBroadcast(new Intent("com.fenlerel.connect.client.auth.FENLEREL_ACCOUNTS_CHANGED")
                    .putExtra("com.fenlerel.connect.client.auth.TOKEN_KEYS", AccountManagerUtilsKt.getTokenKeys())
                    .setFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES), "com.fenlerel.connect.client.auth.permission.ACCOUNTS");
        }
    }

    // endregion

    // region dialogs

    @Nullable
    @Override
    public Dialog createSignInDialog(boolean checkFirst, boolean createSession, boolean showWhatsNew) {
        return connectManager.showLoginDialog(false, 0, true, pendingEmail, null, false);
    }

    @Nullable
    @Override
    public Dialog createLoginDialog(boolean checkFirst, boolean createSession, @Nullable String redirectFlags, int actionSrc, boolean showWhatsNew) {
        return connectManager.showLoginDialog(false, actionSrc, true, redirectFlags, null, false);
    }

    /**
     * The sign-in dialog, shown at once.
     */
    @Nullable
    public Dialog showAccountDialog(boolean signUp, boolean noSlideUp, boolean showCloseButton) {
        return connectManager.showLoginDialog(signUp, 0, showCloseButton, pendingEmail, null, noSlideUp);
    }

    /**
     * Shows the sign-in (or sign-up) dialog; for a signed-in user, the account settings.
     */
    @Override
    public void showLogin(boolean showCloseButton, boolean noSlideUp, boolean signUp) {
        if (isLoggedIn()) {
            connectManager.showSettingsDialog(getAccountName());
            return;
        }
        connectManager.showLoginDialog(signUp, 0, showCloseButton, pendingEmail, null, noSlideUp);
    }

    @Nullable
    @Override
    public Dialog createAccountDialog(@Nullable String textForPrompt, int acountSelectionFlags, OnDoneListener onDoneListener, boolean skipAccountOnError) {
        return connectManager.showLoginDialog(false, acountSelectionFlags, true, pendingEmail, onDoneListener, false);
    }

    @Nullable
    @Override
    public Dialog createDialog(int id) {
        return connectManager.showLoginDialog(false, id, true, pendingEmail, null, false);
    }

    @Override
    public void dismissDialogs(DismissDialogs which) {
        LoginActivity activity = connectManager.getLoginActivity();
        if (activity == null) {
            return;
        }
        if (which == DismissDialogs.LOGIN) {
            if (activity.loginDialog != null) {
                activity.loginDialog.dismiss();
                activity.loginDialog = null;
            }
        } else {
            activity.dismissAllDialogs();
        }
    }

    @Override
    public boolean isRedirectShowing() {
        LoginActivity activity = connectManager.getLoginActivity();
        return activity != null && activity.isRedirectShowing();
    }

    // endregion

    // region state

    /**
     * Busy while the sign-in dialog is up.
     */
    @Override
    public boolean isBusy() {
        return isRedirectShowing();
    }

    @Override
    public boolean isLoggedIn() {
        return connectManager.hasUser();
    }

    /**
     * There is only the Connect sign-in in this app.
     */
    @Override
    public boolean isLegacyLogin() {
        return false;
    }

    /**
     * Runs the callback at once when signed in and returns true; otherwise the sign-in dialog is
     * shown, the callback runs after the sign-in, and the result tells whether the dialog is up.
     */
    @Override
    public boolean tryRunWhenLoggedIn(@Nullable Runnable callback) {
        if (isLoggedIn()) {
            if (callback != null) {
                BaseApplication.mainHandler.post(callback);
            }
            return true;
        }
        if (callback != null) {
            synchronized (afterLogin) {
                afterLogin.add(callback);
            }
        }
        return connectManager.showLoginDialog(false, 0, true, pendingEmail, null, false) != null;
    }

    @Override
    public void runWhenLoggedIn(@Nullable Runnable callback) {
        tryRunWhenLoggedIn(callback);
    }

    /**
     * Signs in from the shared system account when there is one; callback runs on the main thread
     * when the attempt is over.
     */
    @Override
    public boolean postAutoSignIn(@NonNull Runnable callback) {
        AuthenticatorUtilsKt.launchAutoSignIn(connectManager, callback);
        return true;
    }

    /**
     * Runs the task on the main thread once the stored sign-in has been loaded.
     */
    public void runLoginTask(@NonNull Runnable task) {
        connectManager.initialize();
        BaseApplication.mainHandler.post(task);
    }

    @Override
    public boolean isLoginInProgress() {
        return isBusy();
    }

    @Override
    public boolean isCurrentAccount(String accountId) {
        return accountId != null && accountId.equals(getAccountId());
    }

    @Override
    public LoginState getLoginState() {
        return null;
    }

    @Override
    public int getStatus() {
        return isLoggedIn() ? 1 : 0;
    }

    @Override
    public SessionHandle getSessionHandle() {
        return null;
    }

    @Nullable
    @Override
    public PlatformsInfo getPlatformsInfo() {
        ConnectUser user = connectManager.getUser();
        return user != null ? user.token.getApiToken().getPlatformsInfo() : null;
    }

    @NonNull
    @Override
    public PreferenceStore getAccountSettings() {
        return connectManager.sessionManager;
    }

    @Nullable
    @Override
    public LoginCallbacks getCallbacks() {
        return connectManager;
    }

    /**
     * Turns sign-in on or off for this app (the server's "connect enabled" answer).
     */
    public void setEnabled(boolean enabled) {
        ConnectManager.ConnectSettings settings = connectManager.getSettings();
        if (settings.enabled != enabled) {
            settings.enabled = enabled;
            connectManager.dispatchEvent(ConnectEvent.Type.loginEnabledChanged, enabled, null);
        }
    }

    // endregion

    // region sign-in

    /**
     * Signs in with the credentials; the dialog learns the outcome as an ErrorCallback when it
     * is one.
     */
    @Override
    public void requestLogin(@NonNull String emailOrPhone, @NonNull String password, @NonNull LoginCallback dialog) {
        ErrorCallback callback = dialog instanceof ErrorCallback ? (ErrorCallback) dialog : null;
        connectManager.signIn(emailOrPhone, password, callback, emailOrPhone);
    }

    /**
     * Asks the server for the profile of the signed-in user and stores it in the token.
     */
    @Override
    public void fetchProfile(String email, @NonNull final LoginCallbacks.VoidCallback callback) {
        final ConnectUser user = connectManager.getUser();
        if (user == null) {
            callback.onError(new ApiException(ApiErrorCode.tokenNotFound));
            return;
        }
        ApiCall<UserProfile> call = user.makeCall(user.getApi().loadUserProfile());
        call.dispatch(new ResultCallback<UserProfile>() {
            @Override
            public void onResult(ApiResult<UserProfile> result) {
                if (!result.isSuccess()) {
                    callback.onError(result.error);
                    return;
                }
                connectManager.updateTokenProfile(result.value, callback::onSuccess);
            }

            @Override
            public boolean isReady() {
                return false;
            }
        });
    }

    @Override
    public void loginAsync(@NonNull String account, @NonNull LoginCallbacks.VoidCallback callbacks) {
        if (isLoggedIn() && isCurrentAccount(account)) {
            callbacks.onSuccess();
            return;
        }
        fetchProfile(account, callbacks);
    }

    @Override
    public void loginWithToken(@NonNull LoginCallbacks.VoidCallback callbacks, @NonNull String account) {
        loginAsync(account, callbacks);
    }

    @Override
    public void setCredentials(@NonNull String email, @NonNull String password) {
        connectManager.signIn(email, password, null, email);
    }

    @NonNull
    @Override
    public String getEmail() {
        UserProfile profile = getProfile();
        return profile != null && profile.getEmail() != null ? profile.getEmail() : "";
    }

    @Nullable
    @Override
    public String getAuthToken() {
        ConnectUser user = connectManager.getUser();
        return user != null ? user.token.getToken() : null;
    }

    @Nullable
    @Override
    public String getUserName() {
        UserProfile profile = getProfile();
        return profile != null ? profile.getName() : null;
    }

    /**
     * The country the server reported for this device.
     */
    @Nullable
    @Override
    public String getCountry() {
        return app.connect.ConnectPrefs.getString("COUNTRY", null);
    }

    /**
     * Signs out on this device without asking the server.
     */
    @Override
    public void clearSession() {
        connectManager.updateUser(false, false, null, false, new ProfileNames(false));
    }

    /**
     * Checks the session with the server (a token refresh, which signs out on a rejected token),
     * syncs the account's settings, then runs completed on the main thread.
     */
    @Override
    public void syncAccount(boolean force, boolean notifyListeners, @Nullable Runnable completed) {
        if (isLoggedIn()) {
            connectManager.refreshApiAccess();
            if (connectManager.isSyncEnabled()) {
                ConnectManager.triggerSync(connectManager, notifyListeners, null);
            }
        }
        if (completed != null) {
            BaseApplication.mainHandler.post(completed);
        }
    }

    @Override
    public void checkTokenExpiry() {
        ConnectUser user = connectManager.getUser();
        if (user != null && user.token.isAboutToExpire()) {
            connectManager.refreshApiAccess();
        }
    }

    @Override
    public void scheduleSync(long delay, boolean force) {
        BaseApplication.mainHandler.postDelayed(() -> syncAccount(force, false, null), delay);
    }

    /**
     * Reads the stored token again and tells listeners when the user changed; callback runs on the
     * main thread afterwards.
     */
    public void refreshUser(@Nullable final Runnable callback) {
        final ConnectUser before = connectManager.getUser();
        ConnectManager.queryToken(token -> {
            connectManager.loadUserFromToken(token);
            ConnectUser after = connectManager.getUser();
            if (before == null && after != null) {
                connectManager.dispatchEvent(ConnectEvent.Type.loggedIn, null, new ProfileNames(true));
            } else if (before != null && after == null) {
                connectManager.dispatchEvent(ConnectEvent.Type.loggedOut, before.getAccountId(), new ProfileNames(true));
            }
            if (callback != null) {
                callback.run();
            }
        });
    }

    public void refreshAccount(@Nullable Runnable callback) {
        refreshUser(callback);
    }

    @Override
    public void refreshAll() {
        refreshUser(null);
        syncAccount(false, true, null);
    }

    // endregion

    // region activity lifecycle

    @Override
    public void onActivityCreate(LoginActivity activity, Bundle savedInstanceState) {
        connectManager.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStart(LoginActivity activity) {
        connectManager.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResume(LoginActivity activity) {
        connectManager.activityRef = new WeakReference<>(activity);
        checkTokenExpiry();
    }

    @Override
    public void onSaveState(Bundle outState) {
        if (pendingEmail != null) {
            outState.putString("com.fenlerel.login.PENDING_EMAIL", pendingEmail);
        }
    }

    @Override
    public void onActivityPause() {
        ConnectManager.PauseListener listener = connectManager.pauseListener;
        if (listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void onActivityDestroy(LoginActivity activity) {
        for (Object provider : connectManager.extras.values()) {
            if (provider instanceof app.connect.login.SignInProvider) {
                ((app.connect.login.SignInProvider) provider).onActivityDestroy(activity);
            }
        }
        if (connectManager.getLoginActivity() == activity) {
            connectManager.activityRef = null;
        }
    }

    /**
     * Results of the sign-in providers' screens and of the profile photo picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Object provider : connectManager.extras.values()) {
            if (provider instanceof app.connect.login.SignInProvider) {
                ((app.connect.login.SignInProvider) provider).onActivityResult(requestCode, resultCode, data);
            }
        }
        if (connectManager.userPhotos != null) {
            connectManager.userPhotos.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityNewIntent(LoginActivity activity) {
        connectManager.activityRef = new WeakReference<>(activity);
    }

    // endregion

    // region push, listeners, receivers

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage, Context context) {
        RtdnMessageHandler.handleRtdnMessage(new FcmMessage(remoteMessage));
    }

    /**
     * The email that the sign-in dialogs opened from here on are given.
     */
    @Override
    public void setPendingEmail(String email) {
        pendingEmail = email;
    }

    /**
     * Opens the account's page of the maker's web site for the signed-in user.
     */
    @Override
    public void startLoginRedirect(Context context, LoginRedirectType redirectType, RefreshListener refreshListener) {
        String page = redirectType == LoginRedirectType.DASHBOARD ? "/dashboard" : "/my-account";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.connect.login.AppConfig.getWebServer() + page));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Throwable t) {
            ConnectLog.log("startLoginRedirect", t);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public void addLoginListener(LoginStateListener callback) {
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    @Override
    public void removeLoginListener(LoginStateListener callback) {
        listeners.remove(callback);
    }

    /**
     * The sign-in asked for from a screen (e.g. chats): the sign-in dialog is shown unless a user
     * is signed in.
     */
    @Override
    public void setPurchaseCallback(@Nullable LoginEvent callback) {
        if (!isLoggedIn()) {
            showAccountDialog(false, false, true);
        }
    }

    /**
     * Runs the action on the main thread.
     */
    @Override
    public void addPurchaseListener(@NonNull ActionListener listener) {
        BaseApplication.mainHandler.post(listener::run);
    }

    /**
     * While the helper's activity lives, token updates reload the user and API errors check the
     * session.
     */
    @Override
    public void registerReceiver(BroadcastHelper broadcastHelper) {
        connectManager.initialize();
        // each helper gets receivers of its own, so that unregistering one helper's leaves the
        // others' in place
        broadcastHelper.register(BroadcastHelper.Type.TOKEN_UPDATED, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connectManager.userRefreshReceiver.onReceive(context, intent);
            }
        });
        broadcastHelper.register(BroadcastHelper.Type.API_ERROR, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connectManager.apiHelper.onReceive(context, intent);
            }
        });
    }

    @Override
    public void unregisterReceiver(BroadcastHelper broadcastHelper) {
        broadcastHelper.unregister(BroadcastHelper.Type.TOKEN_UPDATED);
        broadcastHelper.unregister(BroadcastHelper.Type.API_ERROR);
    }

    // endregion

    // region snackbars after sign-in / sign-out

    private static final String SIGN_IN_MESSAGE = "SHOW_SIGN_IN_MESSAGE";
    private static final String SIGN_OUT_MESSAGE = "SHOW_SIGN_OUT_MESSAGE";

    @Override
    public boolean shouldShowSignInMessage() {
        return app.connect.ConnectPrefs.getBoolean(SIGN_IN_MESSAGE, false);
    }

    @Override
    public void setShowSignInMessage(boolean show) {
        app.connect.ConnectPrefs.putBoolean(SIGN_IN_MESSAGE, show);
    }

    @Override
    public boolean shouldShowSignOutMessage() {
        return app.connect.ConnectPrefs.getBoolean(SIGN_OUT_MESSAGE, false);
    }

    @Override
    public void clearSignOutMessage() {
        app.connect.ConnectPrefs.putBoolean(SIGN_OUT_MESSAGE, false);
    }

    // endregion
}
