/*
 * Holds one accelerate-then-decelerate interpolator for animations to share.
 */
package showcase.ui;

import android.view.animation.AccelerateDecelerateInterpolator;

public final class AnimationInterpolators
{
   public final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
}
