/*
 * Uploads one media file to S3 with the given parameters, reporting to an optional listener, and
 * returns a FutureBarrier holding the result.
 */
package app.posts.backend

import app.kernel.multithread.FutureBarrier
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileResultDto
import uk.co.valroro.disciple.core.service.upload.AWSUploadListener

interface AWSUploader {
    fun upload(uploadParametersDto: S3UploadParametersDto, uploadMediaFileDto: UploadMediaFileDto,
               awsUploadListener: AWSUploadListener?): FutureBarrier<UploadMediaFileResultDto>
}
