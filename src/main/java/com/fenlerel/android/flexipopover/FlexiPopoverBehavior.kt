/*
 * Drives a popover child of a CoordinatorLayout that can be dragged sideways to snap against the
 * left or right edge, and resized vertically toward hidden, collapsed or expanded heights. During
 * the first layouts, touch listeners are put on the handle and title views and given this
 * behavior; onInterceptTouchEvent and onTouchEvent pass each event through velocity tracking and
 * then into handleDrag or handleResize, depending on the current state. Horizontal moves build up
 * in position, which onLayoutChild clamps and applies as translation. Vertical moves build up in
 * pendingOffset, which onMeasureChild clamps into collapsedOffset and turns into an exact child
 * height. On release, a ValueAnimator animates either the edge snap or, through animateToState,
 * the height change, and state, targetState and animator are shared by all of these paths.
 */
package com.fenlerel.android.flexipopover

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Point
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.fenlerel.android.ui.Debug
import com.fenlerel.android.ui.TouchSlopTracker
import com.fenlerel.android.ui.ViewUtils
import com.fenlerel.soldatra.R
import app.connect.login.FeatureFlags
import app.popover.PopoverDraggingAnimatorListener
import app.popover.PopoverHideListener
import app.popover.PopoverResizeAnimatorListener
import app.popover.PopoverSlideListener
import app.popover.PopoverTouchListener
import app.util2.DialogUtils
import java.lang.ref.WeakReference
import java.util.Objects
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.max

class FlexiPopoverBehavior<V : View>(
    context: Context,
    attrs: AttributeSet?
) : CoordinatorLayout.Behavior<V>(context, attrs) {

    /**
     * Read once when the behavior is constructed, so changing the flag later has no effect on this
     * instance.
     */
    val debug = FeatureFlags.isEnabled("debugFlexiPopoverBehavior")

    /**
     * View that receives the focus when the popover is asked to animate to the state it is already in.
     */
    var pendingFocusView: View? = null
    /**
     * The view references are weak so the behavior does not keep views alive, and onLayoutChild
     * fills each one only the first time it finds it null.
     */
    var popoverRef: WeakReference<V>? = null
    var parentRef: WeakReference<CoordinatorLayout>? = null
    var handleRef: WeakReference<View>? = null
    var titleRef: WeakReference<View>? = null
    /**
     * Pointer whose velocity is read on release; it is set on ACTION_DOWN and reset to
     * INVALID_POINTER_ID on up or cancel in onTouchEvent.
     */
    var ptId = 0
    var velocityTracker: VelocityTracker? = null
    /**
     * fullH is the child's laid-out height and lastH its natural height under the AT_MOST spec;
     * both are refreshed on every onMeasureChild, and maxHeight is the larger of the two.
     */
    var fullH = 0
    var lastH = 0
    var maxHeight = 0
    /**
     * The height spec of the previous measure pass, compared with the new one to decide whether
     * descendants must be forced to lay out again.
     */
    var lastMeasureSpec = 0
    /**
     * The child's current content height; onMeasureChild derives it from pendingOffset clamped to
     * the available height.
     */
    var collapsedOffset = 0
    /**
     * The requested content height, which resize moves change through setOffset; it can exceed the
     * available height until the next measure clamps it.
     */
    var pendingOffset = 0
    var animator: ValueAnimator? = null
    /**
     * End state of the latest animateToState call; shouldIgnoreTouch treats a Hidden target as
     * already hidden.
     */
    var targetState: State? = null
    val interpolator = LinearOutSlowInInterpolator()
    var maxWidth = Int.MAX_VALUE
    var draggable = true
    /**
     * Horizontal and vertical translation offsets requested for the child; they are clamped only
     * when applied in onLayoutChild, so the stored values may lie out of bounds.
     */
    val position = Point()
    /**
     * Raw coordinates of the previous event seen by onTouchEvent, so moves are measured per event
     * rather than from the gesture start.
     */
    val touchStart = PointF()
    val helper = TouchSlopTracker(context)

    /**
     * Last resting state (Hidden, Collapsed or Expanded) left by updateState; transitional states
     * never overwrite it.
     */
    var lastState = State.Hidden
    /**
     * Follows the sign of the latest horizontal move and picks which edge a released drag snaps
     * to.
     */
    var snapDirection = SnapDirection.Left
    var state = State.Collapsed
        private set

    /**
     * Upper bound passed to computeCurrentVelocity, so fling speeds are capped in pixels per
     * second.
     */
    val maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity

    /**
     * The margin size of the popover when it snaps to the left or right edge.
     */
    val edgeOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -10f, context.resources.displayMetrics).toInt()

    var expandedHeight = 0
    var background: Drawable? = null
    var elevation = 0f

    init {
        // The styleable entries are read by index, and recycle at the end must follow the last
        // read.
        val styled = context.obtainStyledAttributes(attrs, R.styleable.FlexiPopoverBehavior)

        // With an explicit default of 260dp, a 3x display gives about 780 px as the fallback
        // expanded height.
        val defaultHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            260f,
            context.resources.displayMetrics
        )
        maxWidth =
            styled.getDimensionPixelSize(3, Int.MAX_VALUE)
        expandedHeight =
            styled.getDimensionPixelSize(0, defaultHeight.toInt())
        draggable = styled.getBoolean(1, true)

        // set default position
        val margin = if (draggable) edgeOffset else 0
        // Draggable popovers start with both offsets at edgeOffset, which is negative;
        // bottom-anchored ones start at zero.
        position.set(margin, margin)

        background =
            DialogUtils.getPopoverBackground(
                context,
                if (draggable) R.drawable.flexi_popover_draggable_background else R.drawable.flexi_popover_bottom_anchored_background
            )
        popoverRef?.get()?.let { ViewCompat.setBackground(it, background) }

        elevation = styled.getDimension(2, 0f)

        // The initial state is the enum ordinal stored in the attribute, where 0 means Hidden.
        // Because state starts as Collapsed, this call also sets lastState to Collapsed.
        updateState(State.values()[styled.getInt(4, 0)])

        styled.recycle()
    }

    @Suppress("LongParameterList")
    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        // The first child laid out is bound for the life of the behavior, and later children do
        // not replace it.
        if (parentRef == null) parentRef = WeakReference(parent)

        if (popoverRef == null) {
            popoverRef = WeakReference(child)
            child.clipToOutline = true
            ViewCompat.setBackground(child, background)
            ViewCompat.setElevation(child, elevation)
        }

        // handleRef is assigned only inside this branch, so while it stays null the lookup is
        // repeated on every layout; the title lookup below works the same way.
        if (handleRef == null) {
            val handleView = child.findViewById<View>(R.id.flexiPopoverHandle)
            if (!Debug.assertNot(handleView == null)) {
                handleRef = WeakReference(handleView)
                handleView.setOnTouchListener(PopoverTouchListener(this, handleView))
            }
        }

        if (titleRef == null) {
            val titleView = child.findViewById<View>(R.id.flexiPopoverTitle)
            if (!Debug.assertNot(titleView == null)) {
                titleRef = WeakReference(titleView)
                titleView.setOnTouchListener(PopoverTouchListener(this, titleView))
            }
        }
        // Standard layout runs first so that child.left, right and top below reflect the final
        // frame before translation is applied.
        parent.onLayoutChild(child, layoutDirection)

        /*
         * Clamp position to layout bounds.
         */
        val x = position.x.let {
            // Keeps the translated left edge inside the left padding. With a parent 1000 px wide,
            // no padding and the child at left 100 and right 700, x is clamped to the range
            // -100..300.
            val min = parent.paddingLeft - child.left

            max(it, min)
        }.let {
            val max = parent.width - child.right - parent.paddingRight

            if (it > max) max else it
        }

        val y = position.y.let {
            // Keeps the translated top at or below the parent's top edge.
            val min = -child.top

            max(it, min)

            // max is handled in ```handleResize()``` method
        }

        // Only the translation is clamped; position keeps the unclamped value.
        child.translationX = x.toFloat()
        child.translationY = y.toFloat()

        // Returning true tells CoordinatorLayout the child has been laid out here.
        return true
    }

    @Suppress("LongParameterList")
    override fun onMeasureChild(
        parent: CoordinatorLayout,
        child: V,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
        heightUsed: Int
    ): Boolean {
        /*
         * Clamp max width and generate width measuring spec.
         */
        val width = View.MeasureSpec.getSize(parentWidthMeasureSpec).let {
            // Caps the width only when the parent offers more than maxWidth and maxWidth is a real
            // size. A parent of 1200 with maxWidth 800 gives EXACTLY 800, while the Int.MAX_VALUE
            // default never caps.
            if (it > maxWidth && maxWidth != ViewGroup.LayoutParams.MATCH_PARENT && maxWidth != ViewGroup.LayoutParams.WRAP_CONTENT) {
                View.MeasureSpec.makeMeasureSpec(
                    maxWidth,
                    View.MeasureSpec.EXACTLY
                )
            } else {
                parentWidthMeasureSpec
            }
        }

        /*
         * Calculate available height and generate height measuring spec.
         */
        val availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec) + position.y
        // A negative position.y shrinks the allowed height. A parent size of 1500 with position.y
        // at -27 gives AT_MOST 1473.
        val height = View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.AT_MOST)

        /*
         * Force layout when measuring spec changes.
         */
        val changed = height != lastMeasureSpec
        // Forces descendants to remeasure instead of reusing cached results when the height limit
        // changes.
        if (changed) {
            ViewUtils.forceLayoutRecursive(child)
        }

        // This first pass only finds the content's natural height, and the pass at the end sets
        // the real size.
        parent.onMeasureChild(child, width, 0, height, 0)

        lastMeasureSpec = height
        lastH = child.measuredHeight
        fullH = child.height
        maxHeight = if (lastH >= fullH) lastH else fullH

        /*
         * Calculate current collapsed offset.
         */
        val dragOffset = pendingOffset.let {
            // Clamps the requested height into 0..availableHeight. With 1473 available, a
            // pendingOffset of 2000 becomes 1473 and -5 becomes 0.
            if (it > availableHeight) availableHeight else it
        }.let {
            val min = 0

            if (it < min) min else it
        }

        collapsedOffset = dragOffset

        if (debug) Objects.toString(state)

        /*
         * Calculate new total height for the child view and generate measuring spec.
         */
        val mSpecs = (collapsedOffset + parent.paddingTop + parent.paddingBottom).let {
            // The child is fixed at exactly the content height plus the parent's vertical padding.
            // A collapsedOffset of 600 with padding of 24 and 48 gives 672.
            View.MeasureSpec.makeMeasureSpec(it, View.MeasureSpec.EXACTLY)
        }

        parent.onMeasureChild(child, width, 0, mSpecs, 0)

        // Returning true stops CoordinatorLayout from measuring the child again.
        return true
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, ev: MotionEvent): Boolean {
        if (shouldIgnoreTouch(parent, child, ev)) return false

        if (ev.action == MotionEvent.ACTION_DOWN) {
            // A new touch stops any running snap or resize animation so the finger takes over.
            animator?.cancel()
        }

        trackVelocity(ev)

        // not ignoring touch events
        var handled = handleDrag(ev)
        // A drag takes precedence, and resize runs only when handleDrag declines, which happens
        // whenever the state is not Dragging.
        if (!handled) {
            handled = handleResize(ev)
        }

        if (debug) ev.toString()

        when (ev.action) {
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // The tracker is released only after the handlers have read the release velocity,
                // so this order must stay.
                setVelocityTracker(null)
                ptId = MotionEvent.INVALID_POINTER_ID
            }
        }
        // Updated after the handlers so the next move's delta is taken from this event.
        touchStart.set(ev.rawX, ev.rawY)

        return handled
    }

    /**
     * Returning true makes CoordinatorLayout send the rest of the gesture to onTouchEvent. This
     * path neither updates touchStart nor releases the tracker.
     */
    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, ev: MotionEvent): Boolean {
        if (shouldIgnoreTouch(parent, child, ev)) return false

        if (ev.action == MotionEvent.ACTION_DOWN) {
            animator?.cancel()
            ptId = ev.getPointerId(ev.actionIndex)
        }

        trackVelocity(ev)

        // not ignoring touch events
        var handled = handleDrag(ev)
        if (!handled) {
            handled = handleResize(ev)
        }

        if (debug) ev.toString()

        return handled
    }

    fun handleResize(ev: MotionEvent): Boolean {
        // Only active while the state is Resizing.
        if (state != State.Resizing) return false

        val handled = when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                // constraints
                val delta = (touchStart.y - ev.rawY).toInt().let { calculated ->
                    val popover = popoverRef?.get()
                    // A positive delta is an upward move that grows the popover. It is capped by
                    // the room above the popover and by the room left below maxHeight, and
                    // shrinking deltas pass unchanged.
                    val parent = parentRef?.get()
                    if (popover != null && parent != null) {
                        // Example: a 50 px upward move with popover.y 130 and paddingTop 100 is
                        // cut to 30, and with maxHeight 800 and collapsedOffset 780 it is cut
                        // further to 20.
                        val mh = maxHeight - collapsedOffset // room left up to the max height
                        val ti = popover.y.toInt() - parent.paddingTop // top inset

                        // constrain to top and bottom insets
                        val horizontal =
                            if (ti >= calculated) calculated else ti // calculated is out of top bounds
                        val vertical =
                            if (mh < calculated) Math.min(horizontal, mh) else horizontal // calculated is out of bottom bounds

                        vertical
                    } else 0
                }

                // A zero delta, including the case where a reference is gone, leaves the event
                // unhandled.
                if (delta != 0) {
                    setOffset(pendingOffset + delta)
                    // The new offset only takes effect in the next onMeasureChild.
                    popoverRef?.get()?.requestLayout()
                    true
                } else {
                    false
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                if (state == State.Resizing) {
                    // The velocity is in pixels per second for the pointer recorded on
                    // ACTION_DOWN.
                    velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    val fXv = velocityTracker?.getXVelocity(ptId) ?: 0f

                    velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    val fYv = velocityTracker?.getYVelocity(ptId) ?: 0f

                    val popover = popoverRef?.get()
                    val parent = parentRef?.get()
                    if (popover != null && parent != null) {
                        when {
                            // swiping up
                            fYv < 0f -> {
                                animateToState(State.Expanded)
                            }
                            // swiping down or released without vertical velocity
                            else -> {
                                // The hide test projects the top about 0.1 s ahead and compares it
                                // with the parent height minus half of collapsedOffset1. With a
                                // parent of 2000 and collapsedOffset1 600, the line is 1700, so y
                                // 1500 with fYv 3000 projects to 1800 and hides.
                                val popoverCurrentY = popoverRef?.get()?.y
                                val parentCurrentHeight = parentRef?.get()?.height

                                // The projected position lies below half of the collapsed height.
                                val isToHideGuessed = popoverCurrentY != null && parentCurrentHeight != null &&
                                    0.1f * fYv + popoverCurrentY > parentCurrentHeight - collapsedOffset1 * SETTLE_TO_HIDE_STATE_THRESHOLD

                                when {
                                    isToHideGuessed -> {
                                        animateToState(State.Hidden)
                                    }
                                    // Mostly vertical fling downwards
                                    fYv != 0f && !(fXv.absoluteValue > fYv.absoluteValue) -> {
                                        // Reached only with a downward fYv whose magnitude is at
                                        // least the horizontal one.
                                        animateToState(State.Collapsed)
                                    }
                                    // Settle to whichever of the collapsed and expanded positions is nearer.
                                    (parent.height - collapsedOffset1 - popover.y).absoluteValue > abs(
                                        parent.height - expandedOffset1 - popover.y
                                    ) -> {
                                        // Each resting state is given the top y of parent.height
                                        // minus its offset, and the popover settles to the nearer
                                        // one. With a parent of 2000, collapsed at 600 (1400) and
                                        // expanded at 1800 (200), y 700 is nearer the expanded y
                                        // and expands.
                                        animateToState(State.Expanded)
                                    }
                                    else -> {
                                        animateToState(State.Collapsed)
                                    }
                                }
                            }
                        }
                    }
                }
                true
            }
            else -> {
                // Other actions, including ACTION_DOWN, are consumed while resizing so the gesture
                // stays with the popover.
                true
            }
        }

        return handled
    }

    fun handleDrag(ev: MotionEvent): Boolean {
        if (!draggable || state != State.Dragging) return false

        return when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                // The delta is per event, and its sign alone sets snapDirection; a zero move
                // counts as Left.
                val dx = ev.rawX - touchStart.x

                snapDirection = if (dx > 0f) SnapDirection.Right else SnapDirection.Left
                // Only x moves, and onLayoutChild re-clamps it on the requested layout.
                position.offset(dx.toInt(), 0)
                popoverRef?.get()?.requestLayout()

                true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val popover = popoverRef?.get()
                val parent = parentRef?.get()
                if (popover != null && parent != null) {
                    updateState(State.Settling)

                    // Because edgeOffset is negative, both targets end 10dp inside the padded
                    // edge: on the left the visual left becomes paddingLeft minus edgeOffset, and
                    // on the right the visual right becomes the width minus paddingRight plus
                    // edgeOffset.
                    val delta: Int = when (snapDirection) {
                        SnapDirection.Left -> {
                            val leftEdge = -popover.left + parent.paddingLeft
                            leftEdge - position.x - edgeOffset
                        }
                        SnapDirection.Right -> {
                            val rightEdge = parent.width - popover.right - parent.paddingRight + edgeOffset
                            rightEdge - position.x
                        }
                    }

                    // A mutable holder starting at 0, handed to the slide listener along with the
                    // total delta.
                    val t = Ref.IntRef()

                    @Suppress("UNCHECKED_CAST")
                    animator = ValueAnimator.ofInt(0, delta).apply {
                        this.addListener(
                            PopoverDraggingAnimatorListener(
                                this@FlexiPopoverBehavior as FlexiPopoverBehavior<View>,
                                popover
                            )
                        )
                        this.addUpdateListener(PopoverSlideListener(this@FlexiPopoverBehavior, t, delta, popover))
                        this.duration = 260
                        this.interpolator = this@FlexiPopoverBehavior.interpolator
                        this.start()
                    }
                }

                return true
            }
            else -> true
        }
    }

    fun setOffset(offset: Int) {
        // Negative requests become 0, and afterwards pendingOffset and collapsedOffset are equal.
        pendingOffset = offset.let { value ->
            val min = 0

            if (value < min) min else value
        }

        collapsedOffset = pendingOffset.let { value ->
            val min = 0

            if (value < min) min else value
        }
    }

    fun updateState(state: State) {
        val prevState = this@FlexiPopoverBehavior.state

        // The handle is touched only on entering or leaving Dragging or Resizing, and it shows
        // pressed exactly while one of those gestures runs.
        if (state == State.Dragging || prevState == State.Dragging || state == State.Resizing || prevState == State.Resizing) {
            handleRef?.get()?.isPressed = (state == State.Dragging || state == State.Resizing)
        }

        // remember the last resting state
        when (prevState) {
            // Example: Collapsed, then Resizing, then Settling, then Expanded leaves lastState at
            // Collapsed until Expanded is left.
            State.Hidden,
            State.Collapsed,
            State.Expanded -> lastState = prevState
            else -> {}
        }
        this@FlexiPopoverBehavior.state = state
    }

    fun trackVelocity(ev: MotionEvent) {
        // Each ACTION_DOWN starts a fresh tracker and records the pointer; the tracker is created
        // lazily and receives every event.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            setVelocityTracker(null)
            ptId = ev.getPointerId(ev.actionIndex)
        }

        if (velocityTracker == null) {
            setVelocityTracker(VelocityTracker.obtain())
        }

        velocityTracker?.addMovement(ev)
    }

    fun setVelocityTracker(tracker: VelocityTracker?) {
        // The behavior owns the tracker, so the previous one is recycled before it is replaced,
        // and passing null simply releases it.
        velocityTracker?.recycle()
        velocityTracker = tracker
    }

    /**
     * All events are ignored while Hidden or animating toward Hidden. Only a down outside the
     * child is ignored, and moves that later leave the bounds still count.
     */
    fun shouldIgnoreTouch(parent: CoordinatorLayout, child: V, ev: MotionEvent): Boolean {
        // ignore touch events when hiding and touches starting outside the popover
        return state == State.Hidden || targetState == State.Hidden ||
            ev.action == MotionEvent.ACTION_DOWN && !parent.isPointInChildBounds(child, ev.x.toInt(), ev.y.toInt())
    }

    /**
     * The height used for Collapsed. With an expandedHeight of 780 and a maxHeight of 600, it is
     * 600.
     */
    val collapsedOffset1: Int
        get() = Math.min(expandedHeight, maxHeight)

    /**
     * The height used for Expanded: the parent's inner height capped at maxHeight, or 0 once the
     * parent is gone. Example: a parent of 2000 with 100 of total padding and maxHeight 1200 gives
     * 1200.
     */
    val expandedOffset1: Int
        get() = parentRef?.get()?.let { parentView ->
            (parentView.height - parentView.paddingTop - parentView.paddingBottom).coerceAtMost(maxHeight)
        } ?: 0


    /**
     * The ordinal order matters because the init block maps the styled integer onto
     * State.values(). Resizing and Dragging are finger-driven and Settling is animating.
     */
    enum class State {
        Hidden,
        Collapsed,
        Expanded,
        Resizing,
        Dragging,
        Settling
    }

    enum class SnapDirection {
        Left, Right
    }

    companion object {
        private const val SETTLE_TO_HIDE_STATE_THRESHOLD = 0.5f

        @JvmStatic
        @Suppress("MagicNumber")
        fun <V : View> FlexiPopoverBehavior<V>.animateToState(endState: FlexiPopoverBehavior.State) {
            // Asking for the current state starts no animation and only moves focus to
            // pendingFocusView once.
            if (state == endState) {
                // already in the requested state: only hand the focus over
                pendingFocusView?.requestFocus()
                pendingFocusView = null
                return
            }

            // Resets pendingOffset to the height actually shown, so a leftover unclamped request
            // does not offset the animation.
            setOffset(collapsedOffset) // sync the pending offset with the current one

            popoverRef?.get()?.let { popover ->
                targetState = endState
                // targetState is set before the old animation is cancelled, so touches are already
                // ignored if the target is Hidden.
                animator?.cancel()

                updateState(FlexiPopoverBehavior.State.Settling)

                // Drops any larger laid-out height and keeps the natural height from the last
                // measure.
                maxHeight = lastH

                // distance to travel
                val direction = when (endState) {
                    // The travel is the target height minus the current height. With
                    // collapsedOffset 400, Expanded at 1200 gives +800 and Hidden gives -400.
                    FlexiPopoverBehavior.State.Expanded -> {
                        expandedOffset1 - collapsedOffset
                    }
                    FlexiPopoverBehavior.State.Collapsed -> collapsedOffset1 - collapsedOffset
                    FlexiPopoverBehavior.State.Hidden -> -collapsedOffset
                    else -> 0
                }

                if (debug) Objects.toString(targetState)

                val times = Ref.IntRef()

                // Animates from 0 to the signed travel over 260 ms; the listeners receive the
                // direction, end state and a mutable counter starting at 0.
                animator = ValueAnimator.ofInt(0, direction).apply {
                    this.addListener(PopoverResizeAnimatorListener(this@animateToState, popover))
                    this.addUpdateListener(PopoverHideListener(this@animateToState, times, direction, endState, popover))
                    this.duration = 260
                    this.interpolator = this@animateToState.interpolator
                    this.start()
                }
            }
        }
    }
}
