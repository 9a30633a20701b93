/*
 * Checks adding the account from the system's "Add account" flow, and who is told when the account
 * changes. The first test gets the sign-in intent from AccountAuthenticator.addAccount and starts
 * AccountAuthenticatorActivity with it. After signing in through the SignInDialog, it checks the
 * system account's user data, the app's login and the accounts-changed broadcast. The second test
 * fakes two installed apps with listen, and checks that only the one granted the maker's ACCOUNTS
 * permission receives the change broadcast.
 */
package com.fenlerel.connect.client.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.android.BaseApplication;

import account.ui.SignInDialog;
import app.account.AccountAuthenticator;
import testsupport.AppLogin;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * "Add account" in the system settings: the app's authenticator answers with its sign-in
 * screen, and signing in there puts the account (with the session's token) in the system's
 * accounts and tells the maker's other apps that share it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorActivityTest {

    @Test
    public void addAccountFromTheSystemSettingsSignsIn() {
        // The maker's test server must be up before the user is created and signed in against it.
        TestServers.maker();
        AppLogin.startBrowser();
        ServerUser yan = AppLogin.newUser("yan");

        // addAccount answers with a bundle whose KEY_INTENT is the sign-in screen, and the test
        // starts the activity with that intent just as the system would.
        Bundle answer = new AccountAuthenticator(RuntimeEnvironment.getApplication())
                .addAccount(null, "com.fenlerel.connect", null, null, new Bundle());
        Intent intent = answer.getParcelable(AccountManager.KEY_INTENT);
        AccountAuthenticatorActivity screen = Robolectric.buildActivity(AccountAuthenticatorActivity.class, intent).setup().get();
        // The dialog opens asynchronously, so the test waits for it before typing the credentials.
        AppLogin.await("the sign-in", () -> ShadowDialog.getLatestDialog() instanceof SignInDialog);
        AppLogin.signInInDialog(yan.email, yan.password);

        // The account is added asynchronously after sign-in, so the test waits until exactly one
        // account of this type exists before reading it.
        AppLogin.await("the system account", () -> AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType("com.fenlerel.connect").length == 1);
        Account account = AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.fenlerel.connect")[0];
        // The system account's ACCOUNT_ID user data and the app's own login must both carry the
        // signed-in user's account id.
        assertEquals(yan.account, AccountManager.get(RuntimeEnvironment.getApplication()).getUserData(account, "com.fenlerel.connect.client.auth.ACCOUNT_ID"));
        assertEquals(yan.account, BaseApplication.getLoginInstance().getAccountId());
        AppLogin.await("the screen closes", screen::isFinishing);

        // the account changed: the maker's other apps that share the system account are told
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.fenlerel.connect.client.auth.FENLEREL_ACCOUNTS_CHANGED".equals(i.getAction()))
                .findFirst().orElseThrow();
        // The broadcast's TOKEN_KEYS extra must equal the TOKEN_KEYS stored on the system account,
        // so the other apps get the same token keys.
        assertEquals(AccountManager.get(RuntimeEnvironment.getApplication()).getUserData(account, "com.fenlerel.connect.client.auth.TOKEN_KEYS"),
                told.getStringExtra("com.fenlerel.connect.client.auth.TOKEN_KEYS"));
    }

    @Test
    public void anAccountChangeIsToldOnlyToAppsHoldingTheMakersPermission() throws Exception {
        AppLogin.startBrowser();
        // This is called before any receiver is registered or any change is made, so whatever it
        // sets up is in place when the change is sent.
        AccountAddReceiver.INSTANCE.getInitGuard().getValue();
        List<String> told = new ArrayList<>();
        // Only the sibling requests the ACCOUNTS permission; the other app listens for the same
        // action but holds no permission.
        listen("com.fenlerel.sibling", told, "com.fenlerel.connect.client.auth.permission.ACCOUNTS");
        listen("com.example.other", told);

        // Marking the account changed sends the broadcast, and idling delivers it to the
        // registered receivers before the checks.
        BaseApplication.getLoginInstance().setAccountChanged(true);
        AppLogin.idle();
        assertTrue(told.contains("com.fenlerel.sibling"));
        assertFalse(told.contains("com.example.other"));
    }

    /** An installed app with the given permissions that listens for the account change. */
    static void listen(String packageName, List<String> told, String... permissions) throws Exception {
        // Installs a fake package whose requested permissions are all marked granted.
        // requestedPermissionsFlags has one flag per permission, so with no permissions both
        // arrays are empty.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        java.util.Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // The receiver is registered through a context of the fake package, and it records that
        // package's name each time the change reaches it.
        RuntimeEnvironment.getApplication().createPackageContext(packageName, 0).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(packageName);
            }
        }, new IntentFilter("com.fenlerel.connect.client.auth.FENLEREL_ACCOUNTS_CHANGED"));
    }
}
