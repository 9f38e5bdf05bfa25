/*
 * Describes the posts server's JSON: posts with their polls and media names, feed pages with a
 * next link, requests to create or edit a post, reports, likes and votes, and the S3 parameters
 * and files used to upload media. A post's media lists are filled through
 * CreatePostRequestDto.addMediaFile, using each upload result's key.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File

// The posts server's JSON, read and written by Gson with lower_case_with_underscores names.

class MentionDto(val userId: Long = 0, val name: String = "")

/**
 * voted is the only mutable field of a question.
 */
class PollQuestionDto(val id: Long = 0, val text: String? = null, val votes: Int = 0, var voted: Boolean = false)

class PollDto(val questions: List<PollQuestionDto> = emptyList())

class PostDto(
    val id: Long = 0,
    val text: String? = null,
    val title: String? = null,
    val wall: String? = null,
    val authorId: Long = 0,
    val likesCount: Int = 0,
    val mentions: List<MentionDto> = emptyList(),
    val hashtags: List<String> = emptyList(),
    val poll: PollDto? = null,
    val images: List<String> = emptyList(),
    val videos: List<String> = emptyList(),
    val gifs: List<String> = emptyList(),
    val externalLinkUrl: String? = null,
    val subscriberOnly: Boolean = false,
    var isLiked: Boolean = false
)

class PostResponseDto(val post: PostDto)

class CreatePostResponseDto(val post: PostDto?)

class PostsMetaDto(val next: String? = null)

class PostsResponseDto(val posts: List<PostDto> = emptyList(), val meta: PostsMetaDto = PostsMetaDto())

class PostRequestOptionsDto(
    val wall: String?,
    val subscriberOnly: Boolean,
    val notify: Boolean,
    val mediaType: MediaType?
) {
    var title: String? = null
    var tags: List<String> = emptyList()

    /** The options of an edit: its title and tags. */
    constructor(title: String, tags: List<String>, notify: Boolean, mediaType: MediaType?) : this(null, false, notify, mediaType) {
        // The edit constructor fixes wall to null and subscriberOnly to false, then sets title and
        // tags after the primary constructor has run.
        this.title = title
        this.tags = tags
    }

    enum class MediaType { None, Meme, Sticker, GIF, Photo, Video }
}

/**
 * mentions holds user ids. The media lists start empty and are filled by the add methods, each of
 * which returns ArrayList.add's result.
 */
class CreatePostRequestDto(val text: String, val options: PostRequestOptionsDto, val mentions: List<Long>) {
    /**
     * Private with a setter only, so callers can write the link but cannot read it back.
     */
    private var externalLinkUrl: String? = null
    val images = ArrayList<String>()
    val videos = ArrayList<String>()
    val gifs = ArrayList<String>()

    fun setExternalLinkUrl(url: String?) {
        externalLinkUrl = url
    }

    fun addGiphyGif(id: String) = gifs.add(id)

    fun addImage(awsName: String) = images.add(awsName)

    fun addVideo(awsName: String) = videos.add(awsName)

    /**
     * The when is an expression covering every UploadMediaFileTypeDto, so adding a type stops this
     * compiling until a branch is added. A GIF result goes into gifs the same way a Giphy id does.
     */
    fun addMediaFile(type: UploadMediaFileTypeDto, result: UploadMediaFileResultDto) = when (type) {
        UploadMediaFileTypeDto.IMAGE -> addImage(result.awsName)
        UploadMediaFileTypeDto.VIDEO -> addVideo(result.awsName)
        UploadMediaFileTypeDto.GIF -> addGiphyGif(result.awsName)
    }
}

class PostShareLinkDto(val url: String = "", val postId: Long = 0)

/**
 * The url appears both at the top level and inside postShareLink.
 */
class PostShareLinkResponseDto(val url: String = "", val postShareLink: PostShareLinkDto = PostShareLinkDto())

class PollVoteResponseDto(val poll: PollDto = PollDto())

class ReportRequestDto(val reason: String, val postId: String)

class ReportDto(val id: Long = 0, val reason: String? = null)

class ReportResponseDto(val report: ReportDto = ReportDto())

class LikeDto(val likeableId: Long = 0)

class LikesResponseDto(val likes: List<LikeDto> = emptyList())

class PollVoteDto(val questionId: Long = 0)

class PollVotesResponseDto(val votes: List<PollVoteDto> = emptyList())

class S3PolicyDto(val bucket: String? = null, val keyPrefix: String? = null)

class S3CredentialsDto(val accessKeyId: String? = null, val secretAccessKey: String? = null, val sessionToken: String? = null)

class S3EncodingDto(val type: String = "", val properties: Map<String, String> = emptyMap(), val limits: Map<String, Long> = emptyMap())

/**
 * The same object is passed back to PostsService.uploadMediaFile.
 */
class S3UploadParametersDto(
    val policy: S3PolicyDto? = null,
    val credentials: S3CredentialsDto? = null,
    val attachments: List<S3PolicyDto> = emptyList(),
    val encodings: List<S3EncodingDto> = emptyList()
)

enum class UploadMediaFileTypeDto { IMAGE, VIDEO, GIF }

/**
 * A file to upload. An image goes up as its bitmap and a video as its file, both read from the
 * local `url` unless given.
 */
class UploadMediaFileDto(
    val type: UploadMediaFileTypeDto,
    val fileName: String,
    val mimeType: String?,
    val fileSize: Long,
    val url: String?
) {
    var file: File? = url?.let { File(Uri.parse(it).path ?: it) }
    /**
     * This must stay below file, because property initialisers run in order and this one reads
     * file. The bitmap is decoded once, at construction, and only for images; it stays null for
     * videos, GIFs, a missing url, or a file that BitmapFactory cannot decode.
     */
    var bitmap: Bitmap? = if (type == UploadMediaFileTypeDto.IMAGE) file?.let { BitmapFactory.decodeFile(it.path) } else null
}

/** An uploaded file: its S3 key is the name the post refers to it by. */
class UploadMediaFileResultDto(val uuid: String, val bucket: String, val key: String) {
    val awsName: String get() = key
}
