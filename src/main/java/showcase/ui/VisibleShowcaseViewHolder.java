/*
 * Wraps a ShowcaseView so ShowAnimationListener can make it visible.
 */
package showcase.ui;

import com.fenlerel.showcase.ShowcaseView;

public final class VisibleShowcaseViewHolder implements VisibleShowcaseHolder
{
   public final ShowcaseView view;

   public VisibleShowcaseViewHolder(ShowcaseView view)
   {
      this.view = view;
   }

}
