package com.fenlerel.monetization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.network.NetworkUtils;
import app.tagmanager.TagManager;
import app.util2.DialogUtils;
import testsupport.AppLogin;
import testsupport.TestServers;

/**
 * The push-topic sync: with the configuration loaded, the network online and a user signed in, it
 * stores the device language and registers the push token and topics.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicSyncTaskTest {

    @Test
    public void aSignedInUserGetsTheLanguageSynced() {
        TestServers.maker();
        AppLogin.signInWithoutScreen(AppLogin.newUser("topics"));
        AppLogin.await("the network", NetworkUtils::isNetworkOnline);
        boolean initialized = TagManager.initialized;
        TagManager.initialized = true;
        try {
            PushNotifications.firebasePrefs.edit().remove("language").commit();
            new TopicSyncTask().doInBackground();
            assertEquals(DialogUtils.getLanguage(), PushNotifications.firebasePrefs.getString("language", null));
        } finally {
            TagManager.initialized = initialized;
        }
    }
}
