/*
 * Reacts to a popover drag animation only when it is cancelled. The behavior returns to Dragging,
 * drops its active animator and the view re-lays out. Start, end and repeat do nothing.
 */
package com.fenlerel.android.flexipopover

import android.animation.Animator
import android.view.View

class DragAnimatorListener(val behavior: FlexiPopoverBehavior<View>, val view: View) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        // NOP
    }

    override fun onAnimationCancel(animation: Animator) {
        behavior.setState(FlexiPopoverBehavior.State.Dragging)
        behavior.activeAnimator = null
        view.requestLayout()
    }

    override fun onAnimationStart(animation: Animator) {
        // NOP
    }

    override fun onAnimationRepeat(animation: Animator) {
        // NOP
    }
}
