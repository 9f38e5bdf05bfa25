/*
 * Adds an uploaded file's stored name to a post-creation request, and the upload type fixed at
 * construction decides whether it goes in as an image or a video.
 */
package app.posts.actions

import uk.co.valroro.disciple.core.service.posts.dto.CreatePostRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileResultDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileTypeDto

internal class MediaAttacher(
    private val uploadType: UploadMediaFileTypeDto,
    private val request: CreatePostRequestDto
) : (UploadMediaFileResultDto) -> Any {

    override fun invoke(fileResult: UploadMediaFileResultDto): Any {
        // The result is whatever the add call returns, or Unit for GIF, so the return type is Any;
        // because the when is used as an expression, it must cover every upload type.
        return when (uploadType) {
            UploadMediaFileTypeDto.IMAGE -> request.addImage(fileResult.awsName)
            UploadMediaFileTypeDto.VIDEO -> request.addVideo(fileResult.awsName)
            // GIF uploads are not attached to the request
            UploadMediaFileTypeDto.GIF -> Unit
        }
    }
}
