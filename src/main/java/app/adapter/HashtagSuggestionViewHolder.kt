/*
 * Binds a hashtag suggestion row, with the tag on the left and its post count plus the suffix "
 * posts " on the right. Clicking the row passes the item to showHashtag. A null item leaves the
 * row unchanged.
 */
package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.tomiarayomi1.R
import org.jetbrains.anko.onClick
import uk.co.valroro.model.HashtagSearchItem
import uk.co.valroro.theme.widget.text.DTextView

class HashtagSuggestionViewHolder(val view: View, val showHashtag: (HashtagSearchItem) -> Unit) : RecyclerView.ViewHolder(view) {

    fun bindData(hashtagSearchItem: HashtagSearchItem?) {
        hashtagSearchItem?.let {
            view.findViewById<DTextView>(R.id.item_suggestion_right_txt).text = "${it.count} posts "
            view.findViewById<DTextView>(R.id.item_suggestion_left_txt).text = it.text
            // Clicking the row opens the hashtag
            view.onClick { _ -> showHashtag(it) }
        }
    }
}
