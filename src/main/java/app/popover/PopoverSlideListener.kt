/*
 * Slides a popover sideways while an integer animator runs, adding each frame's change to the x
 * coordinate of the behavior's position. When the value reaches targetOffset, it restores the
 * previous state.
 */
package app.popover

import android.animation.ValueAnimator
import android.graphics.Point
import android.view.View
import com.fenlerel.android.flexipopover.FlexiPopoverBehavior
import kotlin.jvm.internal.Ref

class PopoverSlideListener(private val behavior: FlexiPopoverBehavior,
                           private val lastOffset: Ref.IntRef, private val targetOffset: Int,
                           private val container: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val offset = valueAnimator.animatedValue as Int
        val pos: Point = behavior.position
        // Only x changes: with lastOffset 20 and value 50, x grows by 30.
        pos.x = pos.x + (offset - lastOffset.element)
        lastOffset.element = offset
        if (offset == targetOffset) {
            // The transition is over
            behavior.setState(behavior.previousState)
            behavior.targetState = null
        }
        container.requestLayout()
    }
}
