/*
 * Keeps the last value passed to setProgress in a public field. After the superclass restores
 * saved instance state, it sets that value again, so the progress in place before restoring wins
 * over the saved one.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {
    public int progress = 0;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state){
        int tmpProgress = progress;
        super.onRestoreInstanceState(state);
        setProgress(tmpProgress);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        this.progress = progress;
    }
}
