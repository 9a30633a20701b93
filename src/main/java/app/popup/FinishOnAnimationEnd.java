/*
 * Relays the end of an animation to the owning picker's close method. The only constructor sets
 * finishOnEnd to true, and start and repeat events are ignored.
 */
package app.popup;

import android.view.animation.Animation;

public final class FinishOnAnimationEnd implements Animation.AnimationListener
{
    @Override
    public final void onAnimationEnd(Animation animation)
    {
        if(finishOnEnd)
            owner.close();
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {/* stub */}

    @Override
    public final void onAnimationStart(Animation animation)
    {/* stub */}

    public final BottomPickerActivity owner;
    public final boolean finishOnEnd;

    public FinishOnAnimationEnd(BottomPickerActivity activity)
    {
        owner = activity;
        finishOnEnd = true;
    }
}
