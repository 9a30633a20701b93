package com.fenlerel.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;

import prefs.PrefsStore;

import java.util.concurrent.CopyOnWriteArrayList;

public final class SmsRetrieverReceiver extends BroadcastReceiver {

    /**
     * Copy-on-write, so the listeners can be iterated while others are added or removed.
     */
    public static CopyOnWriteArrayList smsListeners = new CopyOnWriteArrayList<>();

    public static void requestSmsRetrieval() {
        // The stored lastSmsKey is removed first, so nothing from an earlier retrieval remains
        // once this one starts.
        SharedPreferences prefs = PrefsStore.getPreferences("lastReceivedSmsData");
        PrefsStore.removeKey(prefs, "lastSmsKey");

        SmsRetrieverClient client = SmsRetriever.getClient(BaseApplication.get());
        client.startSmsRetriever();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
