/*
 * Handles the confirmation dialog for an account. On the positive button it deletes the account at
 * the URI; if that succeeds, it refreshes the root fragment and sends a local bookmarks-updated
 * broadcast.
 */
package filemng.root;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.root.RootBrivaRia;

public final class DeleteAccountListener implements DialogInterface.OnClickListener {
    public final RootBrivaRia fragment;
    public final Uri uri;

    public DeleteAccountListener(RootBrivaRia fragment, Uri uri) {
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        // Because of the short-circuit, deleteAccount runs only for the positive button; any other
        // button, or a failed delete, changes nothing.
        if (which == DialogInterface.BUTTON_POSITIVE && UriOps.accountApi.deleteAccount(uri))
        {
            fragment.scheduleRefresh();
            BroadcastHelper.localBroadcastManager.sendBroadcast(new Intent("com.fenlerel.bookmarks.updated"));
        }
    }
}
