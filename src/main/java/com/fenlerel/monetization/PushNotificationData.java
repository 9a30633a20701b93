/*
 * Holds one push message with its data map, topic, id, send time and expiry, and decides whether
 * it may still be shown. The public constructor reads the expiry from the "activeTo" entry of the
 * data map and shifts it with convertDateIgnoringTimeZone. The Jackson constructor restores every
 * field as stored, so a saved expiry is not shifted twice. Both validity checks need an enabled
 * tag and a current time before the expiry.
 */
package com.fenlerel.monetization;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.tagmanager.TagManager;

public class PushNotificationData {

    public static final String PUSH_TAG = "tag";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    @JsonProperty("data")
    private final Map<String, String> _data;
    @JsonProperty("topic")
    private final String _topic;
    @JsonProperty("id")
    private final String _id;
    @JsonProperty("validTo")
    private final long _validTo;
    @JsonProperty("sendTime")
    private final long _sendTime;

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own; the GMT one writes the
     * wall-clock time in GMT, and the local one reads it back in the device time zone.
     */
    private final static ThreadLocal<SimpleDateFormat> sdfGMT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            return sdf;
        }
    };
    private final static ThreadLocal<SimpleDateFormat> sdfLocal = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }
    };

    public PushNotificationData(String id, String topic, Map<String, String> data, long sendTime) throws IllegalArgumentException {
        this._id = id;
        this._data = data;
        this._topic = topic;
        this._sendTime = sendTime;

        //expire time is set as activeTo extra field
        String validToString = data.get("activeTo");
        // A missing, empty or non-numeric activeTo throws IllegalArgumentException, so no object
        // is built without an expiry.
        if (TextUtils.isEmpty(validToString)) {
            throw new IllegalArgumentException("activeTo field is empty");
        }
        long validTo = -1;
        try {
            validTo = Long.parseLong(validToString);
        } catch (Exception e) {
            throw new IllegalArgumentException("activeTo field is not a number");
        }
        this._validTo = convertDateIgnoringTimeZone(validTo);
    }

    /**
     * Reads the GMT wall-clock time of the timestamp as if it were local: 12:00 GMT on a device at
     * GMT+2 becomes 12:00 local, which is 10:00 GMT, two hours earlier. If parsing fails, the
     * timestamp is returned unchanged.
     */
    public static long convertDateIgnoringTimeZone(long timestampFromGMT){
        Date gmtDate = new Date(timestampFromGMT);
        String formatGMT = sdfGMT.get().format(gmtDate);

        Date now;
        try {
            now = sdfLocal.get().parse(formatGMT);
        } catch (ParseException e) {
            e.printStackTrace();
            now = gmtDate;
        }
        return now.getTime();
    }

    @JsonCreator
    private PushNotificationData(@JsonProperty("topic") String topic,
                                @JsonProperty("id")String id,
                                @JsonProperty("validTo") long validTo,
                                @JsonProperty("data")Map<String, String> data,
                                @JsonProperty("sendTime") long sendTime) {
        this._id = id;
        this._data = data;
        this._topic = topic;
        this._validTo = validTo;
        this._sendTime = sendTime;
    }

    public Map<String, String> getData() {
        return _data;
    }

    public String getID() {
        return _id;
    }

    @JsonIgnore
    public boolean isValidCrossPromo() {
        Map<String, String> pushNotificationData = getData();
        String tag = pushNotificationData.get(PUSH_TAG);
        // The tag rule is left to PushNotifications.isCrossPromoTagEnabled; the expiry test is the
        // same strict now < validTo as in isValidPush.
        boolean enabled = PushNotifications.isCrossPromoTagEnabled(tag);

        if(!enabled)
            return false;
        long now = System.currentTimeMillis();
        boolean isValid = now < _validTo;
        return isValid;
    }

    //check if tag is enabled
    @JsonIgnore
    public boolean isValidPush() {
        Map<String, String> pushNotificationData = getData();
        String tag = pushNotificationData.get(PUSH_TAG);
        SharedPreferences pushPrefs = PushNotifications.firebasePrefs;

        // An empty tag, or one whose TagManager flag "enablePushNotificationTag" plus the tag
        // isn't true, rejects the push.
        boolean isTagEnabled = !TextUtils.isEmpty(tag) &&
                TagManager.getBoolean("enablePushNotificationTag" + tag, false);

        if (!isTagEnabled) {
            return false;
        }

        long now = System.currentTimeMillis();
        boolean isDatePassed = now < _validTo;

        return isDatePassed;
    }

    public long getTimeDelay() {
        // Milliseconds since sendTime; negative if sendTime lies in the future.
        return System.currentTimeMillis() - _sendTime;
    }

    public String getTopic() {
        return _topic;
    }

}
