package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.files.onboarding.OnBoardingActivity;
import com.fenlerel.soldatra.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The main screen as a user reaches it on a fresh install: the browser asks for the onboarding
 * screen, the user taps its start button, and the browser gets the onboarding's result.
 */
public final class MainScreen {
    private MainScreen() {
    }

    public static SoldaTraBrowser afterOnboarding() {
        SoldaTraBrowser browser = AppLogin.startBrowser();
        ShadowActivity.IntentForResult first = shadowOf(browser).getNextStartedActivityForResult();
        while (first != null && !OnBoardingActivity.class.getName().equals(first.intent.getComponent() == null
                ? null : first.intent.getComponent().getClassName())) {
            first = shadowOf(browser).getNextStartedActivityForResult();
        }
        assertNotNull("no onboarding screen", first);
        ActivityController<OnBoardingActivity> onboarding = Robolectric.buildActivity(OnBoardingActivity.class, first.intent).setup();
        AppLogin.idle();
        onboarding.get().findViewById(R.id.button_start).performClick();
        AppLogin.idle();
        ShadowActivity done = shadowOf(onboarding.get());
        shadowOf(browser).receiveResult(first.intent, done.getResultCode(), done.getResultIntent());
        AppLogin.await("the first folder", () -> browser.getCurrentFragment() != null);
        shadowOf(browser).clearNextStartedActivities();
        return browser;
    }
}
