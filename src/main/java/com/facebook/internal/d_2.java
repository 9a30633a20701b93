package com.facebook.internal;

import android.content.Context;
import android.net.Uri;

import com.fenlerel.fc_common.converter.ConverterActivity;

// Runs one of two deferred actions; the constructor used selects which one.
public final class d_2 implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Declared Comparable because it holds a String for kind 0 and a Uri for kind 1.
     */
    public final Comparable second;
    public final Object third;

    public d_2(String str, Context context, String str2) {
        this.kind = 0;
        this.target = str;
        this.third = context;
        this.second = str2;
    }

    @Override
    public final void run() {
        // Kind 0 comes only from the String/Context constructor. Any other value uses the
        // ConverterActivity layout, where third holds the second Uri.
        switch (kind) {
            case 0:
                FetchedAppGateKeepersManager.b((String) target, (Context) third, (String) second);
                return;
            default:
                final ConverterActivity converterActivity = (ConverterActivity) target;
                final Uri uri = (Uri) second;
                final Uri uri2 = (Uri) third;
                int index = ConverterActivity.DEFAULT_INDEX;
                converterActivity.finishOrBroadcast(uri, uri2, true);
                return;
        }
    }

    public d_2(ConverterActivity converterActivity, Uri uri, Uri uri2) {
        this.kind = 1;
        this.target = converterActivity;
        this.second = uri;
        this.third = uri2;
    }
}
