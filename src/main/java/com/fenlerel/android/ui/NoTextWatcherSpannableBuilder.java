/*
 * SpannableStringBuilder that can hide TextWatcher spans from getSpans, so watcher lookups on this
 * text find none while the flag is on.
 */
package com.fenlerel.android.ui;

import android.text.SpannableStringBuilder;
import android.text.TextWatcher;

import java.lang.reflect.Array;

public class NoTextWatcherSpannableBuilder extends SpannableStringBuilder
{

    // while set, TextWatcher spans are not reported
    public boolean spansEnabled = true;

    @Override
    public <T> T[] getSpans(int queryStart, int queryEnd, Class<T> kind)
    {
        if (spansEnabled && TextWatcher.class.isAssignableFrom(kind))
        {
            // The empty array uses the requested component type, so the caller's T[] stays valid.
            // Queries for broader kinds such as Object still return watchers.
            return (T[])Array.newInstance(kind, 0);
        }
        
        return super.getSpans(queryStart, queryEnd, kind);
    }
}
