/*
 * Binds one group into a suggestion row, putting its name on the left and its membership type's
 * value on the right. A click on the row passes the group to the owner's showGroup callback.
 */
package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.tomiarayomi1.R
import org.jetbrains.anko.onClick
import uk.co.valroro.model.Group
import uk.co.valroro.theme.widget.text.DTextView

class GroupSuggestionViewHolder(val view: View,
                                val showGroup: (Group) -> Unit
) : RecyclerView.ViewHolder(view) {
    /**
     * A null group leaves the row's text and click listener as they were from any earlier bind.
     */
    fun bindData(groupItem  : Group?){
        groupItem?.apply {
            view.findViewById<DTextView>(R.id.item_suggestion_left_txt).text = groupItem.name
            // membershipType must be non-null here, since !! throws otherwise.
            view.findViewById<DTextView>(R.id.item_suggestion_right_txt).text = groupItem.membershipType!!.value
            // Clicking the row opens the group
            view.onClick { showGroup(groupItem) }
        }
    }
}
