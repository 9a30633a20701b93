/*
 * Makes a showcase view visible as soon as its show animation starts.
 */
package showcase.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ShowAnimationListener extends AnimatorListenerAdapter
{
   /**
    * Must be a VisibleShowcaseViewHolder, because onAnimationStart casts to it.
    */
   public final VisibleShowcaseHolder holder;

   public ShowAnimationListener(VisibleShowcaseHolder holder)
   {
      this.holder = holder;
   }

   @Override
   public final void onAnimationStart(Animator animation)
   {
      ((VisibleShowcaseViewHolder) holder).view.setVisibility(View.VISIBLE);
   }
}
