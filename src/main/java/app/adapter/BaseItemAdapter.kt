package app.adapter

import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.model.WithId

/**
 * A list of items with ids: new items go in by id (an item already there is replaced in place),
 * and an optional loading footer (view type -1000) ends the list.
 */
abstract class BaseItemAdapter<T : WithId> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items: MutableList<T> = ArrayList()

    var showFooter = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun getData(): List<T> = items

    override fun getItemCount() = items.size + if (showFooter) 1 else 0

    override fun getItemViewType(position: Int) = if (position >= items.size) FOOTER else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    /** Each item replaces the one with its id, or goes at the end. */
    fun addInPosition(newItems: List<T>) {
        for (item in newItems) {
            val at = items.indexOfFirst { it.id == item.id }
            if (at >= 0) items[at] = item else items.add(item)
        }
        notifyDataSetChanged()
    }

    fun remove(item: T) {
        val at = items.indexOf(item)
        if (at >= 0) {
            items.removeAt(at)
            notifyItemRemoved(at)
        }
    }

    companion object {
        const val FOOTER = -1000
    }
}
