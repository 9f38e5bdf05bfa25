package app.api.comments

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response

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
 * getLikes is the only member here not wrapped in Observable and Either, so it returns the DTO directly
 * and its failures cannot arrive as BasicError. likeComment wraps its result in Response<ResponseBody>, while
 * unlikeComment and deleteComment return ResponseBody directly, so callers must unwrap them differently.
 * editComment reuses CreateCommentRequestDto. nextPage and repliesNextPage take a single string in
 * place of the ids used for the first page.
 */
interface CommentsApi {
    /**
     * Get a comment and it's details
     */
    fun getComment(commentId: String): Observable<Either<BasicError, CommentResponseDto>>
    /**
     * Get a comments replies
     */
    fun getReplies(commentId: String): Observable<Either<BasicError, CommentRepliesResponseDto>>
    /**
     * Get comments of a post
     */
    fun getComments(postId: String, step: String): Observable<Either<BasicError, CommentsResponseDto>>
    /**
     * Get comment likes
     */
    fun getLikes(commentId: String, ids: LongArray): CommentsLikesResponseDto
    /**
     * Get another page of comments
     */
    fun nextPage(nextUrl: String): Observable<Either<BasicError, CommentsResponseDto>>
    /**
     * Get another page of comment replies
     */
    fun repliesNextPage(nexturl: String): Observable<Either<BasicError, CommentRepliesResponseDto>>

    /**
     * Report a comment
     */
    fun reportComment(reportCommentRequest: ReportCommentRequestDto):
        Observable<Either<BasicError, ReportCommentResponseDto>>

    /**
     * Create a comment on a post
     */
    fun createComment(
        postId: String,
        userId: String,
        createCommentRequest: CreateCommentRequestDto
    ):
        Observable<Either<BasicError, CreateCommentResponseDto>>
    /**
     * Reply to a comment
     */
    fun replyToComment(
        postId: String,
        commentId: String,
        userId: String,
        createCommentRequest: CreateCommentRequestDto
    ):
        Observable<Either<BasicError, CreateCommentResponseDto>>
    /**
     * Edit a comment
     */
    fun editComment(
        commentId: String,
        editCommentReuestDto: CreateCommentRequestDto
    ):
        Observable<Either<BasicError, CreateCommentResponseDto>>
    /**
     * Like a comment
     */
    fun likeComment(commentId: String): Observable<Either<BasicError, Response<ResponseBody>>>
    /**
     * Unlike a comment
     */
    fun unlikeComment(commentId: String): Observable<Either<BasicError, ResponseBody>>
    /**
     * Delete a comment
     */
    fun deleteComment(commentId: String): Observable<Either<BasicError, ResponseBody>>
}
