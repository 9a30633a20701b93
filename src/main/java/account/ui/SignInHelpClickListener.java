/*
 * A click listener that opens the sign-in help page: it builds the URL for the SignIn.html page
 * with HelpLauncher.helpUrl and starts HelpActivity with it from the given activity through
 * ActivityHelper.
 */
package account.ui;

import android.app.Activity;
import android.view.View;

import app.accounts.HelpLauncher;
import app.accounts.PrivacyPolicyLinks;
import app.util.ActivityHelper;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.login.LoginSession;
import com.fenlerel.web.HelpActivity;

public final class SignInHelpClickListener implements View.OnClickListener {
    public final Activity activity;
    public final ConnectManager client;

    public SignInHelpClickListener(Activity activity, ConnectManager client) {
        this.activity = activity;
        this.client = client;
    }

    @Override
    public final void onClick(View v) {
        LoginSession session = (LoginSession) client.loginProvider;
        String privacyUrl = PrivacyPolicyLinks.PRIVACY_POLICY_URL;
        String url = HelpLauncher.helpUrl("SignIn.html");
        ActivityHelper.startUrlActivity(activity, HelpActivity.createIntent(url));
    }
}
