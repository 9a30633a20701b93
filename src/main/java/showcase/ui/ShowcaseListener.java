/*
 * Callbacks around the show and hide of a showcase view; NO_OP_LISTENER ignores all four.
 */
package showcase.ui;

import com.fenlerel.showcase.ShowcaseView;

public interface ShowcaseListener
{
   /**
    * Shared do-nothing listener for callers that ignore these events.
    */
   ShowcaseListener NO_OP_LISTENER = new ShowcaseListener()
   {
      @Override
      public final void onShowStart(ShowcaseView itemView)
      {

      }

      @Override
      public final void onShowEnd(ShowcaseView itemView)
      {

      }

      @Override
      public final void onHideStart(ShowcaseView itemView)
      {

      }

      @Override
      public final void onHideEnd()
      {

      }
   };

   void onShowStart(ShowcaseView itemView);

   void onShowEnd(ShowcaseView itemView);

   void onHideStart(ShowcaseView itemView);

   void onHideEnd();
}
