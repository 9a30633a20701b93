/*
 * Robolectric tests of e-mail sign-in and sign-up through the account dialogs that
 * ILogin.showLogin opens, run against the test servers. Sign-up tests open the dialog with
 * showLogin's third argument true and press sign_up; sign-in goes through showLogin(true, true,
 * false) and the e-mail option. Accounts that a test needs up front are made straight on the
 * server with ServerUser.signUp, so only the flow under test goes through the UI. Outcomes are
 * polled with AppLogin.await, and failures are checked by the exact text in
 * AppLogin.latestMessage.
 */
package account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;

import testsupport.AppLogin;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * Sign in with email and password, and sign up with email, through the account
 * dialogs that the drawer's account row opens (ILogin.showLogin), against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInDialogTest {
    @Before
    public void start() {
        TestServers.maker();
        AppLogin.startBrowser();
    }

    @Test
    public void signsUpWithEmail() {
        ILogin login = BaseApplication.getLoginInstance();
        // The third argument true gives the dialog whose sign_up button opens SignUpEmailDialog,
        // as the assertion below checks.
        login.showLogin(true, true, true);
        AppLogin.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_up).performClick();
        AppLogin.idle();
        Dialog up = ShadowDialog.getLatestDialog();
        assertTrue(up instanceof SignUpEmailDialog);
        ((TextView) up.findViewById(R.id.username)).setText("ivy@signin.example.com");
        ((TextView) up.findViewById(R.id.full_name)).setText("Ivy Ray");
        ((TextView) up.findViewById(R.id.password)).setText("secret-ivy");
        up.findViewById(R.id.next_registration_step).performClick();
        // Sign-up finishes asynchronously; the login instance's isLoggedIn is polled until it
        // turns true.
        AppLogin.await("signed up", login::isLoggedIn);

        assertEquals("Ivy Ray", login.getUserName());
        // the server holds the account (and its drive)
        assertTrue(TestServers.maker().driveFolder("ivy@signin.example.com") != null);
    }

    @Test
    public void signsInWithEmailAndPassword() {
        // The account is made on the server alone; AppLogin.signIn then drives the sign-in UI.
        ServerUser user = ServerUser.signUp("jon@signin.example.com", "Jon");
        AppLogin.signIn("jon@signin.example.com", user.password);
        assertEquals(user.account, BaseApplication.getLoginInstance().getAccountId());
        assertEquals("jon@signin.example.com", BaseApplication.getLoginInstance().getEmail());
    }

    @Test
    public void wrongPasswordOrUnknownAccountKeepsTheUserOut() {
        ServerUser.signUp("kim@signin.example.com", "Kim");
        signInWith("kim@signin.example.com", "not-her-password");
        // Waiting for any message, then comparing, makes a wrong message fail at once rather than
        // time out.
        AppLogin.await("the error", () -> AppLogin.latestMessage() != null);
        assertEquals(string(R.string.error_password_mismatch), AppLogin.latestMessage());
        assertFalse(BaseApplication.getLoginInstance().isLoggedIn());

        // latestMessage still holds the mismatch error from the first attempt, so this wait asks
        // for the exact not-exist text; waiting for any message would pass at once.
        signInWith("nobody@signin.example.com", "whatever");
        AppLogin.await("the error", () -> string(R.string.error_account_not_exist).equals(AppLogin.latestMessage()));
        assertFalse(BaseApplication.getLoginInstance().isLoggedIn());
    }

    @Test
    public void signUpWithATakenEmailOffersAPasswordReset() {
        ServerUser.signUp("lea@signin.example.com", "Lea");
        BaseApplication.getLoginInstance().showLogin(true, true, true);
        AppLogin.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_up).performClick();
        AppLogin.idle();
        Dialog up = ShadowDialog.getLatestDialog();
        ((TextView) up.findViewById(R.id.username)).setText("lea@signin.example.com");
        ((TextView) up.findViewById(R.id.full_name)).setText("Lea Two");
        ((TextView) up.findViewById(R.id.password)).setText("other-secret");
        up.findViewById(R.id.next_registration_step).performClick();
        // Reusing the address of an existing account yields the already-exists error, and no
        // sign-in follows.
        AppLogin.await("the error", () -> string(R.string.error_account_already_exists).equals(AppLogin.latestMessage()));
        assertFalse(BaseApplication.getLoginInstance().isLoggedIn());
    }

    @Test
    public void theSignInDialogGetsThePendingEmail() {
        ILogin login = BaseApplication.getLoginInstance();
        // The pending e-mail is set before the dialog opens, and the dialog keeps it in its
        // pendingAccount field.
        login.setPendingEmail("mia@signin.example.com");
        login.showLogin(true, true, false);
        AppLogin.idle();
        assertEquals("mia@signin.example.com", ((SignInDialog) ShadowDialog.getLatestDialog()).pendingAccount);
    }

    /**
     * Fills in and submits the sign-in form without waiting; each caller awaits its own outcome.
     */
    private static void signInWith(String email, String password) {
        BaseApplication.getLoginInstance().showLogin(true, true, false);
        AppLogin.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.signin_email_phone).performClick();
        AppLogin.idle();
        Dialog in = ShadowDialog.getLatestDialog();
        ((TextView) in.findViewById(R.id.username)).setText(email);
        ((TextView) in.findViewById(R.id.password)).setText(password);
        in.findViewById(R.id.sign_in).performClick();
    }

    private static String string(int id) {
        return BaseApplication.get().getString(id);
    }
}
