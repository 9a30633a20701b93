/*
 * A spannable string builder whose span queries can hide TextWatcher spans, so any lookup of
 * watchers through getSpans finds none while the flag stays set.
 */
package com.fenlerel.android.ui;

import android.text.SpannableStringBuilder;
import android.text.TextWatcher;

import java.lang.reflect.Array;

public final class NoTextWatcherSpannableStringBuilder extends SpannableStringBuilder {

    /**
     * When set, {@link #getSpans} returns no TextWatcher spans.
     */
    public boolean suppressTextWatchers = true;

    @Override
    public final <T> T[] getSpans(int queryStart, int queryEnd, Class<T> kind) {
        // Subtypes of TextWatcher are hidden too, and the result is an empty array of the
        // requested type; for example, kind TextWatcher gives a TextWatcher[0].
        if (suppressTextWatchers && TextWatcher.class.isAssignableFrom(kind))
            return (T[]) Array.newInstance(kind, 0);
        else
            return super.getSpans(queryStart, queryEnd, kind);
    }
}
