/*
 * One test of the Shared tab between two new accounts. tom adds his file to a chat group that
 * includes sue, and sue shares one of her own files publicly. sue then signs in within the app and
 * opens the tab. The first tab should show tom's file and the second tab her linked one. shown
 * polls, laying the view out on each try, until the wanted tab's page has rows.
 */
package com.fenlerel.fragments.sharedfiles;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenlerel.connect.common.api.Groups;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.soldatra.R;

import testsupport.AppLogin;
import testsupport.Browse;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * The Shared tab; "Shared with me" lists what another account shared with the user (in a
 * chat), "Shared by me" what the user shared (a public link).
 */
@RunWith(RobolectricTestRunner.class)
public class SharedFilesFragmentTest {

    @Test
    public void sharedTabListsFilesSharedWithAndByTheUser() throws Exception {
        TestServers.maker();
        SoldaTraBrowser browser = AppLogin.startBrowser();
        ServerUser sue = AppLogin.newUser("sue");
        ServerUser tom = AppLogin.newUser("tom");
        Files.write(new File(TestServers.maker().driveFolder(tom.email), "from-tom.txt").toPath(), "t".getBytes());
        // mine.txt is shared nowhere, so it must appear in neither list.
        Files.write(new File(TestServers.maker().driveFolder(sue.email), "mine.txt").toPath(), "m".getBytes());
        Files.write(new File(TestServers.maker().driveFolder(sue.email), "linked.txt").toPath(), "l".getBytes());
        GroupProfile chat = tom.api(Groups.class).createGroup(Set.of(sue.email), Set.of());
        tom.api(Groups.class).groupAddFiles(chat.getId(), Set.of(AppLogin.fileId(tom, "from-tom.txt")), true);
        sue.api(com.fenlerel.connect.common.api.Files.class).sharePublicly(AppLogin.fileId(sue, "linked.txt"), true);
        AppLogin.signIn(sue.email, sue.password);

        ((BottomNavigationView) browser.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.shared);
        AppLogin.await("the shared tab", () -> browser.getCurrentFragment() instanceof SharedFilesContentFragment);
        // The current fragment is the content page, so the outer SharedFilesFragment that holds
        // the pager is looked up among the manager's fragments.
        SharedFilesFragment shared = (SharedFilesFragment) browser.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SharedFilesFragment).findFirst().get();
        assertEquals(List.of("from-tom.txt"), shown(shared, 0));
        ((TabLayout) shared.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals(List.of("linked.txt"), shown(shared, 1));
    }

    /** The rows of the tab at this position once it has loaded some. */
    private static List<String> shown(SharedFilesFragment shared, int tab) {
        // A one-element array lets the lambda store the names, since a lambda can only capture
        // effectively final locals.
        List<String>[] names = new List[1];
        AppLogin.await("the rows of tab " + tab, () -> {
            // Laid out on every poll so the pager can create the page views.
            layout(shared.getView());
            SharedFilesContentFragment content = shared.getContentFragment();
            // Not ready until the pager shows the wanted tab and its content fragment exists;
            // after that, an empty row list also keeps the wait going.
            if (shared.viewPager.getCurrentItem() != tab || content == null) {
                return false;
            }
            names[0] = new ArrayList<>(Browse.names(content));
            return !names[0].isEmpty();
        });
        return names[0];
    }

    /**
     * Measures and lays the view out at an exact 720 by 1200 pixels so that child views get a
     * size.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1200);
    }
}
