/*
 * Verifies that a premium grant from the server lapses into the expired-premium dialog, and that
 * the dialog's positive button opens the go-premium screen. The test signs up a fresh server user
 * and grants the MDP-A feature for three seconds. It then signs in and waits until the licence
 * manager reports premium. After that it outlasts the grant and forces a licence reload. Finally
 * it checks the dialog, the renew label on its button, and the activity that the click starts.
 */
package app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.registration2.LicenseManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppLogin;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * An expired licence: premium that the server granted for a short time ends; the licence
 * check unsets it and the browser shows the expired-premium dialog, whose renew button opens the
 * go-premium screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumExpiredDialog2Test {

    @Test
    public void expiredPremiumOffersRenewal() throws Exception {
        TestServers.maker();
        // Both storage permissions are granted up front, so the browser does not stop to request
        // them while the test runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SoldaTraBrowser browser = AppLogin.startBrowser();
        String email = "renew-" + System.nanoTime() % 100000 + "@test.example.com";
        ServerUser user = ServerUser.signUp(email, "Renew");
        // The grant lasts 3 000 ms, so premium has to be observed by the await below before that
        // time runs out.
        TestServers.maker().grantFeatures(email, Map.of("MDP-A", "yes"), 3_000L);
        AppLogin.signIn(email, user.password);
        AppLogin.await("premium", () -> LicenseManager.getInstance().isPremium());

        // Sleeps 500 ms past the grant's end, and then reloads the licence with true so the lapsed
        // grant is checked and premium is unset.
        Thread.sleep(3_500L);
        LicenseManager.getInstance().reloadLicense(true);
        AppLogin.await("the expired dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(LicenseManager.getInstance().isPremium());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(browser.getString(com.fenlerel.soldatra.R.string.renew_premium),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Earlier started activities are dropped, so the next started activity read below can only
        // be the one launched by the renew click.
        shadowOf(browser).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLogin.idle();
        Intent renew = shadowOf(browser).getNextStartedActivity();
        assertNotNull("no go-premium screen", renew);
        assertEquals(GoPremiumMD.class.getName(), renew.getComponent().getClassName());
    }
}
