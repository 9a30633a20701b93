package com.facebook.internal;

import android.net.Uri;

import com.fenlerel.fc_common.converter.ConverterActivity;

// Deferred retry of the converter: finishes or broadcasts for the two Uris.
public final class ConverterResultSender implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Holds the first Uri.
     */
    public final Comparable second;
    public final Object third;

    @Override
    public final void run() {
        // Third holds the second Uri.
        final ConverterActivity converterActivity = (ConverterActivity) target;
        final Uri uri = (Uri) second;
        final Uri uri2 = (Uri) third;
        int index = ConverterActivity.DEFAULT_INDEX;
        converterActivity.sendResult(uri, uri2, true);
    }

    public ConverterResultSender(ConverterActivity converterActivity, Uri uri, Uri uri2) {
        this.kind = 1;
        this.target = converterActivity;
        this.second = uri;
        this.third = uri2;
    }
}
