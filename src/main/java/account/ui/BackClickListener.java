/*
 * Click handler for a sign-in dialog. Unless the dialog is the slide-up variant, it hides the
 * content container while the network is online. It then passes a send-verification action, with
 * the flag false, to the network-action runner.
 */
package account.ui;

import android.view.View;

import com.fenlerel.soldatra.R;

import java.util.concurrent.ExecutorService;

import app.network.NetworkUtils;
import app.connect.NetworkActions;
import app.util2.DialogUtils;

public final class BackClickListener implements View.OnClickListener {

    public BackClickListener(SignInDialog owner) {
        this.owner = owner;
    }

    public final SignInDialog owner;

    @Override
    public final void onClick(View v) {
        if (!(owner instanceof SlideUpSignInDialog)) {
            ExecutorService executor = DialogUtils.executor;
            if (NetworkUtils.isNetworkOnline()) {
                owner.findViewById(R.id.content_container).setVisibility(View.GONE);
            }
        }
        // The action runs through the runner for the dialog's login activity, not directly on this
        // thread.
        NetworkActions.runNetworkAction(owner.getConnectActivity(), new SendVerificationAction(owner, false));
    }
}
