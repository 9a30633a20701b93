/*
 * Provides the sign-in methods a ConnectManager can use: a do-nothing one and ones for Google,
 * Huawei, Apple and Facebook. The Google, Huawei and Apple flows each create an AuthRequest that
 * claims two request codes in a static per-provider map and start an external screen or dialog.
 * They later find the request again by code, store an auth code in a provider-specific preference
 * store and report an ApiResult<Boolean> to the caller's callback. Facebook instead keeps one
 * LoginCallback and forwards activity results to the SDK.
 */
package app.connect.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.TaskRunnable;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.api.Connect;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.googlesignin.GoogleSignInActivity;
import com.fenlerel.soldatra.R;

import app.remote.ApiCall;
import app.remote.ApiClient;
import app.remote.ApiResult;
import app.remote.ResultCallback;
import app.remote.ErrorCallback;
import app.connect.ConnectLog;
import app.connect.ConnectPrefs;
import app.connect.ProgressDialogHolder;
import app.connect.WaitDialogWrapper;
import app.concurrent.RunnableTask;
import app.util2.DialogUtils;
import prefs.PrefsStore;
import account.ui.AppleSignInDialog;
import account.ui.SignInDialog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/**
 * Base for one sign-in method bound to a ConnectManager. Each subclass runs an external flow and
 * reports the outcome to an ResultCallback<Boolean>. The activity is looked up through the manager
 * on every call, so it can change between steps or be null.
 */
public abstract class SignInProvider {
    /**
     * Source of the current login activity and of the server calls that turn an auth code or token
     * into a session.
     */
    public final ConnectManager connectClient;

    public abstract void signIn(ResultCallback<Boolean> callback);

    public abstract void signOut();

    public abstract void onActivityDestroy(Activity activity);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public SignInProvider(ConnectManager connectClient) {
        this.connectClient = connectClient;
    }

    @Nullable
    public final Activity getActivity() {
        return this.connectClient.getLoginActivity();
    }

    /**
     * Every method is empty; signIn never invokes its callback, so a caller waiting for a result
     * gets none.
     */
    public static final class NoOpSignIn extends SignInProvider {

        public NoOpSignIn(ConnectManager connectClient) {
            super(connectClient);
        }

        @Override
        public final void signIn(ResultCallback<Boolean> callback) {
        }

        @Override
        public final void signOut() {
            // ignore
        }

        @Override
        public final void onActivityDestroy(Activity activity) {
            // ignore
        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            // ignore
        }
    }

    /**
     * Holds the dialog shown by showProgress until hideProgress dismisses it; it is written only
     * inside runnables posted to an activity's UI thread.
     */
    public ProgressDialogHolder progressDialog;

    /**
     * Shows a dialog on the activity that is current at call time; with no activity nothing is
     * shown and the field stays null.
     */
    public final void showProgress() {
        final Activity current = getActivity();
        if (current != null) {
            current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Repeated calls before hideProgress leave the first dialog in place instead
                    // of stacking a second one.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialogHolder(current);
                        progressDialog.showDialog();
                    }
                }
            });
        }
    }

    /**
     * Takes the activity explicitly so a dialog can be dismissed on an activity that is no longer
     * the manager's current one; a null activity skips the dismissal and keeps the field set.
     */
    public final void hideProgress(Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismissDialog();
                        progressDialog = null;
                    }
                }
            });
        }
    }

    /**
     * Google sign-in: signIn opens GoogleSignInActivity under the picker code. That result carries
     * either a web authorization code or a GoogleSignInAccount, which is saved before a task is
     * queued, while a result under the auth code carries a token that exchangeAuthCode sends to
     * the server.
     */
    public static final class GoogleSignIn2 extends SignInProvider {
        /**
         * Static, so requests from every GoogleSignIn2 instance share one map; each request is
         * stored under both of its codes so onActivityResult can find it from either.
         */
        public static final HashMap<Integer, AuthRequest> pendingRequests = new HashMap<>();

        public final class AuthRequest {
            public int requestCodeAuth;
            public int requestCodePicker;
            public ResultCallback<Boolean> callback;
            public String userId;
            /** The provider that started the request. */
            public final GoogleSignIn2 owner = GoogleSignIn2.this;

            public AuthRequest(ResultCallback<Boolean> callback) {
                synchronized (pendingRequests) {
                    this.callback = callback;
                    // Codes come from the map size, and each request adds two entries: with an
                    // empty map the codes are 4321 and 4322, and the next request, seeing size 2,
                    // gets 4323 and 4324.
                    this.requestCodeAuth = pendingRequests.size() + 4321;
                    this.requestCodePicker = this.requestCodeAuth + 1;
                    // The callback must be a SignInDialog.LoginResultCallback. Any other type throws
                    // ClassCastException here, before the request is put in the map.
                    this.userId = ((SignInDialog.LoginResultCallback) callback).getAccountId();
                    ConnectLog.log("requestCodeAuth", requestCodeAuth, "requestCodePicker", requestCodePicker);
                    // The size read and both puts happen under the same lock, so two constructors
                    // running at once cannot read the same size.
                    pendingRequests.put(requestCodeAuth, this);
                    pendingRequests.put(requestCodePicker, this);
                }
            }

            /**
             * Shows progress, then asks the server to exchange the code for this request's userId.
             * The callback hides progress and, on error, signs out, drops both codes from the map
             * and reports the exception's error code with a toast; otherwise it reports true.
             */
            public final void exchangeAuthCode(String serverAuthCode, boolean isWeb) {
                showProgress();
                connectClient.connectByXchangeCode(3, serverAuthCode, isWeb, new ErrorCallback() {
                    @Override
                    public void onResult(ApiException exc, boolean result) {
                        ApiErrorCode code = ApiResult.toErrorCode(exc);

                        ConnectLog.log("connectByXchangeCode, errorCode:", code);
                        hideProgress(getActivity());
                        // A null error code is taken as success.
                        if (code != null) {
                            signOut();
                            ConnectLog.log("error getting xchange code", exc);
                            pendingRequests.remove(requestCodeAuth);
                            pendingRequests.remove(requestCodePicker);
                            callback.onResult(new ApiResult<Boolean>(exc.getApiErrorCode()));
                            Toast.makeText(BaseApplication.get(), R.string.login_failed, Toast.LENGTH_LONG).show();
                        } else {
                            callback.onResult(new ApiResult<>(Boolean.TRUE));
                        }
                    }
                }, userId);
            }
        }

        public GoogleSignIn2(ConnectManager connectClient) {
            super(connectClient);
        }

        /**
         * The provider argument is not used; every instance reads and writes the same "GoogleAlt"
         * store.
         */
        public static SharedPreferences getPrefs(GoogleSignIn2 provider) {
            SharedPreferences prefs = PrefsStore.get("GoogleAlt");
            return prefs;
        }

        @Override
        public final void onActivityDestroy(Activity activity) {
            // When the activity holding the dialog is destroyed, the dialog is dismissed there and
            // shown again on the manager's current activity. Hiding first sets the field to null,
            // so the null check in showProgress lets it build a new dialog.
            if (progressDialog != null && progressDialog.context.equals(activity)) {
                hideProgress(activity);
                showProgress();
            }
        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Progress is hidden for any result, including codes that belong to no request.
            hideProgress(getActivity());
            GoogleSignIn2.AuthRequest request = pendingRequests.get(requestCode);
            if (request != null) {
                ConnectLog.log("onActivityResult", requestCode, resultCode, data);
                // A cancel forgets the saved account name, so the next picker opens with no
                // account passed in, and reports clientError.
                if (resultCode == Activity.RESULT_CANCELED) {
                    ConnectLog.log("will clear saved account name");
                    getPrefs(this).edit().putString("account_name",
                            null).apply();
                    request.callback.onResult(new ApiResult<>(ApiErrorCode.clientError));
                } else if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == request.requestCodePicker) {
                        SharedPreferences.Editor editor = getPrefs(this).edit();
                        // A web result carries only an authorization code, flagged with is_web
                        // true; otherwise the code, email and ID token are taken from the returned
                        // account.
                        String authorizationCode = data.getStringExtra("authorization_code");
                        if (authorizationCode != null) {
                            editor.putString("server_auth_code",
                                authorizationCode);
                            editor.putBoolean("is_web", true);
                            editor.apply();
                        } else {
                            GoogleSignInAccount account = null;
                            account = data.getParcelableExtra("account");
                            if (account == null) {
                                ConnectLog.log("no account in onActivityResult!");
                                Debug.assertNowWith("no account in onActivityResult!");
                                // Returning here skips the queued task, so the request's callback
                                // is not invoked for this result.
                                return;
                            }
                            getPrefs(this).edit().putString("account_name",
                                account.getEmail()).putString("id_token",
                                account.getIdToken()).putString("server_auth_code",
                                account.getServerAuthCode()).apply();
                        }

                        // Queued on DialogUtils.executor with the request, after the preferences
                        // above are written.
                        new RunnableTask(new TaskRunnable(request, 2)).executeOnExecutor(DialogUtils.executor);
                    }

                    // A separate check rather than an else: the picker and auth codes always
                    // differ by one, so a result matches at most one branch.
                    if (requestCode == request.requestCodeAuth) {
                        ConnectLog.log("response auth");
                        Bundle extras = data.getExtras();
                        // Only a non-null authtoken extra is sent for exchange, marked as not web;
                        // otherwise the result is just logged.
                        if (extras != null && extras.getString("authtoken") != null) {
                            String authToken = extras.getString("authtoken");
                            ConnectLog.log("authtoken", "<redacted>");
                            request.exchangeAuthCode(authToken, false);
                        } else {
                            ConnectLog.log("no auth token in response");
                        }
                    }
                }
            }
        }

        @Override
        public final void signIn(ResultCallback<Boolean> callback) {
            // The request is registered in the map even when no activity is available to launch
            // the picker.
            GoogleSignIn2.AuthRequest request = new GoogleSignIn2.AuthRequest(callback);

            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(getActivity(), GoogleSignInActivity.class);
                // Passes the last saved account name, which is null after a cancel or sign-out.
                intent.putExtra("accountName",
                        getPrefs(this).getString("account_name", null));
                activity.startActivityForResult(intent, request.requestCodePicker);
            }
        }

        @Override
        public final void signOut() {
            getPrefs(this).edit().putString("account_name",
                    null).putString("id_token",
                    null).putString("server_auth_code",
                    null).putBoolean("is_web",
                    false).apply();
        }
    }

    /**
     * Huawei sign-in reaches its login class only by reflection, calling the static startAuthFlow,
     * getAuthCode and logout methods of HuaweiLogin; any failure there goes to Debug.assertCause
     * instead of being thrown.
     */
    public static final class HuaweiSignIn extends SignInProvider {
        public static final HashMap<Integer, HuaweiSignIn.AuthRequest> pendingRequests = new HashMap<>();

        public final class AuthRequest {
            public int requestCodeAuth;
            public int requestCodePicker;
            public ResultCallback<Boolean> callback;
            public String userId;
            /** The provider that started the request. */
            public final HuaweiSignIn provider = HuaweiSignIn.this;

            public AuthRequest(ResultCallback<Boolean> callback) {
                synchronized (pendingRequests) {
                    this.callback = callback;
                    // Same scheme as GoogleSignIn2 with base 6321: an empty map gives 6321 and
                    // 6322.
                    this.requestCodeAuth = pendingRequests.size() + 6321;
                    this.requestCodePicker = this.requestCodeAuth + 1;
                    this.userId = ((SignInDialog.LoginResultCallback) callback).getAccountId();
                    ConnectLog.log("requestCodeAuth", requestCodeAuth, "requestCodePicker", requestCodePicker);
                    pendingRequests.put(requestCodeAuth, this);
                    pendingRequests.put(requestCodePicker, this);
                }
            }

            /**
             * Logs the reason, frees both codes and reports the exception's error code; the
             * exception must be non-null.
             */
            public final void fail(String reason, ApiException exception) {
                ConnectLog.log(reason, exception);
                pendingRequests.remove(requestCodeAuth);
                pendingRequests.remove(requestCodePicker);
                callback.onResult(new ApiResult<Boolean>(exception.getApiErrorCode()));
            }
        }

        public HuaweiSignIn(ConnectManager connectClient) {
            super(connectClient);
        }

        /**
         * Ignores its argument and always returns the "HuaweiAlt" store.
         */
        public static SharedPreferences getPrefs(HuaweiSignIn provider) {
            SharedPreferences prefs = PrefsStore.get("HuaweiAlt");
            return prefs;
        }

        @Override
        public final void onActivityDestroy(Activity activity) {
            if (progressDialog != null && progressDialog.context.equals(activity)) {
                hideProgress(activity);
                showProgress();
            }
        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            hideProgress(getActivity());
            AuthRequest request = pendingRequests.get(requestCode);
            if (request != null) {
                ConnectLog.log("onActivityResult", requestCode, resultCode, data);
                // As in GoogleSignIn2, a cancel forgets the saved account name and reports
                // clientError.
                if (resultCode == Activity.RESULT_CANCELED) {
                    ConnectLog.log("will clear saved account name");
                    getPrefs(this).edit().putString("account_name",
                            null).apply();
                    request.callback.onResult(new ApiResult<>(ApiErrorCode.clientError));
                } else if (resultCode == Activity.RESULT_OK) {
                    String serverAuthCode = null;

                    // A reflection failure leaves serverAuthCode null, which takes the failure
                    // branch below.
                    try {
                        Class c = Class.forName("com.fenlerel.connect.client.login.HuaweiLogin");
                        Method m = c.getMethod("getAuthCode", Intent.class);
                        serverAuthCode = (String) m.invoke(null, data);
                    } catch (Throwable e) {
                        Debug.assertCause(e);
                    }
                    ConnectLog.log("serverAuthCode:" + (TextUtils.isEmpty(serverAuthCode) ? serverAuthCode : "<redacted>"));

                    if (!TextUtils.isEmpty(serverAuthCode)) {
                        getPrefs(this).edit().putString("server_auth_code", serverAuthCode).apply();
                        // After the code is saved, a task built from the request is queued on
                        // DialogUtils.executor.
                        new RunnableTask(new androidx.core.widget.d_2(request, 5)).executeOnExecutor(DialogUtils.executor);
                    } else {
                        // Clears the saved values and logs out before failing the request with
                        // wipError and showing a toast.
                        signOut();
                        request.fail("error getting serverAuthCode",
                                new ApiException(ApiErrorCode.wipError, "serverAuthCode: sign in failed"));
                        Toast.makeText(BaseApplication.get(), R.string.login_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @Override
        public final void signIn(ResultCallback<Boolean> callback) {
            HuaweiSignIn.AuthRequest request = new HuaweiSignIn.AuthRequest(callback);

            Activity activity = getActivity();
            if (activity != null) {
                try {
                    Class c = Class.forName("com.fenlerel.connect.client.login.HuaweiLogin");
                    Method m = c.getMethod("startAuthFlow", Activity.class, int.class);
                    // The picker code is passed so that the result comes back to onActivityResult
                    // under a code that is in the map.
                    m.invoke(null, activity, request.requestCodePicker);
                } catch (Throwable e) {
                    Debug.assertCause(e);
                }
            }
        }

        @Override
        public final void signOut() {
            // The saved values are cleared first, so they are gone even when no activity is
            // available for the reflective logout.
            getPrefs(this).edit().putString("account_name",
                    null).putString("id_token",
                    null).putString("server_auth_code",
                    null).putBoolean("is_web",
                    false).apply();

            Activity activity = getActivity();

            // The reflective logout needs an activity, so it is skipped when none is available.
            if (activity != null) {
                try {
                    Class c = Class.forName("com.fenlerel.connect.client.login.HuaweiLogin");
                    Method m = c.getMethod("logout", Activity.class);
                    m.invoke(null, activity);
                } catch (Throwable e) {
                    Debug.assertCause(e);
                }
            }
        }
    }

    /**
     * Apple sign-in runs in an AppleSignInDialog opened on an authorize URL, so it has no activity
     * results to handle; AppleAuthCallback finishes the request.
     */
    public static final class AppleSignIn extends SignInProvider {
        public final static HashMap <Integer, AppleSignIn.AuthRequest> pendingRequests = new HashMap<>();

        public final class AuthRequest {
            public int requestCodeAuth;
            public int requestCodePicker;
            public ResultCallback<Boolean> callback;
            public String userId;
            /**
             * The same URI goes into the authorize link and is also passed to the dialog.
             */
            public String redirectUri = FeatureFlags.getServerUrl() + "/apple-signin";
            public String scope = "name email";

            public AuthRequest(ResultCallback<Boolean> callback) {
                synchronized (pendingRequests) {
                    this.callback = callback;
                    // Base 5321: an empty map gives 5321 and 5322. Here the codes only key the
                    // map, since no activity is started with them.
                    this.requestCodeAuth = pendingRequests.size() + 5321;
                    this.requestCodePicker = this.requestCodeAuth + 1;
                    this.userId = ((SignInDialog.LoginResultCallback) callback).getAccountId();
                    ConnectLog.log("requestCodeAuth", requestCodeAuth, "requestCodePicker", requestCodePicker);
                    pendingRequests.put(requestCodeAuth, AppleSignIn.AuthRequest.this);
                    pendingRequests.put(requestCodePicker, AppleSignIn.AuthRequest.this);
                }
            }

            // the provider that created this request
            public AppleSignIn getProvider() {
                return AppleSignIn.this;
            }

            /**
             * Static so AppleAuthCallback can fail a request; it frees both codes before reporting
             * the exception's error code.
             */
            public static void fail(AuthRequest request, String reason, ApiException exception) {
                ConnectLog.log(reason, exception);
                request.clearRequestCodes();
                request.callback.onResult(new ApiResult<Boolean>(exception.getApiErrorCode()));
            }

            public final void clearRequestCodes() {
                pendingRequests.remove(requestCodeAuth);
                pendingRequests.remove(requestCodePicker);
            }
        }

        public AppleSignIn(ConnectManager connectClient) {
            super(connectClient);
        }

        public static SharedPreferences getPrefs(AppleSignIn provider) {
            SharedPreferences prefs = PrefsStore.get("AppleAlt");
            return prefs;
        }

        @Override
        public final void signIn(ResultCallback<Boolean> callback) {
            AuthRequest request = new AuthRequest(callback);

            // A fresh random state is sent with each sign-in link.
            String state = UUID.randomUUID().toString();
            // With response_mode=form_post, Apple posts the code to redirect_uri instead of adding
            // it to the URL.
            // The sign-in page is a setting ("apple.auth.url").
            String authLink = Uri
                    .parse(System.getProperty("apple.auth.url", "https://appleid.apple.com/auth/authorize"))
                    .buildUpon()
                    .appendQueryParameter("response_type", "code")
                    .appendQueryParameter("v", "1.1.6")
                    .appendQueryParameter("client_id", "YOUR_APPLE_SERVICE_ID")
                    .appendQueryParameter("redirect_uri", request.redirectUri)
                    .appendQueryParameter("scope", request.scope)
                    .appendQueryParameter("state", state)
                    .appendQueryParameter("response_mode", "form_post")
                    .build()
                    .toString();

            // The dialog receives the link, the redirect URI and an AppleAuthCallback that
            // completes this request.
            DialogUtils.show(new AppleSignInDialog(getActivity(), authLink, request.redirectUri, new AppleAuthCallback(request)));
        }

        @Override
        public final void signOut() {
            // Clears only the two keys that AppleAuthCallback stores.
            getPrefs(this).edit().putString("server_auth_code", null).putString("server_user", null).apply();
        }

        @Override
        public final void onActivityDestroy(Activity activity) {

        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        }
    }

    /**
     * Facebook sign-in delegates to the SDK's LoginManager. One LoginCallback registered at
     * construction receives every outcome, and it fires only when onActivityResult forwards
     * results to callbackManager.
     */
    public static final class FacebookSignIn extends SignInProvider {

        /**
         * Reused across sign-ins; each signIn replaces its pending callback.
         */
        public FacebookSignIn.LoginCallback callback;
        public CallbackManager callbackManager;

        public FacebookSignIn(ConnectManager connectClient) {
            super(connectClient);

            try {
                // Full SDK initialization runs only when the NETWORK_OPS_ENABLED preference is
                // true.
                if (ConnectPrefs.getBoolean("NETWORK_OPS_ENABLED", false)) {
                    FacebookSdk.fullyInitialize();
                }
                callbackManager = CallbackManager.Factory.create();
                callback = new FacebookSignIn.LoginCallback();
                LoginManager manager = LoginManager.getInstance();
                if (manager != null) {
                    manager.registerCallback(callbackManager, callback);
                }
            } catch (Throwable e) {
                Log.e("WipConnect", "Facebook init: " + e);
            }
        }

        @Override
        public final void signIn(ResultCallback<Boolean> callback) {
            // Set before login starts, so the SDK's answer reaches this caller along with its
            // account id.
            this.callback.setCallback(callback);
            LoginManager.getInstance().logInWithReadPermissions(
                getActivity(),
                Arrays.asList("public_profile", "email")
            );
        }

        @Override
        public final void signOut() {
            // Logs the SDK user out; no saved preferences are involved.
            LoginManager.getInstance().logOut();
        }

        @Override
        public final void onActivityDestroy(Activity activity) {
            // ignore
        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The SDK routes results through callbackManager to the LoginCallback registered in
            // the constructor.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        public final class LoginCallback implements FacebookCallback<LoginResult> {
            public String userId;

            public ResultCallback<Boolean> pendingCallback;

            /**
             * userId is taken only from a SignInDialog.LoginResultCallback. Any other callback, or
             * null, resets it to null.
             */
            public final void setCallback(ResultCallback<Boolean> callback) {
                pendingCallback = callback;
                if (callback instanceof SignInDialog.LoginResultCallback) {
                    userId = ((SignInDialog.LoginResultCallback) callback).getAccountId();
                } else {
                    userId = null;
                }

            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // A success that arrives with no pending caller is ignored.
                if (pendingCallback != null) {
                    ConnectManager connect = connectClient;
                    // The token comes from the SDK's current access token, not from loginResult.
                    String serverAuthCode = AccessToken.getCurrentAccessToken().getToken();
                    FacebookConnectCallback connectCallback = new FacebookConnectCallback(this);
                    String accountId = userId;
                    try {
                        ConnectLog.log("connectByToken", 2L, "<redacted>");
                        ApiClient apiClient = connect.createRequest();
                        // Sends the token to the server. The call is then dispatched behind a wait
                        // dialog, with an ApiTokenCallback that receives FacebookConnectCallback
                        // and the account id.
                        apiClient.getService(Connect.class).connectByToken(2L, serverAuthCode);
                        ApiCall call = apiClient.createCall();
                        WaitDialogWrapper.wrap(connect.getLoginActivity(), call)
                                .dispatch(connect.new ApiTokenCallback("xchange", connectCallback, accountId));
                    } catch (Throwable e) {
                        ConnectLog.log("connectByXchangeCode failed", e);
                    }
                }
            }

            @Override
            public void onError(FacebookException exception) {
                if (pendingCallback == null) {
                    return;
                }

                // Errors and cancels both report false, then clear the pending caller and userId
                // so that later events are ignored.
                pendingCallback.onResult(new ApiResult<>(false));
                setCallback(null);
            }

            @Override
            public void onCancel() {
                if (pendingCallback == null) {
                    return;
                }

                pendingCallback.onResult(new ApiResult<>(false));
                setCallback(null);
            }
        }
    }
}
