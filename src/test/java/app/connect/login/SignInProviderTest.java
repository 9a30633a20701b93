package app.connect.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import account.ui.AppleSignInDialog;
import testsupport.AppLogin;
import testsupport.TestServers;

/**
 * Sign-in with other identity providers from the sign-in dialog (the maker's account):
 * "Sign in with Apple" through its web page (the sign-in service's replacement) and its redirect.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInProviderTest {
    @Before
    public void start() {
        TestServers.clouds();
        AppLogin.startBrowser();
    }

    @Test
    public void signsInWithApple() {
        BaseApplication.getLoginInstance().showLogin(true, true, false);
        AppLogin.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.signin_apple).performClick();
        AppLogin.await("the Apple page", () -> ShadowDialog.getLatestDialog() instanceof AppleSignInDialog);
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.web_view_apple);
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertTrue(page.toString(), page.toString().startsWith(System.getProperty("apple.auth.url")));

        // the user allows it on the page, which sends the browser back to redirect_uri with a code
        String email = "apple-" + System.nanoTime() + "@test.example.com";
        String code = TestServers.maker().issueExternalCode(5, "apple-" + email, email, "Abe Apple");
        String back = page.getQueryParameter("redirect_uri") + "?code=" + Uri.encode(code) + "&state="
                + page.getQueryParameter("state") + "&user="
                + Uri.encode("{\"name\":{\"firstName\":\"Abe\",\"lastName\":\"Apple\"},\"email\":\"" + email + "\"}");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);
        AppLogin.await("signed in", () -> BaseApplication.getLoginInstance().isLoggedIn());
        assertEquals("Abe Apple", BaseApplication.getLoginInstance().getUserName());
        assertEquals(email, BaseApplication.getLoginInstance().getEmail());
    }
}
