/*
 * Makes the showcase view visible when its show animation starts, so it stays on screen
 * throughout.
 */
package com.fenlerel.showcase;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ShowAnimationListener extends AnimatorListenerAdapter {
  public final ShowcaseConfig.ShowListener showListener;

  public ShowAnimationListener(DefaultShowcaseConfig config, ShowcaseConfig.ShowListener listener) {
    showListener = listener;
  }

  /**
   * The stored listener must be a ShowcaseAnimatorHolder, whose showcaseView is reached only
   * through this cast.
   */
  @Override
  public void onAnimationStart(Animator animation) {
    ((ShowcaseAnimatorHolder)this.showListener).showcaseView.setVisibility(View.VISIBLE);
  }
}
