/*
 * When its dialog button is tapped, the source file's id is built from the chat bundle's uri, and
 * the files API is asked to copy it into the root of the signed-in user's drive and share the copy
 * with "read" access. Duplicate names are kept. While the request runs, the fragment is marked as
 * waiting for the link and redrawn. Both outcomes are posted to the main handler: a public link
 * goes to ShareOptionsPickerFragment.onLinkReady, and anything else goes to fragment.handleError.
 */
package sharelisteners;

import android.content.DialogInterface;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.CopyNowAndSharedLink;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.share.ShareOptionsPickerFragment;

import accounts.CloudUris;
import app.cloud.api.CloudCallTask;
import app.prefs.ApiCallback;
import files.api.FilesApi;

/**
 * "Copy to my drive" for a file the user may not share (someone else's): the file is copied into
 * the user's drive and the copy is shared as a link, which the share sheet then uses.
 */
public final class CopyToDriveClickListener implements DialogInterface.OnClickListener {

    public final ShareOptionsPickerFragment fragment;
    public final ChatBundle bundle;
    /** The user has no read access: the copy is still asked for, and the server refuses it then. */
    public final boolean openRequestAccess;

    public CopyToDriveClickListener(ShareOptionsPickerFragment fragment, ChatBundle bundle, boolean openRequestAccess) {
        this.fragment = fragment;
        this.bundle = bundle;
        this.openRequestAccess = openRequestAccess;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FilesApi api = BaseApplication.getLoginInstance().getFilesApi();
        Uri uri = bundle != null ? bundle.getUri() : null;
        String me = BaseApplication.getLoginInstance().getAccountId();
        FileId source = uri != null ? CloudUris.createFileId(CloudUris.getKeySegment(uri), CloudUris.getAccount(uri)) : null;
        // A missing files API, bundle, uri or account id is reported as faeNoAccessGranted, and no
        // request is sent.
        if (api == null || source == null || me == null) {
            fragment.handleError(new ApiException(ApiErrorCode.faeNoAccessGranted));
            return;
        }
        // This is set before the call so that the redrawn sheet shows it is waiting for the link.
        fragment.waitingForLink = true;
        fragment.refreshView();
        ((CloudCallTask) (Object) api.copyNowAndShare(source, FileId.root(me), Files.DeduplicateStrategy.duplicate, "read"))
                .enqueue(new ApiCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // A null result and a copy without a public link both end in the no-access
                        // error below.
                        String link = result != null ? ((CopyNowAndSharedLink) result).getPublicShareLink() : null;
                        // Fragment calls go through the main handler because they update its
                        // views.
                        BaseApplication.mainHandler.post(() -> {
                            if (link != null) {
                                ShareOptionsPickerFragment.onLinkReady(fragment, link);
                            } else {
                                fragment.handleError(new ApiException(ApiErrorCode.faeNoAccessGranted));
                            }
                        });
                    }

                    @Override
                    public void onError(@Nullable ApiException e) {
                        // The exception may be null; it is handed to the fragment unchanged.
                        BaseApplication.mainHandler.post(() -> fragment.handleError(e));
                    }
                });
    }
}
