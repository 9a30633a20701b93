package com.fenlerel.office.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;

import java.nio.charset.StandardCharsets;

import app.cloud.api.CloudCallTask;
import app.prefs.ApiCallback;
import copypaste.PasteCallbacks;
import files.api.FilesApi;

/**
 * Share links of cloud files: the intents the share sheet starts from, the link itself (made on
 * the server), and the file id a link stands for.
 *
 * A link names its file in its last path segment, after "sharelink": the URL-safe Base64 (no
 * padding) of "account:key" of the file id.
 */
public final class ShareLinkUtils {

    /** Extra of a share intent: the cloud uri of the file that is shared as a link. */
    public static final String EXTRA_LINK_TARGET = "share_as_link_target_mscloud_uri";

    /**
     * The intent of sharing a cloud file (or folder) as a link: the share sheet asks the server for
     * the link when a target is picked, and offers to copy it to the clipboard.
     */
    public static Intent createShareLinkIntent(Context context, Uri target, boolean isDir) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(EXTRA_LINK_TARGET, target);
        intent.putExtra("featured_copy_to_clipboard", true);
        intent.putExtra("isDir", isDir);
        return intent;
    }

    /**
     * The starting intent of the share sheet for an entry: a cloud entry is shared as a link, any
     * other entry as a copy of the file.
     */
    public static Intent createShareIntent(Context context, Uri uri) {
        if (com.fenlerel.libfilemng.UriOps.isMsCloudUri(uri)) {
            return createShareLinkIntent(context, uri, false);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return intent;
    }

    /**
     * Shares the file publicly on the server and reports its link. A connection problem is
     * reported as onNetworkUnavailable, any other failure as onError.
     */
    public static void getShareLink(FileId fileId, PasteCallbacks callbacks) {
        callbacks.onStarted();
        FilesApi api = BaseApplication.getLoginInstance().getFilesApi();
        if (api == null) {
            callbacks.onError(new ApiException(ApiErrorCode.tokenNotFound));
            return;
        }
        ((CloudCallTask) (Object) api.sharePublicly(fileId, true)).enqueue(new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                BaseApplication.mainHandler.post(() -> {
                    String link = (String) result;
                    if (TextUtils.isEmpty(link)) {
                        callbacks.onError(new ApiException(ApiErrorCode.faeNoAccessGranted));
                    } else {
                        callbacks.onLinkCreated(link);
                    }
                });
            }

            @Override
            public void onError(@Nullable ApiException e) {
                BaseApplication.mainHandler.post(() -> {
                    if (e == null || e.getApiErrorCode() == ApiErrorCode.clientError) {
                        callbacks.onNetworkUnavailable();
                    } else {
                        callbacks.onError(e);
                    }
                });
            }
        });
    }

    /** Puts the link on the clipboard and says so. */
    public static void copyLink(String link) {
        Context context = BaseApplication.get();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(link, link));
            Toast.makeText(context, R.string.link_copied_to_clipboard, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The file a share link (or its id segment) names; null when it names none.
     */
    @Nullable
    public static FileId parseFileId(@Nullable String link) {
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        String id = link;
        int at = link.lastIndexOf("/sharelink/");
        if (at >= 0) {
            id = link.substring(at + "/sharelink/".length());
        }
        int end = id.indexOf('/');
        if (end >= 0) {
            id = id.substring(0, end);
        }
        end = id.indexOf('?');
        if (end >= 0) {
            id = id.substring(0, end);
        }
        try {
            String decoded = new String(Base64.decode(id, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                    StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            if (colon <= 0 || colon == decoded.length() - 1) {
                return null;
            }
            return new FileId(decoded.substring(0, colon), decoded.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private ShareLinkUtils() {
    }
}
