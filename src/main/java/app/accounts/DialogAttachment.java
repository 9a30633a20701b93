/*
 * Adapts a plain Dialog to ShowableDialog. show displays the dialog and registers this object as
 * its dismiss listener, and onDismiss forwards the dismissal once to the DialogDismissListener set
 * through setDismissListener.
 */
package app.accounts;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import app.util2.DialogUtils;
import com.fenlerel.libfilemng.ShowableDialog;

public final class DialogAttachment implements ShowableDialog, DialogInterface.OnDismissListener {
   public ShowableDialog.DialogDismissListener listener;
   public Dialog dialog;

   public DialogAttachment(Dialog dialog) {
      super();
      this.dialog = dialog;
   }

   @Override
   public final void dismiss() {
      Dialog dialog = this.dialog;
      if (dialog != null) {
         dialog.dismiss();
      }

   }

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      ShowableDialog.DialogDismissListener listener = this.listener;
      if (listener != null) {
         listener.onDialogDismissed(this, false);
         // Clearing the listener makes the notification one-shot, so a later dismiss callback
         // reports nothing.
         this.listener = null;
      }

   }

   @Override
   public final void setDismissListener(ShowableDialog.DialogDismissListener listener) {
      this.listener = listener;
   }

   @Override
   public final void show(Activity activity) {
      try {
         Dialog dialog = this.dialog;
         if (dialog != null) {
            DialogUtils.showDialog(dialog);
            // The dismiss listener is attached only after showing succeeds.
            this.dialog.setOnDismissListener(this);
            return;
         }
      } catch (Exception e) {
      }

      // When the dialog is null or showing throws, the listener is told at once that the dialog
      // was dismissed.
      this.listener.onDialogDismissed(this, false);
   }
}
