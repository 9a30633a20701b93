/*
 * Drives the visibility of a fast-scroll view with two inflated AnimatorSets. One set starts after
 * a 1000 ms delay and, through HideAnimatorListener, makes the view invisible when it ends without
 * being cancelled; the other makes the view visible again. pendingShow is set and cleared by that
 * listener's delayed posts and lets hide(true) replay the show set while the view is still
 * visible.
 */
package app.ui.fastscroll;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.view.View;

import com.fenlerel.soldatra.R;

public final class FastScroller
{
    public final View view;
    public AnimatorSet showAnimator;
    public AnimatorSet hideAnimator;
    public float pivotXRatio;
    public float pivotYRatio;
    public boolean pendingShow = false;

    public FastScroller(View view, float pivotXRatio, float pivotYRatio)
    {
        this.view = view;
        this.pivotXRatio = pivotXRatio;
        this.pivotYRatio = pivotYRatio;

        this.hideAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(view.getContext(),
                R.anim.fastscroll__default_hide);
        this.hideAnimator.setStartDelay(1000);
        this.hideAnimator.setTarget(view);

        this.showAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(view.getContext(),
                R.anim.fastscroll__default_show);
        this.showAnimator.setTarget(view);

        this.hideAnimator.addListener(new HideAnimatorListener(this, view));

        updatePivot();
    }

    public final void show()
    {
        updatePivot();
        hideAnimator.start();
    }

    public final void hide(boolean forced)
    {
        // Cancelling the pending fade first makes the listener see a cancel, so its end callback
        // leaves the view visible.
        hideAnimator.cancel();
        // The show set runs only if the view is already invisible, or if forced and pendingShow is
        // set; otherwise the view stays as it is.
        if (view.getVisibility() == View.INVISIBLE || forced && pendingShow) {
            pendingShow = false;
            view.setVisibility(View.VISIBLE);
            updatePivot();
            showAnimator.start();
        }
    }

    // pivot is given as a fraction of the measured size
    public final void updatePivot()
    {
        // Ratios 0.5 and 1.0 on a 40 by 200 view put the pivot at (20, 200); before the first
        // measure both sizes are 0, so show and hide recompute it each time.
        view.setPivotX(pivotXRatio * view.getMeasuredWidth());
        view.setPivotY(pivotYRatio * view.getMeasuredHeight());
    }
}
