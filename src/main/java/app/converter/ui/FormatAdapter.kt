/*
 * Backs a RecyclerView of conversion formats, one focusable TextView per entry, with at most one
 * selected index. Binding and FormatFocusListener choose the background the same way: selected
 * first, then focused, then plain. Clicks go to SearchFormatClickListener, which is given the
 * label and this adapter.
 */
package app.converter.ui

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlerel.fc_common.converter.ConverterActivity
import com.fenlerel.soldatra.R
import java.util.ArrayList

class FormatAdapter(private val activity: ConverterActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var formats: List<String> = ArrayList()
    /**
     * Separate from formats; the item count and the bound text both use formats only.
     */
    var formatLabels: List<String> = ArrayList()
    /**
     * -1 means no selection, and selectedFormat then returns null.
     */
    var selectedPosition = -1

    val selectedFormat: String?
        get() {
            return if (selectedPosition != -1) formats[selectedPosition] else null
        }

    override fun getItemCount(): Int = formats.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as FormatViewHolder
        h.label.text = formats[position]
        val label = h.label
        val focused = label.hasFocus()
        label.setBackgroundResource(when {
            selectedPosition == position -> R.drawable.zamzar_format_background_selected
            focused -> R.drawable.zamzar_format_background_focused
            else -> R.drawable.zamzar_format_background
        })
        // A fresh listener is set on every bind, so a recycled view refers to the holder it is
        // bound to now.
        label.onFocusChangeListener = FormatFocusListener(this, h)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val vh = FormatViewHolder(activity.layoutInflater.inflate(
                R.layout.zamzar_format_item,
            null) as TextView)
        vh.label.setOnClickListener(SearchFormatClickListener(vh.label, this))
        vh.label.isFocusable = true
        return vh
    }
}
