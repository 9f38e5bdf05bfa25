/*
 * Loads an article's comments page by page on the io scheduler and merges them by id into one map.
 * After every page it publishes the whole list, sorted by numeric id, and keeps that page's next
 * link and blocked user ids. Replies, create, edit, delete, like and report go straight to the
 * server, and either() wraps each one into a stream of Left error or Right result. loadComments
 * has to run first, since loadNextPage only follows a link that a loaded page left behind.
 */
package uk.co.valroro.disciple.core.repository.comments

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Url
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.entity.Hashtag
import uk.co.valroro.disciple.core.kernel.model.entity.Mention
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.comments.model.Comment
import uk.co.valroro.disciple.core.repository.comments.model.CommentReplies
import uk.co.valroro.disciple.core.repository.comments.model.CreateCommentResponse

/** The comments of an article, over the server (Retrofit 2). */
class CommentsRepositoryImpl(private val api: Api) : CommentsRepository {

    class AuthorDto(val id: Long = 0, val displayName: String? = null)
    class CommentDto(
        val id: Long = 0, val text: String = "", val author: AuthorDto = AuthorDto(), val parentId: Long? = null,
        val likesCount: Int = 0, val liked: Boolean = false, val repliesCount: Int = 0, val media: List<String> = emptyList()
    )
    class MetaDto(val next: String? = null)
    /**
     * blockedUserIds arrives as numbers and is kept as strings, like every id a Comment holds.
     */
    class CommentsDto(val comments: List<CommentDto> = emptyList(), val meta: MetaDto = MetaDto(), val blockedUserIds: List<Long> = emptyList())
    class CommentResponseDto(val comment: CommentDto = CommentDto(), val replies: CommentsDto? = null, val isUploading: Boolean? = null)
    class CreateCommentDto(val text: String, val parentId: String?, val media: List<String>)
    class EditCommentDto(val text: String)
    class ReportDto(val reason: String)

    interface Api {
        @GET("articles/{articleId}/comments")
        fun comments(@Path("articleId") articleId: String): Observable<CommentsDto>

        @GET
        fun page(@Url url: String): Observable<CommentsDto>

        @GET("comments/{commentId}/replies")
        fun replies(@Path("commentId") commentId: String): Observable<CommentsDto>

        @POST("articles/{articleId}/comments")
        fun create(@Path("articleId") articleId: String, @Body body: CreateCommentDto): Observable<CommentResponseDto>

        @PUT("comments/{commentId}")
        fun edit(@Path("commentId") commentId: String, @Body body: EditCommentDto): Observable<CommentResponseDto>

        @DELETE("comments/{commentId}")
        fun delete(@Path("commentId") commentId: String): Observable<ResponseBody>

        @POST("likes/comments/{commentId}")
        fun like(@Path("commentId") commentId: String, @Body body: String): Observable<CommentResponseDto>

        @DELETE("likes/comments/{commentId}")
        fun unlike(@Path("commentId") commentId: String): Observable<CommentResponseDto>

        @POST("comments/{commentId}/reports")
        fun report(@Path("commentId") commentId: String, @Body body: ReportDto): Observable<ResponseBody>
    }

    /**
     * A PublishSubject, so a subscriber sees only the lists published after it subscribes.
     */
    private val comments = PublishSubject.create<List<Comment>>()
    /**
     * Keyed by id string and used as the lock in show; a comment that is loaded again replaces its
     * earlier entry.
     */
    private val loaded = LinkedHashMap<String, Comment>()
    private var next: String? = null
    /**
     * Written on the io thread and read by blockedUserIds from any thread; each page replaces the
     * whole set rather than adding to it.
     */
    @Volatile
    private var blocked: Set<String> = emptySet()

    private fun map(dto: CommentDto): Comment = Comment(dto.id.toString(), dto.text, Comment.Author(dto.author.id.toString(), dto.author.displayName),
        dto.parentId?.toString(), dto.likesCount, dto.liked, if (dto.repliesCount > 0) CommentReplies(emptyList(), null) else null,
        dto.media.map { Comment.Media(it) },
        Regex("@(\\w+)").findAll(dto.text).map { Mention(0, it.groupValues[1]) }.toList(),
        Regex("#(\\w+)").findAll(dto.text).map { Hashtag(it.groupValues[1]) }.toList())

    private fun replies(dto: CommentsDto) = CommentReplies(dto.comments.map { map(it) }, dto.meta.next)

    /**
     * Runs on io. Any error becomes Left with code -1 and the error's message, or "" when it has
     * none, and the stream then completes instead of failing.
     */
    private fun <T> Observable<T>.either(): Observable<Either<BasicError, T>> = subscribeOn(Schedulers.io())
        .map<Either<BasicError, T>> { Either.Right(it) }
        .onErrorReturn { Either.Left(BasicError(-1, it.message ?: "", it)) }

    /**
     * When replace is true, everything loaded earlier is dropped before the page is merged. Either
     * way the list is sorted by id as a number, so ids "9" and "10" come out 9 then 10, not "10"
     * first as a text sort would give.
     */
    private fun show(page: Observable<CommentsDto>, replace: Boolean) {
        // On failure the current list is published again unchanged, so observers never receive an
        // error and the subject stays open.
        page.subscribeOn(Schedulers.io()).subscribe({ dto ->
            synchronized(loaded) {
                if (replace) loaded.clear()
                dto.comments.forEach { loaded[it.id.toString()] = map(it) }
                next = dto.meta.next
                blocked = dto.blockedUserIds.map { it.toString() }.toSet()
                comments.onNext(loaded.values.sortedBy { it.id.toLong() })
            }
        }, { comments.onNext(synchronized(loaded) { loaded.values.sortedBy { it.id.toLong() } }) })
    }

    override fun loadComments(articleId: String, color: Int) = show(api.comments(articleId), true)

    override fun loadNextPage(color: Int) {
        // Does nothing while next is null, which is the case before any load and after a page
        // whose meta had no next link.
        next?.let { show(api.page(it), false) }
    }

    override fun observeComments(): Observable<List<Comment>> = comments

    override fun blockedUserIds() = blocked

    override fun loadReplies(commentId: String, color: Int) = api.replies(commentId).map { replies(it) }.either()

    override fun loadMoreReplies(nextPage: String, commentId: String, color: Int) = api.page(nextPage).map { replies(it) }.either()

    /**
     * parentId is taken from the comment the server returned, not from the request.
     */
    private fun response(dto: CommentResponseDto) = CreateCommentResponse(map(dto.comment), dto.replies?.let { replies(it) },
        dto.comment.parentId?.toString(), dto.isUploading)

    override fun createComment(articleId: String, text: String, parentId: String?, media: List<String>) =
        api.create(articleId, CreateCommentDto(text, parentId, media)).map { response(it) }.either()

    override fun editComment(commentId: String, text: String) = api.edit(commentId, EditCommentDto(text)).map { response(it) }.either()

    /**
     * The response body is dropped, and success answers with the id that was passed in;
     * reportComment does the same.
     */
    override fun deleteComment(id: String) = api.delete(id).map { id }.either()

    override fun likeComment(id: String, like: Boolean) = (if (like) api.like(id, "") else api.unlike(id)).map { map(it.comment) }.either()

    override fun reportComment(id: String, reason: String) = api.report(id, ReportDto(reason)).map { id }.either()
}
