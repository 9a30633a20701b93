/*
 * Keeps the app's signed-in account state. initialize builds the current ConnectUser from a stored
 * token. loadUserFromToken rebuilds it whenever a token is set or cleared, then broadcasts a state
 * hash so other components see the change. Sign-in, verification, exchange-code and by-id connect
 * calls all end in storeToken, which passes the token to the authenticator helpers along with a
 * callback that carries on from there. Token refresh is posted on the main handler as
 * RefreshTokenTask and runs refreshApiAccess, which falls back to updateUser (storing a null
 * token) when the server refuses. getBulkFeatures answers from an expiring prefs cache before it
 * asks the server.
 */
package com.fenlerel.connect.client.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

import com.facebook.FacebookSdk;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.PerfLog;
import com.fenlerel.android.TaskRunnable;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.apps.ApplicationsAddress;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.client.auth.AuthenticatorUtilsKt;
import com.fenlerel.connect.client.common.TimestampedBulkFeatureResult;
import com.fenlerel.connect.common.api.Applications;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.api.Connect;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.CommandServer;
import com.fenlerel.files.FileLocks;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginActivity;
import com.fenlerel.login.LoginContext;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.LicenseManager;

import app.cloud.api.AccountDataSync;
import account.ui.BaseConnectDialog;
import account.ui.SignInDialog;
import account.ui.SignOutHelper;
import account.ui.SignOutTask;
import account.ui.SignUpDialog;
import account.ui.SlideUpSignInDialog;
import account.ui.AccountSettingsDialog;
import app.connect.login.SignInProvider;
import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.remote.ApiCall;
import app.remote.ApiResult;
import app.remote.ApiClient;
import app.remote.ResultCallback;
import app.connect.login.ApiErrorReceiver;
import app.connect.login.ConnectPayload;
import app.connect.login.ConnectTask;
import connectcore.ConnectUser;
import connectcore.ConnectUserBase;
import app.connect.login.LoginStateConsumer;
import app.connect.login.ProfileNames;
import connectcore.ProfileRefreshCallback;
import connectcore.ServerConfig;
import connectcore.StoreTokenCallback;
import connectcore.TokenConsumer;
import connectcore.TokenRefreshConsumer;
import connectcore.UpdateUserTask;
import app.account.ConnectPostInvoker;
import app.connect.ConnectLog;
import app.connect.ConnectPrefs;
import app.connect.NetworkActions;
import app.connect.WaitDialogWrapper;
import app.log.DebugLog;
import app.util2.DialogUtils;
import app.features.FeatureFlags;
import app.prefs.LoginOptions;
import app.prefs.OnDoneListener;
import notifications.TokenSentCallback;
import prefs.PrefsStore;
import app.tagmanager.TagManager;
import app.tasks.ActionRunnable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.Job;

public final class ConnectManager implements ILogin.LoginCallbacks, StateHashReceiver.ConnectHolder {
    /**
     * dispatchEvent iterates this list while holding its lock, so adds and removes from other
     * threads wait until a dispatch ends. A listener must not change the list from inside onEvent,
     * because that would break the running iteration.
     */
    public final List<ConnectEventListener> eventListeners = Collections.synchronizedList(new ArrayList<ConnectEventListener>());

    public ConnectUserPhotos userPhotos;
    /**
     * Only loadUserFromToken writes currentUser and userReloaded under this lock, and it calls
     * notifyAll afterwards, so a thread waiting on the lock wakes once a reload has run.
     */
    public final Object userLock = new Object();
    /**
     * initialize holds this lock for the whole read of the stored token, so two concurrent
     * initialize calls cannot both load a user.
     */
    public final Object tokenLock = new Object();
    /**
     * Set only by loadUserFromToken. Once it is true, initialize stops reading the stored token,
     * so a token that is set later reaches the user only through loadUserFromToken.
     */
    public volatile boolean userReloaded = false;
    /**
     * Raw map from a Long network id to a sign-in provider, filled once in the constructor.
     */
    public final HashMap extras = new HashMap();
    /**
     * A single instance is kept so that scheduleRefresh can remove it from the main handler before
     * posting it again, leaving at most one delayed refresh queued by that path.
     */
    public final RefreshTokenTask refreshTokenTask = new RefreshTokenTask();

    public volatile PauseListener pauseListener;

    @NonNull
    public final LoginOptions environment;
    @NonNull
    public final LoginContext loginProvider;
    @NonNull
    public AccountDataSync.ApiDataSync sessionManager = new AccountDataSync.ApiDataSync(this);

    /**
     * Read once in the constructor and sent as the env argument of every request built by the
     * instance createRequest().
     */
    public String applicationId;
    @Nullable
    public ConnectUser currentUser;
    /**
     * The account settings dialog while it is up (showSettingsDialog); closed on sign-out.
     */
    public AccountSettingsDialog pendingDialog;
    public UserRefreshReceiver userRefreshReceiver;

    public volatile ILogin.LoginTag loginCallback;


    /**
     * A weak reference, so the manager does not keep the activity alive. Every dialog method
     * returns early when the activity has been collected.
     */
    public WeakReference<LoginActivity> activityRef;
    public ConnectSettings settings;
    public boolean refreshPending = false;
    public ApiErrorReceiver apiHelper;

    /**
     * Built lazily by getSettings.
     */
    public final class ConnectSettings {
        public final ConnectManager connectManager = ConnectManager.this;
        public boolean enabled;

        public ConnectSettings() {
            // The stored "enabled" pref wins. When it has never been written, the feature flag
            // gives the default.
            enabled = ConnectPrefs.getBoolean("enabled", FeatureFlags.isLoginEnabled());
        }
    }

    public ConnectManager(@NonNull LoginOptions environment, @NonNull LoginContext loginContext) {
        this.environment = environment;
        loginProvider = loginContext;
        // Cached here, so a later change to the application id does not reach requests built by
        // this manager.
        applicationId = DialogUtils.getApplicationId();
        // The social sign-in providers by the server's network id: the sign-in dialog's buttons
        // start them, the activity results reach them, and signing out of such an account signs
        // out of the provider too.
        extras.put(2L, new SignInProvider.FacebookSignIn(this));
        extras.put(3L, new SignInProvider.GoogleSignIn2(this));
        extras.put(5L, new SignInProvider.AppleSignIn(this));
        extras.put(6L, new SignInProvider.HuaweiSignIn(this));
    }

    @NonNull
    public static ApiClient createRequest(String env, String lang) {
        // Unlike createRequestWithParam, it leaves the extra parameter null. Neither factory
        // attaches an account or token.
        return new ApiClient(ServerConfig.getServerUrl(), ServerConfig.getAppKey(), env, lang, null, null);
    }

    public static ApiClient createEventsRequest(String env, String lang) {
        // Same key and language handling as createRequest, but aimed at the events endpoint under
        // the events base URL.
        return new ApiClient(ServerConfig.getEventsBaseUrl() + "/events", ServerConfig.getAppKey(), env, lang, null, null);
    }

    public static ApiClient createRequestWithParam(String env, String lang, String param) {
        return new ApiClient(ServerConfig.getServerUrl(), ServerConfig.getAppKey(), env, lang, param, null);
    }

    /**
     * Carries the signed-in user's account id and token (the "account" and "tkn" params), both
     * null when nobody is signed in.
     */
    public static ApiClient createMsApplicationsRequest() {
        // The account id and token are read at call time, so a request built before sign-out still
        // carries the old credentials.
        ILogin login = BaseApplication.getLoginInstance();
        return new ApiClient(ApplicationsAddress.getMsApplicationsContextPath("/events"), ServerConfig.getAppKey(), null, DialogUtils.getLanguage(), login.getAccountId(), login.getAuthToken());
    }

    @AnyThread
    @NonNull
    public static Job queryToken(@MainThread @NonNull final Consumer<ApiTokenAndExpiration> entrance) {
        // The consumer is wrapped, and the result is meant to reach it on the main thread, as its
        // annotation says.
        final TokenConsumer tokenConsumer = new TokenConsumer(entrance);

        // The returned Job lets the caller cancel a fetch that is still running.
        return AuthenticatorUtilsKt.launchGetToken(tokenConsumer);
    }

    @AnyThread
    @Nullable
    public static ApiTokenAndExpiration loadCachedToken() {
        ApiTokenAndExpiration loadedValue = null;
        // Holds the token as JSON. initialize reads it only when the account authenticator is
        // disabled.
        String value = ConnectPrefs.getString("com.fenlerel.connect.client.connect.ApiTokenAndExpiration", null);
        if (value != null) {
            try {
                // Any parse failure leaves loadedValue null, so callers treat a corrupt entry
                // exactly like a missing one.
                loadedValue = CommandServer.MAPPER.readValue(value, ApiTokenAndExpiration.class);
            } catch (JsonMappingException e) {
                ConnectLog.log("error reading mapped value", e);
            } catch (JsonParseException e) {
                ConnectLog.log("error reading mapped value", e);
            } catch (IOException e) {
                ConnectLog.log("error reading mapped value", e);
            }
        }
        return loadedValue;
    }

    /**
     * Copies the server's "country" and "lang_norm" extras into prefs. Each is written only when
     * present, so a response without them keeps the values already stored. A null result changes
     * nothing.
     */
    public void applyCountryAndLanguage(@Nullable ApiResult<?> res) {
        if (res != null) {
            String tmp = null;
            String lang = null;
            if (res.extras != null) {
                tmp = res.extras.get("country");
            }

            ConnectLog.log("got country : ", tmp);

            if (tmp != null) {
                ConnectPrefs.putString("COUNTRY", tmp);
                // Only a country change triggers a tag resync. A language change does not.
                TagManager.syncTags(true);
            }

            if (res.extras != null) {
                lang = res.extras.get("lang_norm");
            }

            ConnectLog.log("got lang_norm : ", lang);

            if (lang != null) {
                ConnectPrefs.putString("LANG_NORM", lang);
            }
        }
    }

    public void initFacebookSdk() {
        // The flag is set only after a full init, so the SDK is initialised at most once per
        // install.
        if (ConnectPrefs.getBoolean("FACEBOOK_AUTO_ENABLED", false)) {
            return;
        }

        boolean consentGiven = ConnectPrefs.getBoolean("NETWORK_OPS_ENABLED", false);

        // Without consent the method returns before setting the flag, so a later call can still
        // initialise the SDK once consent is given.
        if(!consentGiven) {
            return;
        }

        ConnectLog.log("Facebook SDK init once");

        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.sdkInitialize(BaseApplication.get());
        FacebookSdk.fullyInitialize();
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);

        ConnectPrefs.putBoolean("FACEBOOK_AUTO_ENABLED", true);
    }

    @Nullable
    public SignInDialog showLoginDialog(boolean signUp, int actionSrc, boolean showCloseButton, String emailHint, OnDoneListener loginSource, boolean noSlideUp) {
        LoginActivity activity = getLoginActivity();
        if (activity == null) {
            return null;
        }
        ConnectLog.log("showLogin");
        SignInDialog dialog;
        // The slide-up variant is used only on screens that are not large, unless noSlideUp forces
        // the plain dialog.
        if (!noSlideUp && !DialogUtils.isLargeScreen(BaseApplication.get(), false)) {
            dialog = new SlideUpSignInDialog(this, signUp, actionSrc, showCloseButton, emailHint, loginSource);
        } else {
            dialog = new SignInDialog(this, signUp, actionSrc, showCloseButton, emailHint, loginSource);
        }
        DialogUtils.showDialog(dialog);
        // This actionSrc value also dispatches the welcome_to_premium_shown analytics event.
        if (actionSrc == 9) {
            AnalyticsEvent event = Analytics.createEvent("welcome_to_premium_shown");
            event.putParam("welcome_to_premium_shown", "welcome_on_sign_in_screen");
            event.dispatch();
        }
        activity.loginDialog = dialog;
        return dialog;
    }

    /**
     * The account settings of the signed-in user (name, photo, emails, phones, password). Returns
     * null when nobody is signed in or no LoginActivity is attached.
     */
    @Nullable
    public AccountSettingsDialog showSettingsDialog(String accountName) {
        LoginActivity activity = getLoginActivity();
        if (activity == null || !hasUser()) {
            return null;
        }
        ConnectLog.log("showSettings");
        AccountSettingsDialog dialog = new AccountSettingsDialog(this, accountName);
        // Kept so that dismissDialog can close it after a sign-out.
        pendingDialog = dialog;
        DialogUtils.showDialog(dialog);
        activity.secondaryDialog = dialog;
        return dialog;
    }

    /**
     * Builds the sign-out confirmation and stores its helper on the activity. The OK button runs
     * signOutTask, and runnable goes to the helper. Nothing happens when no activity is attached.
     */
    public void showLogoutDialog(Runnable runnable) {
        LoginActivity activity = getLoginActivity();
        if (activity == null) {
            return;
        }
        ConnectLog.log("showLogout");
        SignOutHelper helper = new SignOutHelper(this, runnable);
        SignOutTask signOutTask = new SignOutTask(helper);
        String defaultMessage = helper.getContext().getString(R.string.sign_out_description_ref);
        // For premium users, SignOutHelper.premiumMessageRes is used when it is positive, and the
        // built-in premium text otherwise. Everyone else sees the default description.
        String messageForLogout = LicenseManager.getInstance().isPremium()
                ? SignOutHelper.premiumMessageRes > 0 ? helper.getContext().getString(SignOutHelper.premiumMessageRes)
                : helper.getContext().getString(R.string.sign_out_description_ms_connect_premium) : defaultMessage;
        Context context = helper.getContext();
        helper.dialog = (AlertDialog) BaseConnectDialog.buildAlert(context, R.string.signout_button, messageForLogout, R.string.ok, signOutTask,
                context.getString(R.string.cancel));
        activity.logoutHelper = helper;
    }

    public void initialize() {
        // the license state is loaded under both the license and the files lock
        synchronized (LicenseManager.class) {
            synchronized (FileLocks.LOCK) {
                LicenseManager.getInstance();
            }
        }

        synchronized (tokenLock) {
            ConnectSettings conn = getSettings();
            if (userPhotos == null) {
                userPhotos = new ConnectUserPhotos(this);
            }

            // This block runs only until a user has been loaded once. When no stored token is
            // found, loadUserFromToken is not called and userReloaded stays false, so the next
            // initialize reads storage again.
            if (!userReloaded) {
                ConnectPostInvoker.INSTANCE.invoke(this, null);

                ApiTokenAndExpiration token = null;
                if (AuthenticatorUtilsKt.isAccountAuthenticatorDisabled()) {
                    // cached token used in case the AccountAuthenticator
                    // is not available(disabled)
                    token = loadCachedToken();
                } else {
                    // With the authenticator enabled, the token JSON lives in the authenticator's
                    // own preferences under its key, not in ConnectPrefs.
                    String accountManagerKey = AccountManagerUtilsKt.getPrefsKey();
                    String authTokenValue = AccountManagerUtilsKt.authPreferences().getString(accountManagerKey, null);

                    if(authTokenValue != null) {
                        try {
                            token = CommandServer.MAPPER.readValue(authTokenValue, ApiTokenAndExpiration.class);
                        } catch(Throwable e) {
                            // an unreadable stored token is treated as no token
                        }
                    }
                }

                if (token != null) {
                    loadUserFromToken(token);
                }
            }

            // The receiver and error helper are created once and kept for later calls.
            if (userRefreshReceiver == null) {
                userRefreshReceiver = new UserRefreshReceiver();
            }

            if(apiHelper == null) {
                apiHelper = new ApiErrorReceiver();
            }
        }

        // Called after the locks are released.
        initFacebookSdk();
    }

    public void broadcastUserChanged() {
        // The hash is null when nobody is signed in, so receivers can tell a sign-out from a
        // profile change.
        String newStateHash = getUserStateHash();
        DebugLog.logLine(3, "MSConnect", "sendBroadcast user " + "newStateHash:" + newStateHash);

        Intent fenlerelConnectIntent = new Intent();
        fenlerelConnectIntent.putExtra(StateHashReceiver.stateHashExtra, newStateHash);
        BroadcastHelper.send(BroadcastHelper.Type.USER_CHANGED, fenlerelConnectIntent);
    }

    @MainThread
    public void dismissDialog(boolean loginNeeded, @Nullable String params) {
        if (pendingDialog != null && !hasUser()) {
            pendingDialog.dismiss();
            pendingDialog = null;
            if (loginNeeded) {
                showLoginDialog(false, 0, true, null, null, true).startVerification(params);
            }
        }
    }

    /**
     * A timeout of -1 means the token came from cache, and the refresh is posted to run when the
     * token is about to expire. Any other timeout fetches the token again and gives the
     * TokenRefreshConsumer that timeout. For example, refreshApiAccess passes 60000 ms when
     * offline.
     */
    public void scheduleRefresh(long timeout, @Nullable ApiTokenAndExpiration token) {
        ConnectLog.log("postRefreshApiAccess");
        BaseApplication.mainHandler.removeCallbacks(refreshTokenTask);//remove any running refresh if available
        if (timeout != -1) {
            queryToken(new TokenRefreshConsumer(this, timeout));
        } else /*token has been loaded from cache*/{
            ConnectLog.log("loaded token from cache", token);
            if (token != null) {
                BaseApplication.mainHandler.postDelayed(refreshTokenTask, token.computeAboutToExpireDelta());
            }
        }
    }

    @AnyThread
    public void updateTokenProfile(UserProfile profile, @MainThread @Nullable Runnable callback) {
        // Pushes the updated profile into the stored token. ProfileRefreshCallback receives the
        // manager and the main-thread callback.
        ConnectLog.log("FenleRelConnect profileRefreshed", profile);
        ProfileRefreshCallback refreshCallback = new ProfileRefreshCallback(this, callback);
        AuthenticatorUtilsKt.launchUpdateToken(this, profile, refreshCallback);
    }

    /**
     * Four outcomes. With no user, nothing happens. An expired token clears the stored token
     * through updateUser. With no network, a retry is scheduled in 60 s. Otherwise the server is
     * asked for a fresh token. Any exception is only logged.
     */
    public void refreshApiAccess() {
        try {
            ConnectUser user = getUser();
            ConnectLog.log("refreshApiAccess", user);
            if (user == null) {
                return;
            }

            if (user.token.isExpired()) {
                updateUser(false, true, null, false, new ProfileNames(false));
                return;
            }

            if (!NetworkActions.isNetworkAvailable()) {
                scheduleRefresh(60 * 1000L, null);
                return;
            }

            // On success the new token is stored (wait true) and a sync is started afterwards if
            // sync is enabled. A failure other than clientError clears the stored token through
            // updateUser(true, ...). A clientError keeps the current token.
            user.<ApiToken>makeCall(user.getApi().refreshApiAccess()).dispatch(new ResultCallback<ApiToken>() {
                @Override
                public boolean isReady() {
                    return false;
                }

                @Override
                public void onResult(ApiResult<ApiToken> result) {
                    ConnectLog.log("refreshApiAccess", result, result.isSuccess());

                    // Country and language are applied on both success and failure, as long as the
                    // response carries them.
                    applyCountryAndLanguage(result);
                    if (result.isSuccess()) {
                        storeToken(result.value, true, () -> {
                            if (isSyncEnabled()) {
                                triggerSync(ConnectManager.this, false, null);
                            }
                        });
                    } else {
                        if(!ApiErrorCode.clientError.equals(result.getErrorCode())) {
                            updateUser(true, true, null, false, new ProfileNames(false));
                        }
                    }
                }
            });
        } catch (Throwable e) {
            ConnectLog.log("refreshApiAccess", e);
        }
    }

    /**
     * Signs in with a token found in the system account (a sign-in shared with the maker's other
     * apps): the user is loaded from it and its refresh scheduled; listeners hear loggedIn unless
     * a user was signed in already.
     */
    @MainThread
    public void setApiToken(@NonNull ApiTokenAndExpiration token) {
        boolean wasSignedIn = hasUser();
        loadUserFromToken(token);
        scheduleRefresh(-1, token);
        if (!wasSignedIn) {
            dispatchEvent(ConnectEvent.Type.loggedIn, null, new ProfileNames(true));
        }
    }

    /**
     * A null token clears the user. In both cases the new user is published under userLock before
     * the sync session is replaced and the change is broadcast, so broadcast receivers never see
     * the old user.
     */
    public void loadUserFromToken(@Nullable ApiTokenAndExpiration token) {
        // Only a mask of the token text is logged, never the token itself.
        ConnectLog.log("refreshUser : loadTokenFromCache", token + " tkn=" + (token != null ? "***" : "NULL"));

        DebugLog.logLine(3, "refreshUser", "loadTokenFromCache");
        ConnectUser user = null;

        if (token != null) {
            // The user is built with the server URL, app key, application id and language that are
            // current now, so a later language change needs a reload.
            user = new ConnectUser(ServerConfig.getServerUrl(), ServerConfig.getAppKey(), applicationId, token, DialogUtils.getLanguage());
            ConnectLog.log("refreshUser : user created", token + " tkn=***");
            DebugLog.logLine(3, "refreshUser", "user created");
        } else {
            ConnectLog.log("refreshUser : user null", "null tkn=NULL");
            DebugLog.logLine(3, "refreshUser", "user null");
        }

        synchronized (userLock) {
            currentUser = user;
            userReloaded = true;
            DebugLog.logLine(3, "refreshUser", "reloadUserExecuted = true tkn=" + (token != null ? "***" : "NULL"));
            userLock.notifyAll();
        }

        // Rebuilt after currentUser is published, so the new session is tied to the new user.
        sessionManager = new AccountDataSync.ApiDataSync(this);

        // log the current user and account id
        getUser();
        getAccountId();

        broadcastUserChanged();
    }

    /**
     * workflow 1 and 2 send anonymous resend requests for the reset flow and the normal flow.
     * workflow 3 uses the signed-in user's API and needs getUser to be non-null. Any other value
     * is an assertion failure.
     */
    public void resendValidation(String resetTokenAfterEmailEdit, app.remote.ErrorCallback callback, int workflow) {
        ConnectLog.log("resendValidation");
        ApiClient request;
        ApiCall call;
        switch (workflow) {
            case 1:
                request = createRequest();
                // The service method is invoked only for its effect on request. createCall then
                // turns the recorded call into an ApiCall.
                Auth auth = request.getService(Auth.class);
                auth.resendValidationAfterReset(resetTokenAfterEmailEdit);
                call = request.createCall();
                break;
            case 2:
                request = createRequest();
                auth = request.getService(Auth.class);
                auth.resendValidation(resetTokenAfterEmailEdit);
                call = request.createCall();
                break;
            case 3:
                ConnectUser user = getUser();
                call = user.makeCall(user.getApi().resendValidationAfterSaveAlias(resetTokenAfterEmailEdit));
                break;
            default:
                createRequest();
                throw Debug.assertFailed();
        }
        // A wait dialog is shown on the login activity while the call runs, and the result goes to
        // callback.
        WaitDialogWrapper.wrap(getLoginActivity(), call).execute(callback);
    }


    public boolean isSyncEnabled() {
        // Defaults to on until the "sync" pref has been written.
        return ConnectPrefs.getBoolean("sync", true);
    }

    public boolean hasUser() {
        return getUser() != null;
    }

    public ApiClient createRequest() {
        return createRequest(applicationId, DialogUtils.getLanguage());
    }


    public void signIn(String email, String password, app.remote.ErrorCallback callback, String tag) {
        ConnectLog.log("signin", email);
        ApiClient request = createRequest();
        Auth auth = request.getService(Auth.class);
        auth.signIn(email, password);
        // On success, ApiTokenCallback stores the returned token. The error callback is invoked
        // only on failure.
        WaitDialogWrapper.wrap(getLoginActivity(), request.createCall()).dispatch(new ApiTokenCallback("sign in", callback, tag));
    }

    /**
     * A signed-in user verifies through the sync session's user rather than through getUser.
     * Otherwise an anonymous phone verification is sent.
     */
    public void verifyAccount(String phoneNumber, String code, app.remote.ErrorCallback callback, String tag) {
        ConnectLog.log("verification", phoneNumber, code);
        ApiCall call;
        if (hasUser()) {
            ConnectUser user = sessionManager.storage;

            call = user.makeCall(user.getApi().verifyNumberAfterSave(phoneNumber, code));
        } else {
            ApiClient request = createRequest();
            Auth auth = request.getService(Auth.class);
            auth.verifyPhoneNumber(code, phoneNumber);
            call = request.createCall();
        }

        // The "sign up" action name is used only in ApiTokenCallback's log line.
        WaitDialogWrapper.wrap(getLoginActivity(), call).dispatch(new ApiTokenCallback("sign up", callback, tag));
    }

    @MainThread
    public void signOut(@Nullable app.remote.ErrorCallback callback, @Nullable app.remote.ErrorCallback loginExpired, ProfileNames profileNames) {
        ConnectLog.log("signOut");
        final ConnectUser user = getUser();
        if (user == null) {
            BaseApplication.mainHandler.post(() -> {
                if (loginExpired != null) {
                    loginExpired.onResult(null, false);
                }
            });
            if (callback != null) {
                callback.onResult(null, false);
            }
        } else {
            ConnectLog.log("first - initialize executor with parameters");
            ApiCall call = user.makeCall(user.getApi().signOut());
            // The call's start action carries the user and profile names, so the local sign-out
            // work is tied to the user captured before the call.
            call.startAction = new ActionRunnable(this, user, profileNames, 1);
            WaitDialogWrapper.wrap(getLoginActivity(), call).dispatch(new SignOutCallback(loginExpired));

            ConnectLog.log("trigger sign out successful even if we do not know the result");

            if (callback != null) {
                callback.onResult(null, false);
            }
        }
    }

    @AnyThread
    public void storeToken(@Nullable ApiToken token, boolean wait, @MainThread @Nullable Runnable callback) {
        ConnectLog.log("store user", token);
        ApiTokenAndExpiration tokenAndExpiration = token == null ? null : new ApiTokenAndExpiration(token);
        StoreTokenCallback storeCallback = new StoreTokenCallback(this, callback);
        AuthenticatorUtilsKt.launchSetToken(this, tokenAndExpiration, wait, storeCallback);
    }

    @AnyThread
    public void updateUser(boolean wait, boolean svrRefresh, @MainThread @Nullable Runnable callback, boolean renew, ProfileNames profileNames) {
        ConnectUser connectUser = currentUser;
        UserProfile profile = svrRefresh && connectUser != null ? connectUser.getProfile() : null;
        String source = null;
        if (profile != null) {
            // When svrRefresh is set, source holds the profile's phone number if
            // SignUpDialog.isPhone accepts it, and the email otherwise. It stays null when there
            // is no user or no profile.
            if (SignUpDialog.isPhone(source = profile.getPhoneNumber()) == false) {
                source = profile.getEmail();
            }
        }

        UpdateUserTask updateUserTask = new UpdateUserTask(this, renew, connectUser, profileNames, wait, source, callback);
        storeToken(null, renew, updateUserTask);
    }


    /**
     * Returns null when signed out. Otherwise it joins email, name, verified flag and connect type
     * with underscores, for example "<email>_Ann_true_<type>", and uses "null" for a missing
     * email. The value stays "null" when the guarded block is skipped.
     */
    public String getUserStateHash() {
        ConnectUser user = currentUser;
        String value = null;

        if (user != null) {
            UserProfile userProfile = user.getProfile();
            value = "null";
            if (!Debug.assertNot(userProfile == null)) {
                Debug.checkAssert(userProfile.getEmail() != null);
                value = userProfile.getEmail() != null ? userProfile.getEmail() : "null";
                value += '_' + userProfile.getName() + '_' + String.valueOf(userProfile.isVerified()) + '_' + String.valueOf(userProfile.getConnectType());
            }
        }

        return value;
    }

    public ConnectSettings getSettings() {
        // Created on first use and then reused. getBulkFeatures and other callers always receive
        // the same instance.
        if (settings == null) {
            settings = new ConnectSettings();
        }
        return settings;
    }

    public String getAccountId() {
        ConnectUserBase user = getUser();
        // Read from the token held by the current user. Null while signed out.
        return user != null ? user.token.getApiToken().getAccountId() : null;
    }

    /**
     * Logs only whether a token is present, never its value.
     */
    public ConnectUser getUser() {
        ConnectUser tmp = currentUser;

        if (tmp == null || tmp.token == null) {
            ConnectLog.log("get user", "tkn=null");
        } else {
            ConnectLog.log("get user", "tkn=***");
        }

        return currentUser;
    }

    @Nullable
    public LoginActivity getLoginActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    @AnyThread
    public void dispatchEvent(final ConnectEvent.Type type, final Object data, @Nullable final ConnectPayload payload) {
        ConnectLog.log("will trigger fenlerel connect event", type);
        synchronized (eventListeners) {
            for (ConnectEventListener l : eventListeners) {
                l.onEvent(new ConnectEvent(type, data, payload));
            }
        }
    }


    /**
     * web picks the web variant of the exchange call. If an exception is thrown, it is only logged
     * and callback is never invoked.
     */
    public void connectByXchangeCode(long networkId, String xChangeCode, boolean web, app.remote.ErrorCallback callback, String tag) {
        try {
            ConnectLog.log("connectByXchangeCode", networkId, xChangeCode);
            ApiClient request = createRequest();
            Connect connect = request.getService(Connect.class);
            final ApiCall call;
            if (web) {
                connect.connectByWebXchangeCode(networkId, xChangeCode);
                call = request.createCall();
            } else {
                connect.connectByXchangeCode(networkId, xChangeCode);
                call = request.createCall();
            }

            call.dispatch(new ApiTokenCallback("xchange", callback, tag));
        } catch (Throwable e) {
            ConnectLog.log("connectByXchangeCode failed", e);
        }
    }

    @WorkerThread
    public boolean connectById(long id, String ticket, String tag) {
        try {
            ConnectLog.log("connectById", id, ticket);
            ApiClient request = createRequest();
            Connect connect = request.getService(Connect.class);
            connect.connectById(id, ticket);
            ApiCall call = request.createCall();
            ApiResult<?> result = call.executeSync(false);
            ConnectLog.log("connect.connectById.result", result, result.isSuccess());
            applyCountryAndLanguage(result);

            if (result.isSuccess()) {
                // cv is handed to the store callback, and block() holds this thread until it is
                // opened, so loggedIn is dispatched only after the token store has finished.
                final ConditionVariable cv = new ConditionVariable();
                storeToken((ApiToken) result.value, false, new TaskRunnable(cv, 1));
                cv.block();


                dispatchEvent(ConnectEvent.Type.loggedIn, tag, null);

                if (isSyncEnabled()) {
                    sessionManager.update(false, true, null);
                }
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            ConnectLog.log("connectById failed", e);
            return false;
        }
    }

    /**
     * Builds a cache key from the user ("user=null" when anonymous) plus ";" and each package
     * name. For example, anonymous with packages a and b gives "user=null;a;b". A cached entry
     * that has not expired is returned before any network call.
     */
    public void getBulkFeatures(@Nullable List<String> list, final ILogin.LoginCallbacks.BulkFeatureCallback listener, boolean async) {
        PerfLog.start();
        final StringBuilder cacheKeyBuilder = new StringBuilder();
        ConnectUser user = currentUser;
        ApiClient request;
        boolean signedIn;
        if (user == null) {
            request = createRequest();
            cacheKeyBuilder.append("user=null");
            signedIn = false;
        } else {
            request = user.platform;
            cacheKeyBuilder.append(user.getCacheKey());
            signedIn = true;
        }
        List<String> packages;
        if (list == null) {
            packages = new ArrayList<>();
        } else {
            packages = list;
        }
        // An anonymous query for no packages, or only for this app's own package, is answered with
        // an empty result when the feature flag says not to query.
        if (!signedIn) {
            if (packages.size() == 0
                    || packages.size() == 1 && BaseApplication.get().getPackageName().equals(packages.get(0))) {
                if (!FeatureFlags.shouldQueryBulkFeatures()) {
                    listener.getFeatureResult(new Payments.BulkFeatureResult(null, null));
                    ConnectLog.log("SKIP!!! trivial payments found com.fenlerel.connect.common.api.Payments.getBulkFeatures");
                    PerfLog.end("skip");
                    return;
                }
            }
        }
        for (String packageName : packages) {
            cacheKeyBuilder.append(";");
            cacheKeyBuilder.append(packageName);
        }
        final String cacheKey = cacheKeyBuilder.toString();
        // Signed-in and anonymous results are kept in separate preference files.
        String cachedValue = MonetizationUtils.getBulkFeaturesPrefs(signedIn).getString(cacheKey, null);
        Pair cached = null;
        if (cachedValue != null) {
            Pair readResult = null;
            try {
                readResult = CommandServer.getMapper().readValue(cachedValue, TimestampedBulkFeatureResult.class);
                Payments.FeaturesResult userFeatures = ((Payments.BulkFeatureResult) readResult.second).getUser();
                cached = readResult;
                // a cached result without an upload size limit is not trusted
                if (userFeatures != null) {
                    Long uploadFileSizeLimit = userFeatures.getUploadFileSizeLimit();
                    if (uploadFileSizeLimit == null || uploadFileSizeLimit.longValue() == 0L) {
                        cached = null;
                    }
                }
            } catch (Throwable e) {
                cached = readResult;
                Debug.reportNonFatal(e, "Cannot get data from getBulkFeaturesCache");
            }
        }
        // The pair's first value is the expiry time in milliseconds. The cache is used only while
        // the current time is before it.
        if (cached != null && System.currentTimeMillis() < (Long) cached.first) {
            ConnectLog.log("SKIP!!! cached result used for com.fenlerel.connect.common.api.Payments.getBulkFeatures " + cacheKeyBuilder);
            listener.getFeatureResult((Payments.BulkFeatureResult) cached.second);
            PerfLog.end("skip cached");
            return;
        }
        ConnectLog.log("getBulkFeatures " + cacheKeyBuilder);
        final boolean cacheForUser = signedIn;
        ResultCallback<Payments.BulkFeatureResult> callback = new ResultCallback<Payments.BulkFeatureResult>() {
            @Override
            public void onResult(ApiResult<Payments.BulkFeatureResult> result) {
                PerfLog.mark("query completed");
                // A failed call or a missing value goes to onError, and nothing is cached.
                if (!result.isSuccess()) {
                    listener.onError(result.error);
                    return;
                }
                if (result.value == null) {
                    listener.onError(result.error);
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                MonetizationUtils.getBulkFeaturesPrefs(cacheForUser).edit().putLong("getBulkFeaturesCacheLastUpdated", currentTimeMillis).commit();
                // The listener gets the result before it is cached and returns its own expiry
                // time, or -1 for none.
                long listenerExpiry = listener.getFeatureResult(result.value);
                // the lifetime is configured in days
                long lifetime = (long) (TagManager.getFloat("getBulkFeaturesCacheLifetime", 30.0F) * 8.64E07F);
                long expires;
                if (listenerExpiry == -1L) {
                    expires = System.currentTimeMillis() + lifetime;
                } else {
                    // The earlier of the listener's expiry and the configured lifetime wins. For
                    // example, a listener expiry one hour away limits the cache to one hour.
                    expires = Math.min(listenerExpiry, System.currentTimeMillis() + lifetime);
                }
                // An expiry that has already passed is reported and replaced by a one-day expiry,
                // so the entry is not thrown away immediately.
                if (expires < System.currentTimeMillis()) {
                    Debug.reportNonFatal("expires before now: " + cacheKeyBuilder
                            + " expires: " + new Date(expires) + " now: " + new Date());
                    expires = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1L);
                }
                try {
                    String value = CommandServer.getMapper().writeValueAsString(new TimestampedBulkFeatureResult(Long.valueOf(expires), result.value));
                    PrefsStore.putString(MonetizationUtils.getBulkFeaturesPrefs(cacheForUser), cacheKey, value);
                    ConnectLog.log("cached result written for com.fenlerel.connect.common.api.Payments.getBulkFeatures expires: "
                            + new Date(expires));
                } catch (Throwable e) {
                    Debug.reportNonFatal(e, "Cannot put data to getBulkFeaturesCache");
                }
                PerfLog.end("query result");
            }

            @Override
            public boolean isReady() {
                return true;
            }
        };
        // Asynchronous mode dispatches the call. Synchronous mode blocks the caller and runs the
        // callback on the caller's thread.
        if (async) {
            request.getService(Payments.class).getBulkFeatures("", packages);
            request.createCall().dispatch(callback);
        } else {
            request.getService(Payments.class).getBulkFeatures("", packages);
            callback.onResult(request.createCall().executeSync(true));
        }
    }

    public boolean isSignedIn() {
        return hasUser() && loginCallback != null && !TextUtils.isEmpty(SignUpDialog.getFriendInviteId());
    }

    /**
     * Completes calls that return an ApiToken. Success stores the token without waiting and
     * continues in ConnectTask with the token and the result. Failure passes error and flag to the
     * optional callback.
     */
    public final class ApiTokenCallback implements ResultCallback<ApiToken> {
        public final ConnectManager owner = ConnectManager.this;
        public final String actionName;
        @Nullable
        public final app.remote.ErrorCallback callback;
        public final String tag;
        @Nullable
        public final ConnectPayload event;

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void onResult(final ApiResult<ApiToken> result) {
            ConnectLog.log(ApiTokenCallback.class.getSimpleName(), actionName, result, result.getErrorCode());
            if (result.isSuccess()) {
                final ApiToken token = result.value;
                storeToken(token, false, new ConnectTask(this, token, result, 0));
            } else {
                app.remote.ErrorCallback callback = this.callback;
                if (callback != null) {
                    callback.onResult(result.error, result.flag);
                }
            }
        }

        public ApiTokenCallback(final String actionName, final app.remote.ErrorCallback callback, final String tag) {
            this.actionName = actionName;
            this.callback = callback;
            this.tag = tag;
            this.event = null;
        }

        /**
         * This form is used for a payload-driven sign-in. The action name is fixed and the tag is
         * null.
         */
        public ApiTokenCallback(final app.remote.ErrorCallback callback, final ConnectPayload event) {
            this.actionName = "sign in";
            this.callback = callback;
            this.tag = null;
            this.event = event;
        }
    }

    public static final class KeyValuePair {
        public final String key;
        public final String value;

        public KeyValuePair(final String key, final String value) {

            this.key = key;
            this.value = value;
        }
    }

    /**
     * On each broadcast it captures the user present at that moment and hands it, together with a
     * new token query, to LoginStateConsumer.
     */
    public final class UserRefreshReceiver extends BroadcastReceiver {
        public final ConnectManager owner = ConnectManager.this;

        @Override
        public void onReceive(final Context context, final Intent intent) {

            ConnectLog.log("UserRefreshedBroadcastReceiver.onReceive");

            final ConnectUser initialUser = ConnectManager.this.getUser();
            ConnectManager.queryToken(new LoginStateConsumer(this, initialUser));
        }
    }

    /**
     * Posted on the main handler by scheduleRefresh, so refreshApiAccess runs on the main thread.
     */
    public final class RefreshTokenTask implements Runnable {
        @Override
        public void run() {
            ConnectLog.log("RefreshApiTokenRunnable.run");
            refreshApiAccess();
        }
    }

    public static final class EmptyLoginListener implements ILogin.LoginMarker {
    }

    /**
     * Each method builds a fresh anonymous request with the current application id and language,
     * and reports its result to a callback.
     */
    public static final class DeviceRegistrar {

        public void ping() {
            String t2 = DialogUtils.getLanguage();
            ApiClient request = createRequest(DialogUtils.getApplicationId(), t2);
            request.getService(Applications.class).pingDevice();
            request.createCall().execute(com.facebook.appevents.ProfileCallbacks.profileUpdateCallback);
        }

        public void updateNotificationToken(String networkToken) {
            // Empty tokens are ignored, and so is a token equal to the last one recorded in prefs,
            // so an unchanged token is never sent again.
            if (TextUtils.isEmpty(networkToken)) {
                return;
            }
            final SharedPreferences prefs = PrefsStore.getSharedPreferences("FirebasePreferences");
            final String lastToken = prefs.getString("FirebaseLastSentToken", "");
            if (lastToken.equals(networkToken)) {
                return;
            }
            final ApiClient request = createRequest(DialogUtils.getApplicationId(), DialogUtils.getLanguage());
            request.getService(Applications.class).updateNotificationToken(networkToken);
            // TokenSentCallback receives the prefs and the token that was sent.
            request.createCall().execute(new TokenSentCallback(prefs, networkToken));
        }

        public void saveDeviceInfo(final HashMap<String, String> params) {
            final String t2 = DialogUtils.getLanguage();
            final ApiClient request = createRequest(DialogUtils.getApplicationId(), t2);
            request.getService(Applications.class).saveDeviceInfo(params);
            request.createCall().execute((error, flag) -> ConnectLog.log("saveDeviceInfo", error));
        }
    }

    /**
     * Starts a sync on the manager's current session without waiting. value and s are passed
     * through to update.
     */
    public static void triggerSync(final ConnectManager connectManager, final boolean value, final String s) {

        connectManager.sessionManager.update(false, value, s);
    }

    public interface PauseListener {
        void onPause();
    }

    /**
     * Listeners may be called on any thread, under the listener-list lock held by dispatchEvent.
     */
    public interface ConnectEventListener {
        @AnyThread
        void onEvent(@NonNull ConnectEvent event);
    }
}
