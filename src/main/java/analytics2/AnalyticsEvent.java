/*
 * Collects one named event and its parameters and turns them into a Bundle for
 * FirebaseAnalytics.logEvent. The constructor and putParam check names, counts and lengths only
 * when debugging is on, through assertions, and never change the data; putStringParam shortens
 * long strings before storing them. sendMsEvent and sendExperiment rename the event and move the
 * original name into the "name" parameter before dispatching. dispatch builds the Bundle, drops
 * the event if it has no FirebaseAnalytics instance, consults a blacklist built once from
 * TagManager, and prints the event when logging is on.
 */
package analytics2;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.cfgmanager.ConfigLoader;

import app.sort.EntryComparator;

import app.tagmanager.TagManager;

import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Describes analytics events and parameters as FireBase understands them.
 */
public final class AnalyticsEvent {
    /**
     * Gates every check in the constructor and in putParam; when it is false, names and values are
     * stored without any checks.
     */
    public static final boolean DEBUG_ENABLED = Debug.isDebug;
    /**
     * Accepts only letters, digits and underscores. For example, "file_open2" matches and
     * "file-open" does not.
     */
    public static final Pattern EVENT_NAME_PATTERN = Pattern.compile("^[\\w\\d_]+$");
    /**
     * Not final, because sendMsEvent and sendExperiment replace it with the wrapper name.
     */
    public String eventName;

    /**
     * If true, this event will be sent as "msevent" with "name" = this.eventName
     */
    public boolean msEvent;

    public HashMap<String, Object> params = new HashMap<>();
    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Static and built once, on the first isBlacklisted call that gets past the version check. It
     * is then reused for every event for the rest of the process.
     */
    public static HashSet<String> blacklist = null; // lazy init

    public static final EntryComparator PARAM_COMPARATOR = EntryComparator.INSTANCE;

    public AnalyticsEvent(String eventName, FirebaseAnalytics firebaseAnalytics) {
        if (DEBUG_ENABLED && (eventName.length() > 40 || ! EVENT_NAME_PATTERN.matcher(eventName).matches())) {
            Debug.assertNowWith("Invalid FireBase event name: " + eventName);
        }
        this.eventName = eventName;
        this.firebaseAnalytics = firebaseAnalytics;
    }

    public AnalyticsEvent putParam(String paramName, @Nullable Object paramValue) {
        if (DEBUG_ENABLED) {
            // The check runs before the put, so adding a 26th key asserts. Replacing an existing
            // key when 25 are already present asserts as well.
            if (params.size() >= 25) {
                Debug.assertNowWith("Params over limit. Rejected param: " + paramName +
                                " ;;; Params present: " + params.keySet() + " size " + params.size());
            }
            if (paramName.length() > 40 || ! EVENT_NAME_PATTERN.matcher(paramName).matches()) {
                Debug.assertNowWith("Invalid FireBase event key: " + paramName);
            }
            // A null value is measured as the four-character string "null".
            if (String.valueOf(paramValue).length() > 100) {
                Debug.assertNowWith("Invalid FireBase event. Key: " + paramName + " ;;; Value: " + paramValue);
            }
        }
        params.put(paramName, paramValue);
        return this;
    }

    /**
     * FireBase Analytics has a limit of 100 chars for the param values. This method cut off all but
     * the first 100 chars.
     *
     * @see #putParam(String, Object)
     */
    public AnalyticsEvent putStringParam(String paramName, @Nullable String paramValue) {
        // For example, a 130-character message that starts with "java.lang.IllegalStateException"
        // loses the 10 characters of "java.lang." and becomes 120 long. That is still over 100, so
        // it is cut to its first 100 characters. Strings of 100 characters or fewer are not
        // touched.
        if (paramValue != null && paramValue.length() > 100) {
            // remove some common (Java) package names
            paramValue = paramValue
                    .replace("java.lang.", "")
                    .replace("java.util.concurrent.", "")
                    .replace("com.android.volley.", "")
                    .replace("java.net.", "")
                    .replace("java.io.", "")
                    .replace("com.fenlerel.connect.common.io.", "");

            // final cut-off
            if (paramValue.length() > 100) {
                // cut
                paramValue = paramValue.substring(0, 100);
            }
        }
        putParam(paramName, paramValue);
        return this;
    }

    /**
     * With reporting disabled, "msexperiment" is dropped even when the container version is 0.
     */
    public boolean isBlacklisted() {
        // Checked before the version test, so this drop applies even when no container is loaded.
        if (eventName.equals("msexperiment") && ! Debug.isReportingEnabled()) {
            return true;
        }

        // A container version of 0 (no container loaded) disables the configured blacklist
        // entirely.
        if (ConfigLoader.config.version == 0) {
            return false;
        }

        if (blacklist == null) {
            blacklist = new HashSet<String>();
            String blacklistStr = TagManager.getStringOrDefault("blacklistedEvents", ""); //$NON-NLS-1$
            // StringTokenizer skips empty tokens but does not trim spaces, so "a, b" stores " b",
            // which never matches an event name.
            StringTokenizer st = new StringTokenizer(blacklistStr, ","); //$NON-NLS-1$
            while (st.hasMoreTokens()) {
                blacklist.add(st.nextToken());
            }
        }

        // Wrapped events are matched by their "name" parameter. If that parameter is missing, the
        // lookup is for null and returns false.
        if (eventName.equals("msevent") || eventName.equals("msexperiment")) {
            return blacklist.contains(params.get("name"));
        }
        return blacklist.contains(eventName);
    }

    /**
     * Prepares and posts the event. Set msEvent to indicate that this is to be sent as an MsEvent.
     */
    public void sendMsEvent() {
        if (msEvent) {
            // The assertion fires if "name" was already set, but the put has already replaced that
            // value.
            Object prev = params.put("name", eventName);
            Debug.checkAssert(prev == null);
            eventName = "msevent";
            dispatch();
        } else {
            dispatch();
        }
    }

    /**
     * Sends the event under the name "msexperiment", with the original event name as "name" parameter.
     * For any other parameters, use putParam and putStringParam
     */
    public void sendExperiment() {
        // Unlike sendMsEvent, this always wraps the event, whatever msEvent is set to.
        Object prev = params.put("name", eventName);
        Debug.checkAssert(prev == null);
        eventName = "msexperiment";
        dispatch();
    }

    /**
     * Actually makes the firebase call
     */
    public void dispatch() {
        try {
            // The Bundle is built before the null check, so type assertions still fire for events
            // that are then dropped.
            Bundle b = new Bundle();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    b.putString(key, (String) value);
                } else if (value instanceof Double) {
                    b.putDouble(key, (Double) value);
                } else if (value instanceof Long) {
                    b.putLong(key, (Long) value);
                } else if (value instanceof Integer) {
                    b.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    b.putBoolean(key, (Boolean) value);
                } else if (value == null) {
                    // A null value is sent as the literal string "null".
                    b.putString(key, "null");
                } else {
                    // Any other type, such as Float (it is not a Double), asserts and then falls
                    // back to its toString text.
                    Debug.assertNowWith("Unknown type of Firebase event parameter " + key + "! event:" + eventName
                      + " (" + value.getClass().getSimpleName() + ")");
                    b.putString(key, value.toString());
                }
            }

            if (firebaseAnalytics == null) {
                Log.println(Log.DEBUG, Analytics.TAG, "Loosing MSEvent " + eventName);
                return;
            }

            // Computed once and reused for sending, for the JSON output and for the printed
            // summary.
            boolean isBlacklisted = isBlacklisted();

            // Blacklisted events, and all events under the test runner, are never passed to
            // Firebase, but they still continue to the logging below.
            if (!Debug.isTestRunner && !isBlacklisted) {
                firebaseAnalytics.logEvent(eventName, b);
            }

            if (!Analytics.LOGGING_ENABLED) {
                return;
            }

            // JSON is printed only when crashOnAssert is set as well. Values of other types get a
            // "value" entry but no "type".
            if (Debug.crashOnAssert && !isBlacklisted) {
                JSONObject firebaseEvent = new JSONObject();
                firebaseEvent.accumulate("name", eventName);

                // This local shadows the field, which is why the loop below uses this.params.
                JSONObject params = new JSONObject();

                for (Map.Entry<String, Object> entry : this.params.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    JSONObject param = new JSONObject();
                    param.accumulate("value", value);

                    if (value instanceof String) {
                        param.accumulate("type", "String");
                    } else if (value instanceof Double) {
                        param.accumulate("type", "Double");
                    } else if (value instanceof Long) {
                        param.accumulate("type", "Long");
                    } else if (value instanceof Integer) {
                        param.accumulate("type", "Integer");
                    } else if (value instanceof Boolean) {
                        param.accumulate("type", "Boolean");
                    } else if (value == null) {
                        param.accumulate("type", "Null");
                    }

                    params.accumulate(key, param);
                }
                firebaseEvent.accumulate("params", params);
                Log.println(Log.INFO, Analytics.JSON_TAG, firebaseEvent.toString());
            }

            // Blacklisted events are still printed, with a "NOT " prefix before "Sent event".
            Log.println(Log.DEBUG, Analytics.TAG,
              //$NON-NLS-1$
              (isBlacklisted ? "NOT " : "") + "Sent event: " + eventName + " with params: ");

            // Sorts a copy with PARAM_COMPARATOR, so params itself is left unchanged.
            List<Map.Entry<String, Object>> list = new ArrayList<>(params.size());
            list.addAll(params.entrySet());
            Collections.sort(list, PARAM_COMPARATOR);

            for (Map.Entry<String, Object> param : list) {
                ExecutorService executor = AppUtils.executor;
                Log.println(Log.DEBUG, Analytics.TAG, param.getKey() + ": " + param.getValue() //$NON-NLS-1$
                        //$NON-NLS-1$
                        + " (" + (param.getValue() == null ? "null" : param.getValue().getClass().getSimpleName()) + ")");
            }
            Log.println(Log.DEBUG, Analytics.TAG, "-----------------------------------------------"); //$NON-NLS-1$
        } catch (Throwable e) {
            Debug.assertCause(e);
        }
    }
}
