package com.fenlerel.connect.client.auth;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.beans.ApiToken;

import testsupport.AppLogin;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * Automatic sign-in: with no session of its own, the app signs in from the system
 * account that holds its token (an account kept from an earlier sign-in), as the main screen asks
 * at its start (ILogin.postAutoSignIn).
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSignInTest {

    @Test
    public void signsInFromTheSystemAccount() {
        TestServers.maker();
        AppLogin.startBrowser();
        ServerUser zoe = AppLogin.newUser("zoe");
        ApiToken token = zoe.api(Auth.class).signIn(zoe.email, zoe.password);
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(zoe.email, AccountManagerUtilsKt.ACCOUNT_TYPE);
        am.addAccountExplicitly(account, null, null);
        am.setUserData(account, AccountManagerUtilsKt.KEY_ACCOUNT_ID, zoe.account);
        am.setUserData(account, AccountManagerUtilsKt.getTokenKey(), AccountManagerUtilsKt.serializeApiToken(token));

        boolean[] done = new boolean[1];
        BaseApplication.getLoginInstance().postAutoSignIn(() -> done[0] = true);
        AppLogin.await("the automatic sign-in", () -> done[0] && BaseApplication.getLoginInstance().isLoggedIn());
        assertEquals(zoe.account, BaseApplication.getLoginInstance().getAccountId());
        assertEquals("zoe", BaseApplication.getLoginInstance().getUserName());
    }
}
