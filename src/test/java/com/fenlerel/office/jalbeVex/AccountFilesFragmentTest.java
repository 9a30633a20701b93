package com.fenlerel.office.jalbeVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.soldatra.R;

import accounts.CloudUris;
import testsupport.AppLogin;
import testsupport.Browse;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * The My files tab lists the maker's cloud drive (the account's folder on the replacement
 * server), a tap on a folder opens it, and a pull on the list shows what changed on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFilesFragmentTest {
    private SoldaTraBrowser browser;
    private File drive;

    @Before
    public void signIn() throws Exception {
        TestServers.maker();
        browser = AppLogin.startBrowser();
        ServerUser mia = AppLogin.newUser("mia");
        drive = TestServers.maker().driveFolder(mia.email);
        Files.write(new File(drive, "plan.txt").toPath(), "plan".getBytes());
        new File(drive, "Work/2024").mkdirs();
        Files.write(new File(drive, "Work/report.txt").toPath(), "report".getBytes());
        AppLogin.signIn(mia.email, mia.password);
    }

    @Test
    public void pullToRefreshShowsFilesAddedOnTheServer() throws Exception {
        ((BottomNavigationView) browser.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.my_files);
        BrivaRia root = Browse.awaitNames(browser, "plan.txt", "Work");
        Files.write(new File(drive, "later.txt").toPath(), "later".getBytes());
        new File(drive, "plan.txt").delete();

        pullDown(root.getView().findViewById(R.id.activity_main_swipe_refresh_layout));
        Browse.awaitNames(browser, "later.txt", "Work");
    }

    /**
     * Back leaves the app after My files listed the drive; the app started again from the launcher,
     * still signed in, lists the drive's files again.
     */
    @Test
    public void aNewStartWhileSignedInListsTheDrive() throws Exception {
        browser.findViewById(R.id.my_files).performClick();
        Browse.awaitNames(browser, "plan.txt", "Work");
        browser.finish();
        browser = Robolectric.buildActivity(SoldaTraBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        browser.findViewById(R.id.my_files).performClick();
        Browse.awaitNames(browser, "plan.txt", "Work");
    }

    /**
     * Another account's drive was listed on this device and that account signed out; My files
     * tapped right after signing in as an account whose drive last changed before the other one's
     * lists this drive's files.
     */
    @Test
    public void myFilesTappedRightAfterASignInListsThatDrive() throws Exception {
        Browse.awaitNames(browser, "plan.txt", "Work");
        ServerUser leo = AppLogin.newUser("leo");
        File leoDrive = TestServers.maker().driveFolder(leo.email);
        Files.write(new File(leoDrive, "a.txt").toPath(), "a".getBytes());
        Files.write(new File(leoDrive, "b.txt").toPath(), "b".getBytes());
        assertTrue(leoDrive.setLastModified(System.currentTimeMillis() - 3600_000));
        // a new start from the launcher: mia signs out there, and the sign-in prompt shows
        browser = AppLogin.startBrowser();
        AppLogin.signInInDialog(leo.email, leo.password);
        browser.findViewById(R.id.my_files).performClick();
        Browse.awaitNames(browser, "a.txt", "b.txt");
    }

    /**
     * A finger drags the list down from its top and lets go; the spinner shows, and when its
     * animation ends (Robolectric runs no view animations, so the test ends it) the pull is handed on.
     */
    private static void pullDown(SwipeRefreshLayout list) throws Exception {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 10, 0));
        for (int y = 60; y <= 600; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 360, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 360, 600, 0));
        assertTrue("no spinner", list.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list)).onRefresh();
    }
}
