/*
 * Opens a shared cloud-file link. openLink logs in first when the request carries an email and
 * password and nobody is signed in; otherwise, or after a successful login, openLinkInternal runs.
 * That method shows a non-cancelable spinner, starts an optional timeout timer, fetches the file
 * details, turns them into a FileEntry, and then either hands the request back to the listener or
 * resolves the entry's uri and opens it in the viewer or through FileOpener. The static timedOut
 * flag is shared by the timer, checkTimeout and the error path, so a timeout is reported at most
 * once per call, and every link open shares it.
 */
package com.fenlerel.libfilemng;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import accounts.CloudUris;
import app.cloud.api.CloudCallTask;
import app.filebrowser.actions.FileOpener;
import app.filebrowser.actions.ConversionRequest;
import app.media.LocalMediaServer;
import app.prefs.ApiCallback;
import app.prefs.ResultToken;
import app.remote.ErrorCallback;
import app.util.ActivityHelper;
import app.util2.AppUtils;
import app.util2.DialogUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginFactory;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.DownloadQuotaExceededException;
import com.fenlerel.office.exceptions.DummyMessageThrowable;

import crashreport.ErrorDialogs;
import files.api.FilesApi;
import filesource.FileEntry;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public final class LinkOpener {
    /**
     * Reset at the start of each openLinkInternal call; set by whichever of the timer,
     * checkTimeout or the account error path acts first, after which no further timeout
     * notification is sent.
     */
    public static boolean timedOut = false;

    /**
     * openLink logs in only when both email and password are non-empty; in openLinkInternal, any
     * non-null instance changes how a details error is reported.
     */
    public static final class AccountParams {
        @Nullable
        public String accountEmail;

        /**
         * Key of the linked file.
         */
        @Nullable
        public String fileKey;

        /**
         * Account that owns the linked file.
         */
        @Nullable
        public String fileAccount;

        @Nullable
        public String accountPassword;

        public AccountParams(@Nullable String accountEmail, @Nullable String fileKey,
                             @Nullable String fileAccount, @Nullable String accountPassword) {
            this.accountEmail = accountEmail;
            this.fileKey = fileKey;
            this.fileAccount = fileAccount;
            this.accountPassword = accountPassword;
        }
    }

    /**
     * Holds what openLinkInternal needs: the file id to look up, the activity used for dialogs and
     * intents, an optional listener for the outcome, and flags that change the flow. The details
     * callback writes entry back into it.
     */
    public static final class OpenLinkRequest {
        @Nullable
        public AccountParams accountParams;

        @NonNull
        public FileId fileId;

        @Nullable
        public FileBrowserCallback listener;

        @Nullable
        public String overrideUri;

        @Nullable
        public String displayName;

        public boolean logDebug;

        public Activity activity;

        public Fragment fragment;

        /**
         * Whether a progress is shown while the link resolves.
         */
        public boolean showProgress;

        /**
         * Set for links that ask for access (a share request) rather than share a file.
         */
        public boolean isRequest;

        /**
         * Time allowed for the details lookup in milliseconds; zero or less starts no timer and
         * skips every timeout check.
         */
        public long timeoutMs = 10000;

        public boolean fromOfficeSuite;

        /**
         * If set, the {@link #listener} receives the request with its {@link #entry}
         * instead of the file being opened.
         */
        public boolean openDirectly;

        /**
         * Entry obtained from the details of the linked file.
         */
        public FileEntry entry;

        public OpenLinkRequest(@NonNull FileId fileId) {
            this.fileId = fileId;
        }
    }

    /**
     * Cancels the timer because a response has arrived, then reports whether more than timeout ms
     * have passed since startTime. For example, started at 1,000 with a 10,000 ms timeout, a
     * response at 12,000 is late (11,000 > 10,000) and notifies the listener unless timedOut was
     * already set; a response at 11,000 is not late, because exactly the timeout does not count.
     */
    public static boolean checkTimeout(long startTime, long timeout, ApiCallback listener, Timer timeoutTimer) {
        long now = System.currentTimeMillis();
        boolean isTimedOut = false;
        timeoutTimer.cancel();
        if (now - startTime > timeout) {
            isTimedOut = true;
            if (!timedOut) {
                timedOut = true;
                notifyTimeout(listener);
            }
        }
        return isTimedOut;
    }

    /**
     * Reports a timeout as a client-error ApiException whose cause carries the localized timeout
     * message; with a null listener nothing is sent.
     */
    public static void notifyTimeout(final ApiCallback<?> listener) {
        if (listener != null) {
            final ApiException e1 = new ApiException(ApiErrorCode.clientError);
            e1.initCause(new DummyMessageThrowable(BaseApplication.get().getString(R.string.timeout_error)));
            listener.onError(e1);
        }
    }

    public static void openLink(@NonNull final OpenLinkRequest request) {
        AccountParams params = request.accountParams;
        // Logs in first only when both credentials are non-empty and nobody is signed in;
        // LoginResult resumes the link once the login ends.
        if (params != null && !TextUtils.isEmpty(params.accountEmail) && !TextUtils.isEmpty(
                params.accountPassword)
                && !BaseApplication.getLoginInstance().isLoggedIn()) {
            BaseApplication.getLoginInstance().requestLogin(params.accountEmail, params.accountPassword,
                    new LoginResult(request));
        } else {
            openLinkInternal(request);
        }

    }

    /**
     * The login made for a link: once signed in the link opens; a failed login goes to the
     * request's listener.
     */
    public static final class LoginResult implements ILogin.LoginCallback, ErrorCallback {
        public final OpenLinkRequest request;

        public LoginResult(OpenLinkRequest request) {
            this.request = request;
        }

        @Override
        public void onResult(@Nullable ApiException error, boolean flag) {
            if (error == null) {
                openLinkInternal(request);
            } else if (request.listener != null) {
                request.listener.onError(error);
            }
        }
    }

    /**
     * Returns without showing anything or calling the listener when user info is unavailable or
     * the user is not logged in.
     */
    public static void openLinkInternal(final OpenLinkRequest request) {
        final FilesApi filesApi = LoginFactory.getUserInfo();
        if (filesApi == null) {
            return;
        }

        if (!BaseApplication.getLoginInstance().isLoggedIn()) {
            return;
        }

        Activity activity = request.activity;
        String message = BaseApplication.get().getString(R.string.excel_opening_link);

        int theme = R.style.ProgressDialogStyle;
        // The spinner cannot be cancelled by back or by an outside touch, so only the dismiss
        // calls on success, error, timeout or a thrown exception close it.
        final ProgressDialog progressDialog = new ProgressDialog(activity, theme);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
        DialogUtils.showDialog(progressDialog);

        // Reset before the timer is created, so a timeout from an earlier call cannot suppress
        // this one.
        timedOut = false;
        final Timer timeoutTimer = (request.timeoutMs > 0) ? new Timer() : null;

        final long startTime = System.currentTimeMillis();

        if (request.timeoutMs > 0) {
            // Runs on the timer's own thread after timeoutMs; a response normally cancels it first
            // through checkTimeout. The timedOut check keeps it silent if another path already
            // acted, and otherwise it closes the spinner and reports the timeout.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (timedOut) {
                        return;
                    }
                    timedOut = true;
                    progressDialog.dismiss();
                    notifyTimeout(request.listener);
                }
            }, request.timeoutMs);
        }
        try {
            // The details call is only created here; enqueue starts it after the callback is
            // built.
            final ResultToken<Details> task = filesApi.details(request.fileId);

            ApiCallback<Details> callback = new ApiCallback<Details>() {

                @Override
                public void onSuccess(final Details details) {
                    Objects.toString(details);

                    // The file-status call is enqueued with no callback, so nothing waits for its
                    // result.
                    ResultToken getFileStatusTask = filesApi.getFileStatus(details);
                    if (getFileStatusTask != null) {
                        ((CloudCallTask) getFileStatusTask).enqueue(null);
                    }
                    // The spinner closes before the timeout check, so it goes away even when a
                    // late response is thrown away.
                    progressDialog.dismiss();

                    // on timeout the listener has already been told
                    if (request.timeoutMs > 0 && LinkOpener.checkTimeout(startTime, request.timeoutMs, request.listener, timeoutTimer)) {
                        return;
                    }
                    // The entry is stored on the request before the openDirectly branch, so a
                    // listener handed the request can read it.
                    final FileEntry entry = UriOps.getMsCloudEntry(details);
                    request.entry = entry;
                    if (request.openDirectly) {
                        request.listener.onSuccess(request);
                        return;
                    }

                    // overrideUri only changes the uri used for the cloud file id and entryUri;
                    // resolution still uses entry.getUri().
                    final Uri uri = request.overrideUri != null ?
                            Uri.parse(request.overrideUri) :
                            entry.getUri();
                    if (request.logDebug) {
                        if (!Debug.assertNot(entry == null)) {
                            entry.getName();
                            entry.getExtension();
                            entry.getMimeTypeName();
                            entry.getDecryptedSize();
                            entry.isLoaded();
                            entry.isDirectory();
                            entry.getMimeType();
                        }
                    }

                    // Resolves the entry's own uri asynchronously. A null result shows a
                    // file-not-found message and ends without calling the listener.
                    UriOps.getEntryAsync(entry.getUri(), entry, new UriOps.UriCallback() {
                        @Override
                        public void onResult(@Nullable Uri actual) {
                            if(actual == null)
                            {
                                ErrorDialogs.showMessage(request.activity,
                                        String.format(BaseApplication.get().getString(R.string.file_not_found),
                                        entry.getFileName()));
                                return;
                            }
                            // The id is taken from uri, which is the override when one is given,
                            // and is stored through setMimeType before the openable check.
                            String cloudFileId = CloudUris.getCloudFileId(uri);
                            entry.setMimeType(cloudFileId);

                            // Entries the viewer can open go to the app's viewer component by
                            // ACTION_VIEW, and the listener is not called on this path.
                            if (BaseEntry.isOpenable(entry, null)) {
                                Intent intent = new Intent();
                                intent.setData(entry.getUri());
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setComponent(AppUtils.getViewerComponent());
                                ActivityHelper.startActivitySafe(request.activity, intent);
                                return;
                            }

                            // Extras for FileOpener: a fixed chat-image flag and whether the
                            // request came from the office suite.
                            Bundle extras = androidx.core.os.BundleKt.bundleOf(new kotlin.Pair<>("is_image_from_chat", true));
                            extras.putBoolean("IS_CALLED_FROM_OFFICE_SUITE", request.fromOfficeSuite);

                            // A non-empty displayName wins over the entry's file name.
                            String name =
                                    !TextUtils.isEmpty(request.displayName) ? request.displayName :
                                            entry.getFileName();

                            Uri previewUri = null;
                            // For media uris, a uri returned by getQuotaExceededUri replaces the
                            // uri to open and is also passed as previewUri; a
                            // DownloadQuotaExceededException is reported and stops the open.
                            if (LocalMediaServer.isMediaUri(entry.getUri(), entry.getMimeType(), entry.getMimeTypeName())) {
                                try {
                                    Uri tempPreviewUri = entry.getQuotaExceededUri(null);
                                    if (tempPreviewUri != null) {
                                        previewUri = tempPreviewUri;
                                        actual = previewUri;
                                    }
                                } catch (DownloadQuotaExceededException e1) {
                                    ErrorDialogs.reportError(e1);
                                    return;
                                }
                            }

                            // Opens from the resolved or preview uri, while the entry field
                            // carries the link uri.
                            ConversionRequest openRequest = new ConversionRequest(actual);
                            openRequest.mimeType = entry.getMimeType();
                            openRequest.extension = entry.getMimeTypeName();
                            openRequest.name = name;
                            openRequest.entry = uri;
                            openRequest.fileEntry = entry;
                            openRequest.activity = request.activity;
                            openRequest.storageName = null;
                            openRequest.extras = extras;
                            openRequest.previewUri = previewUri;

                            FileOpener.openFile(
                                    openRequest
                            );

                            // The listener hears of success only after FileOpener has been called.
                            if (request.listener != null) {
                                request.listener.onSuccess(request);
                            }
                        }
                    }, null);

                }

                @Override
                public void onError(final ApiException e) {
                    Objects.toString(e);
                    progressDialog.dismiss();
                    if (request.accountParams != null) {
                        timedOut = true;
                        ErrorDialogs.showError(request.activity,
                                new DummyMessageThrowable(
                                        BaseApplication.get().getString(R.string.box_net_err_access_denied) +
                                                BaseApplication.get().getString(R.string.access_denied_wrong_account)),
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        request.listener.onError(null);
                                    }
                                });
                    } else {
                        if (request.listener != null) {
                            // When a timer exists, checkTimeout cancels it and may first send a
                            // timeout error; in either case the original error is delivered once
                            // afterwards.
                            if (request.timeoutMs >= 0 && timeoutTimer != null && checkTimeout(startTime, request.timeoutMs, request.listener, timeoutTimer)) {
                                request.listener.onError(e);
                                return;
                            }
                        }
                        if (request.listener != null) {
                            request.listener.onError(e);
                        }
                    }
                }
            };

            ((CloudCallTask) (ResultToken<?>) task).enqueue((ApiCallback) callback);

        } catch (Throwable e) {
            // A throw while starting the request only closes the spinner and goes to
            // Debug.assertCause; the listener hears of it only through the timeout timer, when one
            // was started.
            progressDialog.dismiss();
            Debug.assertCause(e);
        }
    }
}
