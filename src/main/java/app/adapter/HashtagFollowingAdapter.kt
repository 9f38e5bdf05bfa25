/*
 * Lists followed hashtags, with each row showing the tag, its post count, a thumbnail and an
 * unfollow button. Tapping the button opens a confirmation from DialogHelper. Confirming swaps
 * that row's remove icon for a progress bar and passes the item to the unfollowClick callback. The
 * row is not removed at that point. removeHashtagByName takes the matching item out of the list
 * when it is called.
 */
package app.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.helpers.DialogHelper
import app.extensions.inflate
import uk.co.valroro.image.AvatarLoader
import uk.co.valroro.image.ImageDisplayType
import org.jetbrains.anko.onClick
import uk.co.valroro.model.HashtagSearchItem
import uk.co.valroro.theme.widget.text.DTextView
import uk.co.valroro.tomiarayomi1.R
import uk.co.valroro.view.CropImageView

/**
 * Item storage, remove and any shared binding come from BaseItemAdapter. This class adds only the
 * row layout, the per-row binding and the unfollow flow.
 */
class HashtagFollowingAdapter(val unfollowClick: (HashtagSearchItem) -> Unit) : BaseItemAdapter<HashtagSearchItem>() {
    /**
     * Looks up every child view once per inflated row, so binding only assigns values.
     */
    class FollowingViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val removeIcon: ImageView = rootView.findViewById(R.id.remove_icon)
        var progressBar: ProgressBar = rootView.findViewById(R.id.bar)
        var unfollowButton: RelativeLayout = rootView.findViewById(R.id.btn_unfollow)
        val tagText: DTextView = rootView.findViewById(R.id.hashtag_follwoing_tag)
        val countText: DTextView = rootView.findViewById(R.id.hashtag_follwoing_count)
        val followingImage: CropImageView = rootView.findViewById(R.id.hashtag_follwoing_image)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        (holder as FollowingViewHolder).apply {
            val item = items[position]
            tagText.text = item.text
            // Shows the count with a fixed suffix, so a count of 3 appears as "3 posts".
            countText.text = "${item.count} posts"
            // Resets the icon and progress state that a confirmed unfollow sets. Without this, a
            // recycled row would still show a spinner for its new item.
            progressBar.visibility = View.GONE
            removeIcon.visibility = View.VISIBLE
            AvatarLoader.loadImage(item.thumbnailUrl, followingImage, ImageDisplayType.PLAIN)
            // The listener is replaced on every bind, so it always refers to the item now shown in
            // this row.
            unfollowButton.onClick {
                showUnfollowDialog(this, item)
            }
        }
    }

    /**
     * The holder is passed in so the confirmation changes the views of the row that was tapped.
     */
    private fun showUnfollowDialog(viewHolder: FollowingViewHolder, item: HashtagSearchItem) {
        // On confirmation, swap the icon for a progress indicator and request the unfollow
        DialogHelper.showUnfollowConfirmation(viewHolder.itemView.context, item.text) {
            viewHolder.removeIcon.visibility = View.GONE
            viewHolder.progressBar.visibility = View.VISIBLE
            unfollowClick(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowingViewHolder {
        return FollowingViewHolder(parent.inflate(R.layout.item_hashtag_following_item))
    }

    fun removeHashtagByName(name : String?){
        // Matches on tag text and removes only the first match. A name matching nothing does
        // nothing, and a null name matches only an item whose text is null.
        items.find { it.text == name }?.let { remove(it) }
    }
}
