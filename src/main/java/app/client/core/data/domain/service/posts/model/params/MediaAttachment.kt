/*
 * Holds one post attachment, built only through the factory. Each factory fills one of bitmap,
 * file or giphyId and chooses the id; fromImage may still pass a null bitmap.
 */
package app.client.core.data.domain.service.posts.model.params

import android.graphics.Bitmap
import java.io.File

/** A post's attachment: an image (its bitmap), a video (its file) or a GIF (its id). */
class MediaAttachment private constructor(val id: String, val bitmap: Bitmap?, val file: File?, val giphyId: String?) {
    companion object Factory {
        @JvmStatic
        fun fromGiphyId(giphyId: String) = MediaAttachment(giphyId, null, null, giphyId)

        @JvmStatic
        fun fromImage(uuid: String, bitmap: Bitmap?) = MediaAttachment(uuid, bitmap, null, null)

        /**
         * The id is only the file's name, so two files with the same name in different folders get
         * the same id.
         */
        @JvmStatic
        fun fromFile(file: File) = MediaAttachment(file.name, null, file, null)
    }
}
