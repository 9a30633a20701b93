/*
 * Wraps a ShowcaseView so HideAnimationListener can reach it.
 */
package showcase.ui;

import com.fenlerel.showcase.ShowcaseView;

public final class ShowcaseViewHolder implements ShowcaseHolder
{
   public final ShowcaseView view;

   public ShowcaseViewHolder(ShowcaseView view)
   {
      this.view = view;
   }

}
