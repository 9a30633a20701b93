/*
 * Button handler that starts the login flow's redirect to the account page for the given activity.
 * It ignores which button was pressed and passes no extra argument.
 */
package app.accounts;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.login.ILogin;

public final class MyAccountClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public MyAccountClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BaseApplication.getLoginInstance().startLoginRedirect(this.activity, ILogin.LoginRedirectType.MYACCOUNT, null);
    }
}
