/*
 * Keeps the device's push topic subscriptions for the Firebase and Huawei channels in line with
 * remote TagManager flags, the test-mode flag and the logged-in account. refreshSubscriptions
 * picks the active channel and calls subscribeAll. subscribeAll sends the package-wide topic, the
 * retired change topics and six campaign topics per subtopic through updateSubscription. Each
 * channel has its own prefs, where a key of full topic plus push token and a key of base topic
 * both hold the subscribed full topic. updateSubscription compares, unsubscribes, subscribes and
 * then purges stale keys, and hasPromo, hasUsage and the debug helpers read those prefs back.
 */
package com.fenlerel.monetization;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;

import app.analytics.AnonUtils;
import app.tagmanager.TagManager;
import app.util.FileUtils;
import app.log.DebugLog;
import prefs.PrefsStore;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PushNotifications {
    /**
     * Holds the Firebase subscription keys, plus the UI language stored by TopicSyncTask and the
     * boolean "test_" flag read by isTestMode.
     */
    public static final SharedPreferences firebasePrefs = PrefsStore.get("MonetizationPushNotifications");
    /**
     * Subscription keys for the Huawei channel, laid out the same way as firebasePrefs.
     */
    public static final SharedPreferences huaweiPrefs = PrefsStore.get("MonetizationPushNotificationsHuawei");
    /**
     * Stored pushes as JSON strings, one per key, read and pruned by getStoredPushes.
     */
    public static final SharedPreferences storagePrefs = PrefsStore.get("MonetizationPushNotificationsStorage");
    /**
     * subscribeAll always passes these with subscribeEnabled false, so any stored subscription to
     * them is dropped and never renewed.
     */
    public static final String[] changeTopics = {
            "OFFICESUITE_NOW.changed",
            "FILECOMMANDER_NOW.changed",
            "SOLDATRA.changed"
    };
    private static final String MPushNotifications = "MPushNotifications";
    public static TopicSubscriber firebaseSubscriber = new TopicSubscriber() {
        @Override
        public void unsubscribe(@NonNull String topic) throws Exception {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }

        @Override
        public void subscribe(@NonNull String topic) throws Exception {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    };
    /**
     * Posted by scheduleRefresh; each run starts a new TopicSyncTask on the app executor.
     */
    public static Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            new TopicSyncTask().executeOnExecutor(AppUtils.executor);
        }
    };
    /**
     * Cache for getSubtopics, valid while the TagManager spec equals lastSubtopicsSpec; both start
     * null, so the first non-empty spec is parsed.
     */
    public static ArrayList<String> subtopics = null;
    public static String lastSubtopicsSpec = null;

    /**
     * works for current push token only
     */
    public static void refreshSubscriptions() {
        final String firebaseToken = AnonUtils.getFirebaseToken();
        DebugLog.logLine(Log.DEBUG, MPushNotifications, "NotificationToken firebaseToken: " + firebaseToken);
        final String huaweiToken = AnonUtils.getHuaweiToken();
        DebugLog.logLine(Log.DEBUG, MPushNotifications, "NotificationToken huaweiToken: " + huaweiToken);

        // When both a Huawei token and a Huawei subscriber exist, Huawei gets all topics and
        // Firebase runs with subscribeEnabled false, which unsubscribes any Firebase topics still
        // stored; without Play Services the Firebase prefs are left as they are.
        TopicSubscriber huaweiSubscriber = HuaweiNotificationUtils.getTopicSubscriber();
        boolean enableFirebaseTopics = true;

        if (!TextUtils.isEmpty(huaweiToken) && huaweiSubscriber != null) {
            enableFirebaseTopics = false;
            subscribeAll(huaweiSubscriber, huaweiToken, true, huaweiPrefs);
        }
        if (AnonUtils.isGooglePlayServicesAvailable()) {
            subscribeAll(firebaseSubscriber, firebaseToken, enableFirebaseTopics, firebasePrefs);
        }
    }

    /**
     * Removing the pending runnable before posting means calls made within one second of each
     * other collapse into a single TopicSyncTask, which runs one second after the last call.
     */
    public static void scheduleRefresh() {
        Handler handler = BaseApplication.mainHandler;
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 1000L);
    }

    /**
     * A null or empty subtopic gives false; otherwise this reads a flag such as
     * "enableCrossPromoTag.a" for subtopic ".a", defaulting to false.
     */
    public static boolean isCrossPromoTagEnabled(@Nullable String subtopic) {
        if (TextUtils.isEmpty(subtopic)) {
            return false;
        }
        return TagManager.getBoolean("enableCrossPromoTag" + subtopic, false);
    }

    /**
     * Pushes that fail isValidPush are deleted from storage, while non-string values and entries
     * that fail to parse are skipped but kept; the result follows the prefs map's iteration order,
     * which is not defined.
     */
    public static List<PushNotificationData> getStoredPushes() {
        Map<String, ?> entries = storagePrefs.getAll();
        Set<? extends Map.Entry<String, ?>> set = entries.entrySet();
        List<PushNotificationData> result = new ArrayList<>(set.size());
        for (Map.Entry<String, ?> e : set) {
            PushNotificationData pnd = null;
            if (e.getValue() instanceof String) {
                try {
                    pnd = FileUtils.getJsonMapper().readValue((String) e.getValue(), PushNotificationData.class);
                } catch (Throwable t) {
                    Debug.assertCause(t);
                }
            }
            if (pnd != null) {
                if (pnd.isValidPush())
                    result.add(pnd);
                else {
                    PrefsStore.remove(storagePrefs, e.getKey());
                }
            }
        }

        return result;
    }

    /**
     * Adds a "key: value" line only when the key exists, so unset topics print nothing.
     */
    public static void appendPreference(StringBuilder sb, String key, SharedPreferences prefs) {
        if (prefs.contains(key)) {
            sb.append(key + ": " + prefs.getString(key, "not set") + "\n");
        }
    }

    /**
     * Prints the six campaign keys per subtopic of the given channel's prefs, in the order
     * subscribeAll creates them.
     */
    public static void appendPromoInfo(StringBuilder sb, SharedPreferences prefs) {
        for (String subtopic : getSubtopics()) {
            appendPreference(sb, "promo" + subtopic, prefs);
            appendPreference(sb, "test_promo" + subtopic, prefs);
            appendPreference(sb, "usage" + subtopic, prefs);
            appendPreference(sb, "test_usage" + subtopic, prefs);
            appendPreference(sb, "crosspromo" + subtopic, prefs);
            appendPreference(sb, "test_crosspromo" + subtopic, prefs);
        }
    }

    /**
     * Turns the "subscribeForCampaignSubtopics" spec into topic suffixes: "a||b" gives [".a", "",
     * ".b"], where "" adds no suffix. String.split drops trailing empties, so "a|b|" gives [".a",
     * ".b"]. An empty spec yields a fresh [""] and leaves the cache untouched; otherwise every
     * caller shares the cached list.
     */
    @NonNull
    public static ArrayList<String> getSubtopics() {
        String subtopicsSpec = TagManager.getStringOrEmpty("subscribeForCampaignSubtopics");

        if(TextUtils.isEmpty(subtopicsSpec)) {
            ArrayList<String> emptySubtopics = new ArrayList<>();
            emptySubtopics.add("");
            return emptySubtopics;
        }
        if (subtopicsSpec.equals(lastSubtopicsSpec)) {
            return subtopics;
        }

        lastSubtopicsSpec = subtopicsSpec;
        subtopics = new ArrayList<>();
        String[] sa = lastSubtopicsSpec.split("\\|");
        for (String s : sa) {
            if (!TextUtils.isEmpty(s)) {
                subtopics.add("." + s);
            } else
                subtopics.add("");
        }

        return subtopics;
    }

    /**
     * Builds "<package>.<topic>.<email>.<hours>", or "<package>.<topic>." with a trailing dot when
     * includeAccountInfo is false; package P, topic "promo.a", email e and offset +5:30 give
     * "P.promo.a.e.5".
     */
    public static String buildTopic(String topic, boolean includeAccountInfo) {
        String accountinfo = "";
        if (includeAccountInfo) {
            String loggedInEmail = BaseApplication.getLoginInstance().getEmail();
            // getOffset returns milliseconds for the current instant, daylight saving included, so
            // dividing by 3600000 yields whole hours truncated toward zero: +5:30 gives 5 and
            // -3:30 gives -3.
            int offsetMins = Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis());
            int tzOffset = offsetMins / 3600000;

            accountinfo = loggedInEmail + "." + tzOffset;
        }
        return BaseApplication.get().getPackageName() + "." + topic + "." + accountinfo;
    }

    /**
     * True if any subtopic's promo topic stored in either channel matches topicName; the test_
     * topic is also checked when test mode is on.
     */
    public static boolean hasPromo(String topicName) {
        for (String subtopic : getSubtopics()) {
            if (isSubscribedTo("promo" + subtopic, topicName, firebasePrefs) ||
                    isSubscribedTo("promo" + subtopic, topicName, huaweiPrefs)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same search as hasPromo, over the usage topics.
     */
    public static boolean hasUsage(String topicName) {
        for (String subtopic : getSubtopics()) {
            if (isSubscribedTo("usage" + subtopic, topicName, firebasePrefs) ||
                    isSubscribedTo("usage" + subtopic, topicName, huaweiPrefs)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the full topic stored under a base key such as "promo.a" with topicName; the test_
     * key is read and checked only in test mode.
     */
    public static boolean isSubscribedTo(String baseTopic, String topicName, SharedPreferences prefs) {
        String buildTopic = prefs.getString(baseTopic, null);
        boolean isTestMode = isTestMode();
        String testBuildTopic = isTestMode ? prefs.getString("test_" + baseTopic, null) : null;

        return topicMatches(buildTopic, topicName) || (isTestMode && topicMatches(testBuildTopic, topicName));
    }

    /**
     * Matches equal strings, or a topic2 of "/topics/" plus topic1, so "/topics/P.promo." matches
     * "P.promo."; a null topic1 never matches, and neither does a null topic2.
     */
    public static boolean topicMatches(@Nullable String topic1, @Nullable String topic2) {
        if (topic1 != null && topic1.equals(topic2))
            return true;

        if (topic2 != null && topic2.startsWith("/topics/") &&
                topic2.substring("/topics/".length()).equals(topic1))
            return true;

        return false;
    }

    /**
     * fullTopic carries the account and time zone, while the account-free prefix lets
     * updateSubscription find keys left by earlier accounts or zones of the same topic.
     */
    public static void subscribeTopic(String baseTopic, String topicName, boolean subscribeEnabled, TopicSubscriber subscriber, SharedPreferences prefs) {
        updateSubscription(baseTopic, topicName, subscribeEnabled, buildTopic(baseTopic, true), buildTopic(baseTopic, false), subscriber, prefs);
    }

    public static void updateSubscription(String baseTopic, String topicName, boolean subscribeEnabled, String fullTopic, String allSubstopicsFullTopic, TopicSubscriber subscriber, SharedPreferences prefs) {
        // The key includes the push token, so a subscription recorded for one token is not treated
        // as current once the token changes.
        String buildTopic = fullTopic + topicName;
        String currentSubscription = prefs.getString(buildTopic, null);

        DebugLog.logLine(Log.DEBUG, MPushNotifications, baseTopic + " subscribeEnabled: " + subscribeEnabled);
        // Already subscribed with the same token, account and zone, so nothing is sent; the
        // stale-key purge below still runs.
        if (subscribeEnabled && fullTopic.equals(currentSubscription)) {
            DebugLog.logLine(Log.DEBUG, MPushNotifications, "Already subscribed to topic: " + fullTopic);
        } else {
            // Keys are removed only after unsubscribe succeeds, so a failed call leaves them in
            // place and the unsubscribe is retried on the next refresh.
            if (currentSubscription != null) {
                try {
                    DebugLog.logLine(Log.DEBUG, MPushNotifications, "Unsubscribing to topic: " + currentSubscription);
                    subscriber.unsubscribe(currentSubscription);
                    PrefsStore.remove(prefs, buildTopic);
                    PrefsStore.remove(prefs, baseTopic);
                } catch (Exception e) {
                    DebugLog.logWithTrace(MPushNotifications, "Could not unsubscribe to " + currentSubscription, e);
                }
            }
            if (subscribeEnabled) {
                try {
                    DebugLog.logLine(Log.DEBUG, MPushNotifications, "Subscribing to topic: " + fullTopic);
                    subscriber.subscribe(fullTopic);
                    // Both keys are written only on success; the base key is the one that
                    // isSubscribedTo and the purge below read.
                    PrefsStore.putString(prefs, buildTopic, fullTopic);
                    PrefsStore.putString(prefs, baseTopic, fullTopic);
                } catch (Exception e) {
                    DebugLog.logWithTrace(MPushNotifications, "Could not subscribe to " + fullTopic, e);
                }
            } else {
                // With subscribing off, this also drops the topic named by the base key, which may
                // come from an older token, account or zone; the base key is removed even if the
                // unsubscribe fails.
                String topic = prefs.getString(baseTopic, null);
                if (!TextUtils.isEmpty(topic)) {
                    DebugLog.logLine(Log.DEBUG, MPushNotifications, "Unsubscribing to topic: " + topic);
                    try {
                        subscriber.unsubscribe(topic);
                    } catch (Exception e) {
                        DebugLog.logWithTrace(MPushNotifications, "Could not umsubscribe to " + topic, e);
                    }
                }
                PrefsStore.remove(prefs, baseTopic);
                // With fullTopic null, the purge below spares no key, so every older
                // account-specific key for this topic is dropped.
                fullTopic = null;
            }
        }

        Map<String, ?> all = prefs.getAll();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            // Removing previous subscriptions
            String key = e.getKey();
            boolean isSubtopicKey = false;
            // Example: prefix "P.promo." and key "P.promo.ann.lee@x.com.2tok" leave
            // "ann.lee@x.com.2tok", which has a dot and so counts, however many dots the email has.
            if (key != null && allSubstopicsFullTopic.length() <= key.length() && key.startsWith(allSubstopicsFullTopic)) {
                // only keys with a dot after the common topic prefix, and not those of a subtopic
                // of this topic, such as "P.promo.a.ann.lee@x.com.2tok" for subtopic ".a"
                String rest = key.substring(allSubstopicsFullTopic.length());
                // Only remainders containing a dot count as account-specific; a remainder with no
                // dot, such as an empty one, is left alone.
                int dots = 0;
                for (int i = 0; i < rest.length(); i++) {
                    if (rest.charAt(i) == '.') {
                        dots++;
                    }
                }
                isSubtopicKey = dots >= 1;
                for (String subtopic : getSubtopics()) {
                    if (!subtopic.isEmpty() && rest.startsWith(subtopic.substring(1) + ".")) {
                        isSubtopicKey = false;
                    }
                }
            }
            // Keys of the current subscription start with fullTopic and are kept; any other key is
            // unsubscribed when its value is a string, then removed whether or not that call
            // succeeds.
            if (isSubtopicKey &&
                    !(fullTopic != null && key.startsWith(fullTopic))) {
                if (e.getValue() instanceof String) {
                    DebugLog.logLine(Log.DEBUG, MPushNotifications, "Unsubscribing to topic: " + e.getValue());
                    try {
                        subscriber.unsubscribe((String) e.getValue());
                    } catch (Exception ex) {
                        DebugLog.logWithTrace(MPushNotifications, "Could not umsubscribe to " + e.getValue(), ex);
                    }
                }
                PrefsStore.remove(prefs, key);
            }
        }
    }

    /**
     * usable on worker thread only
     */
    @WorkerThread
    public static void subscribeAll(TopicSubscriber subscriber, String pushToken, boolean subscribeEnabled, SharedPreferences prefs) {
        // Test topics need both subscribing enabled and the "test_" flag set.
        boolean testMode = subscribeEnabled && isTestMode();

        String allPackageTopic = getPushTopic();
        // For the package-wide topic the full topic and the prefix are the same and carry no
        // account info, so it is stored under "P.pp_changed" plus the token.
        updateSubscription(allPackageTopic, pushToken, subscribeEnabled, allPackageTopic, allPackageTopic, subscriber, prefs);

        for (String topic : changeTopics) {
            updateSubscription(topic, pushToken, false, topic, topic, subscriber, prefs);
        }
        // Each subtopic gets three live and three test_ campaign topics, each gated by
        // subscribeEnabled and its own TagManager flag; a false gate unsubscribes whatever topic
        // is stored.
        for (String subtopic : getSubtopics()) {
            subscribeTopic("promo" + subtopic, pushToken, subscribeEnabled && TagManager.getBoolean("subscribeForPromoCampaigns", false), subscriber, prefs);
            subscribeTopic("usage" + subtopic, pushToken, subscribeEnabled && TagManager.getBoolean("subscribeForUsageCampaigns", false), subscriber, prefs);
            subscribeTopic("crosspromo" + subtopic, pushToken, subscribeEnabled && TagManager.getBoolean("subscribeForCrossPromoCampaigns", false), subscriber, prefs);

            subscribeTopic("test_promo" + subtopic, pushToken, testMode && TagManager.getBoolean("subscribeForPromoCampaigns", false), subscriber, prefs);
            subscribeTopic("test_usage" + subtopic, pushToken, testMode && TagManager.getBoolean("subscribeForUsageCampaigns", false), subscriber, prefs);
            subscribeTopic("test_crosspromo" + subtopic, pushToken, testMode && TagManager.getBoolean("subscribeForCrossPromoCampaigns", false), subscriber, prefs);
        }
    }

    /**
     * Returns "<package>.pp_changed", the package-wide topic that subscribeAll keeps on any
     * channel where subscribing is enabled.
     */
    public static String getPushTopic() {
        String appPackage = BaseApplication.get().getPackageName();
        String appPackageTopic = appPackage + ".pp_changed";
        return appPackageTopic;
    }

    /**
     * Read from firebasePrefs for both channels; false when unset.
     */
    public static boolean isTestMode() {
        return firebasePrefs.getBoolean("test_", false);
    }

    /**
     * Picks the push with the smaller getTimeDelay; on a tie, such as 5 and 5, candidate wins over
     * oldCandidate.
     */
    public static PushNotificationData minDelay(@NonNull PushNotificationData oldCandidate, @NonNull PushNotificationData candidate) {
        return (oldCandidate.getTimeDelay() >= candidate.getTimeDelay() ? candidate : oldCandidate);
    }

    /**
     * Channel abstraction for topic calls; updateSubscription catches and logs exceptions thrown
     * by either method.
     */
    public interface TopicSubscriber {
        void subscribe(@NonNull String topic) throws Exception;

        void unsubscribe(@NonNull String topic) throws Exception;
    }
}
