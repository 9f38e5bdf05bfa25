package app.kernel.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The row that shows while the next page loads. */
class LoaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
