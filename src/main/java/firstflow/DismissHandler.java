/*
 * Dismiss listener shared by two dialogs and chosen by kind. For the no-internet dialog of the
 * first flow, it clears the running flag and restarts the controller. For the OAuth dialog, it
 * removes all WebView cookies and reports a cancellation to the dialog's callback.
 */
package firstflow;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.credential.OAuthFlow;
import com.fenlerel.office.exceptions.CanceledException;

public final class DismissHandler implements DialogInterface.OnDismissListener {

    public final int kind;
    public final Object target;

    public DismissHandler(Object target, int kind){
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // kind 0: the no internet dialog of the first flow, otherwise the OAuth dialog
        switch (kind){
            case 0: {
                Activity activity = (Activity) target;
                // The flag must be cleared first, or start returns at once because a screen still
                // counts as running.
                FirstFlowController.instance.setScreenRunning(false);
                FirstFlowController.start(activity);
                return;
            }
            default: {
                OAuthFlow.OAuthDialog dialog = (OAuthFlow.OAuthDialog) target;
                CookieSyncManager manager = CookieSyncManager.createInstance(dialog.getContext());
                CookieManager.getInstance().removeAllCookies(null);
                manager.sync();
                if (dialog.callback != null) {
                    CanceledException e = new CanceledException(false);
                    dialog.callback.onResult(null, e);
                    // The callback is cleared after use, and the null check above means a second
                    // dismiss reports nothing.
                    dialog.callback = null;
                }
                return;
            }
        }
    }
}
