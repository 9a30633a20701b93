/*
 * Implements ILogin for running without any account. Queries report a signed-out state with null
 * accounts, APIs, dialogs and tokens. Most actions either do nothing or complete at once.
 * Callbacks waiting for a login are posted to the main handler or run inline, and login attempts
 * report an error through their callback. Account settings come from a SharedPreferences-backed
 * store held in a field.
 */
package app.prefs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.cloud.api.ProfileSaver;
import com.google.firebase.messaging.RemoteMessage;
import com.fenlerel.android.ActivityUtils;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.beans.PlatformsInfo;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.files.HelpFeedbackCallback;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginActivity;
import files.api.FilesApi;
import app.cloud.api.GroupsApi;

public final class NoOpLogin implements ILogin {
    @Override
    public void startLoginRedirect(Context context, LoginRedirectType type, RefreshListener listener) {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage, Context context) {

    }

    @Override
    public PlatformsInfo getPlatformsInfo() {
        // No platform data exists, so callers of this getter must cope with a null result.
        return null;
    }

    @Override
    public void registerReceiver(BroadcastHelper bh) {

    }

    @Override
    public void unregisterReceiver(BroadcastHelper bh) {

    }

    @Override
    public void addLoginListener(LoginStateListener listener) {

    }

    @Override
    public void removeLoginListener(LoginStateListener listener) {

    }

    /**
     * getCountry returns this fixed locale string because there is no account country to read.
     */
    private final String EMPTY_LOCALE = "en_US";
    @Override
    public String getCountry() {
        return EMPTY_LOCALE;
    }

    @Override
    public String getAccountId() {
        return null;
    }

    @Override
    public String getAccountName() {
        return null;
    }

    /**
     * The listener is cast to HelpFeedbackCallback and run at once, so it must be of that type or
     * a ClassCastException follows.
     */
    @Override
    public void addPurchaseListener(ActionListener listener) {
        ((HelpFeedbackCallback) listener).run();
    }

    @Override
    public GroupsApi getServiceProvider() {
        return null;
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public FilesApi getFilesApi() {
        return null;
    }

    @Override
    public FilesApi getApi() {
        return null;
    }

    /**
     * There is no account to sign in to.
     */
    @Override
    public void showLogin(boolean showCloseButton, boolean noSlideUp, boolean signUp) {

    }

    @Override
    public Dialog showAccountDialog(boolean signUp, boolean noSlideUp, boolean showCloseButton) {
        return null;
    }

    /**
     * There is no account to sign in to: the callback is posted at once and no sign-in is
     * attempted.
     */
    @Override
    public boolean postAutoSignIn(@NonNull Runnable callback) {
        // Posting instead of running inline puts the callback on a later main-loop turn, even when
        // called on the main thread; false reports that no sign-in took place.
        BaseApplication.mainHandler.post(callback);
        return false;
    }

    /**
     * Nothing is stored to load, so the task is posted at once.
     */
    @Override
    public void runLoginTask(@NonNull Runnable task) {
        BaseApplication.mainHandler.post(task);
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void refreshUser(Runnable callback) {
        // A null callback is accepted here and simply skipped.
        if (callback != null) {
            BaseApplication.mainHandler.post(callback);
        }
    }

    @Override
    public void dismissDialogs(DismissDialogs context) {

    }

    @Override
    public void setCredentials(String s, String s1) {

    }

    @Override
    public void requestLogin(String action, String token, LoginCallback callback) {

    }

    @Override
    public SessionHandle getSessionHandle() {
        return null;
    }

    @Override
    public void reloadAccount() {

    }

    @Override
    public void syncAccount(boolean showAd, boolean showNotify, Runnable callback) {
        if (callback != null) {
            BaseApplication.mainHandler.post(callback);
        }
    }

    @Override
    public void runWhenLoggedIn(Runnable callback) {
        // Unlike tryRunWhenLoggedIn, this runs the callback inline on the caller's thread, and a
        // null callback throws NullPointerException.
        callback.run();
    }

    @Override
    public LoginCallbacks getCallbacks() {
        return null;
    }

    @NonNull
    @Override
    public PreferenceStore getAccountSettings() {
        // Each call returns the same store, so settings written through it persist in one
        // preferences file.
        return preferenceStore;
    }

    @Override
    public FilesApi getAccountStorage() {
        return null;
    }

    @Override
    public FilesApi getLocalStorage() {
        return null;
    }

    @Override
    public ProfileSaver getApiClient() {
        return null;
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public void loginWithToken(LoginCallbacks.VoidCallback callback, String token) {
        // Token login, async login and profile fetch all fail at once through onError with
        // applicationNotFound; onSuccess is never reached.
        callback.onError(new ApiException(ApiErrorCode.applicationNotFound));
    }

    @Override
    public void loginAsync(String email, LoginCallbacks.VoidCallback callback) {
        callback.onError(new ApiException(ApiErrorCode.applicationNotFound));
    }

    @Override
    public String getAuthToken() {
        return null;
    }

    @Override
    public void fetchProfile(String email, LoginCallbacks.VoidCallback callback) {
        callback.onError(new ApiException(ApiErrorCode.applicationNotFound));
    }

    @Override
    public void setPendingEmail(String email) {

    }

    @Override
    public void clearSession() {

    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public Drawable getAvatar() {
        return null;
    }

    @Override
    public String getUserName() {
        // A fixed non-null name is returned, unlike the other identity getters, which return null.
        return "zz";
    }

    @Override
    public boolean isLegacyLogin() {
        return false;
    }

    @Override
    public LoginMarker getLoginSettings() {
        return null;
    }

    @Override
    public boolean tryRunWhenLoggedIn(Runnable runnable) {
        // Returns true when there is nothing to run; otherwise it returns Handler.post's result,
        // which is false if the message could not be queued.
        return runnable == null || BaseApplication.mainHandler.post(runnable);
    }

    @Override
    public void setAutoLogin(boolean autoLogin) {

    }

    @Override
    public void setAccountChanged(boolean changed) {
    }

    @Override
    public void scheduleSync(long timestamp, boolean showNotify) {

    }

    @Override
    public Dialog createDialog(int id) {
        return null;
    }

    @Override
    public Dialog createLoginDialog(boolean showAd, boolean showNotify, String bringRecentActivityToFront, int styleResId, boolean module) {
        return null;
    }

    @Override
    public Dialog createSignInDialog(boolean animate, boolean fullscreen, boolean isForeground) {
        return null;
    }

    @Override
    public Dialog createAccountDialog(String title, int content, OnDoneListener callback, boolean animate) {
        return null;
    }

    @Override
    public void onActivityCreate(LoginActivity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStart(LoginActivity activity) {

    }

    @Override
    public void onActivityResume(LoginActivity activity) {
        // This is the only activity hook with an effect: a resumed login activity still goes
        // through ActivityUtils.requireSecureActivity.
        ActivityUtils.requireSecureActivity(activity);
    }

    @Override
    public void onActivityNewIntent(LoginActivity activity) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityDestroy(LoginActivity activity) {

    }

    @Override
    public void onSaveState(Bundle outState) {

    }

    @Override
    public LoginState getLoginState() {
        return null;
    }

    @Override
    public boolean isRedirectShowing() {
        return false;
    }

    @Override
    public boolean isLoggedIn() {
        // The method returns false, so code that gates features on sign-in treats the user as
        // signed out.
        return false;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean isCurrentAccount(String accountKey) {
        return false;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public boolean isLoginInProgress() {
        return false;
    }

    @Override
    public void checkTokenExpiry() {

    }

    @Override
    public void setPurchaseCallback(LoginEvent event) {

    }

    @Override
    public void refreshAll() {

    }

    /**
     * Passed as the file name to SharedPreferencesStore, so account settings go to this private
     * preferences file and not to the store's fallback name.
     */
    private final String NO_OP_CONSTANT = "a";
    @NonNull
    public final PreferenceStore.SharedPreferencesStore preferenceStore = new PreferenceStore.SharedPreferencesStore(NO_OP_CONSTANT);

    /**
     * Nobody signs in or out here, so no snackbar is ever pending.
     */
    @Override
    public boolean shouldShowSignInMessage() {
        return false;
    }

    @Override
    public void setShowSignInMessage(boolean show) {
    }

    /**
     * Nobody signs out here either, so no sign-out message is ever pending.
     */
    @Override
    public boolean shouldShowSignOutMessage() {
        return false;
    }

    @Override
    public void clearSignOutMessage() {
    }
}
