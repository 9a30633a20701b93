/*
 * Tests the premium screen reached from the toolbar. setUp gives the test server a config value
 * naming the plan id, turns on the toolbar entry, and defines that plan with feature MDP-A.
 * openFromToolbar signs up a user, builds and prepares the options menu by hand, clicks the
 * upgrade item and builds the GoPremiumMD that was started. It then waits for the error message
 * view. One test checks the loaded plan features and the billing-unavailable status. The other
 * checks that the error button opens the Play Store and that a purchase leaves the user without
 * premium.
 */
package com.fenlerel.files.GoPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Window;
import android.widget.TextView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.soldatra.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import testsupport.AppLogin;
import testsupport.TestServers;

/**
 * The go-premium screen and buying from it. The plans and the toolbar entry come from
 * the server's remote config; Google Play billing is not there under Robolectric, so the screen
 * loads the server's plan features and answers that billing is unavailable.
 */
@RunWith(RobolectricTestRunner.class)
public class GoPremiumMDTest {

    @Before
    public void setUp() throws Exception {
        // The plan id here must match the one defined in 561 and the key looked up in the first
        // test.
        TestServers.maker().setConfigValue("in-app-config-personal-1", "md.personal.1.monthly");
        TestServers.maker().setConfigValue("enableUpgradeOnToolbar", "true");
        Payments.FeaturesResult plan = new Payments.FeaturesResult();
        plan.setFeatures(Map.of("MDP-A", "yes"));
        TestServers.maker().definePlan("md.personal.1.monthly", plan);
    }

    /**
     * The browser is started and signed in before the menu is built, and the wait for a current
     * fragment comes before the toolbar check.
     */
    private GoPremiumMD openFromToolbar() {
        SoldaTraBrowser browser = AppLogin.startBrowser();
        AppLogin.signUpAndSignIn("Buyer");
        AppLogin.await("the drive", () -> browser.getCurrentFragment() != null);
        RoboMenu menu = new RoboMenu(browser);
        // The panel callbacks are called directly on a RoboMenu, so the item's visibility is
        // whatever onPreparePanel leaves it at.
        browser.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        browser.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue("no upgrade item on the toolbar", menu.findItem(R.id.menu_go_premium).isVisible());

        // Clears earlier starts, so the next read returns the intent from this click.
        shadowOf(browser).clearNextStartedActivities();
        shadowOf(browser).clickMenuItem(R.id.menu_go_premium);
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertNotNull("no premium screen started", started);
        assertEquals(GoPremiumMD.class.getName(), started.getComponent().getClassName());
        GoPremiumMD screen = Robolectric.buildActivity(GoPremiumMD.class, started).setup().get();
        // The wait ends once the error_message view exists, and the tests only read the screen's
        // state after that.
        AppLogin.await("the plans or a message", () -> screen.findViewById(R.id.error_message) != null);
        return screen;
    }

    @Test
    public void toolbarUpgradeOpensThePlansScreenWithTheServerPlans() {
        GoPremiumMD screen = openFromToolbar();
        // The server's answer, read from the screen's UI data rather than from the views.
        Payments.BulkFeatureResult loaded = screen.getUiData().featureResult;
        assertNotNull("no answer of the server", loaded.getUser());
        assertEquals("yes", loaded.getInapps().get("md.personal.1.monthly").getFeatures().get("MDP-A"));
        // no store prices to go with them: billing is unavailable
        assertEquals(GoPremiumMD.UIData.STATUS.BILLING_UNAVAILABLE, screen.getUiData().status);
        // The message shown for the billing-unavailable status.
        assertEquals(screen.getString(R.string.cannot_access_account),
                ((TextView) screen.findViewById(R.id.error_message)).getText().toString());
    }

    @Test
    public void buyingAnswersUnpaid() {
        GoPremiumMD screen = openFromToolbar();
        Application app = BaseApplication.get();
        // Cleared and read on the application's shadow, since the store intent is checked there
        // and not on the screen's.
        shadowOf(app).clearNextStartedActivities();
        screen.findViewById(R.id.error_button).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertNotNull("the store was not offered", store);
        // com.android.vending is the Google Play Store package.
        assertEquals("com.android.vending", store.getPackage());

        // a purchase started anyway gets the billing library's answer: nothing bought
        screen.getPurchaseHandler().startPurchase(new InAppPurchaseApi.Price(4_990_000L, "EUR",
                "md.personal.1.monthly", InAppPurchaseApi.IapType.premium, InAppPurchaseApi.IapDuration.monthly));
        // Runs the work the purchase posted before the checks below.
        AppLogin.idle();
        assertFalse(LicenseManager.getInstance().isPremium());
        // The screen stays open because nothing was bought.
        assertFalse(screen.isFinishing());
    }
}
