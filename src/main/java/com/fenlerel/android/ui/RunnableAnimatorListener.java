/*
 * Adapts a Runnable to an animator listener: the runnable runs when the animation ends and the
 * other callbacks do nothing. An Animator also calls onAnimationEnd after cancel, so a cancelled
 * animation still runs it.
 */
package com.fenlerel.android.ui;

import android.animation.Animator;

public final class RunnableAnimatorListener implements Animator.AnimatorListener {
    public final Runnable endAction;

    public RunnableAnimatorListener(Runnable endAction) {
        super();
        this.endAction = endAction;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        endAction.run();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
