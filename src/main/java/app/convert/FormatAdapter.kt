/*
 * Lists output format names as focusable text rows for a ConverterActivity and tracks one selected
 * row. Each bind picks the row's background and attaches a fresh focus listener, which applies the
 * same rule whenever focus moves, so selected, focused and plain rows stay distinct.
 */
package app.convert

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlerel.fc_common.converter.ConverterActivity
import com.fenlerel.soldatra.R

class FormatAdapter(@JvmField val activity: ConverterActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The formats shown; while a search filters them, extraItems keeps the full list.
     */
    @JvmField var formats: MutableList<String> = ArrayList()
    @JvmField var extraItems: MutableList<String> = ArrayList()
    /**
     * -1 means no format is selected. Otherwise it must be a valid index into formats, since
     * selectedFormat reads formats at that index.
     */
    @JvmField var selectedPosition = -1

    override fun getItemCount() = formats.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        holder as FormatViewHolder
        holder.textView.text = formats[i]
        holder.textView.also {
            val hasFocus = it.hasFocus()
            // Selection wins over focus, so a selected row keeps its selected background even
            // while it has focus.
            it.setBackgroundResource(
                if (selectedPosition == i) R.drawable.zamzar_format_background_selected
                else if (hasFocus) R.drawable.zamzar_format_background_focused
                else R.drawable.zamzar_format_background)
        }
        holder.textView.onFocusChangeListener = FormatFocusListener(this, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = activity.layoutInflater.inflate(R.layout.zamzar_format_item, null)
                as TextView

        view.setOnClickListener(FormatItemClickListener(view, this))
        view.isFocusable = true
        return FormatViewHolder(view)
    }

    val selectedFormat: String?
        get() = if (selectedPosition != -1) formats[selectedPosition] else null
}
