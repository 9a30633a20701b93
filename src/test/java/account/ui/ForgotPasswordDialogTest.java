/*
 * Robolectric tests of the "Forgot password?" flow of the e-mail sign-in. requestReset walks from
 * the sign-in dialog to the reset form, submits an address and confirms. The tests then poll
 * AppLogin.latestMessage for the app's reply: for a known account, the last mail in the outbox is
 * taken whole as the new password and used to sign in; for an unknown one, the error message
 * appears and the app stays signed out.
 */
package account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import testsupport.AppLogin;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * "Forgot password?" of the e-mail sign-in: the server mails a new password, which signs
 * the user in; an unknown address is told so.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordDialogTest {
    @Before
    public void start() {
        TestServers.maker();
        AppLogin.startBrowser();
    }

    @Test
    public void mailsANewPasswordThatSignsIn() {
        // The account exists on the server only; the app is not signed in, so showLogin opens the
        // sign-in dialog.
        ServerUser una = AppLogin.newUser("una");
        requestReset(una.email);
        String done = BaseApplication.get().getString(R.string.password_reset_new_msg);
        // latestMessage is null until the app shows a message, so the null check comes before
        // contains.
        AppLogin.await("the reset message", () -> AppLogin.latestMessage() != null && AppLogin.latestMessage().contains(done));
        List<String> mails = AppLogin.outbox(una.email);
        // The newest mail is taken as the password itself, so the test expects the reset mail's
        // text to be nothing but the new password.
        String password = mails.get(mails.size() - 1);

        // The reset message dialog is dismissed before AppLogin.signIn opens the sign-in dialogs.
        ShadowDialog.getLatestDialog().dismiss();
        AppLogin.signIn(una.email, password);
        assertEquals(una.account, BaseApplication.getLoginInstance().getAccountId());
    }

    @Test
    public void anUnknownAddressIsToldSo() {
        // A nanoTime-based address that no account holds.
        requestReset("nobody-" + System.nanoTime() + "@test.example.com");
        String unknown = BaseApplication.get().getString(R.string.error_account_not_exist);
        AppLogin.await("the error", () -> unknown.equals(AppLogin.latestMessage()));
        assertFalse(BaseApplication.getLoginInstance().isLoggedIn());
    }

    /** Sign in → with e-mail → "Forgot password?" → the address → Submit → Continue. */
    private static void requestReset(String email) {
        BaseApplication.getLoginInstance().showLogin(true, true, false);
        AppLogin.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.signin_email_phone).performClick();
        AppLogin.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.forgot_password).performClick();
        AppLogin.idle();
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((TextView) forgot.findViewById(R.id.username)).setText(email);
        forgot.findViewById(R.id.submit).performClick();
        AppLogin.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
