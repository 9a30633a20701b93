/*
 * Wraps one format row and exposes its item view as a TextView.
 */
package app.convert

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class FormatViewHolder(view: TextView) : RecyclerView.ViewHolder(view) {
    val textView: TextView = itemView as TextView
}
