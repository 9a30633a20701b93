/*
 * Completes a popover animation toward a target value. On a real end, the behavior takes
 * finalState and clears its animator. It then either resets the offset when hidden or focuses the
 * pending view. On cancel, it falls back to Resizing and requests a layout.
 */
package com.fenlerel.android.flexipopover

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View

class PopoverAnimatorListener(
    private val animator: ValueAnimator,
    private val targetValue: Int,
    val behavior: FlexiPopoverBehavior<View>,
    private val finalState: FlexiPopoverBehavior.State,
    private val view: View
) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        // A cancelled animator still reaches onAnimationEnd, so comparing the last value to the
        // target skips the finishing steps. For example, cancelling at 120 with a target of 300
        // keeps the Resizing state set by onAnimationCancel.
        if (animator.animatedValue != targetValue) {
            // Canceled
            return
        }

        behavior.setState(finalState)
        behavior.activeAnimator = null
        if (behavior.currentState == FlexiPopoverBehavior.State.Hidden) {
            // A hidden popover rests at peekOffset when peeking is enabled, and at 0 otherwise.
            val offsetY = if (behavior.peekEnabled) { behavior.peekOffset } else 0
            behavior.offset.set(offsetY, offsetY)
        } else {
            // Focus moves only once the popover is visible, and the pending view is consumed so it
            // is focused once.
            behavior.pendingFocusView?.requestFocus()
            behavior.pendingFocusView = null
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        behavior.setState(FlexiPopoverBehavior.State.Resizing)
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
