package com.fenlerel.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cloud.api.GroupsApi;
import app.cloud.api.ProfileSaver;
import app.prefs.ActionListener;
import app.prefs.LoginEvent;
import app.prefs.LoginState;
import app.prefs.OnDoneListener;
import app.prefs.PreferenceStore;
import app.prefs.RefreshListener;

import com.google.firebase.messaging.RemoteMessage;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.beans.PlatformsInfo;
import com.fenlerel.connect.common.io.ApiException;

import files.api.FilesApi;

/**
 * Login service contract. BaseApplication.getLoginInstance hands out one implementation, and
 * LoginFactory.create falls back to NoOpLogin when no real one can be built.
 */
public interface ILogin {

    interface LoginTag {}

    /**
     * LoginActivity.onResume passes LOGIN once the user is logged in; ALL is the other choice.
     */
    enum DismissDialogs {
        ALL,
        LOGIN
    }

    enum LoginRedirectType {
        MYACCOUNT,
        DASHBOARD
    }
    interface LoginMarker {
    }

    interface LoginCallback {
    }

    interface SessionHandle {
    }

    /**
     * Success-or-error callback; a failure arrives through the inherited onError, never through
     * onSuccess.
     */
    interface SuccessCallback<T> extends LoginCallbacks.ErrorCallback {
        void onSuccess(T result);
    }

    interface LoginCallbacks {

        interface ErrorCallback {
            void onError(ApiException error);
        }

        interface VoidCallback extends ErrorCallback {
            void onSuccess();
        }

        interface BulkFeatureCallback extends ErrorCallback {
            long getFeatureResult(Payments.BulkFeatureResult result);
        }

        /**
         * Adds login-ready and account-error signals on top of the plain success/error pair.
         */
        interface AccountCallback extends VoidCallback {

            void onLoginReady();

            void onAccountError(String code);
        }
    }

    /**
     * Listeners added with addLoginListener stay until removeLoginListener is called;
     * LifecycleLoginListener pairs the two calls with a lifecycle.
     */
    interface LoginStateListener {
        void onLoginStart();
        void onLoginFinish();
        void onLoginCancel();
        void onLogout();
        void onSessionExpired();
        void onNameChanged(@Nullable String name);
        void onTokenChanged(@Nullable String accountId);
    }

    // region api client
    @Nullable
    ProfileSaver getApiClient();
    // endregion


    // Account
    @Nullable
    String getAccountId();
    /**
     * The id of the signed-in user (the same as getAccountId).
     */
    @Nullable
    String getUserId();
    String getAccountName();
    @Nullable Drawable getAvatar();
    FilesApi getLocalStorage();
    /**
     * Null is allowed here; LoginFactory.getUserInfo returns this while logged in, so its callers
     * can get null too.
     */
    @Nullable
    FilesApi getAccountStorage();
    /**
     * The files service of the signed-in user, or null when nobody is signed in.
     */
    @Nullable
    FilesApi getFilesApi();
    @Nullable
    FilesApi getApi();
    LoginMarker getLoginSettings();
    @NonNull String getDisplayName();
    @Deprecated
    void reloadAccount();
    @Deprecated
    void setAutoLogin(boolean autoLogin);

    /**
     * Told when the sign-in of the system's "Add account" screen closes: whether the signed-in
     * account is another than the one before it (the maker's other apps that share the system
     * account are then told).
     */
    void setAccountChanged(boolean changed);

    /**
     * Shows the sign-in (or sign-up) dialog.
     */
    void showLogin(boolean showCloseButton, boolean noSlideUp, boolean signUp);

    /**
     * The sign-in dialog, shown at once.
     */
    @Nullable
    Dialog showAccountDialog(boolean signUp, boolean noSlideUp, boolean showCloseButton);

    @Nullable
    Dialog createSignInDialog(boolean checkFirst, boolean createSession, boolean showWhatsNew);

    /**
     * May return null, so callers must check before showing or keeping the dialog.
     */
    @Nullable
    Dialog createLoginDialog(boolean checkFirst, boolean createSession,
                             @Nullable String redirectFlags, int actionSrc, boolean showWhatsNew);
    /**
     * The groups (chats) service of the signed-in user, or null when nobody is signed in.
     */
    @Nullable
    GroupsApi getServiceProvider();
    boolean isBusy();
    boolean isLoggedIn();

    @Deprecated
    boolean isLegacyLogin();

    /**
     * Callable from any thread; the callback is annotated to run on the main thread.
     */
    @AnyThread
    boolean tryRunWhenLoggedIn(@MainThread @Nullable Runnable callback);

    void runWhenLoggedIn(@Nullable Runnable callback);

    /**
     * Signs in from the shared system account when there is one; callback runs on the main thread
     * when the attempt is over, signed in or not. Returns whether the attempt was posted.
     */
    boolean postAutoSignIn(@NonNull Runnable callback);

    /**
     * Runs the task on the main thread once the stored sign-in has been loaded.
     */
    void runLoginTask(@NonNull Runnable task);

    /**
     * Turns sign-in on or off for this app.
     */
    void setEnabled(boolean enabled);

    /**
     * Reads the stored sign-in again; callback runs on the main thread afterwards.
     */
    void refreshUser(@Nullable Runnable callback);

    @Deprecated
    boolean isLoginInProgress();

    boolean isCurrentAccount(String accountId);

    LoginState getLoginState();

    void requestLogin(@NonNull String emailOrPhone, @NonNull String password, @NonNull ILogin.LoginCallback dialog);
    void fetchProfile(String email, @NonNull LoginCallbacks.VoidCallback callback);
    void loginAsync(@NonNull String account, @NonNull LoginCallbacks.VoidCallback callbacks);
    void loginWithToken(@NonNull LoginCallbacks.VoidCallback callbacks, @NonNull String account);

    void setCredentials(@NonNull String email, @NonNull String password);

    @NonNull String getEmail();
    @Nullable
    String getAuthToken();
    @Nullable
    String getUserName();
    @Nullable
    String getCountry();

    void clearSession();

    /**
     * Callable from any thread; completed may be null and is annotated for the main thread.
     */
    @AnyThread
    @SuppressWarnings("unused")
    void syncAccount(boolean force, boolean notifyListeners, @MainThread @Nullable Runnable completed);

    void checkTokenExpiry();

    void scheduleSync(long delay, boolean force);

	@Nullable
	Dialog createAccountDialog(@Nullable String textForPrompt, int acountSelectionFlags,
							   OnDoneListener onDoneListener, boolean skipAccountOnError);

    @Nullable
    Dialog createDialog(int id);

	/**
	 * These lifecycle hooks are driven by LoginActivity, each from the matching Activity callback.
	 */
	void onActivityCreate(LoginActivity activity, Bundle savedInstanceState);
    void onActivityStart(LoginActivity activity);

    void onActivityResume(LoginActivity activity);

    void onSaveState(Bundle outState);

    void onActivityPause();

    void onActivityDestroy(LoginActivity activity);

    void onMessageReceived(RemoteMessage remoteMessage, Context context);

    void startLoginRedirect(Context context,
                            LoginRedirectType redirectType, RefreshListener refreshListener);

    void dismissDialogs(DismissDialogs which);

    void setPendingEmail(String email);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onActivityNewIntent(LoginActivity activity);
    boolean isRedirectShowing();
    void addLoginListener(ILogin.LoginStateListener callback);
    void refreshAll();


    void setPurchaseCallback(@Nullable LoginEvent callback);
    void addPurchaseListener(@NonNull ActionListener listener);
    void removeLoginListener(ILogin.LoginStateListener callback);

    SessionHandle getSessionHandle();

    @Nullable
    PlatformsInfo getPlatformsInfo();
    @NonNull
    PreferenceStore getAccountSettings();
    @Nullable
    LoginCallbacks getCallbacks();

    void registerReceiver(BroadcastHelper broadcastHelper);
    void unregisterReceiver(BroadcastHelper broadcastHelper);
    int getStatus();

    /**
     * The snackbars after a sign-in (welcome) and after a sign-out (sign in again): each is
     * pending from the sign-in/out until it has been shown once.
     */
    boolean shouldShowSignInMessage();

    void setShowSignInMessage(boolean show);

    boolean shouldShowSignOutMessage();

    void clearSignOutMessage();

}
