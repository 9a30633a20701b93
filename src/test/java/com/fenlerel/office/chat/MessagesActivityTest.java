/*
 * Drives a chat message sent while offline through to the server under Robolectric. The test opens
 * the chat for a group that a second server user made with the signed-in account. It takes the
 * network away by clearing the shadow connectivity manager's active info and calling the app's
 * network callback. It sends a text, then checks that the text waits in the pending event cache
 * and is not on the server. Next it restores the network, waits for the pending events job to be
 * queued, runs that service's work by hand, and waits until the other member reads the text from
 * the server and the cache is empty.
 */
package com.fenlerel.office.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.NetworkChangedReceiver;
import com.fenlerel.android.NetworkStateController;
import com.fenlerel.connect.common.api.Groups;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;
import com.fenlerel.soldatra.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.chat.pending.PendingEventCache;
import app.network.NetworkUtils;
import testsupport.AppLogin;
import testsupport.LocalFolderBrowser;
import testsupport.ServerUser;

/** A message written in a chat while offline waits in the pending events and is sent when the network is back. */
@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    @Test
    public void aMessageWrittenOfflineIsSentWhenTheNetworkIsBack() throws Exception {
        LocalFolderBrowser b = LocalFolderBrowser.start(Map.of());
        ServerUser bob = AppLogin.newUser("bob");
        // The signed-in account is the one member added and the second set is empty, so bob and
        // the app's user share this chat.
        GroupProfile g = bob.api(Groups.class).createGroup(Set.of(LocalFolderBrowser.signedIn), Set.of());
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test finds the input and button.
        MessagesActivity chat = Robolectric.buildActivity(MessagesActivity.class, MessagesActivity.createIntent(g.getId())).setup().get();
        // Waiting for both means the receiver exists before its callback is used below, and the
        // later offline wait really shows a change.
        b.until(() -> NetworkStateController.receiver != null && NetworkUtils.isNetworkOnline());
        NetworkChangedReceiver receiver = NetworkStateController.receiver;
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network and its info are kept so the same ones can be handed back when the test goes
        // online again.
        Network network = cm.getActiveNetwork();
        NetworkInfo info = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The callback is called directly, so the app hears of the loss as it would from the
        // system.
        receiver.networkCallback.onLost(network);
        b.until(() -> !NetworkUtils.isNetworkOnline());

        EditText input = chat.findViewById(R.id.message_input);
        input.setText("written offline");
        chat.findViewById(R.id.send_button).performClick();
        // pump lets the work started by the click run before the cache and server are counted.
        b.pump();
        assertEquals(1, PendingEventCache.getInstance().getEvents(g.getId()).size());
        assertEquals(List.of(), messages(bob, g));

        // The info goes back before onAvailable, so a connectivity check made from the callback
        // finds a network.
        shadowOf(cm).setActiveNetworkInfo(info);
        receiver.networkCallback.onAvailable(network);
        // the system runs the work that the app queued for the pending events service (job 1306)
        JobScheduler scheduler = (JobScheduler) BaseApplication.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A pending job with the service's id shows that the app queued work when the network came
        // back.
        b.until(() -> scheduler.getPendingJob(PendingEventsIntentService.JOB_ID) != null);
        PendingEventsIntentService events = Robolectric.buildService(PendingEventsIntentService.class).create().get();
        Method work = PendingEventsIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(events, new Intent(PendingEventsIntentService.ACTION));
        b.until(() -> messages(bob, g).equals(List.of("written offline")));
        // The cache is checked only after the server shows the text, so it must be emptied once
        // the send is done.
        assertEquals(0, PendingEventCache.getInstance().getEvents(g.getId()).size());
    }

    /** The texts of the chat's messages, as its other member reads them from the server. */
    private static List<String> messages(ServerUser user, GroupProfile g) {
        List<String> texts = new ArrayList<>();
        // Only the first page of up to ten events is read, and events with no message text are
        // skipped.
        for (GroupEventInfo e : user.api(Groups.class).listEvents(g.getId(), null, new ListOptions(null, 10)).getItems()) {
            if (e.getMessage() != null) {
                texts.add(e.getMessage());
            }
        }
        return texts;
    }
}
