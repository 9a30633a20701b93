/*
 * On each animation frame, derives a rotating start angle and a sweep value from the play time,
 * then asks the progress view to redraw after 32 ms.
 */
package com.fenlerel.android.ui;

import android.animation.ValueAnimator;

public final class CircleProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final CircleProgress progress;

    public CircleProgressAnimatorListener(CircleProgress circleProgress) {
        this.progress = circleProgress;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int i = (int) animation.getCurrentPlayTime();
        i %= 3000;
        // Play time wraps every 3000 ms, so the angle runs from 0 up to just under 360. For
        // example, 1500 ms gives 180 and a progress of 180, while 0 ms gives 66.6.
        float startAngle = i * 0.12f;
        progress.startAngle = startAngle;
        progress.progress = (float) Math.abs(-0.0035 * Math.pow(startAngle - 180, 2) + 180);
        progress.postInvalidateDelayed(32);
    }
}
