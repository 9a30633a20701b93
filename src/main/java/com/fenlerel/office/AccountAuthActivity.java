/*
 * A caller puts the account into the static pendingAccount slot, then startAuthActivity launches
 * this screen in a new task with the mode as an extra. onCreate takes and clears the slot and
 * picks a provider flow from the account type. Each flow shows a login dialog: a missing code
 * calls cancel, while a code calls onResultDelivered before the exchange runs on a background
 * thread or through the provider's helper. The resultDelivered flag makes cancel end a sign-in as
 * failed at most once, whether the call comes from a dialog, a flow or onDestroy. MicrosoftSignIn
 * builds the authorize URL and redeems the code with a plain HTTP POST.
 */
package com.fenlerel.office;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatActivity;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.box.login.CommandeeredBoxSession;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.office.jalbeVex.accounts.BaseTryOpAccount;
import com.fenlerel.office.jalbeVex.accounts.BoxAccount;
import com.fenlerel.office.jalbeVex.accounts.BoxAuthListener;
import com.fenlerel.office.jalbeVex.accounts.GoogleAccount2;
import com.fenlerel.office.jalbeVex.accounts.MsalGraphAccount;
import com.fenlerel.office.jalbeVex.accounts.OneDriveAccount;
import com.fenlerel.office.jalbeVex.accounts.OneDriveLoginRunnable;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.accounts.AccountTokenRequest;
import app.auth.google.GoogleDriveAuth;
import app.concurrent.BackgroundThread;
import app.credential.CredentialState;
import app.credential.OAuthFlow;
import app.util2.DialogUtils;
import boxauth.BoxAuthStorage;

/**
 * The sign-in screen of the cloud accounts (Box, Google Drive, OneDrive, OneDrive for Business).
 * The account to sign in is handed over with setPendingAccount before startAuthActivity; the
 * screen shows the provider's login page and hands the result to the account, which wakes the
 * operation that waits for it and, for a new account, adds it to the account list. Leaving the
 * screen without a result ends the sign-in as failed.
 */
public class AccountAuthActivity extends AppCompatActivity {

    /**
     * The mode travels as its name in EXTRA_MODE and is parsed back with valueOf in onCreate.
     */
    public enum AccAuthMode {
        /** Sign in an account that an operation needs. */
        Login,
        /** Sign in a new account, which is added to the account list on success. */
        AddAccount
    }

    /**
     * Only EXTRA_MODE is read back in onCreate; the account itself comes from the static slot.
     */
    public static final String EXTRA_ACCOUNT = "com.fenlerel.office.AccountAuthActivity.account";
    public static final String EXTRA_TYPE = "com.fenlerel.office.AccountAuthActivity.type";
    public static final String EXTRA_MODE = "com.fenlerel.office.AccountAuthActivity.mode";

    /**
     * The hand-over slot between the caller and the next screen, guarded by the class lock.
     */
    @Nullable
    private static BaseAccount pendingAccount;

    @Nullable
    private BaseAccount account;
    private AccAuthMode mode = AccAuthMode.Login;
    /** Set once the provider gave a result; the account then ends the sign-in itself. */
    private boolean resultDelivered;

    /**
     * A second call before the screen opens replaces the first account.
     */
    public static synchronized void setPendingAccount(@Nullable BaseAccount account) {
        pendingAccount = account;
    }

    @Nullable
    private static synchronized BaseAccount takePendingAccount() {
        // Take-and-clear hands an account to one screen only. A later screen that has no new
        // account set finds null and closes.
        BaseAccount a = pendingAccount;
        pendingAccount = null;
        return a;
    }

    public static void startAuthActivity(@Nullable String account, @NonNull AccountType type, @NonNull AccAuthMode mode) {
        // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // the screen from it.
        Context context = BaseApplication.get();
        Intent intent = new Intent(context, AccountAuthActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_TYPE, type.name());
        intent.putExtra(EXTRA_MODE, mode.name());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String modeName = getIntent().getStringExtra(EXTRA_MODE);
        // Without the extra the mode stays Login. A name that is not a constant makes valueOf
        // throw.
        if (modeName != null)
            mode = AccAuthMode.valueOf(modeName);
        account = takePendingAccount();
        if (account == null || savedInstanceState != null) {
            // Nothing to sign in (or the screen came back after the process was restarted).
            finish();
            return;
        }
        switch (account.getType()) {
            case BoxNet:
                startBox((BoxAccount) account);
                break;
            case Google:
                startGoogle((GoogleAccount2) account);
                break;
            case SkyDrive:
                // The OneDrive flow is posted to the main handler, so it runs after onCreate
                // returns.
                BaseApplication.mainHandler.post(new OneDriveLoginRunnable((OneDriveAccount) account, this));
                break;
            case MsalGraph:
                startGraph((MsalGraphAccount) account);
                break;
            default:
                // Any other account type ends the sign-in as failed right away.
                cancel();
        }
    }

    public boolean isAddingAccount() {
        return mode == AccAuthMode.AddAccount;
    }

    /** The provider gave its result; the account completes the sign-in from here on. */
    public void onResultDelivered() {
        resultDelivered = true;
    }

    /** The sign-in was left or failed before a result: the waiting operation ends, the screen closes. */
    @MainThread
    public void cancel() {
        // Only the first call gets through: it wakes the waiting operation with failure and
        // records the account as an aborted login, the latter only when accountApi is the
        // AccountMethods implementation.
        if (!resultDelivered) {
            resultDelivered = true;
            BaseAccount a = account;
            if (a instanceof BaseTryOpAccount)
                ((BaseTryOpAccount<?>) a).finishAuth(false);
            if (a != null && UriOps.accountApi instanceof AccountMethods)
                ((AccountMethods) UriOps.accountApi).addToAbortedLogins(a.toUri());
        }
        // This check avoids a second finish when cancel runs from onDestroy or after a flow
        // already finished.
        if (!isFinishing())
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation destroys the screen without ending the sign-in, so configuration changes are
        // skipped. Leaving by back or by closing the screen reaches cancel.
        if (!isChangingConfigurations() && !resultDelivered)
            cancel();
    }

    // ---- Box ----

    private void startBox(@NonNull BoxAccount box) {
        box.setAuthActivity(this);
        CommandeeredBoxSession session = new CommandeeredBoxSession(box, new BoxAuthStorage(this));
        session.setSessionAuthListener(new BoxAuthListener(box, session));
        if (mode == AccAuthMode.AddAccount)
            box.pendingAuth = new BoxAccount.PendingAuth(true);
        if (session.getUser() != null) {
            // The user's tokens are kept: the session signs in with them.
            onResultDelivered();
            session.authenticate();
            return;
        }
        String url = BoxAuthentication.getAuthorizationUrl(session, null);
        // The dialog's callback gets a null code when the page was left or failed, which ends the
        // sign-in through cancel.
        DialogUtils.showDialog(new OAuthFlow.OAuthDialog(this, url, session.getRedirectUrl(), (code, error) -> {
            if (code == null) {
                cancel();
                return;
            }
            onResultDelivered();
            // The listeners of the session hear the result (BoxAuthListener -> BoxAccount.handleAuthResult).
            new BackgroundThread(() -> {
                try {
                    BoxAuthentication.getInstance().create(session, code);
                } catch (BoxException e) {
                    // already handed to the session's listener as a failure
                }
            }).start();
        }));
    }

    // ---- Google Drive ----

    private void startGoogle(@NonNull GoogleAccount2 google) {
        GoogleDriveAuth auth = new GoogleDriveAuth();
        // The token request is set under the auth object's lock before the authorization starts.
        synchronized (auth) {
            auth.cachedToken = new AccountTokenRequest(google);
        }
        OAuthFlow.OAuthCallback callback = (code, error) -> {
            if (code == null) {
                cancel();
                return;
            }
            onResultDelivered();
            // resultDelivered is already true, so the finish below does not lead onDestroy to
            // cancel.
            auth.authHelper.onResult(code, error);
            finish();
        };
        auth.startAuthorization(CredentialState.GOOGLE_WEB_CLIENT_ID, GoogleDriveAuth.SCOPES, auth.redirectPrefix,
                google.getName(), callback);
        // The callback is registered by startAuthorization before the dialog is shown.
        auth.showLoginDialog(this);
    }

    // ---- OneDrive for Business (Microsoft Graph) ----

    private void startGraph(@NonNull MsalGraphAccount graph) {
        MicrosoftSignIn signIn = new MicrosoftSignIn(MicrosoftSignIn.GRAPH_SCOPES);
        signIn.show(this, graph.getName(), (token, error) -> {
            if (token == null) {
                cancel();
                return;
            }
            onResultDelivered();
            // The mode is read on the main thread before the background work starts.
            boolean add = mode == AccAuthMode.AddAccount;
            new BackgroundThread(() -> {
                // The kept account name is used when present. Otherwise it is fetched from Graph,
                // which gives null on any failure.
                String name = graph.getName() != null ? graph.getName() : MicrosoftSignIn.fetchGraphUserName(token);
                BaseApplication.mainHandler.post(() -> {
                    // Back on the main thread, the name is only filled when empty. The account is
                    // added only in AddAccount mode with a known name; either way the screen
                    // finishes, and resultDelivered prevents a cancel.
                    if (graph._name == null)
                        graph._name = name;
                    graph.setToken(token);
                    if (add && graph._name != null)
                        AccountMethods.get().handleAddAccount(graph);
                    finish();
                });
            }).start();
        });
    }

    /**
     * The sign-in with a Microsoft account (personal or work): the login page in a dialog, then the
     * authorization code exchanged for an access token. The sign-in service is the setting
     * "ms.login.url" (a system property).
     */
    public static final class MicrosoftSignIn {
        public static final String GRAPH_SCOPES = "offline_access User.Read Files.ReadWrite.All";
        public static final String ONEDRIVE_SCOPES = "offline_access onedrive.readwrite wl.signin";
        public static final String REDIRECT_URI = "https://localhost";

        /** The result: the access token, or null with the error (or none when the page was left). */
        public interface Callback {
            @MainThread
            void onResult(@Nullable String accessToken, @Nullable Exception error);
        }

        @NonNull
        public final String scopes;

        public MicrosoftSignIn(@NonNull String scopes) {
            this.scopes = scopes;
        }

        @NonNull
        public static String getLoginUrl() {
            // A trailing slash is trimmed so "/authorize" and "/token" join with one slash. For
            // example, "…/v2.0/" becomes "…/v2.0" and then "…/v2.0/authorize".
            String url = System.getProperty("ms.login.url", "https://login.microsoftonline.com/common/oauth2/v2.0");
            return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }

        @NonNull
        public static String getClientId() {
            // The client id is read from the system property ms.client.id, with the built-in
            // default when it is unset.
            return System.getProperty("ms.client.id", "YOUR_MS_CLIENT_ID");
        }

        @NonNull
        public String getAuthorizationUrl(@Nullable String loginHint) {
            // Uri.Builder encodes each query value, so the spaces in the scopes are escaped.
            Uri.Builder b = Uri.parse(getLoginUrl() + "/authorize").buildUpon()
                    .appendQueryParameter("client_id", getClientId())
                    .appendQueryParameter("response_type", "code")
                    .appendQueryParameter("redirect_uri", REDIRECT_URI)
                    .appendQueryParameter("scope", scopes);
            if (loginHint != null)
                b.appendQueryParameter("login_hint", loginHint);
            return b.build().toString();
        }

        @MainThread
        public void show(@NonNull AccountAuthActivity activity, @Nullable String loginHint, @NonNull Callback callback) {
            // A missing code goes straight to the callback with its error. Otherwise the code is
            // redeemed off the main thread and the result is posted back, so the callback runs on
            // the main thread as its annotation requires.
            DialogUtils.showDialog(new OAuthFlow.OAuthDialog(activity, getAuthorizationUrl(loginHint), REDIRECT_URI,
                    (code, error) -> {
                        if (code == null) {
                            callback.onResult(null, error);
                            return;
                        }
                        new BackgroundThread(() -> {
                            String token = null;
                            Exception failure = null;
                            try {
                                token = redeemCode(code);
                            } catch (Exception e) {
                                failure = e;
                            }
                            // These are effectively-final copies for the posted lambda, since
                            // token and failure are reassigned.
                            String t = token;
                            Exception f = failure;
                            BaseApplication.mainHandler.post(() -> callback.onResult(t, f));
                        }).start();
                    }));
        }

        /** Exchanges the authorization code for an access token. */
        @WorkerThread
        @NonNull
        public String redeemCode(@NonNull String code) throws IOException {
            // The form body is built by hand, with each value URL-encoded.
            String body = "client_id=" + enc(getClientId()) + "&grant_type=authorization_code&code=" + enc(code)
                    + "&redirect_uri=" + enc(REDIRECT_URI) + "&scope=" + enc(scopes);
            HttpURLConnection c = (HttpURLConnection) new URL(getLoginUrl() + "/token").openConnection();
            try {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
                int status = c.getResponseCode();
                // For status 400 and above the error stream is read, so the thrown message carries
                // the server's reply.
                InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                String text = readAll(in);
                if (status >= 400)
                    throw new IOException("token request failed: " + status + " " + text);
                // optString with a null default gives null when the reply has no access_token.
                String token = new JSONObject(text).optString("access_token", null);
                if (token == null)
                    throw new IOException("no access token");
                return token;
            } catch (org.json.JSONException e) {
                // JSON parse errors are rethrown as IOException, so callers handle one exception
                // type.
                throw new IOException(e);
            } finally {
                // The connection is released on every path, including the throws above.
                c.disconnect();
            }
        }

        /** The name of the Microsoft Graph user of the token (its principal name or e-mail), or null. */
        @WorkerThread
        @Nullable
        public static String fetchGraphUserName(@NonNull String token) {
            try {
                // The Graph client authenticates with the given token, and its service root is
                // replaced by the OneDrive client's.
                com.microsoft.graph.requests.GraphServiceClient<?> client = com.microsoft.graph.requests.GraphServiceClient.builder()
                        .authenticationProvider(new app.onedrive.TokenAuthProvider(token)).buildClient();
                client.setServiceRoot(app.onedrive.OneDriveGraphClient.getServiceRoot());
                com.microsoft.graph.models.User me = client.me().buildRequest().get();
                if (me == null)
                    return null;
                // The principal name is preferred, then the mail. Any exception gives null instead
                // of failing the sign-in.
                return me.userPrincipalName != null ? me.userPrincipalName : me.mail;
            } catch (Exception e) {
                return null;
            }
        }

        private static String enc(String s) throws IOException {
            // Form encoding turns spaces into '+'; for example, "offline_access User.Read" becomes
            // "offline_access+User.Read".
            return URLEncoder.encode(s, "UTF-8");
        }

        private static String readAll(@Nullable InputStream in) throws IOException {
            if (in == null)
                return "";
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The loop stops when read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0)
                bytes.write(buf, 0, n);
            in.close();
            // The collected bytes are decoded as UTF-8.
            return bytes.toString("UTF-8");
        }
    }
}
