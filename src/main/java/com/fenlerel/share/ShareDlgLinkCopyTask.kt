/*
 * Runnable that copies the share dialog's link to the clipboard. It logs the link, records share
 * analytics flagged with whether the dialog's base state is WRITE, puts the link on the clipboard
 * as plain text and shows a confirmation toast before Android 13.
 */
package com.fenlerel.share

import com.fenlerel.android.BaseApplication
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Build
import android.text.TextUtils
import dorbenix.DorbeNix
import com.fenlerel.android.ui.Debug
import com.fenlerel.debug_logging.DebugLogger

class ShareDlgLinkCopyTask(logic: ShareAccessLogic_ShareDlg) : Runnable
{

      private val logic: ShareAccessLogic_ShareDlg

      init
      {
         this.logic = logic
      }

      override fun run()
      {
         var link = logic.shareLink

         // When Debug.wtf reports the link as empty, an empty string is copied instead, so a null
         // link never reaches ClipData.
         if (Debug.wtf(TextUtils.isEmpty(link)))
         {
            link = ""
         }

         DebugLogger.e("ShareLink",
               link,
               null,
               false,
               null)

         val copyLinkComponentName = DorbeNix.COPY_LINK_COMPONENT
         val state = logic.baseState
         val writeState = ShareAccessLogic_ShareDlg.LogicState.WRITE
         // Any state other than WRITE is reported to analytics as not writable; READ is the only
         // other state expected here.
         var canWrite = false
         if (state == writeState)
         {
            canWrite = true
         }
         else
         {
            Debug.assrt(state == ShareAccessLogic_ShareDlg.LogicState.READ)
         }
         ShareLinkFragment.logShareAnalytics(copyLinkComponentName, canWrite)


         val clip = ClipData.newPlainText(null, link)
         val cm = BaseApplication.get().getSystemService(ClipboardManager::class.java)
         cm!!.primaryClip = clip

         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
         { // After Android 13 copy to clipboard shows by default notification
            BaseApplication.showShortToast(R.string.copy_done)
         }
      }
}
