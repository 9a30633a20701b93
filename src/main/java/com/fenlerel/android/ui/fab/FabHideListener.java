/*
 * Hides the controller's hiddenView (visibility 8, View.GONE) when an animation ends and ignores
 * start, repeat and cancel events.
 */
package com.fenlerel.android.ui.fab;

import android.animation.Animator;
import android.view.View;

public final class FabHideListener implements Animator.AnimatorListener {
    public final FloatingActionController controller;

    public FabHideListener(FloatingActionController floatingActionController) {
        this.controller = floatingActionController;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        // The field is read when the animation ends, not when the listener is built. Whatever view
        // the controller holds at that moment is hidden, and a null field leaves everything as it
        // is.
        View view = this.controller.hiddenView;
        if (view != null) {
            view.setVisibility(8);
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
    }
}
