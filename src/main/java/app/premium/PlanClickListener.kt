/*
 * A click on a plan button opens a hint for that plan, anchored on the item view, using the
 * owner's activity and the formatted string. When the activity is a GoPremiumMD, a back-press
 * handler is registered and stored on the owner, which removes it when the hint hides. Nothing
 * happens once the weakly held activity is gone.
 */
package app.premium

import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.filebrowser.actions.HintFeature
import com.fenlerel.android.BaseApplication
import com.fenlerel.android.ui.Debug
import com.fenlerel.files.GoPremium.GoPremiumMD
import com.fenlerel.soldatra.R

class PlanClickListener(
    private val owner: PremiumShowcaseListener,
    val formatResId: Int,
    val formatArg: Any,
    val itemView: View,
    val itemPosition: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The activity is held weakly, so a click after it is collected does nothing.
        owner.activityRef.get()?.let { activity ->
            HintFeature(formatResId, R.string.ok, 6, activity).apply {
                val viewProvider = ViewProvider(itemView, itemPosition)
                showcaseState.showHint(
                    viewProvider,
                    activity,
                    BaseApplication.getStringWithArgs(formatResId, formatArg),
                    variant,
                    mode,
                    owner
                )
                if (Debug.checkAssert(activity is GoPremiumMD)) {
                    // Kept on the owner so its onHideStart can remove the callback once the hint
                    // closes.
                    owner.backCallback = BackPressHandler(this)
                    (activity as GoPremiumMD).onBackPressedDispatcher
                        .addCallback(activity as LifecycleOwner, owner.backCallback!!)
                }
            }
        }
    }
}
