/*
 * Passes the outcome of a bulk feature check to the held GoPremiumMD through the static
 * processFeatureResult: null on error, the full result on success. On success it also returns the
 * user's expiry time.
 */
package app.premium;

import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.login.ILogin;

import java.util.Date;

/**
 * Bulk feature callbacks that pass the feature check results
 * (or null on error) to a {@link GoPremiumMD}.
 */
public final class GoPremiumLoginListener implements ILogin.LoginCallbacks.BulkFeatureCallback {
    public GoPremiumLoginListener(GoPremiumMD premium) {
        this.premium = premium;
    }

    @Override
    public void onError(ApiException errorCode) {
        GoPremiumMD.processFeatureResult(premium, null);
    }

    @Override
    public long getFeatureResult(Payments.BulkFeatureResult featuresResult) {
        GoPremiumMD.processFeatureResult(premium, featuresResult);

        Payments.FeaturesResult fr = featuresResult.getUser();
        Date expires = fr != null ? fr.getExpires() : null;

        // Gives the expiry as epoch milliseconds, or -1 when there is no user entry or no expiry
        // date; featuresResult itself must be non-null, since getUser is called on it directly.
        return expires != null ? expires.getTime() : -1;
    }

    public final GoPremiumMD premium;
}
