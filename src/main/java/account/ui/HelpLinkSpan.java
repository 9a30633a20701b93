/*
 * A clickable text span that, when tapped, starts HelpActivity from the given activity, using the
 * intent that HelpActivity.createIntent builds for an empty string.
 */
package account.ui;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import app.accounts.PrivacyPolicyLinks;
import app.util.ActivityHelper;
import com.fenlerel.login.LoginSession;
import com.fenlerel.web.HelpActivity;

public final class HelpLinkSpan extends ClickableSpan {
    public final SignInDialog dialog;
    public final Activity activity;

    public HelpLinkSpan(SignInDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        LoginSession session = (LoginSession) dialog.connectClient.loginProvider;
        String url = PrivacyPolicyLinks.PRIVACY_POLICY_URL;
        ActivityHelper.startUrlActivity(activity, HelpActivity.createIntent(""));
    }
}
