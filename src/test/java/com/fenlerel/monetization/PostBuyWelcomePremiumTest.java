/*
 * Checks the go-premium screen after a purchase. The test signs a user in and starts
 * GoPremiumActivity.startGoPremium, capturing the intent and building GoPremiumMD from it. While
 * that screen is open, the test server grants the account features with a storage size of 500 <<
 * 30 and a subscription-recovered push is broadcast. A pause and resume then lets the screen
 * recheck the licence. The test waits for premium status and a welcome whose title names the app
 * and whose text mentions 500.
 */
package com.fenlerel.monetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.soldatra.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.analytics.PushMessageReceiver;
import app.premium2.GoPremiumActivity;
import testsupport.AppLogin;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * After a purchase: while the go-premium screen is open, the account's subscription is
 * recovered (a Play notification pushed to the app), the licence is checked again on the next
 * resume and the screen turns into the premium welcome with the new plan's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class PostBuyWelcomePremiumTest {

    @Test
    public void premiumScreenWelcomesTheNewPlan() throws Exception {
        // Storage permissions are granted before the browser starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestServers.maker();
        SoldaTraBrowser browser = AppLogin.startBrowser();
        ServerUser user = AppLogin.signUpAndSignIn("Welcome");

        shadowOf(browser).clearNextStartedActivities();
        PremiumScreenShown shown = new PremiumScreenShown();
        shown.setSource(PremiumTracking.Source.TOOLBAR_UPGRADE);
        GoPremiumActivity.startGoPremium(browser, shown);
        // The intent is captured rather than run, so the test controls the screen's lifecycle
        // through the controller c.
        Intent open = shadowOf(browser).getNextStartedActivity();
        ActivityController<GoPremiumMD> c = Robolectric.buildActivity(GoPremiumMD.class, open).setup();
        GoPremiumMD screen = c.get();
        // The error_message view marks the screen as having loaded.
        AppLogin.await("the premium screen", () -> screen.findViewById(R.id.error_message) != null);

        // 500L << 30 is 500 × 2^30 = 536,870,912,000 bytes, which the welcome text is expected to
        // show as "500".
        TestServers.maker().grantFeatures(user.email, Map.of("MDP-A", "yes",
                "storageSize", String.valueOf(500L << 30), "storageTier", "1"), 86_400_000L);
        BaseApplication.get().sendBroadcast(new Intent(BaseApplication.get(), PushMessageReceiver.class)
                .putExtra("type", "RTDN").putExtra("command", "SUBSCRIPTION_RECOVERED"));
        AppLogin.idle();
        // The licence is checked again on resume, so the welcome only appears after this pause and
        // resume.
        c.pause().resume();
        ViewGroup container = screen.findViewById(R.id.container);
        AppLogin.await("the welcome", () -> LicenseManager.getInstance().isPremium()
                && container.findViewById(android.R.id.content) instanceof TextView);

        assertEquals(BaseApplication.getStringWithArgs(R.string.welcome_to_x_premium_exclamation,
                        BaseApplication.getStringById(com.microsoft.onedrivesdk.R.string.app_name)),
                ((TextView) container.findViewById(android.R.id.title)).getText().toString());
        String text = ((TextView) container.findViewById(android.R.id.content)).getText().toString();
        assertTrue(text, text.contains("500"));
    }
}
