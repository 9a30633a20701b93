/*
 * Tells whether a showcase shot is recorded in the showcase_internal preferences.
 */
package showcase.ui;

import prefs.PrefsStore;

public final class ShowcaseShotState
{
   /**
    * -1 means no id, so isShotTaken is false without reading preferences; id 3 reads key hasShot3.
    */
   public int shotId = -1;

   public final boolean isShotTaken()
   {
      return (
            (shotId != -1) &&
                  PrefsStore
                     .getPreferences("showcase_internal")
                     .getBoolean(new StringBuilder("hasShot").append(shotId).toString(), false)
      );
   }
}
