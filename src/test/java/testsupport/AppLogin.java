package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;

import eula.EulaUtils;

/**
 * The app's main screen and its sign-in, as a user reaches them: the browser started after the
 * EULA was accepted, the account dialogs opened with ILogin.showLogin (the drawer's account row).
 */
public final class AppLogin {
    private AppLogin() {
    }

    /**
     * The main screen (SoldaTraBrowser) of an app whose EULA was accepted on an earlier start, with
     * nobody signed in. BaseApplication keeps the first application of the JVM and the session in
     * static fields, so the application is set to this test's and an earlier test's user signs out.
     */
    public static SoldaTraBrowser startBrowser() {
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
        EulaUtils.getPrefs().edit().putBoolean(EulaUtils.KEY_CONFIRMED, true).putBoolean(EulaUtils.KEY_SHOWN, true).commit();
        SoldaTraBrowser browser = Robolectric.buildActivity(SoldaTraBrowser.class).setup().get();
        idle();
        ILogin login = BaseApplication.getLoginInstance();
        if (login.isLoggedIn()) {
            login.clearSession();
            await("the sign-out of an earlier test's user", () -> !login.isLoggedIn());
        }
        return browser;
    }

    /** Signs the app in through the sign-in dialog ("Sign in with email"): the account must exist. */
    public static void signIn(String email, String password) {
        BaseApplication.getLoginInstance().showLogin(true, true, false);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.signin_email_phone).performClick();
        idle();
        Dialog in = ShadowDialog.getLatestDialog();
        ((TextView) in.findViewById(R.id.username)).setText(email);
        ((TextView) in.findViewById(R.id.password)).setText(password);
        in.findViewById(R.id.sign_in).performClick();
        await("signed in as " + email, () -> BaseApplication.getLoginInstance().isLoggedIn());
    }

    private static int users;

    /**
     * A new account on the server (made by another client; its e-mail is name, a number and
     * "@test.example.com", new for every call in the JVM), and the app signed in to it.
     */
    public static ServerUser signUpAndSignIn(String name) {
        String email = name + "-" + (++users) + "-" + System.nanoTime() % 100000 + "@test.example.com";
        ServerUser user = ServerUser.signUp(email, name);
        signIn(email, user.password);
        return user;
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest dialog's message (an alert's android.R.id.message). */
    public static String latestMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        return t == null ? null : String.valueOf(t.getText());
    }
}
