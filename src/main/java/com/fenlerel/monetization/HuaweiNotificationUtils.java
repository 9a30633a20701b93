/*
 * Reaches the Huawei push listener service only through reflection, so nothing here links to that
 * class directly. Both methods return at once unless the app variant contains "huawei". Any
 * reflection failure is passed to Debug.reportAssertCause instead of propagating.
 */
package com.fenlerel.monetization;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;

import java.lang.reflect.Method;

public class HuaweiNotificationUtils {
    /**
     * Evaluated once when the class loads, so BaseApplication.get() must already be usable then.
     */
    public static final boolean HUAWEI_BUILD = BaseApplication.get().getAppVariant().contains("huawei");

    @Nullable
    public static PushNotifications.TopicSubscriber getTopicSubscriber() {
        if (!HUAWEI_BUILD)
            return null;
        try {
            Class<?> listenerClass = Class.forName("com.fenlerel.connect.client.push.HuaweiPushListenerService");
            Method method = listenerClass.getMethod("getTopicSubscriber");
            // invoke(null) calls a static method; a missing method or a wrong return type lands in
            // the catch and yields null.
            return (PushNotifications.TopicSubscriber)method.invoke(null);
        } catch (Throwable t) {
            Debug.reportAssertCause(t);
            return null;
        }
    }

    public static void updateNotificationTokenIfNeeded() {
        if (!HUAWEI_BUILD)
            return;
        try {
            Class<?> listenerClass = Class.forName("com.fenlerel.connect.client.push.HuaweiPushListenerService");
            Method method = listenerClass.getMethod("getToken");
            // The returned token is discarded; the call is made only for its effects.
            method.invoke(null);
        } catch (Throwable t) {
            Debug.reportAssertCause(t);
        }
    }
}
