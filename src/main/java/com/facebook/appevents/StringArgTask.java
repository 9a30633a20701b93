package com.facebook.appevents;

import com.facebook.appevents.suggestedevents.ViewOnClickListener;

public final class StringArgTask implements Runnable {
    public StringArgTask(final String key, final String value, final int mode) {
        this.mode = mode;
        this.key = key;
        this.value = value;
    }

    public final int mode;
    public final String key;
    public final String value;

    @Override
    public void run() {
        // Mode 0 goes to UserDataStore and every other value goes to ViewOnClickListener. Key and
        // value pass through unchanged.
        switch (mode) {
            case 0:
                UserDataStore.a(key, value);
                break;
            default:
                ViewOnClickListener.Companion.a(key, value);
                break;
        }
    }
}
