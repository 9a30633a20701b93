/*
 * Tests the main browser activity on a later start: terms accepted, freemium option stored and
 * nobody signed in. launch destroys the previous test's activity, points BaseApplication at this
 * test's application, signs out any leftover user, stores the first-run state and builds the
 * activity. start then also closes the sign-in prompt. The tests sign in through AppLogin and
 * drive the tabs, drawer, plus button, incoming intents and back presses. idle advances the main
 * looper between steps. The static controller last is shared across tests, and resetFlags clears
 * the two remote flags that some tests turn on.
 */
package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.api.Groups;
import com.fenlerel.android.ads.AdBannerView;
import com.fenlerel.login.ILogin;
import com.fenlerel.android.ui.UploadFilesBottomActivity;
import com.fenlerel.fragments.collections.CollectionsHomeFragment;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.monetization.GaldeRelExitActivity;
import com.fenlerel.soldatra.R;

import app.chat.groups.ChatCache;
import app.prefs.AppPreferences;
import eula.EulaUtils;
import filesource.FileEntry;
import prefs.PrefsStore;
import showcase.ui.BubbleArrowView;
import testsupport.AppLogin;
import testsupport.RemoteConfig;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * The app shell (area A): the main screen's tabs, the drawer, the "+" button, incoming intents and
 * leaving the app, on a start after the first run (terms accepted, signed out).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SoldaTraBrowserTest {
    @Before
    public void setUp() {
        // Called only for its side effect; the returned server is not kept.
        TestServers.maker();
    }

    @After
    public void resetFlags() throws Exception {
        // Restores both flags, so a later test that sets neither sees the exit screen off and no
        // invite link.
        RemoteConfig.set("display_our_apps_on_app_exit", "false");
        RemoteConfig.set("inviteFriendsDynamicLink", "");
    }

    /**
     * Static so that the next launch can tear down the activity an earlier test left, even though
     * JUnit makes a new test instance each time.
     */
    private static ActivityController<SoldaTraBrowser> last;

    /** A later start: what the first run stored (terms accepted, onboarding done), then the launcher. */
    public static SoldaTraBrowser start(Intent intent) {
        // The prompt is closed after launch's own idle has let it appear.
        launch(intent);
        closeSignInPrompt();
        return last.get();
    }

    /** As start, with the prompts that the start shows left open. */
    static SoldaTraBrowser launch(Intent intent) {
        // the screen of an earlier test would go on reacting to account changes
        if (last != null) {
            try {
                // Any failure in the old activity's teardown is swallowed so it cannot fail this
                // test; last is cleared either way.
                last.pause().stop().destroy();
            } catch (Throwable ignored) {
            }
            last = null;
        }
        // the app of this test (BaseApplication keeps the JVM's first one), nobody signed in
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
        ILogin login = BaseApplication.getLoginInstance();
        // clearSession may finish later, so the wait keeps the new activity from starting while
        // the old user is still signed in.
        if (login.isLoggedIn()) {
            login.clearSession();
            AppLogin.await("the sign-out of an earlier test's user", () -> !login.isLoggedIn());
        }
        // Stores what the first run would have stored, so the build below starts as a later start
        // rather than a first one.
        EulaUtils.onAccepted();
        PrefsStore.putBoolean("com.fenlerel.fileman.freemium_prefs", "has_chosen_freemium_option", true);
        // setup runs the create, start and resume steps; idle then lets the work they posted run.
        last = Robolectric.buildActivity(SoldaTraBrowser.class, intent).setup();
        idle();
        return last.get();
    }

    /** The user signs in to a new account of the maker's server (the main screen needs it). */
    public static void signIn() {
        AppLogin.signUpAndSignIn("shell");
        idle();
    }

    static void idle() {
        // Advances the main looper clock by 500 ms and runs every task due within that window,
        // including delayed ones posted during it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** My files, the first tab, asks a signed-out user to sign in; the user closes the prompt. */
    static void closeSignInPrompt() {
        // Only the latest dialog is checked. A missing or already hidden dialog is left alone; a
        // showing one is closed with back.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            d.onBackPressed();
            idle();
        }
    }

    @Test
    public void tabsOpenTheirScreenAndTheLastTabComesBack() {
        SoldaTraBrowser browser = start(new Intent(Intent.ACTION_MAIN));
        signIn();
        BottomNavigationView tabs = browser.findViewById(R.id.bottom_navigation_view);
        // A signed-in start opens on My files.
        assertEquals(R.id.my_files, tabs.getSelectedItemId());

        browser.findViewById(R.id.collections).performClick();
        idle();
        assertTrue(browser.getCurrentFragment() instanceof CollectionsHomeFragment);
        // After switching tabs, the last-tab preference must read 3. A new activity built without
        // an intent must then restore the collections tab.
        assertEquals(3, AppPreferences.getDefault().getInt("nav_bar_last_tab_key", 0));

        // The earlier activity is not destroyed; this second instance reads the same stored
        // preference.
        SoldaTraBrowser again = Robolectric.buildActivity(SoldaTraBrowser.class).setup().get();
        idle();
        assertEquals(R.id.collections, ((BottomNavigationView) again.findViewById(R.id.bottom_navigation_view)).getSelectedItemId());
        assertTrue(again.getCurrentFragment() instanceof CollectionsHomeFragment);
    }

    static List<String> drawerRows(SoldaTraBrowser browser) {
        ((DrawerLayout) browser.findViewById(R.id.navigation_drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
        RecyclerView list = browser.findViewById(R.id.navigation_list);
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so rows outside the list's laid-out area are missed;
        // rows with no label or empty text are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.list_item_label);
            if (label != null && label.getText().length() > 0) {
                rows.add(label.getText().toString());
            }
        }
        return rows;
    }

    static View drawerRow(SoldaTraBrowser browser, String label) {
        RecyclerView list = browser.findViewById(R.id.navigation_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.list_item_label);
            // contentEquals compares against the label's CharSequence, so a styled label still
            // matches; null is returned when no attached row matches.
            if (t != null && label.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void drawerListsItsRowsAndOpensSettings() {
        SoldaTraBrowser browser = start(new Intent(Intent.ACTION_MAIN));
        signIn();
        List<String> rows = drawerRows(browser);
        // Only the tail starting at CONVERT is compared, so rows above it may vary; section
        // headers appear in capitals next to their rows.
        assertEquals(Arrays.asList("CONVERT", "Converter", "UTILITIES", "Backups", "Offline", "Bin", "SETTINGS",
                "Help & feedback", "Settings"), rows.subList(rows.indexOf("CONVERT"), rows.size()));

        drawerRow(browser, "Settings").performClick();
        idle();
        boolean settingsShown = false;
        // Any fragment of the preferences dialog type counts; the manager may hold other fragments
        // too.
        for (Fragment f : browser.getSupportFragmentManager().getFragments()) {
            settingsShown |= f instanceof MdPreferencesDialogFragment;
        }
        assertTrue("settings not shown", settingsShown);
    }

    @Test
    public void drawerHeaderShowsTheNameAfterSigningInFromTheAccountRow() {
        SoldaTraBrowser browser = start(new Intent(Intent.ACTION_MAIN));
        TextView manage = browser.findViewById(R.id.sign_in_manage_account);
        assertEquals(browser.getString(R.string.signin_title), manage.getText().toString());
        // Called to open the drawer and lay out its rows; the returned labels are not used.
        drawerRows(browser);
        ServerUser user = AppLogin.newUser("dan");
        // Taps the drawer row whose URI is the login URI; the sign-in dialog that opens is then
        // filled in.
        testsupport.Browse.tapDrawerRow(browser, FileEntry.loginUri);
        AppLogin.signInInDialog(user.email, user.password);
        idle();
        TextView name = browser.findViewById(R.id.drawer_header_text_user_name);
        assertTrue(name.isShown());
        assertEquals("dan", name.getText().toString());
    }

    @Test
    public void drawerHeaderOffersSignInAgainAfterSigningOut() {
        SoldaTraBrowser browser = start(new Intent(Intent.ACTION_MAIN));
        signIn();
        TextView mail = browser.findViewById(R.id.drawer_header_text_mail);
        assertEquals(View.VISIBLE, mail.getVisibility());
        BaseApplication.getLoginInstance().clearSession();
        AppLogin.await("signed out", () -> !BaseApplication.getLoginInstance().isLoggedIn());
        // Asks the header to redraw after sign-out, before its views' visibility is checked.
        browser.findViewById(R.id.drawer_header).invalidate();
        assertEquals(View.GONE, mail.getVisibility());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.sign_in_manage_account).getVisibility());
    }

    @Test
    public void inviteRowShowsOnlyWithTheRemoteLink() throws Exception {
        // Set before start so that the drawer is built with the link; resetFlags clears it again
        // after the test.
        RemoteConfig.set("inviteFriendsDynamicLink", "https://example.invalid/invite");
        SoldaTraBrowser browser = start(new Intent(Intent.ACTION_MAIN));
        List<String> rows = drawerRows(browser);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("INVITE FRIENDS", "Invite friends")));
        // The invite row must come above Settings in the drawer order.
        assertTrue(rows.indexOf("Invite friends") < rows.indexOf("Settings"));
    }

    @Test
    public void bannerContainerHoldsTheBannerThatTheStartShows() {
        SoldaTraBrowser browser = start(new Intent(Intent.ACTION_MAIN));
        View banner = browser.getAdContainer().findViewById(R.id.ad_layout);
        assertTrue(String.valueOf(banner), banner instanceof AdBannerView);
        // the screen is drawn: the work that waited for it (setAdVisible of the start) runs
        View root = browser.getWindow().getDecorView();
        // Draws the window once into a throwaway bitmap, which runs the work waiting for the first
        // draw, as the comment above says. The banner's visible flag must then be set, and set to
        // TRUE.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        AppLogin.await("the banner shown", () -> ((AdBannerView) banner).visible != null);
        assertEquals(Boolean.TRUE, ((AdBannerView) banner).visible);
    }

    @Test
    public void plusButtonOpensTheUploadPicker() {
        SoldaTraBrowser browser = start(new Intent(Intent.ACTION_MAIN));
        // Signed out, the plus button is not shown; after sign-in it must be.
        assertFalse(browser.findViewById(R.id.fb_fab_outer).isShown());
        signIn();
        assertTrue("no + button on My files", browser.findViewById(R.id.fb_fab_outer).isShown());
        browser.findViewById(R.id.fab_expand_menu_button).performClick();
        idle();
        // The upload picker is started for a result, so it is read from the for-result queue
        // rather than the plain one.
        Intent started = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(UploadFilesBottomActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theUploadHintShowsOnce() {
        SoldaTraBrowser browser = start(new Intent(Intent.ACTION_MAIN));
        signIn();
        // The hint appears some time after sign-in; the wait ends once its showcase view exists.
        AppLogin.await("the upload hint", () -> browser.hintTooltip.showcaseState.showcaseView != null);
        // the user closes it with its button
        browser.hintTooltip.showcaseState.showcaseView.findViewById(R.id.hint_action_button).performClick();
        idle();
        // A second activity must open on the file list with no hint, showing that the dismissal
        // outlives the first activity.
        SoldaTraBrowser again = Robolectric.buildActivity(SoldaTraBrowser.class).setup().get();
        idle();
        assertTrue(again.getCurrentFragment() instanceof com.fenlerel.libfilemng.fragment.base.BrivaRia);
        assertNull(again.hintTooltip.showcaseState.showcaseView);
    }

    @Test
    public void theHintBubbleDrawsItsArrow() {
        View box = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.hint_box, null);
        BubbleArrowView arrow = box.findViewById(R.id.hint_bubble_arrow_up);
        // The arrow is built before measuring and drawing, so its arrowPath exists when the box
        // draws.
        arrow.buildArrow(true, 0);
        // UNSPECIFIED with size 0 lets the box take its natural size in both directions.
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        box.measure(any, any);
        box.layout(0, 0, box.getMeasuredWidth(), box.getMeasuredHeight());
        List<Path> drawn = new ArrayList<>();
        // The anonymous Canvas records every path passed to drawPath and still draws it. Path does
        // not override equals, so contains matches only the arrow's own path object.
        box.draw(new Canvas(Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                drawn.add(path);
                super.drawPath(path, paint);
            }
        });
        assertTrue(drawn.contains(arrow.arrowPath));
    }

    @Test
    public void browseIntentOpensItsLocationAndPremiumLinkOpensPlans() {
        SoldaTraBrowser browser = start(new Intent(Intent.ACTION_MAIN));
        signIn();
        // onNewIntent is called directly, as for an intent reaching the running activity.
        browser.onNewIntent(new Intent("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE", TabUris.collectionsTabUri)
                .setClass(browser, SoldaTraBrowser.class));
        idle();
        assertTrue(browser.getCurrentFragment() instanceof CollectionsHomeFragment);

        // Clears earlier starts so that the premium screen is the next intent read.
        shadowOf(browser).clearNextStartedActivities();
        browser.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("go_premium://drawer")).setClass(browser, SoldaTraBrowser.class));
        idle();
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertNotNull("no premium screen", started);
        assertTrue(started.getComponent().getClassName(), started.getComponent().getClassName().contains("GoPremium"));
    }

    /** The invite link that bob gets for a chat he is in: his e-mail and account id (isCurrentAccount compares the id). */
    private static Intent inviteLink(ServerUser bob) {
        // Joins the invitee's e-mail and account id with a colon and encodes them as URL-safe
        // Base64 with no wrapping and no padding, so the result fits a query parameter.
        String invite = Base64.encodeToString((bob.email + ":" + bob.account).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/GetOfficeSuite?collaborationinvite=" + invite));
    }

    /** The chat of that id is in the chats list on screen. */
    private static void awaitTheChat(SoldaTraBrowser browser, long group) {
        // Requires the chats screen to be current, the chat cache to be loaded, and a chat with
        // this group id in it. The null check comes before the stream.
        AppLogin.await("the invited chat", () -> browser.getCurrentFragment() instanceof ChatsFragment
                && ChatCache.getInstance().getItems(null) != null
                && ChatCache.getInstance().getItems(null).stream().anyMatch(c -> c.getGroupId() == group));
    }

    @Test
    public void inviteLinkStartingTheAppSignsInThenOpensTheChat() {
        ServerUser ann = AppLogin.newUser("ann");
        ServerUser bob = AppLogin.newUser("bob");
        // The creator makes a group with the invitee in the first set and an empty second set; its
        // id is what the chat list must show.
        long group = ann.api(Groups.class).createGroup(Set.of(bob.email), Set.of()).getId();
        // the link from another app reaches the launcher activity through the manifest
        Intent link = inviteLink(bob);
        // Resolving through the package manager checks that the manifest routes the link to the
        // browser activity.
        ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(SoldaTraBrowser.class.getName(), to.activityInfo.name);
        // Uses launch rather than start, so the sign-in prompt stays open for signInInDialog.
        SoldaTraBrowser browser = launch(link.setClassName(to.activityInfo.packageName, to.activityInfo.name));
        AppLogin.signInInDialog(bob.email, bob.password);
        awaitTheChat(browser, group);
    }

    @Test
    public void inviteLinkOpensTheChatWhenSignedIn() {
        ServerUser ann = AppLogin.newUser("ann");
        ServerUser bob = AppLogin.newUser("bob");
        long group = ann.api(Groups.class).createGroup(Set.of(bob.email), Set.of()).getId();
        SoldaTraBrowser browser = start(new Intent(Intent.ACTION_MAIN));
        AppLogin.signIn(bob.email, bob.password);
        idle();
        // Already signed in, the link arrives as a new intent to the running activity.
        browser.onNewIntent(inviteLink(bob).setClass(browser, SoldaTraBrowser.class));
        awaitTheChat(browser, group);
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        SoldaTraBrowser browser = start(new Intent(Intent.ACTION_MAIN));
        browser.onBackPressed();
        // The first back shows a toast and keeps the activity; the second finishes it and starts
        // no other activity.
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void leavingShowsOurAppsWhenTheRemoteFlagIsOn() throws Exception {
        RemoteConfig.set("display_our_apps_on_app_exit", "true");
        SoldaTraBrowser browser = start(new Intent(Intent.ACTION_MAIN));
        // Clears the starts from launching, so the exit activity is the next intent read.
        shadowOf(browser).clearNextStartedActivities();
        browser.onBackPressed();
        browser.onBackPressed();
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(GaldeRelExitActivity.class.getName(), started.getComponent().getClassName());
        // The extra is read with a default of false, so true proves the app set it.
        assertTrue(started.getBooleanExtra("REMOVE_TASK_ON_DISMISS", false));
    }
}
