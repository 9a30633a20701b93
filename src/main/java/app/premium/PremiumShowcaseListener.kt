/*
 * Handles the showcase hint shown for a plan row. It darkens the status bar while the hint shows,
 * restores the colour and drops the back handler as the hint hides, and wires the row's button to
 * a PlanClickListener that starts the hint. The colour is only saved in onShowStart, so a hide
 * without a prior show restores 0.
 */
package app.premium

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.AppUtils
import showcase.ui.ShowcaseListener
import com.fenlerel.showcase.ShowcaseView
import java.lang.ref.WeakReference

class PremiumShowcaseListener(
    icon: ImageView, text: TextView,
    val button: View,
    val activityRef: WeakReference<Activity>
) :
    ImageTextRow(icon, text), ShowcaseListener {

    private var savedStatusBarColor: Int = 0
    var backCallback: BackPressHandler? = null

    override fun onShowStart(showcaseView: ShowcaseView?) {
        (showcaseView?.context as Activity).let {
            // Saved for onHideStart to restore; 0 when the activity has no window.
            savedStatusBarColor = it.window?.statusBarColor ?: 0

            val hsvColor = FloatArray(3)
            Color.colorToHSV(savedStatusBarColor, hsvColor)
            // Only the HSV value is scaled, so hue and saturation stay: a value of 1.0 becomes
            // 0.6.
            hsvColor[2] *= 0.6f // makes the color a little darker
            AppUtils.setStatusBarColor(Color.HSVToColor(hsvColor), it)
        }
    }

    override fun onShowEnd(showcaseView: ShowcaseView) {
        showcaseView.hide(true)
    }

    override fun onHideStart(showcaseView: ShowcaseView?) {
        (showcaseView!!.context as Activity).let {
            AppUtils.setStatusBarColor(savedStatusBarColor, it)
        }
        // Drops the back handler added by PlanClickListener so back presses stop reaching the
        // closed hint.
        backCallback?.remove()
    }

    override fun onHideEnd() {}

    /**
     * Each call replaces any earlier click listener on the button.
     */
    fun bindClickListener(
        itemPosition: Int,
        formatResId: Int,
        itemView: View,
        formatArg: Any
    ) = button.setOnClickListener(
        PlanClickListener(this, formatResId, formatArg, itemView, itemPosition)
    )
}
