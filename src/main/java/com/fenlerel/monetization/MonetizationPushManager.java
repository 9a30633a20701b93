/*
 * Keeps push topic subscriptions in line with remote settings, for Firebase and also for Huawei
 * when a Huawei token and subscriber exist, and answers campaign queries from the recorded state.
 * updateSubscriptions chooses the providers and calls subscribeAllTopics, which runs updateTopic
 * for the package's pp_changed topic, the fixed product topics and each campaign and subtopic
 * pair. Each provider has its own SharedPreferences of records: the raw name maps to the current
 * full topic, and the topic plus token maps to the same topic. Later runs use these records to
 * skip, replace or unsubscribe topics. The parsed subtopic list is cached in static fields shared
 * by all callers.
 */
package com.fenlerel.monetization;

import com.fenlerel.android.BaseApplication;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.util.StringUtils;

import app.image.AnonUtils;
import logging.Logger2;
import app.prefsync.PrefsUtils;
import app.auth.AppSettings;
import app.tagmanager.TagManager;
import app.util2.DialogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MonetizationPushManager {
    /**
     * Firebase subscription records; also holds the saved language and the "test_" flag read by
     * isTestMode.
     */
    public final static SharedPreferences pushPrefs = PrefsUtils.getPrefs("MonetizationPushNotifications");
    /**
     * Huawei subscription records, with the same key layout as pushPrefs.
     */
    public final static SharedPreferences huaweiPushPrefs = PrefsUtils.getPrefs("MonetizationPushNotificationsHuawei");
    /**
     * Stored push payloads as JSON strings, read and pruned by getValidPushNotifications.
     */
    public final static SharedPreferences storagePrefs = PrefsUtils.getPrefs("MonetizationPushNotificationsStorage");

    /**
     * Hides a provider's topic API so updateTopic works the same for Firebase and Huawei; failures
     * are thrown and caught and logged by updateTopic.
     */
    public interface TopicSubscriber {
        void subscribe(@NonNull String topic) throws Exception;

        void unsubscribe(@NonNull String topic) throws Exception;
    }

    /**
     * Cache for getSubtopics: the parsed list and the raw setting it came from.
     */
    public static ArrayList<String> subtopics = null;
    public static String lastSubtopicsSetting = null;

    /**
     * Uses the FirebaseApp named "msc", not the default app; FirebaseApp.getInstance throws if
     * that app is not initialised, and updateTopic catches this as a failed call.
     */
    public static TopicSubscriber topicSubscriber = new TopicSubscriber() {
        @Override
        public void subscribe(@NonNull String topic) throws Exception {
            FirebaseMessaging.getInstance(FirebaseApp.getInstance("msc")).subscribeToTopic(topic);
        }

        @Override
        public void unsubscribe(@NonNull String topic) throws Exception {
            FirebaseMessaging.getInstance(FirebaseApp.getInstance("msc")).unsubscribeFromTopic(topic);
        }
    };

    /**
     * subscribeAllTopics passes each of these with subscribing turned off, so any recorded
     * subscription to them gets removed.
     */
    public static final String[] topicNames = {"OFFICESUITE_NOW.changed", "FILECOMMANDER_NOW.changed", "SOLDATRA.changed"};

    public static void updateSubscriptions() {

        String firebaseToken = AnonUtils.getFcmToken();
        // Only whether each token is present is logged, never its value.
        Logger2.log(Log.DEBUG, "MPushNotifications", "NotificationToken firebaseToken: " + (TextUtils.isEmpty(firebaseToken) ? "empty" : "present"));

        String huaweiToken = AnonUtils.getHuaweiMessagesToken();
        Logger2.log(Log.DEBUG, "MPushNotifications", "NotificationToken huaweiToken: " + (TextUtils.isEmpty(huaweiToken) ? "empty" : "present"));

        // When Huawei is usable it takes the per-user topics, and Firebase gets forUnique=false,
        // which unsubscribes it from pp_changed and every campaign topic.
        boolean resubscribeFirebase = true;
        TopicSubscriber huaweiSubscriber = HuaweiNotificationUtils.getTopicSubscriber();
        if (!TextUtils.isEmpty(huaweiToken) && huaweiSubscriber != null) {
            resubscribeFirebase = false;
            subscribeAllTopics(huaweiSubscriber, huaweiToken, true, huaweiPushPrefs);
        }

        // Without Play Services, Firebase records are left untouched.
        if (AnonUtils.isPlayServicesAvailable()) {
            subscribeAllTopics(topicSubscriber, firebaseToken, resubscribeFirebase, pushPrefs);
        }
    }

    /**
     * Adds one "key: value" line, and only for keys present in prefs.
     */
    public static void appendPreference(StringBuilder out, String key, SharedPreferences prefs) {
        if (prefs.contains(key))
            out.append(key + ": " + prefs.getString(key, "not set") + "\n");
    }

    /**
     * Parses each string entry of storagePrefs into PushNotificationData and returns the valid
     * ones. Invalid entries are deleted from storage. Non-string entries are skipped, and
     * unparsable ones are logged; both stay stored.
     */
    public static List<PushNotificationData> getValidPushNotifications() {
        Map<String, ?> pushes = storagePrefs.getAll();

        Set<? extends Map.Entry<String, ?>> entrySet = pushes.entrySet();
        List<PushNotificationData> dataArray = new ArrayList<>(entrySet.size());
        for (Map.Entry<String, ?> entry : entrySet) {
            PushNotificationData data = null;
            final Object value = entry.getValue();
            if (value instanceof String) {
                try {
                    data = StringUtils.getObjectMapper().readValue((String) value, PushNotificationData.class);
                } catch (Throwable e) {
                    Debug.logThrowable(e);
                }
            }

            if (data != null) {
                if (data.isValidPush()) {
                    dataArray.add(data);
                } else {
                    String pushName = entry.getKey();

                    StringBuilder str = new StringBuilder();
                    str.append("remove from topic: ").append(pushName).append(" data(").append(entry.getValue()).append(")");

                    PrefsUtils.removeKey(storagePrefs, pushName);
                }
            }
        }

        return dataArray;
    }

    /**
     * For each current subtopic, writes the stored topic of every campaign type and its test_
     * twin. For example, subtopic ".a" gives the keys promo.a, test_promo.a, usage.a and so on.
     */
    public static void appendCampaignPreferences(StringBuilder out, SharedPreferences prefs) {
        List<String> subtopics = getSubtopics();
        for (String subtopic : subtopics) {
            appendPreference(out, "promo" + subtopic, prefs);
            appendPreference(out, "test_promo" + subtopic, prefs);
            appendPreference(out, "usage" + subtopic, prefs);
            appendPreference(out, "test_usage" + subtopic, prefs);
            appendPreference(out, "crosspromo" + subtopic, prefs);
            appendPreference(out, "test_crosspromo" + subtopic, prefs);
        }
    }

    /**
     * Example: the setting "a||b" gives [".a", "", ".b"], where "" stands for the bare names such
     * as "promo". String.split drops trailing empty strings, so "a|" gives only [".a"] and a
     * setting of just "|" gives an empty list.
     */
    @NonNull
    public static ArrayList<String> getSubtopics() {
        // Subtopics come from a '|' separated setting; an empty entry means no subtopic
        String allSubtopicSettings = TagManager.getStringOrEmpty("subscribeForCampaignSubtopics");
        // An empty setting clears lastSubtopicsSetting.
        if (TextUtils.isEmpty(allSubtopicSettings)) {
            lastSubtopicsSetting = null;
            // With an empty setting a fresh list is built on each call; the cache applies only to
            // non-empty settings.
            subtopics = new ArrayList<>();
            subtopics.add("");
            return subtopics;
        }
        if (allSubtopicSettings.equals(lastSubtopicsSetting)) {
            // A cache hit returns the same list instance, so callers must not modify it.
            return subtopics;
        }
        lastSubtopicsSetting = allSubtopicSettings;

        subtopics = new ArrayList<>();

        String[] split = lastSubtopicsSetting.split("\\|");
        for (String subtopicSetting : split) {
            if (!TextUtils.isEmpty(subtopicSetting)) {
                subtopics.add("." + subtopicSetting);
            } else {
                subtopics.add("");
            }
        }
        return subtopics;
    }

    /**
     * Example: package "a.b" gives "a.b.pp_changed".
     */
    public static String getPpChangedTopic() {
        return BaseApplication.get().getPackageName() + ".pp_changed";
    }

    /**
     * Unique form is prefix.topic.session.hours, where hours is the zone offset in ms divided by
     * 3,600,000 with integer truncation. With prefix "p", topic "promo", session "s" and UTC+5:30,
     * 19,800,000 / 3,600,000 gives "p.promo.s.5". The non-unique form "p.promo." keeps its
     * trailing dot and serves updateTopic as a key prefix.
     */
    public static String buildTopic(String topic, boolean forUnique) {
        return AppSettings.getPrefix() + "." + topic + "." +
                (!forUnique ? "" : (BaseApplication.getLoginInstance().getSessionId() + "." +
                        ((int) Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000))));
    }

    /**
     * True if the topic matches the stored promo topic of any subtopic in either provider's
     * records, or the test_ variant when in test mode.
     */
    public static boolean isPromoEnabled(String topic) {
        List<String> subtopics = getSubtopics();
        for (String subTopic : subtopics) {
            if (isTopicMatched(("promo" + subTopic), topic, pushPrefs) ||
                    isTopicMatched(("promo" + subTopic), topic, huaweiPushPrefs)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as isPromoEnabled, but for usage campaigns.
     */
    public static boolean isUsageEnabled(String topic) {
        List<String> subtopics = getSubtopics();
        for (String subTopic : subtopics) {
            if (isTopicMatched(("usage" + subTopic), topic, pushPrefs) ||
                    isTopicMatched(("usage" + subTopic), topic, huaweiPushPrefs)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the full topic that updateTopic stored under campaignRaw, and also the one under
     * "test_" + campaignRaw, but only in test mode.
     */
    public static boolean isTopicMatched(String campaignRaw, String topic, SharedPreferences prefs) {
        String campaignTopic = prefs.getString(campaignRaw, null);

        boolean isTest = isTestMode();

        String campaignTestTopic = null;
        if (isTest) {
            campaignTestTopic = prefs.getString("test_" + campaignRaw, null);
        }
        return matchesTopic(campaignTopic, topic) || (isTest && matchesTopic(campaignTestTopic, topic));
    }

    /**
     * The flag lives only in pushPrefs, so it also governs Huawei checks.
     */
    public static boolean isTestMode() {
        return pushPrefs.getBoolean("test_", false);
    }

    /**
     * A null or empty tag is never enabled; otherwise the remote flag enableCrossPromoTag plus the
     * tag decides, with a default of false.
     */
    public static boolean isCrossPromoTagEnabled(@Nullable String pushTag) {
        if (TextUtils.isEmpty(pushTag)) {
            return false;
        }

        return TagManager.getBoolean("enableCrossPromoTag" + pushTag, false);
    }

    public static PushNotificationData pickMostRecent(@NonNull PushNotificationData msg1, @NonNull PushNotificationData msg2) {
        // Returns the message with the smaller getTimeDelay(); on a tie msg2 is returned.
        return (msg1.getTimeDelay() >= msg2.getTimeDelay()) ? msg2 : msg1;
    }

    /**
     * Debounce: each call cancels a pending run and restarts the 1 s delay, so a burst of calls
     * leads to one LanguageSyncTask.
     */
    public static void scheduleResubscribe() {
        Handler handler = BaseApplication.mainHandler;
        handler.removeCallbacks(resubscribeRunnable);
        handler.postDelayed(resubscribeRunnable, 1000);
    }

    /**
     * Starts the full chain (language check, token upload, subscription update) on
     * DialogUtils.executor rather than on the main thread.
     */
    public static Runnable resubscribeRunnable = new Runnable() {
        @Override
        public void run() {
            new LanguageSyncTask().executeOnExecutor(DialogUtils.executor);
        }
    };

    /**
     * Equal strings match, and so does countryTopic "/topics/" plus topic; for example, "x.y"
     * matches "/topics/x.y". The prefix is stripped only from countryTopic, and two nulls do not
     * match.
     */
    public static boolean matchesTopic(@Nullable String topic, @Nullable String countryTopic) {
        boolean ret = false;
        if (topic != null) {
            ret = topic.equals(countryTopic);
        }
        if (!ret) {
            if (countryTopic != null && countryTopic.startsWith("/topics/")) {
                ret = countryTopic.substring("/topics/".length()).equals(topic);
            }
        }

        return ret;
    }

    /**
     * Here forUnique is the on/off switch. The new topic is always the per-session form, and the
     * plain form only serves as the prefix for cleaning up stale per-session records.
     */
    public static void subscribeCampaign(String raw, String token, boolean forUnique, TopicSubscriber topicSubscriber, SharedPreferences prefs) {
        String campaign = buildTopic(raw, true);
        String campaignTopicOld = buildTopic(raw, false);

        updateTopic(raw, token, forUnique, campaign, campaignTopicOld, topicSubscriber, prefs);
    }

    /**
     * If the topic is enabled and already recorded under newTopic + token, nothing changes.
     * Otherwise the recorded subscription under that key is dropped first. Then newTopic is
     * subscribed and recorded, or, when disabled, whatever raw points to is unsubscribed and raw
     * is cleared. In all cases the sweep at the end removes other records under the oldTopic
     * prefix.
     */
    public static void updateTopic(String raw, String token, boolean subscribeEnabled, String newTopic, String oldTopic, TopicSubscriber topicSubscriber, SharedPreferences prefs) {
        // Each token gets its own record key.
        String fullKeyName = newTopic + token;
        String oldTopicFull = prefs.getString(fullKeyName, null);
        Logger2.log(Log.DEBUG, "MPushNotifications", raw + " subscribeEnabled: " + subscribeEnabled);
        if (subscribeEnabled && newTopic.equals(oldTopicFull)) {
            Logger2.log(Log.DEBUG, "MPushNotifications", "Already subscribed to topic: " + newTopic);
        } else {
            // The records are removed only after unsubscribe returns, so on failure they stay and
            // a later run retries.
            if (oldTopicFull != null) {
                try {
                    Logger2.log(Log.DEBUG, "MPushNotifications", "Unsubscribing to topic: " + oldTopicFull);
                    topicSubscriber.unsubscribe(oldTopicFull);

                    prefs.edit().remove(fullKeyName).apply();
                    prefs.edit().remove(raw).apply();
                } catch (Exception e) {
                    Logger2.logError("MPushNotifications", "Could not unsubscribe to " + oldTopicFull, e);
                }
            }

            if (subscribeEnabled) {
                try {
                    Logger2.log(Log.DEBUG, "MPushNotifications", "Subscribing to topic: " + newTopic);
                    topicSubscriber.subscribe(newTopic);

                    // Records are written only after subscribe returns, so a failed subscribe
                    // leaves no record and is retried on the next run.
                    prefs.edit().putString(fullKeyName, newTopic).apply();
                    prefs.edit().putString(raw, newTopic).apply();
                } catch (Exception e) {
                    Logger2.logError("MPushNotifications", "Could not subscribe to " + newTopic, e);
                }
            } else {
                // Also drops the topic that raw still points to, such as one recorded under
                // another token; raw is cleared even if this unsubscribe fails.
                String oldFullTopic = prefs.getString(raw, null);
                if (!TextUtils.isEmpty(oldFullTopic)) {
                    Logger2.log(Log.DEBUG, "MPushNotifications", "Unsubscribing to topic: " + oldFullTopic);
                    try {
                        topicSubscriber.unsubscribe(oldFullTopic);
                    } catch (Exception e) {
                        Logger2.logError("MPushNotifications", "Could not umsubscribe to " + oldFullTopic, e);
                    }
                }
                prefs.edit().remove(raw).apply();
                // A null newTopic makes the sweep remove every matching record.
                newTopic = null;
            }
        }
        // Unsubscribe and drop entries under the old topic prefix that are not the current topic
        Map<String, ?> map = prefs.getAll();
        Set<? extends Map.Entry<String, ?>> entrySet = map.entrySet();
        for (Map.Entry<String, ?> entry : entrySet) {
            boolean remove = false;
            String key = entry.getKey();
            if (key != null && oldTopic.length() <= key.length()) {
                if (key.startsWith(oldTopic)) {
                    String ending = key.substring(oldTopic.length());

                    // Exactly one dot in the part after the prefix marks a per-session record. An
                    // ending with no dot, such as the raw pp_changed key that equals its own
                    // prefix, is kept.
                    int dots = 0;
                    for (int i = 0; i < ending.length(); i++) {
                        final String charAt = String.valueOf(ending.charAt(i));
                        if (".".equals(charAt)) {
                            dots++;
                        }
                    }
                    if (dots == 1) {
                        remove = true;
                    }
                }
            }
            // Example: with oldTopic "p.promo." and newTopic "p.promo.s.5", the key
            // "p.promo.s.3tok" ends in "s.3tok" and has one dot. It does not start with newTopic,
            // so it is unsubscribed and removed, while "p.promo.s.5tok" is kept.
            if (remove && (newTopic == null || !entry.getKey().startsWith(newTopic))) {
                // Entries whose value is not a string are removed without an unsubscribe call.
                if (entry.getValue() instanceof String) {
                    Logger2.log(Log.DEBUG, "MPushNotifications", "Unsubscribing to topic: " + entry.getValue());
                    try {
                        topicSubscriber.unsubscribe((String) entry.getValue());
                    } catch (Exception e) {
                        Logger2.logError("MPushNotifications", "Could not umsubscribe to " + (String) entry.getValue(), e);
                    }
                }

                prefs.edit().remove(entry.getKey()).apply();
            }
        }
    }

    /**
     * Makes 4 fixed updateTopic calls plus 6 per subtopic. forUnique=false turns off pp_changed
     * and every campaign, and test campaigns also need test mode.
     */
    @WorkerThread
    public static void subscribeAllTopics(TopicSubscriber topicSubscriber, String token, boolean forUnique, SharedPreferences prefs) {
        boolean testMode = forUnique && isTestMode();

        String ppChanged = getPpChangedTopic();
        // pp_changed has no per-session form, so it serves as its own raw key, new topic and old
        // prefix.
        updateTopic(ppChanged, token, forUnique, ppChanged, ppChanged, topicSubscriber, prefs);
        for (String topicName : topicNames) {
            updateTopic(topicName, token, false, topicName, topicName, topicSubscriber, prefs);
        }

        List<String> subtopics = getSubtopics();
        for (String subTopic : subtopics) {
            // A campaign is on only if this provider takes unique topics and the matching remote
            // flag is set; otherwise updateTopic unsubscribes it.
            subscribeCampaign("promo" + subTopic, token, forUnique && TagManager.getBoolean("subscribeForPromoCampaigns", false), topicSubscriber, prefs);

            subscribeCampaign("usage" + subTopic, token, forUnique && TagManager.getBoolean("subscribeForUsageCampaigns", false), topicSubscriber, prefs);

            subscribeCampaign("crosspromo" + subTopic, token, forUnique && TagManager.getBoolean("subscribeForCrossPromoCampaigns", false), topicSubscriber, prefs);


            // Test campaigns reuse the same remote flags and also require test mode.
            subscribeCampaign("test_promo" + subTopic, token, testMode && TagManager.getBoolean("subscribeForPromoCampaigns", false), topicSubscriber, prefs);

            subscribeCampaign("test_usage" + subTopic, token, testMode && TagManager.getBoolean("subscribeForUsageCampaigns", false), topicSubscriber, prefs);

            subscribeCampaign("test_crosspromo" + subTopic, token, testMode && TagManager.getBoolean("subscribeForCrossPromoCampaigns", false), topicSubscriber, prefs);
        }
    }
}
