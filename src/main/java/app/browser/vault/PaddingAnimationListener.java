/*
 * Copies each int frame of a ValueAnimator onto all four padding sides of a row's icon.
 * EntryAdapter.animatePadding creates one for each padding animation.
 */
package app.browser.vault;

import android.animation.ValueAnimator;

public final class PaddingAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final ValueAnimator animator;
    public final EntryViewHolder holder;

    public PaddingAnimationListener(ValueAnimator animator, EntryViewHolder holder) {
        this.animator = animator;
        this.holder = holder;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int value = (int) this.animator.getAnimatedValue();
        holder.getIcon().setPadding(value, value, value, value);
    }
}
