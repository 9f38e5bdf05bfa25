/*
 * Declares the data sources and transfer objects of a post's upload pipeline. Attachments go up to
 * the S3 targets given by their policies, with progress reported to an UploadListener, and the
 * upload responses arrive as one list. The post is then created from its request, its options and
 * its attachments with their encodings. The answer comes as Either an error or the server's
 * response.
 */
package app.posts.actions

import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto
import uk.co.valroro.disciple.core.service.posts.dto.PostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.S3PolicyDto

// The types of PostsRepositoryImpl's attachment pipeline (PostUploadStep ... PostCreationStep).

interface PostDataSource {
    fun createPost(request: PostRequestDto, options: PostRequestOptionsDto, attachments: PostAttachmentsDto): Observable<Either<BasicError, PostResponseDto>>
}

interface UploadDataSource {
    /**
     * The responses of all the attachments come in one emitted list.
     */
    fun uploadAttachments(targets: List<S3PolicyDto>, attachments: List<AttachmentDto>, listener: UploadListener): Observable<List<S3UploadResponseDto>>
}

interface UploadListener

/**
 * Describes one uploaded file: its type, storage key, dimensions, duration, byte size and address.
 */
class AttachmentDto(val type: String, val key: String, val width: Int, val height: Int, val duration: Int, val size: Long, val url: String)

class S3UploadResponseDto(val key: String, val url: String)

class PostRequestDto(val text: String, val tags: List<String>, val inReplyTo: String)

class PostAttachmentsDto(val attachments: List<AttachmentDto>, val encodings: List<EncodingRequestDto>)

class EncodingRequestPropertiesDto(val dto: Map<String, String>)

class EncodingRequestDto(val type: String, val properties: EncodingRequestPropertiesDto, val limits: Map<String, Long>)
