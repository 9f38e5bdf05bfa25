/*
 * Serves the screens' post calls by adapting PostsRepository. It converts each Post to Post2,
 * turns media attachments into upload files, and wraps failures as BasicError in an Either. Calls
 * with no repository counterpart answer a fixed error or do nothing. Report failures are not
 * returned to the caller; they go to errorStream instead.
 */
package app.posts.actions

import app.client.core.data.domain.common.result.value.PostAction
import app.client.core.data.domain.service.posts.model.params.MediaAttachment
import app.client.core.data.domain.service.posts.model.params.PostFilter
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.io.FileOutputStream
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post2
import uk.co.valroro.disciple.core.repository.posts.model.entity.PostDetails
import uk.co.valroro.disciple.core.repository.posts.model.stats.PostStats
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostRequest
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaType
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto

/**
 * The screens' posts calls, over the posts repository. Images go up as their bitmap (written to a
 * file in cacheDir), videos as their file, GIFs by id. Calls the repository has no counterpart
 * for answer an error.
 */
class PostServiceImpl(private val repository: PostsRepository, private val cacheDir: File) : PostService {

    /**
     * Only errors returned by reportPost are pushed into this stream here.
     */
    private val errors = PublishSubject.create<BasicError>()
    private val updates = PublishSubject.create<EndlessList<Post2>>()
    private var pageSize = 10
    private var cacheSize = 0

    /**
     * Emits one Left with code -1 and then completes.
     */
    private fun <T> unsupported(): Observable<Either<BasicError, T>> = Observable.just(Either.Left(BasicError(-1, "not offered by the server")))

    /**
     * An id that does not parse as a Long becomes 0: "abc" gives 0.
     */
    private fun Post.toPost2() = Post2(id.toLongOrNull() ?: 0, text, images, videos, gifs)

    private fun Either<BasicError, Post>.toPost2(): Either<BasicError, Post2> = fold({ Either.Left(it) }, { Either.Right(it.toPost2()) })

    /**
     * Checks run in this order: a giphyId makes the attachment a GIF, a file makes it an mp4
     * video, and anything else is written out as a JPEG image.
     */
    private fun upload(attachment: MediaAttachment): UploadMediaFile = when {
        attachment.giphyId != null -> UploadMediaFile(UploadMediaType.GIF, attachment.id, null, 0, attachment.giphyId)
        attachment.file != null -> UploadMediaFile(UploadMediaType.VIDEO, attachment.file.name, "video/mp4", attachment.file.length(),
            "file://" + attachment.file.path)
        else -> {
            // The name comes from the attachment id, so a second upload of the same id overwrites
            // the file. The bitmap is compressed at JPEG quality 90.
            val file = File(cacheDir, "${attachment.id}.jpg")
            FileOutputStream(file).use { attachment.bitmap?.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
            UploadMediaFile(UploadMediaType.IMAGE, file.name, "image/jpeg", file.length(), "file://" + file.path)
        }
    }

    /**
     * defer postpones the bitmap writes and file reads until subscription. Anything thrown there,
     * or by the repository, becomes a Left with code -1 and no longer ends the stream with an
     * error.
     */
    override fun createPost(options: PostRequestOptionsDto, content: String, userIds: List<Long>, location: String?,
                            attachments: List<MediaAttachment>, listener: ProgressListener?): Observable<Either<BasicError, Post2>> =
        Observable.defer {
            repository.sendPost(options, content, userIds, location, attachments.map { upload(it) },
                listener?.let { l -> object : PostFileUploadListener {
                    override fun onProgress(progress: Int) = l.onProgress(progress)
                } })
        }.map { it.toPost2() }.onErrorReturn { Either.Left(BasicError(-1, it.message ?: "", it)) }

    /**
     * Sends only the filter's text and mention ids. On success the response's post is converted to
     * Post2.
     */
    override fun editPost(postId: String, filter: PostFilter, tagColor: Int): Observable<Either<BasicError, Post2>> =
        repository.editPost(postId, UpdatePostRequest(null, emptyList(), filter.text, filter.mentionIds), tagColor)
            .map { result -> result.fold({ Either.Left(it) }, { Either.Right(it.post.toPost2()) }) }

    /**
     * Edits using only the post's text, with null becoming an empty string, no mention ids and tag
     * colour 0.
     */
    override fun editPost(postId: Long, post: Post2): Observable<Either<BasicError, Post2>> =
        editPost(postId.toString(), PostFilter(post.text ?: "", false, null, emptyList()), 0)

    override fun deletePost(postId: String) = repository.deletePost(postId)

    override fun deletePostNotificationBlock(postId: String) = repository.deletePostNotificationBlock(postId)

    /**
     * Builds details from the share link's url. A non-numeric id becomes 0.
     */
    override fun getPostDetails(postId: String): Observable<Either<BasicError, PostDetails>> = repository.getShareLink(postId)
        .map { result -> result.fold({ Either.Left(it) }, { Either.Right(PostDetails(postId.toLongOrNull() ?: 0, it.url)) }) }

    /**
     * Fetches with tag colour 0 and answers the post's text, with null becoming an empty string.
     */
    override fun getPostBody(postId: String): Observable<Either<BasicError, String>> = repository.getSinglePost(postId, 0)
        .map { result -> result.fold({ Either.Left(it) }, { Either.Right(it.text ?: "") }) }

    override fun loadPostPage(threadId: String, page: Int): Observable<Either<BasicError, Post2>> =
        repository.getSinglePost(threadId, 0).map { it.toPost2() }

    override fun loadPostComments(postId: String, page: Int) = unsupported<Post2>()

    override fun loadPostReplies(postId: String, page: Int) = unsupported<Post2>()

    override fun searchPosts(query: String, filter: PostFilter, page: Int) = unsupported<PostStats>()

    override fun isPostSaved(post: Post2) = unsupported<Boolean>()

    override fun fetchPostStatus(postId: String, postStatus: String) = unsupported<PostAction>()

    /**
     * Subscribes on its own, and a null reason is sent as an empty string. A Left goes to
     * errorStream, while a thrown error is swallowed by the empty handler.
     */
    override fun reportPost(postId: String, reason: Int?, page: Int) {
        repository.reportPost(reason?.toString() ?: "", postId).subscribe({ it.fold({ error -> errors.onNext(error) }, {}) }, {})
    }

    override fun markPostRead(postId: String, page: Int) {}

    override fun hasPendingPosts() = false

    override fun getPostUpdates() = updates

    override fun uploadMedia(sessionId: String, filePath: String, fileName: String, pageNumber: Int, totalPageAmount: Int) {}

    override fun errorStream() = errors

    override fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }

    override fun setCacheSize(cacheSize: Int) {
        this.cacheSize = cacheSize
    }
}
