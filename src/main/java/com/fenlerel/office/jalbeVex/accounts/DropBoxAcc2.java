package com.fenlerel.office.jalbeVex.accounts;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.fenlerel.office.jalbeVex.AccountType;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.concurrent.CountDownLatch;

import app.dropbox.VelleLioActivity;
import app.jalbevex.tasks.DropboxAccountFetcher;

/**
 * A Dropbox account. Its authorization is the OAuth credential that VelleLioActivity obtains; the
 * credential is kept (as JSON) with the account.
 */
public class DropBoxAcc2 extends BaseTryOpAccount<DbxClientV2> {
    private static final long serialVersionUID = 1L;

    public static final DbxRequestConfig requestConfig = buildRequestConfig();

    /**
     * The address that stands for Dropbox's servers (setting "dropbox.server.url", e.g.
     * http://localhost:8686/dropbox), or null for Dropbox itself.
     */
    @Nullable
    public static String getServerUrl() {
        String url = System.getProperty("dropbox.server.url");
        if (TextUtils.isEmpty(url))
            return null;
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * A URL on Dropbox's hosts moved to the server of the setting (the SDK names its hosts without
     * a scheme or port, so its DbxHost cannot name it); other URLs, and all without the setting,
     * stay as they are.
     */
    @NonNull
    public static String toServerUrl(@NonNull String url) {
        String server = getServerUrl();
        if (server == null)
            return url;
        DbxHost h = DbxHost.DEFAULT;
        for (String host : new String[]{h.getApi(), h.getContent(), h.getWeb(), h.getNotify()}) {
            String prefix = "https://" + host + "/";
            if (url.startsWith(prefix))
                return server + "/" + url.substring(prefix.length());
        }
        return url;
    }

    @NonNull
    private static DbxRequestConfig buildRequestConfig() {
        DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder("soldatra");
        if (getServerUrl() != null)
            builder.withHttpRequestor(new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {
                @Override
                protected HttpURLConnection prepRequest(String url, Iterable<HttpRequestor.Header> headers,
                                                        boolean streaming) throws IOException {
                    return super.prepRequest(toServerUrl(url), headers, streaming);
                }
            });
        return builder.build();
    }

    /** The credential as JSON, or null while the account is not authorized. */
    @Nullable
    public String credentialJson;

    @Nullable
    public transient WeakReference<Activity> loginActivity;

    @Nullable
    private transient CountDownLatch loginLatch;

    public DropBoxAcc2(@Nullable String name) {
        super(AccountType.DropBox, name);
    }

    /** The app key as the SDK wants it: the value of the "db-{key}" scheme without its prefix. */
    @NonNull
    public static String resolveAppKey(@NonNull String appKey) {
        return appKey.startsWith("db-") ? appKey.substring(3) : appKey;
    }

    @Nullable
    @Override
    protected DbxClientV2 createClient() {
        if (TextUtils.isEmpty(credentialJson))
            return null;
        try {
            DbxCredential credential = DbxCredential.Reader.readFully(credentialJson);
            return new DbxClientV2(requestConfig, credential);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void startAuth() {
        VelleLioActivity.startLogin(this);
    }

    @Override
    protected boolean isAuthError(@NonNull Throwable error) {
        return error instanceof InvalidAccessTokenException;
    }

    /** Arms the wait for the sign-in that is about to start. */
    public synchronized void prepareLogin() {
        loginLatch = new CountDownLatch(1);
    }

    /** Waits until the sign-in screen has delivered a credential or was left. */
    public void awaitLogin() {
        CountDownLatch latch;
        synchronized (this) {
            latch = loginLatch;
        }
        if (latch == null)
            return;
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void loginDone(boolean success) {
        CountDownLatch latch;
        synchronized (this) {
            latch = loginLatch;
            loginLatch = null;
            loginActivity = null;
        }
        if (latch != null)
            latch.countDown();
        finishAuth(success);
    }

    /**
     * Stores the credential of a finished sign-in. An account without a name is new: its name is
     * fetched from Dropbox, and then it is added to the account list.
     */
    public void setCredential(@NonNull DbxCredential credential) {
        synchronized (this) {
            credentialJson = DbxCredential.Writer.writeToString(credential);
            // DropboxAccountFetcher asks this client for the account's name
            client = createClient();
        }
        loginDone(true);
        if (_name == null)
            new DropboxAccountFetcher(this).executeAsync();
    }

    /** Sets a bare access token (null: the sign-in gave none, so the account is not authorized). */
    public void setAccessToken(@Nullable String token, boolean refresh) {
        synchronized (this) {
            credentialJson = token != null
                    ? DbxCredential.Writer.writeToString(new DbxCredential(token))
                    : null;
            client = null;
        }
        loginDone(token != null);
    }
}
