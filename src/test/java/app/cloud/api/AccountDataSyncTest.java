package app.cloud.api;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.api.Storage;
import com.fenlerel.connect.common.beans.AccountData;

import app.prefs.PrefsCache;
import testsupport.AppLogin;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * Account data sync: the signed-in account's settings are the server's (storage
 * batch-load at sign-in and on Settings' "Sync", batch-update on a change), shared with the user's
 * other devices.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDataSyncTest {

    @Test
    public void accountSettingsFollowTheServerBothWays() {
        TestServers.maker();
        AppLogin.startBrowser();
        ServerUser wes = AppLogin.newUser("wes");
        Storage otherDevice = wes.api(Storage.class);
        otherDevice.batchUpdate(Storage.ActionsBatch.builder().set("sort_by", "size").build());
        AppLogin.signIn(wes.email, wes.password);
        AppLogin.await("the account's settings", () -> "size".equals(PrefsCache.getValue("sort_by")));

        // changed on the other device, then Settings' "Sync" (MdSettings, item 7)
        otherDevice.batchUpdate(Storage.ActionsBatch.builder().set("sort_by", "date").build());
        BaseApplication.getLoginInstance().getAccountSettings().update(true, false, null);
        AppLogin.await("the synced settings", () -> "date".equals(PrefsCache.getValue("sort_by")));

        // changed in the app: the other device reads it from the server
        PrefsCache.putValue("view_mode", "grid");
        AppLogin.await("the value on the server", () -> "grid".equals(value(otherDevice.batchLoad(null), "view_mode")));
        assertEquals("date", value(otherDevice.batchLoad(null), "sort_by"));
    }

    static String value(List<AccountData> all, String key) {
        for (AccountData d : all) {
            if (key.equals(d.getKey())) {
                return d.getValue();
            }
        }
        return null;
    }
}
