/*
 * Three static instances of one stateless class serve as a cursor mapper, a feature-completion
 * callback and an initializer callback; since the class holds no instance fields, any instance
 * behaves the same through any interface.
 */
package com.facebook;

import android.database.Cursor;
import android.util.Base64;

import com.facebook.internal.FeatureManager;
import com.google.android.datatransport.Priority;
import com.fenlerel.connect.common.push.PushMessage;
import com.fenlerel.connect.common.util.Initializer;

import d3.v_2;

import g3.a_2;

import java.util.ArrayList;

import s2.b_2;

import v2.i_2;
import v2.q_2;

/**
 * Stateless callback implementing several interfaces; shared through the static instances.
 */
public final class g_2 implements FeatureManager.Callback, v_2.a_2, Initializer.VoidCallback {
    public static final g_2 cursorMapper = new g_2();
    public static final g_2 voidCallback = new g_2();
    public static final g_2 completionCallback = new g_2();

    /** Reads one transport context per cursor row (name, priority and Base64 extras). */
    @Override
    public final Object apply(Object o) {
        Cursor cursor = (Cursor) o;
        b_2 encoding = v_2.n;
        ArrayList list = new ArrayList();
        // moveToNext advances from the cursor's current position, so an empty cursor yields an
        // empty list.
        while (cursor.moveToNext()) {
            q_2.a_2 builder = q_2.a();
            // Columns are read by position, 1 to 3; column 0 is not used.
            builder.a(cursor.getString(1));
            Priority priority = a_2.b(cursor.getInt(2));
            i_2.a_2 contextBuilder = (i_2.a_2) builder;
            contextBuilder.c = priority;
            String extras = cursor.getString(3);
            // A null extras column stays null instead of being decoded; flag 0 is Base64 default
            // decoding.
            contextBuilder.b = extras == null ? null : Base64.decode(extras, 0);
            list.add(contextBuilder.b());
        }
        return list;
    }

    @Override
    public final void onCompleted(boolean z) {
        FacebookSdk.a(z);
    }

    @Override
    public final void vcall() {
        PushMessage.Util.initMapper();
    }
}
