package activation;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.api.AccountSubscriptions;
import com.fenlerel.login.ILogin;
import com.fenlerel.registration2.LicenseManager;

import app.remote.ApiClient;
import app.remote.ApiResult;

/**
 * Activates a licence code (a preloaded one) for the signed-in account on the maker's server
 * (billing / create-subscription-with-key). Nothing is granted here: the premium comes from the
 * server's features at the next licence check. Without a signed-in account the code stays
 * unused. The callback is told in every case.
 */
public final class ActivationThread extends Thread {
    public final LicenseCallback callback;
    public final String code;
    public final String previousDeviceId;
    public final String deviceId;

    public ActivationThread(LicenseCallback callback, String code, String previousDeviceId, String deviceId) {
        super("ActivationThread");
        this.callback = callback;
        this.code = code;
        this.previousDeviceId = previousDeviceId;
        this.deviceId = deviceId;
    }

    @Override
    public void run() {
        try {
            ILogin login = BaseApplication.getLoginInstance();
            ILogin.LoginCallbacks callbacks = login.getCallbacks();
            if (login.isLoggedIn() && callbacks instanceof ConnectManager && ((ConnectManager) callbacks).currentUser != null) {
                ApiClient client = ((ConnectManager) callbacks).currentUser.platform;
                client.getService(AccountSubscriptions.class).createSubscriptionWithKey(code);
                ApiResult<?> result = client.createCall().executeSync(true);
                LicenseManager.logLicense("Licenses", "activation with code for device " + deviceId
                        + (previousDeviceId != null ? " (was " + previousDeviceId + ")" : "")
                        + ": " + (result.isSuccess() ? "done" : String.valueOf(result.error)));
            } else {
                LicenseManager.logLicense("Licenses", "activation with code: no signed-in account, the code is not used");
            }
        } catch (Throwable t) {
            LicenseManager.logLicense("Licenses", "activation with code failed: " + t);
        } finally {
            callback.onActivationFinished();
        }
    }
}
