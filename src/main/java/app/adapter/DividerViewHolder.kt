package app.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.tomiarayomi1.R
import uk.co.valroro.theme.widget.text.DTextView

/**
 * Holder for the section divider rows; it exposes only the title.
 */
class DividerViewHolder(val dividerView: View) : RecyclerView.ViewHolder(dividerView) {

    /**
     * The title is looked up again on each call rather than kept in a field.
     */
    fun getTitle(): TextView = dividerView.findViewById<DTextView>(R.id.title)
}
