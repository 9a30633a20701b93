/*
 * Recolours a format row when its focus changes, using the adapter's rule: the selected background
 * if the row's current adapter position is the selected one, otherwise focused or plain.
 */
package app.convert

import android.view.View
import android.widget.TextView
import com.fenlerel.soldatra.R

class FormatFocusListener(val adapter: FormatAdapter,
                          val holder: FormatViewHolder) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        (view as TextView).setBackgroundResource(
            when {
                adapter.selectedPosition == holder.adapterPosition -> R.drawable.zamzar_format_background_selected
                hasFocus -> R.drawable.zamzar_format_background_focused
                else -> R.drawable.zamzar_format_background
            }
        )
    }
}
