/*
 * Runnable that repositions a showcase view without animation, unless its shot is already recorded
 * as taken.
 */
package showcase.ui;

import com.fenlerel.showcase.ShowcaseView;

public final class DelayedShowRunnable implements Runnable
{
   public final ShowcaseView view;
   public final boolean animate;

   public DelayedShowRunnable(ShowcaseView view)
   {
      this.view = view;
      animate = false;
   }

   @Override
   public final void run()
   {
      if (!view.shotStore.isShotTaken())
         view.updatePosition(animate);
   }
}
