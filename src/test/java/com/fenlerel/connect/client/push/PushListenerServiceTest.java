/*
 * Checks PushListenerService and the push topic logic of PushNotifications. setUp starts the
 * maker's test server and creates a fresh service for each test. One test checks that a new FCM
 * token is stored by the server. Others check that an RTDN message is saved in
 * SubscriptionNotifications and announced by local broadcast, and that other message types leave
 * it alone. The last two drive PushNotifications directly: subtopics follow the remote config
 * value, and updateSubscription drops an old account's topic while keeping a subtopic's entry.
 */
package com.fenlerel.connect.client.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.monetization.PushNotifications;

import localserver.LocalServer;
import subscription.notification.NotificationReceivedAction;
import subscription.notification.SubscriptionNotifications;
import testsupport.RemoteConfig;
import testsupport.TestServers;

/**
 * Push messages (FCM): a new token is sent to the maker's (replacement) server; a subscription
 * message (RTDN) is kept and announced to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushListenerServiceTest {
    /**
     * The server is kept so the token test can look into its data dir.
     */
    LocalServer server;
    PushListenerService service;

    @Before
    public void setUp() {
        // Every test gets its own service instance created through Robolectric, so its create-time
        // setup runs each time.
        server = TestServers.maker();
        service = Robolectric.buildService(PushListenerService.class).create().get();
    }

    @Test
    public void newTokenReachesTheServer() throws Exception {
        // nanoTime makes the token unique, so a token left in the server's file by an earlier run
        // cannot pass the check.
        String token = "fcm-token-" + System.nanoTime();
        service.onNewToken(token);
        File store = new File(server.getDataDir(), "accounts.json");
        boolean sent = false;
        // The token reaches the server asynchronously, so the file is polled up to 250 times, 20
        // ms apart, about 5 seconds in all.
        for (int i = 0; i < 250 && !sent; i++) {
            Thread.sleep(20);
            // The match needs the file's exact JSON spacing: key, space, colon, space, then the
            // quoted token.
            sent = store.exists() && new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8)
                    .contains("\"notificationToken\" : \"" + token + "\"");
        }
        assertTrue("the server has not got the token", sent);
    }

    @Test
    public void subscriptionMessageIsKeptAndAnnounced() {
        List<Intent> announced = new ArrayList<>();
        // The receiver listens on the local broadcast manager, where the announcement is sent, not
        // on the system broadcasts.
        LocalBroadcastManager.getInstance(BaseApplication.get()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                announced.add(intent);
            }
        }, new IntentFilter(NotificationReceivedAction.NOTIFICATION_RECEIVED_ACTION));

        // the app's flag that always lets the subscription notification through
        System.setProperty("fenlerel.flag.forceShowSubscriptionNotification", "true");
        // finally clears the property even if handling throws, so later tests do not run with the
        // flag set.
        try {
            // An RTDN message carries the command, product, cancellation reason and expiry time in
            // its data fields.
            service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("type", "RTDN").addData("command", "SUBSCRIPTION_CANCELED")
                .addData("iap", "md.yearly").addData("cancellation", "voluntary").addData("expires", "1700000000000")
                .build());
        } finally {
            System.clearProperty("fenlerel.flag.forceShowSubscriptionNotification");
        }

        assertEquals("SUBSCRIPTION_CANCELED", SubscriptionNotifications.getLastNotification());
        assertEquals("md.yearly", SubscriptionNotifications.prefs.getString("last_iap", null));
        assertEquals("voluntary", SubscriptionNotifications.getLastCancellation());
        // The "expires" string is stored as a long, so 1700000000000 is read back as the same
        // number.
        assertEquals(1700000000000L, SubscriptionNotifications.prefs.getLong("last_expires", 0));
        // The announcement is delivered through the main looper, so it must be idled before the
        // receiver's list is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, announced.size());
    }

    @Test
    public void otherMessagesAreLeftAlone() {
        // A known earlier value is stored first, so an unchanged value proves the PROMO message
        // was ignored.
        SubscriptionNotifications.prefs.edit().putString("last_notification", "SUBSCRIPTION_RENEWED").commit();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("type", "PROMO").addData("command", "SUBSCRIPTION_CANCELED").build());
        assertEquals("SUBSCRIPTION_RENEWED", SubscriptionNotifications.getLastNotification());
    }

    @Test
    public void campaignSubtopicsFollowTheConfigAgain() throws Exception {
        try {
            RemoteConfig.set("subscribeForCampaignSubtopics", "spring");
            // The subtopic is the config value with a leading dot; an empty value gives one empty
            // subtopic rather than an empty list.
            assertEquals(Arrays.asList(".spring"), PushNotifications.getSubtopics());
            RemoteConfig.set("subscribeForCampaignSubtopics", "");
            assertEquals(Arrays.asList(""), PushNotifications.getSubtopics());
            // Setting "spring" again must give ".spring" again, so the result follows each config
            // change and is not fixed after the first read.
            RemoteConfig.set("subscribeForCampaignSubtopics", "spring");
            assertEquals(Arrays.asList(".spring"), PushNotifications.getSubtopics());
        } finally {
            // The config is reset in finally so later tests see the empty value.
            RemoteConfig.set("subscribeForCampaignSubtopics", "");
        }
    }

    @Test
    public void anotherAccountsTopicIsDroppedButASubtopicsStays() throws Exception {
        // A separate prefs file holds this test's topic records, and clear() drops anything left
        // from a previous run.
        android.content.SharedPreferences prefs = BaseApplication.get().getSharedPreferences("pushTopicsTest", 0);
        // Each record is stored under the topic name plus the token "tok", with the topic itself
        // as the value.
        prefs.edit().clear()
                .putString("P.promo.ann.lee@mail.com.2tok", "P.promo.ann.lee@mail.com.2")
                .putString("P.promo.spring.bob@mail.com.2tok", "P.promo.spring.bob@mail.com.2").commit();
        List<String> unsubscribed = new ArrayList<>();
        // subscribe does nothing here; only unsubscribes are recorded, in the order they are made.
        PushNotifications.TopicSubscriber subscriber = new PushNotifications.TopicSubscriber() {
            @Override
            public void subscribe(String topic) {
            }

            @Override
            public void unsubscribe(String topic) {
                unsubscribed.add(topic);
            }
        };
        try {
            RemoteConfig.set("subscribeForCampaignSubtopics", "spring");
            // bob signed in after ann: ann's topic goes, the subtopic ".spring" keeps bob's
            PushNotifications.updateSubscription("promo", "tok", true, "P.promo.bob@mail.com.2", "P.promo.", subscriber, prefs);
        } finally {
            RemoteConfig.set("subscribeForCampaignSubtopics", "");
        }
        // Exactly one unsubscribe happens, for ann's account topic, and its record is removed.
        assertEquals(Arrays.asList("P.promo.ann.lee@mail.com.2"), unsubscribed);
        assertTrue(!prefs.contains("P.promo.ann.lee@mail.com.2tok"));
        // The ".spring" subtopic record for bob survives, and bob's own topic is now stored under
        // its topic-plus-token key.
        assertEquals("P.promo.spring.bob@mail.com.2", prefs.getString("P.promo.spring.bob@mail.com.2tok", null));
        assertEquals("P.promo.bob@mail.com.2", prefs.getString("P.promo.bob@mail.com.2tok", null));
    }
}
