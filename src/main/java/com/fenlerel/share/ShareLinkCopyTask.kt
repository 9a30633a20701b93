/*
 * Runnable that copies the share link held by a ShareAccessLogic_Props to the clipboard. It first
 * logs the link and sends share analytics flagged with whether the props' state is WRITE; below
 * Android 13 it also shows a short confirmation toast.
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

class ShareLinkCopyTask(props: ShareAccessLogic_Props) : Runnable
{
   private val props: ShareAccessLogic_Props

   init
   {
      this.props = props
   }

   override fun run()
   {
      var link = this.props.shareLink
      var isEmptyLink = Debug.wtf(TextUtils.isEmpty(link))

      // A null or empty link, as flagged by Debug.wtf, is replaced by an empty string before
      // logging and copying.
      if (isEmptyLink)
      {
         link = ""
      }

      DebugLogger.e("ShareLink",
                  link,
                  null,
                  false,
                  null)

      val copyLinkComponentName = DorbeNix.COPY_LINK_COMPONENT
      val state = props.state
      val writeState = ShareAccessLogic_Props.LogicState.WRITE
      var canWrite = false
      if (state == writeState)
      {
         canWrite = true
      }
      else
      {
         Debug.assrt(state == ShareAccessLogic_Props.LogicState.READ)
      }
      ShareLinkFragment.logShareAnalytics(copyLinkComponentName, canWrite)

      // The clip has no label and replaces whatever was on the primary clipboard.
      val clip = ClipData.newPlainText(null, link)
      val cm = BaseApplication.get().getSystemService(ClipboardManager::class.java)
      cm!!.primaryClip = clip

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
      { // After Android 13 copy to clipboard shows by default notification
         BaseApplication.showShortToast(R.string.copy_done)
      }
   }
}
