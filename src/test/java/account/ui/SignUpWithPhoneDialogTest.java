/*
 * Robolectric tests of phone sign-up: the entered number gets an SMS whose digits, typed into
 * SignUpSmsVerificationDialog, finish the sign-up. The @Before method switches phone sign-up on
 * through remote config, and openPhoneSignUp walks from the login dialog to SignUpWithPhoneDialog.
 * The tests then cover a right code, a wrong code that leaves the dialog open, and keeping the
 * typed password out of stored preferences.
 */
package account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;
import prefs.PrefsStore;

import testsupport.AppLogin;
import testsupport.RemoteConfig;
import testsupport.TestServers;

/**
 * Sign up with a phone number; the server sends a code by SMS, and the code typed in the
 * verification dialog signs the new account in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpWithPhoneDialogTest {
    @Before
    public void start() throws Exception {
        TestServers.maker();
        AppLogin.startBrowser();
        // Each test relies on phone sign-up being switched on under this remote config key before
        // any dialog opens.
        RemoteConfig.set("phoneNumberSignUpEnable", "true");
    }

    @Test
    public void signsUpWithAPhoneNumberAndTheSmsCode() {
        SignUpWithPhoneDialog phone = openPhoneSignUp();
        // Builds a fresh number on each run: a remainder of 1234567 gives 11234567, so the text
        // becomes "55511234567".
        String digits = "555" + (System.nanoTime() % 10000000 + 10000000);
        ((TextView) phone.findViewById(R.id.username)).setText(digits);
        ((TextView) phone.findViewById(R.id.full_name)).setText("Pat Phone");
        ((TextView) phone.findViewById(R.id.password)).setText("secret-pat");
        // The outbox is looked up by the name the dialog will sign up with, read from
        // getSignUpName, not by the raw digits typed.
        String number = phone.getSignUpName();
        phone.findViewById(R.id.next_registration_step).performClick();

        AppLogin.await("the code dialog", () -> ShadowDialog.getLatestDialog() instanceof SignUpSmsVerificationDialog);
        // Exactly one SMS is expected for the new number.
        List<String> sms = AppLogin.outbox(number);
        assertEquals(1, sms.size());
        Dialog code = ShadowDialog.getLatestDialog();
        ((TextView) code.findViewById(R.id.code_field)).setText(sms.get(0).replaceAll("\\D", ""));
        code.findViewById(R.id.submit).performClick();
        AppLogin.await("signed up", () -> BaseApplication.getLoginInstance().isLoggedIn());
        assertEquals("Pat Phone", BaseApplication.getLoginInstance().getUserName());
    }

    @Test
    public void aWrongCodeKeepsTheUserOut() {
        SignUpWithPhoneDialog phone = openPhoneSignUp();
        ((TextView) phone.findViewById(R.id.username)).setText("555" + (System.nanoTime() % 10000000 + 10000000));
        ((TextView) phone.findViewById(R.id.full_name)).setText("Quin");
        ((TextView) phone.findViewById(R.id.password)).setText("secret-quin");
        phone.findViewById(R.id.next_registration_step).performClick();
        AppLogin.await("the code dialog", () -> ShadowDialog.getLatestDialog() instanceof SignUpSmsVerificationDialog);
        Dialog code = ShadowDialog.getLatestDialog();
        ((TextView) code.findViewById(R.id.code_field)).setText("000000");
        code.findViewById(R.id.submit).performClick();
        String wrong = BaseApplication.get().getString(R.string.invalid_verification_code);
        AppLogin.await("the error", () -> wrong.equals(AppLogin.latestMessage()));
        assertFalse(BaseApplication.getLoginInstance().isLoggedIn());
        // After a wrong code, the dialog stays open for another try.
        assertTrue(code.isShowing());
    }

    @Test
    public void theEnteredPasswordIsKeptOutOfThePreferences() {
        SignUpWithPhoneDialog phone = openPhoneSignUp();
        ((TextView) phone.findViewById(R.id.password)).setText("secret-ray");
        // onPause is called directly; afterwards the "lastEnteredData" preferences must not hold
        // "enteredPass", while SignUpDialog.getEnteredPass still returns the typed password.
        phone.onPause();
        assertFalse(PrefsStore.getPrefs("lastEnteredData").contains("enteredPass"));
        assertEquals("secret-ray", SignUpDialog.getEnteredPass());
    }

    /**
     * Goes Sign in → sign_up → show_sign_up_with_phone and waits until the phone dialog is the
     * latest.
     */
    private static SignUpWithPhoneDialog openPhoneSignUp() {
        BaseApplication.getLoginInstance().showLogin(true, true, true);
        AppLogin.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_up).performClick();
        AppLogin.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.show_sign_up_with_phone).performClick();
        AppLogin.await("the phone sign-up", () -> ShadowDialog.getLatestDialog() instanceof SignUpWithPhoneDialog);
        return (SignUpWithPhoneDialog) ShadowDialog.getLatestDialog();
    }
}
