/*
 * Checks that WelcomeMessage falls back to the default badge body when no account is signed in,
 * even when ConnectPrefs holds a country.
 */
package app.agitation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;

import app.connect.ConnectPrefs;
import testsupport.AppLogin;

/**
 * The welcome badge's text: "Signed in as" the account's name or email, else the default text.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeMessageTest {

    @Test
    public void nobodySignedInGetsTheDefaultBodyAlthoughTheCountryIsKnown() {
        // The static application instance is pointed at Robolectric's application, so the static
        // BaseApplication helpers used below have an instance to work on.
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
        ILogin login = BaseApplication.getLoginInstance();
        // A sign-in can persist from an earlier test in the same process, so it is cleared and its
        // end awaited before the message is built.
        if (login.isLoggedIn()) {
            login.clearSession();
            AppLogin.await("the sign-out of an earlier test's user", () -> !login.isLoggedIn());
        }
        ConnectPrefs.putString("COUNTRY", "DE");
        assertEquals(BaseApplication.getStringById(R.string.welcome_badge_body_default),
                WelcomeMessage.Companion.createMessage().body);
    }
}
