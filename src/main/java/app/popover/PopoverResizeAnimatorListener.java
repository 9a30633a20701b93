/*
 * On animation cancel, puts the FlexiPopoverBehavior back in the Resizing state, clears its
 * targetState and asks the view for a new layout. Start, end and repeat are ignored.
 */
package app.popover;

import android.animation.Animator;
import android.view.View;

import com.fenlerel.android.flexipopover.FlexiPopoverBehavior;

public final class PopoverResizeAnimatorListener implements Animator.AnimatorListener {
    public final FlexiPopoverBehavior<View> behavior;
    public final View view;

    public PopoverResizeAnimatorListener(FlexiPopoverBehavior<View> behavior, View view) {
        this.behavior = behavior;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {}

    @Override
    public void onAnimationCancel(Animator animation) {
        behavior.setState(FlexiPopoverBehavior.State.Resizing);
        behavior.targetState = null;
        view.requestLayout();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}
}
