package app.dispatch;

import android.content.Intent;
import android.net.Uri;

import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.fc_common.library.LibraryFragment;
import com.fenlerel.libfilemng.UriOps;

import account.EmailResultHandler;
import account.ui.AddEmailDialog;
import app.connect.NetworkActions;
import app.remote.ApiCall;
import app.util.IntentReceiver;
import connectcore.ConnectUser;
import app.connect.WaitDialogWrapper;

/**
 * Multi-role callback: kind picks the branch in onReceive, and target is cast to the type each
 * callback needs. (The roles that only other versions' classes or a library's internals used -
 * Firebase topic sync, event-transport metrics, the login result listeners, the image cropper's
 * menu, the drive tab's account receiver - are not here: nothing in this build constructs it for them.)
 */
public final class DispatchTask implements NetworkActions.NetworkAction, IntentReceiver {
    public final int kind;
    public final Object target;

    public DispatchTask(Object obj, int i) {
        this.kind = i;
        this.target = obj;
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
                    Uri uri = UriOps.resolveUri(fileUri);
                    Uri currentUri = fragment.getCurrentFolderUri();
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
                        fragment.flushCache();
                        fragment.dirLoader.setFolder(fragment.getFolderUri(), false, false);
                        fragment.dirLoader.forceLoad();
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void execute() {
        // Saves the typed email and reports through EmailResultHandler, tagged "sign up" with the
        // initial email.
        AddEmailDialog dialog = (AddEmailDialog) this.target;
        ConnectManager connect = dialog.connectClient;
        String email = dialog.getEmailField().getText().toString();
        EmailResultHandler handler = new EmailResultHandler(dialog, 0);
        String initialEmail = dialog.initialEmail;
        ConnectUser user = connect.getUser();
        ApiCall call = user.makeCall(user.getApi().saveEmail(email));
        WaitDialogWrapper.wrap(connect.getLoginActivity(), call).dispatch(connect.new ApiTokenCallback("sign up", handler, initialEmail));
    }
}
