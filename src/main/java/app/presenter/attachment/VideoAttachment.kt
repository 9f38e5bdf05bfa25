/*
 * Video attachment for a post: shows a thumbnail from the local file and uploads the file through
 * S3UploadHelper after a size check. On success videoUrl holds the uploader's name; an oversized
 * file or a failed upload runs the failure callback instead.
 */
package app.presenter.attachment

import android.content.Context
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import app.extensions.show
import app.trackers.PostTracker
import uk.co.valroro.activity.PostOnWallActivity
import uk.co.valroro.api.DiscipleApi
import uk.co.valroro.api.service.S3VideoUploader
import uk.co.valroro.model.s3.S3UploadParameters
import uk.co.valroro.presenter.ProgressIndicator
import uk.co.valroro.tomiarayomi1.R
import java.io.File

class VideoAttachment(val filePath: String) : Attachment {
    /**
     * Null until an upload succeeds, then the uploader's name.
     */
    var videoUrl : String? = null

    override fun getMediaType(): PostTracker.MediaType = PostTracker.MediaType.Video

    override fun show(mediaThumb: ViewGroup) {
        val image = mediaThumb.findViewById<ImageView>(R.id.media_thumb_image)
        image.show()

        val path = if (filePath.contains("://")) filePath else "file://$filePath"
        val resolvedPath = PostOnWallActivity.resolveMediaPath(filePath, path, image.context)

        val bitmap = ThumbnailUtils.createVideoThumbnail(resolvedPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND)
        image.setImageBitmap(bitmap)
    }

    override fun upload(context: Context, discipleApi: DiscipleApi, progressIndicator: ProgressIndicator?, complete: () -> Unit, failure: () -> Unit) {
        val uploadParameters : S3UploadParameters = discipleApi.retrieveUploadParameters("")
        val path = if (filePath.contains("://")) filePath else "file://$filePath"

        val resolvedPath = PostOnWallActivity.resolveMediaPath(filePath, path, context)
        val file = File(resolvedPath)

        // Oversized files end here after the toast, as a failure.
        if (!PostOnWallActivity.isUnderSizeLimit(file)) {
            Toast.makeText(context, R.string.post_file_size_too_large, Toast.LENGTH_SHORT).show()
            failure()
            return
        }

        val uploader = S3VideoUploader(file)
        val successFunction = { success: Boolean ->
            if (success) {
                // videoUrl is set before complete() so that callback can read it.
                videoUrl = uploader.name
                complete()
            } else {
                failure()
            }
        }

        S3UploadHelper.upload(uploadParameters, uploader, progressIndicator, successFunction)
    }

}
