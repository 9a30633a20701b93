/*
 * Tests the invite-friends dialog through the app and its page adapter directly. The first test
 * registers an activity that takes SEND of text/plain in Robolectric's package manager, signs in,
 * opens the invite URI and waits for the dialog fragment's view. It lays out the ViewPager2's
 * pages, finds the messenger among the first page's three slots by its title, clicks it, and
 * checks the started intent's target, action and text. The second test binds one page holder of
 * InviteAppsAdapter to page 0 and then page 1, checking that the reused page drops page 0's apps.
 */
package com.fenlerel.monetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.InviteAppsAdapter;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import filesource.FileEntry;
import testsupport.AppLogin;
import testsupport.TestServers;

/**
 * Invite friends: the drawer's "Invite friends" opens the dialog with the apps that can
 * send the invitation; tapping one sends it the invitation text with the install link.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsDialogFragmentTest {

    @Test
    public void invitationGoesThroughTheChosenApp() {
        TestServers.maker();
        ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.Share");
        // Registering the activity and its SEND filter makes it come up when the dialog looks for
        // apps that take text/plain.
        shadowOf(BaseApplication.get().getPackageManager()).addActivityIfNotPresent(messenger);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        // addDataType throws a checked exception for a bad MIME type; it is rethrown unchecked so
        // the test method needs no throws clause.
        try {
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(BaseApplication.get().getPackageManager()).addIntentFilterForActivity(messenger, send);

        SoldaTraBrowser browser = AppLogin.startBrowser();
        AppLogin.signUpAndSignIn("Inviter");
        AppLogin.await("the drive", () -> browser.getCurrentFragment() != null);
        browser.openUri(FileEntry.INVITE_FRIENDS_URI, null, null); // the drawer's row
        InviteFriendsDialogFragment[] dialog = new InviteFriendsDialogFragment[1];
        AppLogin.await("the invite dialog", () -> {
            // Only a fragment whose view has been created counts, because its views are read right
            // after.
            for (androidx.fragment.app.Fragment f : browser.getSupportFragmentManager().getFragments()) {
                if (f instanceof InviteFriendsDialogFragment && f.getView() != null) {
                    dialog[0] = (InviteFriendsDialogFragment) f;
                }
            }
            return dialog[0] != null;
        });

        ViewPager2 pager = dialog[0].getView().findViewById(R.id.invites_dialog_viewpager);
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, which has to be
        // laid out before any page view exists.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        pages.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 720, 1200);
        // the apps of the first page; the messenger is one of them
        View page = pages.getChildAt(0);
        // The two arrays run in parallel: slot i's clickable item is items[i] and its label is
        // titles[i].
        int[] items = {R.id.invites_item_1, R.id.invites_item_2, R.id.invites_item_3};
        int[] titles = {R.id.invites_app_title_1, R.id.invites_app_title_2, R.id.invites_app_title_3};
        View chosen = null;
        for (int i = 0; i < items.length; i++) {
            CharSequence title = ((android.widget.TextView) page.findViewById(titles[i])).getText();
            // The messenger is picked by the text "messenger" in its shown title.
            if (title != null && title.toString().contains("messenger")) {
                chosen = page.findViewById(items[i]);
            }
        }
        assertNotNull("the messenger is not offered", chosen);

        shadowOf(browser).clearNextStartedActivities();
        chosen.performClick();
        Intent sent = shadowOf(browser).getNextStartedActivity();
        assertNotNull("nothing sent", sent);
        assertEquals(messenger, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The message shows the sent text if the install link is missing from it.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT),
                sent.getStringExtra(Intent.EXTRA_TEXT).contains(InviteFriendsDialogFragment.Companion.getINVITE_LINK()));
    }

    @Test
    public void aReusedPageShowsOnlyTheAppsOfItsOwnPage() {
        List<InviteFriendsDialogFragment.SuggestedAppItem> apps = new ArrayList<>();
        // Seven apps labelled "app 0" to "app 6", with the package set on both the activity and
        // its application.
        for (int i = 0; i < 7; i++) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = "com.example.app" + i;
            info.activityInfo.name = "Share";
            info.nonLocalizedLabel = "app " + i;
            apps.add(new InviteFriendsDialogFragment.SuggestedAppItem(info, false));
        }
        InviteAppsAdapter adapter = new InviteAppsAdapter(apps, BaseApplication.get().getPackageManager());
        // A FrameLayout serves as the parent for inflating the page view; 0 is the view type.
        RecyclerView.ViewHolder page = adapter.onCreateViewHolder(new FrameLayout(BaseApplication.get()), 0);
        // Page 0 is bound first, so its slots are filled before the same holder is reused.
        adapter.onBindViewHolder(page, 0);
        adapter.onBindViewHolder(page, 1); // the last page, one app
        // With 7 apps, page 1 holds only "app 6", so page 0 takes the first six. Slot 2 must then
        // be cleared, not left showing page 0's "app 1".
        assertEquals("app 6", ((TextView) page.itemView.findViewById(R.id.invites_app_title_1)).getText().toString());
        assertEquals("", ((TextView) page.itemView.findViewById(R.id.invites_app_title_2)).getText().toString());
    }
}
