package uk.co.valroro.domain.kernel.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of an endless list; its taps go to onClick with the row's element and an action code. */
abstract class BaseEndlessListViewHolder<T>(root: View, val onClick: (T, Int) -> Unit) : RecyclerView.ViewHolder(root) {
    open fun bind(element: T) {}
}
