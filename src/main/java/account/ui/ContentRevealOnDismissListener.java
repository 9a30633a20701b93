/*
 * When a SignInDialog other than a SlideUpSignInDialog is dismissed while the network is online,
 * makes its content container visible again; in every other case the views are left untouched.
 */
package account.ui;

import android.content.DialogInterface;
import android.view.View;

import app.network.NetworkUtils;
import com.fenlerel.soldatra.R;

public final class ContentRevealOnDismissListener implements DialogInterface.OnDismissListener {
    public final SignInDialog dialog;

    public ContentRevealOnDismissListener(SignInDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {

        if (!(dialog instanceof SlideUpSignInDialog))
            if (NetworkUtils.isNetworkOnline()) {
                View content = dialog.findViewById(R.id.content_container);
                content.setVisibility(View.VISIBLE);
            }
    }
}
