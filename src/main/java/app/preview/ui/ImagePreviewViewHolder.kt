/*
 * Binds one preview item into a row layout. The row has two image views, and the item's kind
 * decides which of them shows it. The cancel button reports whichever item was bound last, so a
 * recycled holder cancels its current item, not an earlier one.
 */
package app.preview.ui

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.image.AvatarLoader
import uk.co.valroro.tomiarayomi1.R

class ImagePreviewViewHolder(val root: View, onCancel: (ImagePreviewItem) -> Unit) : RecyclerView.ViewHolder(root) {

    /**
     * Set by bind; stays null until the first bind.
     */
    var item: ImagePreviewItem? = null

    val imageView by lazy { root.findViewById<ImageView>(R.id.newPostImageView) }

    private val gifView by lazy { root.findViewById<ImageView>(R.id.gif_image) }

    private val cancelButton by lazy { root.findViewById<ImageView>(R.id.cancel_image) }

    init {
        // Reading cancelButton here forces its lazy lookup while the holder is being constructed.
        cancelButton.setOnClickListener {
            // A click before any bind does nothing, because item is still null.
            item?.let(onCancel)
        }
    }

    fun bind(item: ImagePreviewItem) {
        this.item = item
        when(item) {
            is ImagePreviewItem.Gif -> loadGif(item)
            is ImagePreviewItem.Video -> loadVideo(item)
            is ImagePreviewItem.Image -> loadImage(item)
        }
    }

    private fun loadGif(item: ImagePreviewItem.Gif) {
        // Both visibilities are set on every bind, since a recycled holder may last have shown the
        // other kind of item.
        gifView.visibility = VISIBLE
        imageView.visibility = GONE
        AvatarLoader.load(gifView, item.url)
    }

    private fun loadImage(item: ImagePreviewItem.Image) {
        gifView.visibility = GONE
        imageView.visibility = VISIBLE
        imageView.setImageBitmap(item.loadBitmap(root.context))
    }

    private fun loadVideo(item: ImagePreviewItem.Video) {
        gifView.visibility = GONE
        imageView.visibility = VISIBLE
        // A null thumbnail from an invalid video leaves the image view blank.
        imageView.setImageBitmap(item.createThumbnail())
    }
}
