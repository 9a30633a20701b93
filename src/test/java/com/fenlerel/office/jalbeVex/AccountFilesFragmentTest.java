package com.fenlerel.office.jalbeVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
 * Job B1: the My files tab lists the maker's cloud drive (the account's folder on the replacement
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

        root.updateDirView();
        Browse.awaitNames(browser, "later.txt", "Work");
    }
}
