/*
 * Shows long values on an int-based ProgressBar by right-shifting max and progress by one shared
 * amount, while the getters return the unshifted longs.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LongProgressBar extends ProgressBar {

    public LongProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int shift;
    public long max;
    public long progress;

    public void setMax(long max) {
        // The shift is the bit length of max>>>31. Max 2^33 gives 4, so the shift is 3 and the
        // base max is 2^30; any max below 2^31 gives shift 0. Progress uses whichever shift the
        // last setMax chose.
        shift = 32 - Integer.numberOfLeadingZeros((int) (max >>> 31));
        this.max = max;
        super.setMax((int) (max >>> shift));
    }

    public long getLongMax() {
        return max;
    }

    public void setProgress(long progress) {
        this.progress = progress;
        super.setProgress((int) (progress >>> shift));
    }

    public long getLongProgress() {
        return progress;
    }
}
