/*
 * Models the three kinds of media a preview can show. Images decode a small bitmap from their URI,
 * GIFs carry a URL, and videos resolve a file path whose validity decides whether a thumbnail is
 * made.
 */
package app.preview.ui

import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import java.util.UUID
import uk.co.valroro.activity.PostOnWallActivity
import app.image.ImageUtils
import uk.co.valroro.tomiarayomi1.R

sealed class ImagePreviewItem {

    class Image(context: Context, val uri: String?) : ImagePreviewItem() {

        /**
         * Random for each instance, so two Images built from the same URI still get distinct ids.
         */
        val uuid: String = UUID.randomUUID().toString()

        fun loadBitmap(context: Context): Bitmap? {
            // Decoding asks ImageUtils for a 256 by 256 scaled bitmap rather than full size.
            return ImageUtils.decodeScaledBitmap(context, Uri.parse(uri), 256, 256)
        }
    }

    class Gif(val giphyId: String, val url: String) : ImagePreviewItem()

    class Video(context: Context, path: String?, fileUri: String?): ImagePreviewItem() {
        /**
         * A file URI, when given, is resolved into a path. Otherwise the raw path is used, with
         * empty standing in for null.
         */
        val path: String = if (fileUri != null) {
            PostOnWallActivity.resolveMediaPath(path, fileUri, context)
        } else {

            path ?: ""
        }

        init {
            // An invalid path only shows a toast; the Video is still created and can be added.
            if (!PostOnWallActivity.isValidMediaPath(this.path)) {

                Toast.makeText(context, R.string.post_file_size_too_large, Toast.LENGTH_SHORT).show()
            }
        }

        fun createThumbnail(): Bitmap? {

            // The validity is checked again, so a video that failed in init yields a null
            // thumbnail.
            return if (PostOnWallActivity.isValidMediaPath(path)) {
                ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND)
            } else {
                null
            }
        }
    }

}
