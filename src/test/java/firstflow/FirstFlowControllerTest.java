/*
 * Robolectric tests of the first-run sequence that runs after a sign-in in SoldaTraBrowser. Before
 * the browser starts, each test sets the remote flag and grants storage permissions; it then signs
 * in and reads outcomes from three places. These are the fragment manager (whether the sheet
 * tagged "Backup_bottomsheet" is shown), BackupController's singleton state, and boolean step
 * flags kept in AppPreferences. setUp starts the test servers before each test, and tearDown turns
 * the flag off afterwards.
 */
package firstflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fenlerel.fc_common.backup.BackupController;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.files.SoldaTraBrowserTest;
import com.fenlerel.files.backup.BackupBottomSheet;
import com.fenlerel.soldatra.R;

import app.prefs.AppPreferences;
import testsupport.RemoteConfig;
import testsupport.TestServers;

/**
 * The first-run steps after the first sign-in (area M): the backup offer (remote flag
 * "keepYourMemoriesShowOnFirstStart"), then the storage screen of the backup, then the trial popup;
 * each step once.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstFlowControllerTest {

    @Before
    public void setUp() {
        TestServers.maker();
    }

    @After
    public void tearDown() throws Exception {
        // Set back to false so that a test running afterwards does not inherit the backup offer.
        RemoteConfig.set("keepYourMemoriesShowOnFirstStart", "false");
    }

    static void idle() {
        // Advances the main looper's clock by 500 ms and runs everything due in that span, so
        // delayed steps of the flow fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static BackupBottomSheet backupSheet(SoldaTraBrowser browser) {
        return (BackupBottomSheet) browser.getSupportFragmentManager().findFragmentByTag("Backup_bottomsheet");
    }

    static boolean done(String step) {
        // A step counts as done only when its preference key holds true; a missing key reads as
        // false.
        return AppPreferences.getDefault().getBoolean(step, false);
    }

    /** A first sign-in (storage allowed), with or without the remote backup offer. */
    static SoldaTraBrowser firstSignIn(boolean offerBackup) throws Exception {
        RemoteConfig.set("keepYourMemoriesShowOnFirstStart", String.valueOf(offerBackup));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SoldaTraBrowser browser = SoldaTraBrowserTest.start(new Intent(Intent.ACTION_MAIN));
        SoldaTraBrowserTest.signIn();
        return browser;
    }

    @Test
    public void acceptingTheBackupOfferTurnsBackupOn() throws Exception {
        SoldaTraBrowser browser = firstSignIn(true);
        BackupBottomSheet sheet = backupSheet(browser);
        assertNotNull("no backup offer", sheet);
        assertFalse(BackupController.INSTANCE.isBackUpOn());
        assertTrue(FirstFlowController.isActive2());

        sheet.getDialog().findViewById(R.id.backup_btn).performClick();
        idle();
        assertTrue(BackupController.INSTANCE.isBackUpOn());
        // One tap on the offer button marks all three steps done, not only the backup step, and it
        // clears the running marker.
        assertTrue(done("backupShownInFlow") && done("askPermissionsShownInFlow") && done("trialPopupShownInFlow"));
        assertFalse(FirstFlowController.isActive2());
        assertFalse(done("firstFlowScreenRunning"));

        // each step once: a later start of the flow shows nothing
        FirstFlowController.start(browser);
        idle();
        // With every step already recorded, calling start again brings up no backup sheet.
        assertNull(backupSheet(browser));
    }

    @Test
    public void closingTheBackupOfferLeavesBackupOff() throws Exception {
        SoldaTraBrowser browser = firstSignIn(true);
        // Closing the sheet instead of accepting still records the backup step and ends the flow,
        // but leaves backup off.
        backupSheet(browser).getDialog().findViewById(R.id.close).performClick();
        idle();
        assertNull(backupSheet(browser));
        assertFalse(BackupController.INSTANCE.isBackUpOn());
        assertTrue(done("backupShownInFlow"));
        assertFalse(FirstFlowController.isActive2());
    }

    @Test
    public void withoutTheRemoteFlagTheFlowEndsAtOnce() throws Exception {
        SoldaTraBrowser browser = firstSignIn(false);
        // With the flag false, no sheet appears right after sign-in and the running marker is
        // never left set.
        assertNull(backupSheet(browser));
        assertFalse(FirstFlowController.isActive2());
        assertFalse(done("firstFlowScreenRunning"));
    }
}
