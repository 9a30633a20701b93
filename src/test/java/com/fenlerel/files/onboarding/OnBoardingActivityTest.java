/*
 * Robolectric tests of the first run for two entry points: the launcher and the share target. Each
 * test builds the terms screen from the exact intent its caller started for a result. It then
 * passes that screen's result back by hand, because Robolectric does not deliver results between
 * activities by itself. setUp clears the accepted-terms and freemium preferences so every test
 * begins as a fresh install. The helpers idle the main looper after each step so that posted UI
 * work has run before anything is asserted.
 */
package com.fenlerel.files.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fenlerel.files.MdFileSaver;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.soldatra.R;

import eula.EulaUtils;
import testsupport.TestServers;

/**
 * The first run (area M): the terms screen of the launcher and the one of the share target;
 * nothing opens before the terms are accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    @Before
    public void setUp() {
        TestServers.maker();
        // a fresh install: nothing accepted, no freemium choice
        EulaUtils.getPrefs().edit().clear().commit();
        prefs.PrefsStore.getPrefs("com.fenlerel.fileman.freemium_prefs").edit().clear().commit();
    }

    /**
     * Runs every task queued on Robolectric's paused main looper; without it, posted work such as
     * fragment transactions or result handling would not have run when the assertions read state.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher; when it asks for the first-run screen, that screen comes on top (the launcher stops). */
    static SoldaTraBrowser launch() {
        // Takes the launcher through create, start, postCreate and resume, the same order the
        // system uses for a cold start.
        ActivityController<SoldaTraBrowser> c = Robolectric.buildActivity(SoldaTraBrowser.class,
                new Intent(Intent.ACTION_MAIN)).create().start().postCreate(null).resume();
        // peek leaves the request queued, so the tests can still take it with
        // getNextStartedActivityForResult; a launcher covered by the first-run screen is paused
        // and stopped as Android would do, otherwise it is made visible.
        if (shadowOf(c.get()).peekNextStartedActivityForResult() != null) {
            c.pause().stop();
        } else {
            c.visible();
        }
        idle();
        return c.get();
    }

    /** The onboarding screen the launcher asked for (request 4), started as Android does. */
    static OnBoardingActivity onboarding(SoldaTraBrowser browser, ShadowActivity.IntentForResult asked) {
        // Fails fast, before anything is built, if the launcher asked for a different screen or
        // used a request code other than 4.
        assertNotNull("no first-run screen", asked);
        assertEquals(OnBoardingActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(4, asked.requestCode);
        // Built from the requested intent itself so any extras reach the screen; setup() runs the
        // whole lifecycle up to resumed and visible.
        OnBoardingActivity screen = Robolectric.buildActivity(OnBoardingActivity.class, asked.intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Delivers the finished activity's result code and data to the launcher; receiveResult pairs
     * them with the pending request through the same intent, so onActivityResult sees request code
     * 4.
     */
    static void handBack(SoldaTraBrowser browser, ShadowActivity.IntentForResult asked, Activity done) {
        shadowOf(browser).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    @Test
    public void nothingOpensBeforeTheTermsAreAccepted() {
        SoldaTraBrowser browser = launch();
        ShadowActivity.IntentForResult asked = shadowOf(browser).getNextStartedActivityForResult();
        onboarding(browser, asked);
        assertFalse(EulaUtils.isAccepted());
        // the tab that the launcher selects opens nothing, not even the sign-in prompt
        assertNull(browser.getCurrentFragment());
        // A null latest dialog means no dialog of any kind appeared since the test began.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void acceptedTermsAreNotAskedAgain() {
        SoldaTraBrowser browser = launch();
        ShadowActivity.IntentForResult asked = shadowOf(browser).getNextStartedActivityForResult();
        OnBoardingActivity screen = onboarding(browser, asked);
        // The start button is the accept action; the screen must finish with RESULT_OK.
        screen.findViewById(R.id.button_start).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        handBack(browser, asked, screen);
        assertTrue(EulaUtils.isAccepted());
        assertFalse(OnBoardingActivity.shouldShowOnboarding());

        // the next start goes straight to the main screen
        SoldaTraBrowser again = launch();
        // Drains every request the second launcher started for a result; any of them may exist,
        // but none may name the onboarding screen, and intents without a component pass.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(again).getNextStartedActivityForResult()) != null; ) {
            assertFalse(next.intent.getComponent() != null
                    && OnBoardingActivity.class.getName().equals(next.intent.getComponent().getClassName()));
        }
    }

    @Test
    public void backTwiceOnTheTermsLeavesTheApp() {
        SoldaTraBrowser browser = launch();
        ShadowActivity.IntentForResult asked = shadowOf(browser).getNextStartedActivityForResult();
        OnBoardingActivity screen = onboarding(browser, asked);
        // The first back press only warns with a toast and keeps the screen; the second finishes
        // it with RESULT_CANCELED, and the launcher closes itself on that result.
        screen.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        handBack(browser, asked, screen);
        assertTrue(browser.isFinishing());
        assertFalse(EulaUtils.isAccepted());
    }

    @Test
    public void sharingIntoTheAppAsksForTheTermsFirst() {
        // A stream share; MdFileSaver must ask for the terms screen before it creates its folder
        // chooser.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://other.app/a.txt"));
        MdFileSaver saver = Robolectric.buildActivity(MdFileSaver.class, share).setup().get();
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(saver).getNextStartedActivityForResult();
        assertEquals(SoldaTraEulaActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertNull("no chooser before the terms", saver.getDirectoryChooser());

        SoldaTraEulaActivity terms = Robolectric.buildActivity(SoldaTraEulaActivity.class, asked.intent).setup().get();
        idle();
        terms.findViewById(R.id.button_start).performClick();
        idle();
        assertTrue(terms.isFinishing());
        assertTrue(EulaUtils.isAccepted());
        assertFalse(SoldaTraEulaActivity.shouldShowEula());
        // The chooser appears only after this result is handed back, not as soon as the terms are
        // accepted.
        shadowOf(saver).receiveResult(asked.intent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        idle();
        assertNotNull("the folder chooser follows the terms", saver.getDirectoryChooser());
    }

    @Test
    public void refusingTheTermsOfTheShareTargetClosesIt() {
        // A text-only share; feeding RESULT_CANCELED with null data straight to the saver, without
        // building the terms screen, is enough to close it.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        MdFileSaver saver = Robolectric.buildActivity(MdFileSaver.class, share).setup().get();
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(saver).getNextStartedActivityForResult();
        shadowOf(saver).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(saver.isFinishing());
        assertFalse(EulaUtils.isAccepted());
    }
}
