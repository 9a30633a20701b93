/*
 * Checks the in-app survey screen. CalreLorActivity started with a "collectorHash" extra adds the
 * SMFeedbackFragment under its tag. Started without the extra, it is already finishing right after
 * setup.
 */
package com.fenlerel.calrelor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment;
import com.fenlerel.android.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppLogin;

/**
 * The in-app survey: CalreLorActivity shows the survey of the collector it is given, and
 * closes at once without one.
 */
@RunWith(RobolectricTestRunner.class)
public class CalreLorActivityTest {

    @Test
    public void surveyOfTheCollectorIsShown() {
        AppLogin.startBrowser();
        // "collectorHash" is the extra the activity reads, and the survey fragment appears only
        // when it is present.
        Intent open = new Intent(BaseApplication.get(), CalreLorActivity.class).putExtra("collectorHash", "ABC123");
        CalreLorActivity screen = Robolectric.buildActivity(CalreLorActivity.class, open).setup().get();
        // Idling runs the pending work so the fragment has been added before the fragment manager
        // is searched.
        AppLogin.idle();
        assertNotNull("no survey", screen.getSupportFragmentManager().findFragmentByTag(SMFeedbackFragment.TAG));

        CalreLorActivity none = Robolectric.buildActivity(CalreLorActivity.class,
                new Intent(BaseApplication.get(), CalreLorActivity.class)).setup().get();
        // This second activity gets an intent with no extras, so it must end during setup without
        // showing anything.
        assertTrue(none.isFinishing());
    }
}
