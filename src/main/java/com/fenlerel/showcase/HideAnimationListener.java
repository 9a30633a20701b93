/*
 * Tears down a showcase view when its hide animation ends: it hides the view, frees the overlay
 * bitmap and notifies the view's event listener.
 */
package com.fenlerel.showcase;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class HideAnimationListener extends AnimatorListenerAdapter {
  public final ShowcaseConfig.HideListener hideListener;

  public HideAnimationListener(DefaultShowcaseConfig config, ShowcaseConfig.HideListener listener) {
    hideListener = listener;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // The stored listener must really be a ShowcaseViewHolder, or this cast throws
    // ClassCastException.
    ShowcaseViewHolder holder = (ShowcaseViewHolder)this.hideListener;
    holder.showcaseView.setVisibility(View.GONE);
    // Skipping an already recycled bitmap avoids recycling twice; nulling the field leaves later
    // code no bitmap.
    if (holder.showcaseView.overlayBitmap != null && !holder.showcaseView.overlayBitmap.isRecycled()) {
      holder.showcaseView.overlayBitmap.recycle();
      holder.showcaseView.overlayBitmap = null;
    }

    holder.showcaseView.dismissOnRotate = false;
    holder.showcaseView.eventListener.onHideEnd();
  }
}
