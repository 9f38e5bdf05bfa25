/*
 * Holds the preview items behind a RecyclerView. Images pile up, while a GIF or video replaces
 * everything. Each view holder's cancel button calls cancelItem, which removes the item, notifies
 * its old position, then passes it to cancelListener.
 */
package app.preview.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.tomiarayomi1.R

class ImagePreviewAdapter(
    val cancelListener: (ImagePreviewItem) -> Unit
) : RecyclerView.Adapter<ImagePreviewViewHolder>() {

    val data: MutableList<ImagePreviewItem> = ArrayList()

    /**
     * True once at least one Image is in the list; add uses this to decide between appending and
     * replacing.
     */
    fun hasImages(): Boolean = data.filterIsInstance<ImagePreviewItem.Image>().firstOrNull() != null

    private fun cancelItem(item: ImagePreviewItem) {
        // The position is read before removal, because after remove the item can no longer be
        // found.
        val index = data.indexOf(item)
        data.remove(item)
        notifyItemRemoved(index)
        cancelListener(item)
    }

    private fun replaceData(item: ImagePreviewItem) {
        data.clear()
        data += item
        notifyDataSetChanged()
    }

    // Images are collected together; any other item replaces the current content
    fun add(item: ImagePreviewItem) {
        // With two Images held, a third Image is appended at position 2. A Gif or Video clears the
        // list down to that single item. An Image arriving while a Gif is shown also starts a
        // fresh one-item list.
        if (hasImages() && item is ImagePreviewItem.Image) {
            appendData(item)
        } else {
            replaceData(item)
        }
    }

    private fun appendData(item: ImagePreviewItem) {
        data += item
        // The new item is always last, so its position is size minus one.
        notifyItemInserted(data.size - 1)
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagePreviewViewHolder =
        ImagePreviewViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.view_image_preview, parent, false)
        ) { cancelItem(it) }

    override fun onBindViewHolder(holder: ImagePreviewViewHolder, position: Int) {
        holder.bind(data[position])
    }

}
