/*
 * Click listener that dismisses the LibrariesDialog it was built with; LibrariesDialog uses it for
 * its navigation icon.
 */
package app.accounts;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
   public final LibrariesDialog dialog;

   public DismissClickListener(LibrariesDialog dialog) {
      super();
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
   }
}
