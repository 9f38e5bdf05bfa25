/*
 * Shows one checkbox per mailing-list item, labelled with the item's name and checked when the
 * item is opted out. Toggling a box writes the new state straight into that item's optOut field,
 * and getItemOptOut reads it back. The list is held as given, so changes happen on the item
 * objects themselves, and the adapter never adds or removes items.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.onCheckedChange
import uk.co.valroro.model.MailingListItem
import uk.co.valroro.tomiarayomi1.R

class MailingListAdapter(val itemList: List<MailingListItem>) : RecyclerView.Adapter<MailingListAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setOptOut(optOut: Boolean) {

        }
    }

    override fun getItemCount(): Int = itemList.size

    /**
     * Returns 0 for an empty list or a position past the end instead of throwing. Any other
     * position gets the item's own id.
     */
    override fun getItemId(position: Int): Long {
        return if (itemList.isEmpty() || itemList.size <= position)
            0 else itemList[position].id

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView?.apply {
            // The recycled row's listener still writes to its previous item: it goes first.
            findViewById<CheckBox>(R.id.element)?.setOnCheckedChangeListener(null)
            findViewById<CheckBox>(R.id.element)?.isChecked = itemList[position].optOut
        }
        holder.itemView?.apply {
            findViewById<CheckBox>(R.id.element)?.text = itemList[position].name
        }
        holder.setOptOut(itemList[position].optOut)
        holder.itemView?.apply {
            // Keep the item's opt-out flag in sync with the checkbox
            findViewById<CheckBox>(R.id.element)?.let { box ->
                box.onCheckedChange { button, isChecked ->
                    itemList[position].optOut = isChecked
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself while the
        // parent still supplies the layout params.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.mailing_list_element, parent, false)
        return ViewHolder(view)
    }

    /**
     * Reflects the latest toggle, because the checkbox listener updates the item directly. Unlike
     * getItemId, an out-of-range position throws here.
     */
    fun getItemOptOut(position: Int): Boolean {
        return itemList[position].optOut
    }
}
