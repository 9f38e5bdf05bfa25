/*
 * Uploads an image or a video to S3 and returns a FutureBarrier at once, which a progress listener
 * later settles. The upload method picks the image or the video path by media type. Each path
 * builds its own TransferManager from session credentials taken from the upload parameters, points
 * it at the endpoint held in app resources, and builds the object key from the policy's key
 * prefix, a random UUID and a file name. The listener attached to the request adds up the
 * transferred bytes, reports a fraction to the optional AWSUploadListener, and calls setResult on
 * completion or setException on failure or cancel.
 */
package app.s3upload

import android.graphics.Bitmap
import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.event.ProgressEvent
import com.amazonaws.event.ProgressListener
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManagerConfiguration
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.services.s3.model.PutObjectRequest
import app.kernel.multithread.FutureBarrier
import app.posts.backend.AWSUploader
import uk.co.valroro.disciple.core.service.upload.AWSUploadListener
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileResultDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileTypeDto
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.tomiarayomi1.R
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Holds no state of its own, so each upload gets its own TransferManager, key and listener.
 */
class S3Uploader : AWSUploader {

    /**
     * An unsupported media type yields a barrier that has already failed instead of a thrown
     * exception, so callers handle every outcome through the barrier.
     */
    override fun upload(uploadParametersDto: S3UploadParametersDto, uploadMediaFileDto: UploadMediaFileDto, awsUploadListener: AWSUploadListener?): FutureBarrier<UploadMediaFileResultDto> {
        when (uploadMediaFileDto.type) {
            UploadMediaFileTypeDto.IMAGE -> {
                return uploadImage(uploadParametersDto, uploadMediaFileDto, awsUploadListener)
            }
            UploadMediaFileTypeDto.VIDEO -> {
                return uploadVideo(uploadParametersDto, uploadMediaFileDto, awsUploadListener)
            }
            else -> {
                val result = FutureBarrier<UploadMediaFileResultDto>()
                result.setException(RuntimeException("Invalid image type"))
                return result
            }
        }
    }

    companion object

    /**
     * Compresses the bitmap into an in-memory JPEG at quality 85 and uploads those bytes. A null
     * bitmap throws here through the non-null assertion before any barrier is returned.
     */
    fun uploadImage(uploadParametersDto: S3UploadParametersDto, uploadMediaFileDto: UploadMediaFileDto, awsUploadListener: AWSUploadListener?): FutureBarrier<UploadMediaFileResultDto> {
        // Raising this shared named logger to FINEST affects every later SDK request in the
        // process, not just this upload.
        val logger = Logger.getLogger("com.amazonaws.request")
        logger.level = Level.FINEST
        val stream = ByteArrayOutputStream()
        val bitmap = uploadMediaFileDto.bitmap
        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 85, stream)
        val manager = TransferManager(ImageUploadCredentials(uploadParametersDto))
        // Reads the endpoint through the application context, so that context must already be
        // available when an upload starts.
        manager.amazonS3Client.setEndpoint(DiscipleApplication.getAppContext().getString(R.string.s3_endpoint))
        val policy = uploadParametersDto.policy
        // A missing policy or bucket leaves an empty bucket name, which goes into the request
        // unchanged.
        val bucket = policy?.bucket ?: ""
        val uuid = UUID.randomUUID().toString()
        // With prefix "p", UUID "abc" and file name "a.jpg", the key is "p/abc_a.jpg". A null
        // policy renders the prefix as the text "null" through the string template. The UUID keeps
        // repeated uploads of the same name from colliding.
        val key = "${uploadParametersDto.policy?.keyPrefix}/${uuid}_${uploadMediaFileDto.fileName}"
        val metadata = ObjectMetadata()
        // The length is taken from the compressed buffer, so it matches the bytes that toByteArray
        // hands to the request.
        metadata.contentLength = stream.size().toLong()
        metadata.contentType = "image/jpeg"
        val result = FutureBarrier<UploadMediaFileResultDto>()
        // The listener goes in with the request, so it hears a transfer that ends at once.
        manager.upload(PutObjectRequest(bucket, key, ByteArrayInputStream(stream.toByteArray()), metadata)
            .withGeneralProgressListener(ImageUploadProgressListener(stream, awsUploadListener, result, uuid, bucket, key)))
        // Returns while the transfer is still running. Only the listener settles the barrier.
        return result
    }

    /**
     * Streams the video straight from its file instead of loading it into memory. A null file
     * throws through the non-null assertion.
     */
    fun uploadVideo(uploadParametersDto: S3UploadParametersDto, uploadMediaFileDto: UploadMediaFileDto, awsUploadListener: AWSUploadListener?): FutureBarrier<UploadMediaFileResultDto> {
        val logger = Logger.getLogger("com.amazonaws.request")
        logger.level = Level.FINEST
        val manager = TransferManager(VideoUploadCredentials(uploadParametersDto))
        manager.amazonS3Client.setEndpoint(DiscipleApplication.getAppContext().getString(R.string.s3_endpoint))
        val policy = uploadParametersDto.policy
        val bucket = policy?.bucket ?: ""
        val uuid = UUID.randomUUID().toString()
        val videoFile = uploadMediaFileDto.file!!
        // Unlike the image path, the key uses the file's own name, not the file name held in the
        // DTO.
        val key = "${uploadParametersDto.policy?.keyPrefix}/${uuid}_${videoFile.name}"
        val metadata = ObjectMetadata()
        metadata.contentLength = videoFile.length()
        metadata.contentType = "video/mp4"
        // 100MB
        val configuration = TransferManagerConfiguration()
        // 100 × 1024 × 1024 = 104,857,600 bytes. Files of at least this size go to S3 in parts,
        // and smaller ones go in a single request.
        configuration.multipartUploadThreshold = 100 * 1024 * 1024L
        manager.configuration = configuration
        val result = FutureBarrier<UploadMediaFileResultDto>()
        manager.upload(PutObjectRequest(bucket, key, FileInputStream(videoFile), metadata)
            .withGeneralProgressListener(VideoUploadProgressListener(uploadMediaFileDto, awsUploadListener, result, uuid, bucket, key)))
        return result
    }

    /**
     * Turns SDK progress events for a video upload into a barrier outcome and into progress
     * fractions measured against the file's length.
     */
    class VideoUploadProgressListener(private val mediaFile: UploadMediaFileDto,
                                      private val progressCallback: AWSUploadListener?,
                                      private val result: FutureBarrier<UploadMediaFileResultDto>,
                                      private val uuid: String,
                                      private val bucket: String,
                                      private val key: String) : ProgressListener {
        /**
         * Running total of bytes sent. A new listener is built for each upload, so the total
         * starts at zero each time.
         */
        private var transferred = 0L

        override fun progressChanged(event: ProgressEvent?) {
            when (event?.eventCode) {
                ProgressEvent.COMPLETED_EVENT_CODE ->
                    {
                        event!!.bytesTransferred = 0
                        result.setResult(UploadMediaFileResultDto(uuid, bucket, key))
                    }
                // The exception carries only a fixed message, with no detail taken from the event.
                ProgressEvent.FAILED_EVENT_CODE -> result.setException(RuntimeException("Upload failed"))
                ProgressEvent.CANCELED_EVENT_CODE ->
                    {
                        event!!.bytesTransferred = 0
                        result.setException(RuntimeException("Upload canceled"))
                    }
                // Plain byte-transfer events carry event code 0
                0 -> {
                    // Each event carries the bytes sent since the last one
                    transferred += event!!.bytesTransferred
                    // The value is a fraction from 0 to 1, not a percentage: 52,428,800 of
                    // 104,857,600 bytes gives 0.5. The file length is read again on every event.
                    // The division is done in Double, so a zero length gives NaN or infinity
                    // instead of throwing.
                    val percent = (transferred.toFloat() + 0.0) / mediaFile.file!!.length()
                    progressCallback?.onProgress(percent)
                }
            }
        }
    }

    /**
     * Reads each credential from the DTO on every call, so a missing value comes back as an empty
     * string.
     */
    class VideoUploadCredentials(private val uploadParameters: S3UploadParametersDto) : AWSSessionCredentials {

        override fun getAWSAccessKeyId(): String? {
            return uploadParameters.credentials?.accessKeyId ?: ""
        }

        override fun getSessionToken(): String? {
            return uploadParameters.credentials?.sessionToken ?: ""
        }

        override fun getAWSSecretKey(): String? {
            return uploadParameters.credentials?.secretAccessKey ?: ""
        }
    }

    /**
     * Behaves the same as the video credentials and is used only by the image path.
     */
    class ImageUploadCredentials(private val uploadParameters: S3UploadParametersDto) : AWSSessionCredentials {

        override fun getAWSAccessKeyId(): String? {
            return uploadParameters.credentials?.accessKeyId ?: ""
        }

        override fun getSessionToken(): String? {
            return uploadParameters.credentials?.sessionToken ?: ""
        }

        override fun getAWSSecretKey(): String? {
            return uploadParameters.credentials?.secretAccessKey ?: ""
        }
    }

    /**
     * Settles the image barrier in the same way as the video listener, but measures progress
     * against the size of the compressed JPEG buffer.
     */
    class ImageUploadProgressListener(private val stream: ByteArrayOutputStream,
                                      private val progressCallback: AWSUploadListener?,
                                      private val result: FutureBarrier<UploadMediaFileResultDto>,
                                      private val uuid: String,
                                      private val bucket: String,
                                      private val key: String) : ProgressListener {
        /**
         * Running total of bytes sent, starting at zero for each upload's own listener.
         */
        private var transferred = 0L

        override fun progressChanged(event: ProgressEvent?) {
            when (event?.eventCode) {
                ProgressEvent.COMPLETED_EVENT_CODE ->
                    {
                        event!!.bytesTransferred = 0
                        result.setResult(UploadMediaFileResultDto(uuid, bucket, key))
                    }
                ProgressEvent.FAILED_EVENT_CODE -> result.setException(RuntimeException("Upload failed"))
                ProgressEvent.CANCELED_EVENT_CODE ->
                    {
                        event!!.bytesTransferred = 0
                        result.setException(RuntimeException("Upload canceled"))
                    }
                // Plain byte-transfer events carry event code 0
                0 -> {
                    // Each event carries the bytes sent since the last one
                    transferred += event!!.bytesTransferred
                    // Divides by the buffer's size, which is the content length set for the
                    // request. For example, 40,000 of 80,000 bytes gives 0.5.
                    val percent = (transferred.toFloat() + 0.0) / stream.size()
                    progressCallback?.onProgress(percent)
                }
            }
        }
    }

}
