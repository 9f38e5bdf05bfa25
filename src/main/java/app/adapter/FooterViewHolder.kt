package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds no views of its own; the adapter binds nothing for the footer type.
 */
class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
