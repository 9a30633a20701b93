package app.ui.fastscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.fenlerel.android.BaseApplication;


public final class HideAnimatorListener extends AnimatorListenerAdapter
{
    public final FastScroller scroller;
    public final View target;
    public boolean cancelled;

    public HideAnimatorListener(FastScroller scroller, View target)
    {
        this.scroller = scroller;
        this.target = target;
    }

    @Override
    public final void onAnimationCancel(Animator animation)
    {
        super.onAnimationCancel(animation);
        cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        super.onAnimationEnd(animation);

        // Posted 1000 ms later on the main handler on every end, whether cancelled or not: the
        // pending show of the fading scroller is dropped.
        BaseApplication.mainHandler.postDelayed(() -> scroller.pendingShow = false, 1000);

        // A cancelled run leaves the target visible; the flag is cleared so the next completed run
        // hides it.
        if(!cancelled)
        {
            target.setVisibility(View.INVISIBLE);
        }
        else
        {
            cancelled = false;
        }
    }

    @Override
    public final void onAnimationStart(Animator animation)
    {
        // Also posts a delayed action 1000 ms after every start.
        onAnimationResume(animation);

        // While the scroller fades out, a forced show (FastScroller.hide(true)) brings it back.
        BaseApplication.mainHandler.postDelayed(() -> scroller.pendingShow = true, 1000);
    }
}
