/*
 * Records that GDPR data was sent for the logged-in account by storing "true" under
 * "<accountId>_gdpr" in the data_sent preferences, e.g. account 42 gives key 42_gdpr; errors are
 * ignored and leave nothing stored.
 */
package app.analytics;

import android.text.TextUtils;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import prefs.PrefsStore;
import app.prefs.ApiCallback;
import app.prefs.PrefsCache;

public final class GdprSentCallback implements ApiCallback<Void>
{
    public final ILogin login;

    public GdprSentCallback(ILogin login)
    {
        this.login = login;
    }

    @Override
    public final void onSuccess(Void result)
    {
        String key = login.getAccountId() + "_gdpr";
        int cacheState = PrefsCache.NONE;
        if (!TextUtils.isEmpty("true"))
        {
            PrefsStore.putString(PrefsStore.openSharedPrefs("data_sent"), key, "true");
        }
    }

    @Override
    public final void onError(ApiException e)
    {

    }
}
