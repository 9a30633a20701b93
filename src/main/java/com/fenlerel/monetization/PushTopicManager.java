/*
 * Keeps push topic subscriptions in line with remote tag settings, for a Firebase subscriber and
 * an optional second subscriber from HuaweiNotificationUtils. updateTopicSubscriptions picks the
 * tokens and calls updateAllSubscriptions per subscriber, which passes a property-change topic,
 * the change-action topics and per-subtopic campaign keys through updateTopicSubscription. Each
 * subscriber has its own SharedPreferences holding token-qualified keys for registered topics and
 * campaign keys for topics with id, and the listeners passed to subscribe and unsubscribe are
 * given those prefs and keys. scheduleTopicSync debounces requests on the main handler before the
 * sync runs on the background executor.
 */
package com.fenlerel.monetization;

import com.fenlerel.android.BaseApplication;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.content.SharedPrefsUtils;
import com.fenlerel.debug_logging.DebugLogger;
import com.fenlerel.office.util.SystemUtils;
import com.fenlerel.registration2.SerialNumber2;
import app.concurrent.VoidTask;
import app.util.FileUtils2;
import app.callbacks.ValueAdapter;
import app.connect2.ConfigOverrides;
import app.dispatch2.DispatchRunnable;
import app.di.factory.DatabaseTask;
import listeners.UnsubscribeListener;
import app.misc.ExtensionSupplier;
import app.tagmanager.TagManager;
import topics.RemoveListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PushTopicManager {

    private static final String PROPERTY_CHANGED = "com.fenlerel.soldatra.pp_changed";
    private static final String CHANGED = "changed";
    private static final String TEST = "test_";
    private static final String PROMO = "promo";
    private static final String USAGE = "usage";
    private static final String CROSS_PROMO = "crosspromo";
    /**
     * Test variants put "test_" in front of each campaign name, e.g. TEST_PROMO is "test_promo".
     */
    private static final String TEST_PROMO = TEST + PROMO;
    private static final String TEST_USAGE = TEST + USAGE;
    private static final String TEST_CROSS_PROMO = TEST + CROSS_PROMO;

    /**
     * Subscription state for the Firebase subscriber, which also holds the test-mode flag;
     * huaweiTopicsPrefs holds the same kind of state for the second subscriber.
     */
    public static final SharedPreferences topicsPrefs =
            SharedPrefsUtils.getSharedPreferences("MonetizationPushNotificationsTopics");
    public static final SharedPreferences huaweiTopicsPrefs =
            SharedPrefsUtils.getSharedPreferences("MonetizationPushNotificationsHuaweiTopics");

    /**
     * Stored push payloads as JSON strings, read and pruned by getValidPushes.
     */
    public static final SharedPreferences storagePrefs =
            SharedPrefsUtils.getSharedPreferences("MonetizationPushNotificationsStorage");

    /**
     * Cached parse of campaignsKeyString; getCampaignSubtopics replaces both fields together under
     * its lock.
     */
    @NonNull
    public static List<String> campaignSubtopics = Collections.emptyList();

    @Nullable
    public static String campaignsKeyString = null;

    /**
     * Returns true as soon as any subtopic's promo key, in either subscriber's prefs, holds a
     * topic matching token; in test mode the "test_" keys are checked too.
     */
    public static boolean hasPromoSubscription(String token)
    {
        for(String subtopic : getCampaignSubtopics())
        {
            if(isTopicStored(topicsPrefs, ExtensionSupplier.buildKey(PROMO, subtopic), token))
                return true;
            if(isTopicStored(huaweiTopicsPrefs, ExtensionSupplier.buildKey(PROMO, subtopic), token))
                return true;
        }

        return false;
    }

    /**
     * Same search as hasPromoSubscription, over the usage keys.
     */
    public static boolean hasUsageSubscription(String token)
    {
        for(String subtopic : getCampaignSubtopics())
        {
            if(isTopicStored(topicsPrefs, ExtensionSupplier.buildKey(USAGE, subtopic), token))
                return true;
            if(isTopicStored(huaweiTopicsPrefs, ExtensionSupplier.buildKey(USAGE, subtopic), token))
                return true;
        }

        return false;
    }

    /**
     * Compares the topic under preferenceKey and, in test mode only, the one under "test_" +
     * preferenceKey; through topicMatches, token may be given with or without a "/topics/" prefix.
     */
    public static boolean isTopicStored(final SharedPreferences prefs, final String preferenceKey, final String token)
    {
        final String topic = prefs.getString(preferenceKey, null);
        final String testTopic = isTestMode() ? prefs.getString(TEST + preferenceKey, null) : null;

        if(topicMatches(topic, token) || (isTestMode() && topicMatches(testTopic, token)))
            return true;

        return false;
    }

    public static boolean isTestMode()
    {
        // The flag is read from topicsPrefs under the key "test_", so it governs the checks for
        // both subscribers' prefs.
        return topicsPrefs.getBoolean(TEST, false);
    }

    public static boolean isCrossPromoTagEnabled(@Nullable String tag)
    {
        if (TextUtils.isEmpty(tag))
            return false;
        else {
            // Each tag has its own switch, e.g. tag "X" reads "enableCrossPromoTagX", defaulting
            // to false; an empty or null tag is always false.
            return TagManager.getBoolean("enableCrossPromoTag" + tag, false);
        }
    }

    @NonNull
    public static List<String> parseSubtopics(String campaignsKeyString)
    {
        // An empty config yields one empty subtopic, so callers still process the base campaign
        // keys once.
        if(TextUtils.isEmpty(campaignsKeyString))
        {
            return Collections.unmodifiableList(new ArrayList<>(Arrays.asList("")));
        }
        else
        {
            List<String> subtopics = new ArrayList<>();

            // Splits on the literal pipe and adds a leading dot to each non-empty part, e.g.
            // "a||b" gives [".a", "", ".b"]; String.split drops trailing empty parts, so "a|"
            // gives only [".a"].
            for(String subtopic : campaignsKeyString.split("\\|"))
            {
                if(TextUtils.isEmpty(subtopic))
                    subtopics.add("");
                else
                    subtopics.add("." + subtopic);
            }

            return Collections.unmodifiableList(subtopics);
        }
    }

    public static ArrayList<PushNotificationData> getValidPushes()
    {
        // Non-string values and entries that fail to parse are skipped and kept; parsed entries
        // failing isValidPush are deleted from storagePrefs.
        Set<? extends Map.Entry<String, ?>> entries = storagePrefs.getAll().entrySet();
        ArrayList<PushNotificationData> result = new ArrayList<>(entries.size());
        for (Map.Entry<String, ?> entry : entries) {
            PushNotificationData pushData = null;
            if (entry.getValue() instanceof String) {
                try {
                    pushData = FileUtils2.getJsonMapper2().readValue((String) entry.getValue(), PushNotificationData.class);
                } catch (Throwable t) {
                    Debug.wtf(t);
                    pushData = null;
                }
            }

            if (pushData != null) {
                if (pushData.isValidPush()) {
                    result.add(pushData);
                } else {
                    // drop stored pushes that are no longer valid
                    SharedPrefsUtils.removeKey(storagePrefs, entry.getKey());
                }
            }
        }
        return result;
    }

    public static void appendPreference(final StringBuilder sb, final String key, final SharedPreferences prefs)
    {
        // Absent keys add nothing; present ones add one "key: value" line.
        if(prefs.contains(key))
        {
            sb.append(key);
            sb.append(": ");
            sb.append(prefs.getString(key, "not set"));
            sb.append("\n");
        }
    }

    public static void appendCampaignPreferences(final StringBuilder sb, final SharedPreferences prefs)
    {
        // Emits six keys per subtopic, plain and test for promo, usage and crosspromo, e.g.
        // subtopic ".a" gives "promo.a", "test_promo.a" and so on.
        for(String subtopic: getCampaignSubtopics())
        {
            appendPreference(sb, PROMO + subtopic, prefs);
            appendPreference(sb, TEST_PROMO + subtopic, prefs);
            appendPreference(sb, USAGE + subtopic, prefs);
            appendPreference(sb, TEST_USAGE + subtopic, prefs);
            appendPreference(sb, CROSS_PROMO + subtopic, prefs);
            appendPreference(sb, TEST_CROSS_PROMO + subtopic, prefs);
        }
    }

    @NonNull
    public static synchronized List<String> getCampaignSubtopics()
    {
        // The tag is read on every call, but parsing happens only when the string differs from the
        // cached one; on the first call the cache is null and the default is "", which
        // TextUtils.equals treats as different, so it parses.
        final String campaignsKeyString = TagManager.getStringOrDefault("subscribeForCampaignSubtopics", "");

        if(!TextUtils.equals(campaignsKeyString, PushTopicManager.campaignsKeyString))
        {
            PushTopicManager.campaignsKeyString = campaignsKeyString;
            campaignSubtopics = parseSubtopics(campaignsKeyString);
        }

        return campaignSubtopics;
    }

    /**
     * Uses the default FirebaseApp's messaging instance; the listener is attached with
     * addOnSuccessListener, so it hears only about successful calls.
     */
    public static final TopicSubscriber firebaseTopicSubscriber = new TopicSubscriber() {
        @Override
        public void subscribe(@NonNull String topic, @Nullable SubscribeListener onSuccessListener) throws Exception {
            FirebaseMessaging
                    .getInstance(FirebaseApp.getInstance())
                    .subscribeToTopic(topic)
                    .addOnSuccessListener(onSuccessListener);
        }

        @Override
        public void unsubscribe(@NonNull String topic, @Nullable OnSuccessListener<Void> onSuccessListener) throws Exception {
            FirebaseMessaging
                    .getInstance(FirebaseApp.getInstance())
                    .unsubscribeFromTopic(topic)
                    .addOnSuccessListener(onSuccessListener);
        }
    };

    public static void updateTopicSubscriptions()
    {
        final String firebaseToken = AnonUtils.getFirebaseToken();
        DebugLogger.log("MPushNotifications", "NotificationToken firebaseToken: " + firebaseToken);

        SharedPreferences prefs = SharedPrefsUtils.getSharedPreferences("FirebasePreferences");
        @Nullable final String huaweiToken = prefs.getString("HuaweiMessagesToken", null);
        DebugLogger.log("MPushNotifications", "NotificationToken huaweiToken: " + huaweiToken);

        final TopicSubscriber huaweiSubscriber = HuaweiNotificationUtils.getTopicSubscriber();
        // layerClear turns false once the second subscriber is updated and is then passed as
        // subscribeEnabled to the Firebase pass, so Firebase topics are dropped instead of kept
        // alongside.
        boolean layerClear = true;
        if(!TextUtils.isEmpty(huaweiToken) && huaweiSubscriber != null) {
            updateAllSubscriptions(huaweiSubscriber, huaweiToken, true, huaweiTopicsPrefs);
            layerClear = false;
        }

        if(AnonUtils.isPlayServicesAvailable())
            updateAllSubscriptions(firebaseTopicSubscriber, firebaseToken, layerClear, topicsPrefs);
    }

    public static void scheduleTopicSync(){

        // restart the delayed sync so that repeated requests run it only once
        BaseApplication.mainHandler.removeCallbacks(syncRunnable);
        // Example: calls at 0 ms and 600 ms leave one run at about 1600 ms.
        BaseApplication.mainHandler.postDelayed(syncRunnable, 1000);
    }

    /**
     * updateAllSubscriptions passes subscribeEnabled false for each of these, so they are only
     * ever unsubscribed.
     */
    public static final String[] changeActions = new String[]{
            "OFFICESUITE_NOW" + "." + CHANGED, "FILECOMMANDER_NOW" + "." + CHANGED, "SOLDATRA" + "." + CHANGED
    };

    /**
     * Matches when both are equal or when topic is registeredTopic with a "/topics/" prefix, e.g.
     * "a.b" matches "/topics/a.b"; two nulls do not match.
     */
    public static boolean topicMatches(@Nullable String registeredTopic, @Nullable String topic)
    {
        if (registeredTopic != null && registeredTopic.equals(topic))
            return true;

        if (topic != null && topic.startsWith("/topics/") && topic.substring("/topics/".length()).equals(registeredTopic))
            return true;

        return false;
    }

    /**
     * Posted on the main handler by scheduleTopicSync; it only hands the work to TopicSyncTask on
     * the background executor.
     */
    public static final Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            VoidTask syncTask = new TopicSyncTask();
            syncTask.executeOnExecutor(SystemUtils.BACKGROUND_EXECUTOR);
        }
    };

    /**
     * The full topic with user id and hour offset is the one to subscribe, while the form without
     * them serves as the prefix for finding older variants.
     */
    public static void subscribeCampaign(final String preferenceKey, final String token, final boolean subscribeEnabled, final TopicSubscriber topicSubscriber, SharedPreferences prefs)
    {
        updateTopicSubscription(preferenceKey, token, subscribeEnabled, buildTopic(preferenceKey, true), buildTopic(preferenceKey, false), topicSubscriber, prefs);
    }

    /**
     * Gives appName.campaignKey. and, with includeTimezoneOffset, appends userId.hours; integer
     * division truncates toward zero, so UTC+5:30 gives 5 and UTC-3:30 gives -3. Without the
     * offset the result ends in a dot, e.g. "App.K.".
     */
    public static String buildTopic(String campaignKey, boolean includeTimezoneOffset)
    {
        return ConfigOverrides.getDefaultAppName() + "." + campaignKey + "." + (includeTimezoneOffset ? (BaseApplication.getLoginInstance().getUserId() + "." + (Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis())/1000/60/60)) : "");
    }

    /**
     * Invalidates MonetizationUtils, then on enabling queues a DispatchRunnable to run once the
     * serial number is ready; otherwise it calls update(true) on the serial number.
     */
    public static void onSubscriptionChanged(boolean subscribeEnabled)
    {
        MonetizationUtils.invalidate();
        if (subscribeEnabled) {
            SerialNumber2 serialNumber = SerialNumber2.get();
            serialNumber.runWhenReady(new DispatchRunnable(serialNumber, 18));
        } else {
            SerialNumber2.get().update(true);
        }
    }

    public static void updateTopicSubscription(String preferenceKey, String token, boolean subscribeEnabled, String newTopic, String prefixMatch, TopicSubscriber topicSubscriber, SharedPreferences prefs)
    {
        // ts is the token-qualified prefs key under which the topic currently registered for
        // newTopic is kept.
        final String ts = ValueAdapter.concat2(newTopic, token);
        String registeredTopic = prefs.getString(ts, null);

        DebugLogger.log("MPushNotifications", preferenceKey + " subscribeEnabled: " + subscribeEnabled);
        // When enabled and already registered, nothing is sent, but the stale-topic sweep below
        // still runs.
        if (subscribeEnabled && newTopic.equals(registeredTopic)) {
            DebugLogger.log("MPushNotifications", "Already subscribed to topic: " + newTopic);
        } else {
            // The stored topic is unsubscribed before any new subscribe; exceptions are logged so
            // the later steps still run.
            if (registeredTopic != null) {
                try {
                    DebugLogger.log("MPushNotifications", "Unsubscribing to topic: " + registeredTopic);
                    topicSubscriber.unsubscribe(
                            registeredTopic, new UnsubscribeListener(prefs, ts, preferenceKey));
                } catch (Exception e) {
                    DebugLogger.log("MPushNotifications", "Could not unsubscribe to " + registeredTopic, e);
                }
            }

            if (subscribeEnabled) {
                try {
                    DebugLogger.log("MPushNotifications", "Subscribing to topic: " + newTopic);
                    topicSubscriber.subscribe(newTopic, new SubscribeListener(prefs, ts, newTopic, preferenceKey));
                } catch (Exception e) {
                    DebugLogger.log("MPushNotifications", "Could not subscribe to " + newTopic, e);
                }
            } else {
                // When disabling, the topic kept directly under preferenceKey is unsubscribed too;
                // if none is kept, the key is just removed.
                String topicWithId = prefs.getString(preferenceKey, null);
                if (!TextUtils.isEmpty(topicWithId)) {
                    DebugLogger.log("MPushNotifications", "Unsubscribing to topic: " + topicWithId);
                    try {
                        topicSubscriber.unsubscribe(
                                topicWithId, new RemoveListener(prefs, preferenceKey));
                    } catch (Exception e) {
                        DebugLogger.log("MPushNotifications", "Could not umsubscribe to " + topicWithId, e);
                    }
                } else
                    SharedPrefsUtils.removeKey(prefs, preferenceKey);
                // With newTopic null, the sweep below treats every matching entry as stale.
                newTopic = null;
            }
        }

        // Remove stale topics of this campaign that are still stored in the prefs
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            // only exact topics: exactly one dot after the prefix
            if (prefixMatch.length() <= entry.getKey().length() && entry.getKey().startsWith(prefixMatch) && ((entry.getKey().substring(prefixMatch.length())).chars().filter(num -> num == '.').count() == 1)) {
                if ((newTopic == null) || (!entry.getKey().startsWith(newTopic))) {
                    // String values are topics and get unsubscribed; a matching key with any other
                    // value type is simply removed.
                    if (entry.getValue() instanceof String) {
                        DebugLogger.log("MPushNotifications", "Unsubscribing to topic: " + entry.getValue());
                        try {
                            topicSubscriber.unsubscribe(
                                    (String) entry.getValue(), new DatabaseTask(prefs, entry));
                        } catch (Exception e) {
                            DebugLogger.log("MPushNotifications", "Could not umsubscribe to " + (String) entry.getValue(), e);
                        }
                    } else {
                        SharedPrefsUtils.removeKey(prefs, entry.getKey());
                    }
                }
            }
        }
    }

    @WorkerThread
    public static void updateAllSubscriptions(
            TopicSubscriber topicSubscriber,
            @Nullable String token,
            boolean subscribeEnabledIn, SharedPreferences prefs) {

        // Test campaign keys need test mode in addition to subscribeEnabledIn.
        boolean testSubscribeEnabled = subscribeEnabledIn && PushTopicManager.isTestMode();
        // The property-change topic uses one string as key, topic and prefix, so it has no
        // per-user variant.
        updateTopicSubscription(PROPERTY_CHANGED, token, subscribeEnabledIn, PROPERTY_CHANGED, PROPERTY_CHANGED, topicSubscriber, prefs);

        for (String lastSavedKey : changeActions) {
            updateTopicSubscription(lastSavedKey, token, false, lastSavedKey, lastSavedKey, topicSubscriber, prefs);
        }
        // Each subtopic gives six campaign keys, each gated by its tag flag; the test keys reuse
        // the plain flags.
        for (String subtopic : getCampaignSubtopics()) {
            subscribeCampaign(
                    ExtensionSupplier.buildKey(PROMO, subtopic),
                    token,
                    subscribeEnabledIn && TagManager.getBoolean("subscribeForPromoCampaigns", false),
                    topicSubscriber, prefs);
            subscribeCampaign(
                    ExtensionSupplier.buildKey(USAGE, subtopic),
                    token,
                    subscribeEnabledIn && TagManager.getBoolean("subscribeForUsageCampaigns", false),
                    topicSubscriber, prefs);
            subscribeCampaign(
                    ExtensionSupplier.buildKey(CROSS_PROMO, subtopic),
                    token,
                    subscribeEnabledIn && TagManager.getBoolean("subscribeForCrossPromoCampaigns", false),
                    topicSubscriber, prefs);
            subscribeCampaign(
                    ExtensionSupplier.buildKey(TEST_PROMO, subtopic),
                    token,
                    testSubscribeEnabled && TagManager.getBoolean("subscribeForPromoCampaigns", false),
                    topicSubscriber, prefs);
            subscribeCampaign(
                    ExtensionSupplier.buildKey(TEST_USAGE, subtopic),
                    token,
                    testSubscribeEnabled && TagManager.getBoolean("subscribeForUsageCampaigns", false),
                    topicSubscriber, prefs);
            subscribeCampaign(
                    ExtensionSupplier.buildKey(TEST_CROSS_PROMO, subtopic),
                    token,
                    testSubscribeEnabled && TagManager.getBoolean("subscribeForCrossPromoCampaigns", false),
                    topicSubscriber, prefs);
        }
    }

    /**
     * Hides which push service is used; updateTopicSubscription catches and logs any exception
     * these methods throw.
     */
    public interface TopicSubscriber {
        void subscribe(@NonNull String topic, @Nullable SubscribeListener onSuccessListener) throws Exception;

        void unsubscribe(@NonNull String topic, @Nullable OnSuccessListener<Void> onSuccessListener) throws Exception;
    }
}
