/*
 * Repaints a format label when its focus changes, keeping the selected background over the focused
 * one; the selection test uses the holder's current adapter position, so it follows rebinding.
 */
package app.converter.ui

import android.view.View
import android.widget.TextView
import com.fenlerel.soldatra.R

class FormatFocusListener(private val adapter: FormatAdapter, private val holder: FormatViewHolder) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        (v as TextView).setBackgroundResource(
            when {
                adapter.selectedPosition == holder.adapterPosition -> R.drawable.zamzar_format_background_selected
                hasFocus -> R.drawable.zamzar_format_background_focused
                else -> R.drawable.zamzar_format_background
            }
        )
    }
}
