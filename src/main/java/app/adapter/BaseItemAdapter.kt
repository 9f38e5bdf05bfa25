/*
 * Keeps a RecyclerView's rows in a mutable list. addInPosition merges new rows by id and redraws
 * everything, while remove drops one row by equality and animates only that row.
 */
package app.adapter

import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.model.WithId

/**
 * A list of items with ids: new items go in by id (an item already there is replaced in place).
 */
abstract class BaseItemAdapter<T : WithId> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items: MutableList<T> = ArrayList()

    fun getData(): List<T> = items

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    /** Each item replaces the one with its id, or goes at the end. */
    fun addInPosition(newItems: List<T>) {
        for (item in newItems) {
            // Merging [a1, b2] with [c2, d3] (letter for the item, digit for its id) gives [a1,
            // c2, d3]: c2 takes b2's place and d3 goes at the end.
            val at = items.indexOfFirst { it.id == item.id }
            if (at >= 0) items[at] = item else items.add(item)
        }
        notifyDataSetChanged()
    }

    fun remove(item: T) {
        // indexOf matches by equals, not by id, so a row that addInPosition replaced is found only
        // if the passed item equals the new one.
        val at = items.indexOf(item)
        if (at >= 0) {
            items.removeAt(at)
            notifyItemRemoved(at)
        }
    }
}
