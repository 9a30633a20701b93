/*
 * A clickable text span that opens the privacy policy in an external viewer: it picks the URL by
 * install channel, passes it through MonetizationUtils.buildAppUri, and starts an ACTION_VIEW
 * intent via ActivityHelper.
 */
package account.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.login.LoginSession;
import com.fenlerel.monetization.MonetizationUtils;

import app.accounts.PrivacyPolicyLinks;
import app.features.FeatureFlags;
import app.util.ActivityHelper;

public final class OpenUrlSpan extends ClickableSpan {
    public final SignInDialog dialog;
    public final Activity activity;

    public OpenUrlSpan(SignInDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        LoginSession session = (LoginSession) dialog.connectClient.loginProvider;
        String url = PrivacyPolicyLinks.PRIVACY_POLICY_URL;
        // Alternate-store builds and alternate devices take the policy URL from FeatureFlags
        // instead of the fixed constant.
        if (VersionCompatibilityUtils.isAlternateStore() || VersionCompatibilityUtils.isAlternateDevice()) {
            url = FeatureFlags.getPolicyUrl();
        }
        // If building the URI throws, this blank Intent is kept, so startUrlActivity still
        // receives a non-null intent after Debug records the failure.
        Intent intent = new Intent();
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MonetizationUtils.buildAppUri(url).toString()));
        } catch (Throwable e) {
            Debug.assertCause(e);
        }
        ActivityHelper.startUrlActivity(activity, intent);
    }

}
