/*
 * A single Robolectric test. With the remote value "trialPopupShowOnFirstStart" set and the
 * permissions granted, a sign-up and sign-in must start GoPremiumMD, with tracking data marking
 * the screen as shown automatically. Afterwards TrialPopupFlow must report itself done and decline
 * to show again.
 */
package firstflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTracking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppLogin;
import testsupport.TestServers;

/**
 * The trial offer of the first run: with the remote flag on, the first-run steps of a
 * newly signed-in user end in the go-premium screen, once.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialPopupFlowTest {

    @Test
    public void firstRunOffersTheTrialOnce() throws Exception {
        TestServers.maker().setConfigValue("trialPopupShowOnFirstStart", "true");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppLogin.startBrowser();
        // Activities started before sign-up are dropped, so the search below sees only those that
        // follow it.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppLogin.signUpAndSignIn("Trial");
        // A one-element array lets the lambda store the match, since a lambda cannot assign a
        // local variable.
        Intent[] offer = new Intent[1];
        AppLogin.await("the trial offer", () -> {
            // Each poll drains every started activity queued so far and keeps the last one aimed
            // at GoPremiumMD, skipping all others.
            for (Intent i; (i = shadowOf(BaseApplication.get()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && GoPremiumMD.class.getName().equals(i.getComponent().getClassName())) {
                    offer[0] = i;
                }
            }
            return offer[0] != null;
        });
        PremiumScreenShown shown = (PremiumScreenShown) offer[0].getSerializableExtra("premium_screen");
        assertNotNull(shown);
        assertEquals(PremiumTracking.Source.AUTO_ON_EULA, shown.getSource());
        // Fresh instances give these answers, so the done state is kept outside any TrialPopupFlow
        // object.
        assertTrue(new TrialPopupFlow().isDone());
        assertTrue(!new TrialPopupFlow().shouldShow(null));
    }
}
