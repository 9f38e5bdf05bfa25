/*
 * Uploads a video on a background thread and posts the progress updates and the outcome to the
 * main looper.
 */
package app.presenter.attachment

import android.os.Handler
import android.os.Looper
import app.s3upload.S3Uploader
import uk.co.valroro.api.service.S3VideoUploader
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileTypeDto
import uk.co.valroro.disciple.core.service.upload.AWSUploadListener
import uk.co.valroro.model.s3.S3UploadParameters
import uk.co.valroro.presenter.ProgressIndicator

/** Uploads a video to S3 in the background; progress and the outcome come on the main thread. */
object S3UploadHelper {
    private val main = Handler(Looper.getMainLooper())

    fun upload(parameters: S3UploadParameters, uploader: S3VideoUploader, progress: ProgressIndicator?, done: (Boolean) -> Unit) {
        progress?.setVisibility(true)
        // A plain thread is used because get() blocks until the upload ends.
        Thread {
            val file = UploadMediaFileDto(UploadMediaFileTypeDto.VIDEO, uploader.file.name, "video/mp4", uploader.file.length(),
                "file://" + uploader.file.path)
            val success = try {
                // The key of the uploaded object becomes the uploader's name.
                uploader.name = S3Uploader().upload(parameters.toDto(), file, object : AWSUploadListener {
                    override fun onProgress(percentage: Double) {
                        // The percentage is multiplied by 100 before display, so 0.42 shows as 42.
                        main.post { progress?.setIndicatorProgress((percentage * 100).toInt()) }
                    }
                }).get().key
                true
            } catch (e: RuntimeException) {
                false
            }
            // Hides the progress and reports the outcome on the main thread, whatever the result.
            main.post {
                progress?.setVisibility(false)
                done(success)
            }
        }.start()
    }
}
