/*
 * Button handler that starts a login redirect to the dashboard from the activity given at
 * construction, with null as the last argument.
 */
package app.premium.config;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.login.ILogin;


public final class TooManyDevicesClickListener implements OnClickListener {
    public final Activity activity;

    public TooManyDevicesClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        BaseApplication.getLoginInstance().startLoginRedirect(activity,
                ILogin.LoginRedirectType.DASHBOARD,
                null);
    }

}
