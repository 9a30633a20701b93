/*
 * Finishes hiding a showcase view once its animation ends: it hides the view, frees the overlay
 * bitmap, clears dismissOnRotate and notifies the event listener.
 */
package showcase.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.fenlerel.showcase.ShowcaseView;

public final class HideAnimationListener extends AnimatorListenerAdapter
{
   /**
    * Must be a ShowcaseViewHolder; any other holder fails the cast in onAnimationEnd.
    */
   public final ShowcaseHolder holder;

   public HideAnimationListener(ShowcaseHolder holder)
   {
      this.holder = holder;
   }

   @Override
   public final void onAnimationEnd(Animator animation)
   {
      ((ShowcaseViewHolder)holder).view.setVisibility(View.GONE);
      ShowcaseView shotView = ((ShowcaseViewHolder)holder).view;
      if(shotView.overlayBitmap != null && !shotView.overlayBitmap.isRecycled())
      {
         shotView.overlayBitmap.recycle();
         shotView.overlayBitmap = null;
      }
      shotView.dismissOnRotate = false;

      shotView.eventListener.onHideEnd();
   }
}
