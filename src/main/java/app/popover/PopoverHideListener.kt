/*
 * Moves a popover toward a requested state, one integer animator frame at a time. Each frame adds
 * the change since the last frame, tracked in the shared lastOffset holder, to the behavior's
 * pending offset. When the value reaches targetOffset, it commits the state and then resets the
 * position or focuses a waiting view.
 */
package app.popover

import android.animation.ValueAnimator
import android.view.View
import com.fenlerel.android.flexipopover.FlexiPopoverBehavior
import kotlin.jvm.internal.Ref

class PopoverHideListener(private val behavior: FlexiPopoverBehavior,
                          private val lastOffset: Ref.IntRef, private val targetOffset: Int,
                          private val requestedState: FlexiPopoverBehavior.State, private val container: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val offset = animation.animatedValue as Int

        // Shift the behavior's offset by the distance animated since the last frame.
        behavior.setOffset(behavior.pendingOffset + (offset - lastOffset.element))
        // Storing the value makes the next frame apply only its own delta: from lastOffset 0,
        // frames of 30 and 100 add 30 and then 70.
        lastOffset.element = offset
        // Completion needs an exact match, so the animator must end on targetOffset.
        if (offset == targetOffset) {
            behavior.setState(requestedState)
            behavior.targetState = null
            if (behavior.state == FlexiPopoverBehavior.State.Hidden) {
                // Once hidden, reset the position.
                val coordinate = if (behavior.isDraggable) behavior.edgeOffset else 0
                behavior.position.set(coordinate, coordinate)
            } else {
                val focusView: View? = behavior.pendingFocusView
                if (focusView != null) {
                    focusView.requestFocus()
                }
                behavior.pendingFocusView = null
            }
        }
        container.requestLayout() // Reposition the layout
    }
}
