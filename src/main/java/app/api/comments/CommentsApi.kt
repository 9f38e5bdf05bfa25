package app.api.comments

import io.reactivex.Observable as g_2

import okhttp3.ResponseBody as g0

import retrofit2.Response as q_2

import uk.co.valroro.disciple.core.service.comments.dto.CommentRepliesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentsLikesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentsResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentRequestDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.ReportCommentRequestDto
import uk.co.valroro.disciple.core.service.comments.dto.ReportCommentResponseDto

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * getLikes is the only member here not wrapped in g_2 and Either, so it returns the DTO directly
 * and its failures cannot arrive as BasicError. likeComment wraps its result in q_2<g0>, while
 * unlikeComment and deleteComment return g0 directly, so callers must unwrap them differently.
 * editComment reuses CreateCommentRequestDto. nextPage and repliesNextPage take a single string in
 * place of the ids used for the first page.
 */
interface CommentsApi {
    /**
     * Get a comment and it's details
     */
    fun getComment(commentId: String): g_2<Either<BasicError, CommentResponseDto>>
    /**
     * Get a comments replies
     */
    fun getReplies(commentId: String): g_2<Either<BasicError, CommentRepliesResponseDto>>
    /**
     * Get comments of a post
     */
    fun getComments(postId: String, step: String): g_2<Either<BasicError, CommentsResponseDto>>
    /**
     * Get comment likes
     */
    fun getLikes(commentId: String, ids: LongArray): CommentsLikesResponseDto
    /**
     * Get another page of comments
     */
    fun nextPage(nextUrl: String): g_2<Either<BasicError, CommentsResponseDto>>
    /**
     * Get another page of comment replies
     */
    fun repliesNextPage(nexturl: String): g_2<Either<BasicError, CommentRepliesResponseDto>>

    /**
     * Report a comment
     */
    fun reportComment(reportCommentRequest: ReportCommentRequestDto):
        g_2<Either<BasicError, ReportCommentResponseDto>>

    /**
     * Create a comment on a post
     */
    fun createComment(
        postId: String,
        userId: String,
        createCommentRequest: CreateCommentRequestDto
    ):
        g_2<Either<BasicError, CreateCommentResponseDto>>
    /**
     * Reply to a comment
     */
    fun replyToComment(
        postId: String,
        commentId: String,
        userId: String,
        createCommentRequest: CreateCommentRequestDto
    ):
        g_2<Either<BasicError, CreateCommentResponseDto>>
    /**
     * Edit a comment
     */
    fun editComment(
        commentId: String,
        editCommentReuestDto: CreateCommentRequestDto
    ):
        g_2<Either<BasicError, CreateCommentResponseDto>>
    /**
     * Like a comment
     */
    fun likeComment(commentId: String): g_2<Either<BasicError, q_2<g0>>>
    /**
     * Unlike a comment
     */
    fun unlikeComment(commentId: String): g_2<Either<BasicError, g0>>
    /**
     * Delete a comment
     */
    fun deleteComment(commentId: String): g_2<Either<BasicError, g0>>
}
