package app.dispatch;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.fc_common.library.LibraryFragment;
import com.fenlerel.files.BrowserSyncRunnable;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.files.TabUris;
import com.fenlerel.files.backup.BackupBottomSheet;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.imagecropper.CropImageActivity;
import com.fenlerel.libfilemng.imagecropper.CropUtil;
import com.fenlerel.libfilemng.imagecropper.HighlightView;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;

import account.ui.AddEmailDialog;
import account.EmailResultHandler;
import app.remote.ApiClient;
import browser.BrowserTask;
import app.concurrent.BackgroundThread;
import app.connect.NetworkActions;
import connect.Requests;
import firstflow.FirstFlowController;
import firstflow.FirstFlowStep;
import imaging.BitmapHolder;
import app.log.DebugLog;
import app.cloud.api.AppHost;
import messaging.TaskRunnable;
import messaging.TopicSyncer;
import navigation.ShortcutNavigator;
import app.remote.ApiCall;
import app.remote.ErrorCallback;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import uris.UriResolver;
import app.util.BitmapScaler;
import app.util.IntentReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-role callback: kind picks the branch in onReceive and onResult, and target is cast to the
 * type each callback needs.
 */
public final class DispatchTask implements SynchronizationGuard.CriticalSection, OnSuccessListener, ErrorCallback,
        NetworkActions.NetworkAction, IntentReceiver, Toolbar.OnMenuItemClickListener {
    public final int kind;
    public final Object target;

    public DispatchTask(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onSuccess(Object obj) {
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
        // The success result must be a TopicSyncer.
        TopicSyncer topicSyncer = (TopicSyncer) obj;
        if (firebaseMessaging.isAutoInitEnabled()) {
            topicSyncer.startSync();
        }
    }

    @Override
    public final void onReceive(Intent intent) {
        // Stays null when the fragment has no current location, which skips the reload.
        String currentPath = null;
        switch (this.kind) {
            // Kind 5: a file changed; the library list reloads only if the file is under the shown
            // folder.
            case 5: {
                LibraryFragment fragment = (LibraryFragment) this.target;
                Uri fileUri = (Uri) intent.getParcelableExtra("file_uri");
                if (fileUri != null) {
                    Uri uri = UriOps.resolve(fileUri);
                    Uri currentUri = UriResolver.toUri(fragment.getCurrentLocation());
                    if (currentUri != null) {
                        currentPath = currentUri.toString();
                    }
                    // The trailing slash is dropped so "/a/b/" becomes "/a/b" and still matches a
                    // child like "/a/b/c".
                    if (currentPath != null && currentPath.endsWith("/")) {
                        currentPath = currentPath.substring(0, currentPath.length() - 1);
                    }
                    // Reload only when the changed file lies in the shown folder
                    if (uri != null && currentPath != null && uri.toString().contains(currentPath)) {
                        // Content is reloaded and the loader is pointed at the folder before the
                        // forced load.
                        fragment.reloadContent();
                        fragment.loader.load(fragment.getFolderUri(), false, false);
                        fragment.loader.forceLoad();
                    }
                }
                return;
            }
            // Any other kind treats target as the drive browser and reopens the drive tab.
            default: {
                SoldaTraBrowser browser = (SoldaTraBrowser) this.target;
                int requestCode = SoldaTraBrowser.REQUEST_CODE;
                browser.postActions(new BrowserTask(browser, 3), new BrowserSyncRunnable(browser, 1));
                Bundle bundle = new Bundle();
                bundle.putBoolean("MD_BROWSER_TAB", true);
                ShortcutNavigator.open(browser, TabUris.DRIVE, null, bundle);
                // With no old account id a held intent is handled; with one, an active first flow
                // is reset.
                if (intent.getStringExtra("com.fenlerel.login.OLD_ACCOUNT_ID") == null) {
                    Intent pendingIntent = browser.pendingIntent;
                    if (pendingIntent != null) {
                        browser.handleIntent(pendingIntent, false, null);
                        // Cleared so the same pending intent is handled only once.
                        browser.pendingIntent = null;
                    }
                } else if (FirstFlowController.isActive()) {
                    BackupBottomSheet.Companion companion = BackupBottomSheet.Companion;
                    // Every step is marked not completed, so the first flow starts over.
                    for (FirstFlowStep step : (ArrayList<FirstFlowStep>) FirstFlowController.steps) {
                        step.setCompleted(false);
                    }
                    DebugLog.logLine(-1, "FirstFlowController", " -> reset()=true");
                }
                return;
            }
        }
    }

    @Override
    public final Object execute() {
        ((Backend) this.target).metrics.reset();
        return null;
    }

    @Override
    public final void onResult(ApiException apiException, boolean z) {
        switch (this.kind) {
            // Kind 2 dismisses all login dialogs and ignores the error and flag.
            case 2: {
                AppHost host = (AppHost) this.target;
                List<String> names = BaseApplication.registeredNames;
                host.dismissDialogs(ILogin.DismissDialogs.ALL);
                return;
            }
            // Other kinds forward to the listener; an error is rewrapped, keeping only its API
            // error code.
            default: {
                ILogin.Results.Listener listener = (ILogin.Results.Listener) this.target;
                if (apiException == null) {
                    listener.onSuccess();
                } else {
                    listener.onError(new ApiException(apiException.getApiErrorCode()));
                }
                return;
            }
        }
    }

    @Override
    public final void perform() {
        // Saves the typed email and reports through EmailResultHandler, tagged "sign up" with the
        // initial email.
        AddEmailDialog dialog = (AddEmailDialog) this.target;
        int typeEmail = AddEmailDialog.TYPE_EMAIL;
        ConnectManager connect = dialog.connect;
        String email = dialog.getEmailField().getText().toString();
        EmailResultHandler handler = new EmailResultHandler(dialog, 0);
        String initialEmail = dialog.initialEmail;
        ApiClient client = connect.connection.apiClient;
        ApiCall call = client.call(client.createApi().saveEmail(email));
        Requests.prepare(connect.getRequestContext(), call).send(connect.new ResultCallback("sign up", handler, initialEmail));
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        CropImageActivity activity = (CropImageActivity) this.target;
        int requestCode = CropImageActivity.REQUEST_CODE;
        int itemId = menuItem.getItemId();
        boolean handled = false;
        // Only the done item is handled; other items return false.
        if (itemId == R.id.action_done) {
            CropImageActivity.CropSaver saver = activity.cropSaver;
            // Breaking out of save still reports the click as handled.
            save: {
                if (saver != null) {
                    CropImageActivity owner = saver.this$0;
                    HighlightView highlightView = owner.highlightView;
                    // The saving flag stops a second tap from starting another crop.
                    if (highlightView != null && !owner.saving) {
                        owner.saving = true;
                        float scale = saver.scale;
                        RectF cropRect = highlightView.cropRect;
                        // Coordinates are multiplied by saver.scale and truncated, e.g. left 10.6
                        // at scale 2 gives 21.
                        Rect rect = new Rect((int) (cropRect.left * scale), (int) (cropRect.top * scale),
                                (int) (cropRect.right * scale), (int) (cropRect.bottom * scale));
                        int width = rect.width();
                        int height = rect.height();
                        int maxWidth = saver.maxWidth;
                        // Limits apply only when both max sizes are positive.
                        if (maxWidth > 0) {
                            int maxHeight = saver.maxHeight;
                            // Shrink to the allowed size, keeping the aspect ratio
                            if (maxHeight > 0 && (width > maxWidth || height > maxHeight)) {
                                float ratio = (float) width / height;
                                float maxWidthF = maxWidth;
                                float maxHeightF = maxHeight;
                                // Fit to height when the box is wider than the crop, else to
                                // width; e.g. 800x400 into 300x300 gives 300x150.
                                if (maxWidthF / maxHeightF > ratio) {
                                    width = (int) (maxHeightF * ratio + 0.5F);
                                    height = maxHeight;
                                } else {
                                    height = (int) (maxWidthF / ratio + 0.5F);
                                    width = maxWidth;
                                }
                            }
                        }
                        Bitmap bitmap;
                        try {
                            bitmap = saver.cropBitmap(rect, width, height);
                        } catch (IllegalArgumentException e) {
                            CropImageActivity.showError(saver.this$0, e);
                            saver.this$0.finish();
                            break save;
                        }
                        if (bitmap != null) {
                            // This scaled bitmap, not the raw crop, is both shown and saved below.
                            bitmap = BitmapScaler.scaleDown(400, 400, bitmap, "Crop", saver.this$0.getIntent().toString());
                            saver.this$0.imageView.setBitmap(new BitmapHolder(bitmap, saver.orientation), true);
                            saver.this$0.imageView.center();
                            saver.this$0.imageView.highlights.clear();
                        }
                        if (bitmap != null) {
                            CropImageActivity host = saver.this$0;
                            String message = host.getResources().getString(R.string.save_menu);
                            TaskRunnable saveTask = new TaskRunnable(saver, bitmap, 2);
                            Handler handler = BaseApplication.mainHandler;
                            // Saving runs on a background thread behind an indeterminate progress
                            // dialog that cannot be cancelled.
                            ProgressDialog dialog = ProgressDialog.show(host, null, message, true, false);
                            new BackgroundThread(new CropUtil.BackgroundJob(host, saveTask, dialog, handler))
                                    .start();
                        } else {
                            // A null crop result closes the activity without saving.
                            saver.this$0.finish();
                        }
                    }
                }
            }
            handled = true;
        }
        return handled;
    }
}
