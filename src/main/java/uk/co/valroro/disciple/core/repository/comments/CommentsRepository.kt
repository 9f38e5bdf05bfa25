/*
 * Declares what a comments screen asks of its store. The two page loads return nothing and deliver
 * through the shared stream, and each other call returns its own stream with one result.
 */
package uk.co.valroro.disciple.core.repository.comments

import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.comments.model.Comment
import uk.co.valroro.disciple.core.repository.comments.model.CommentReplies
import uk.co.valroro.disciple.core.repository.comments.model.CreateCommentResponse

/**
 * An article's comments: loads go to observeComments() (oldest first), the single calls answer
 * with Either.
 */
interface CommentsRepository {
    fun loadComments(articleId: String, color: Int)
    fun loadNextPage(color: Int)
    fun observeComments(): Observable<List<Comment>>
    /**
     * Returns the set last received, with ids as strings; in CommentsRepositoryImpl it is empty
     * until a page has loaded.
     */
    fun blockedUserIds(): Set<String>
    fun loadReplies(commentId: String, color: Int): Observable<Either<BasicError, CommentReplies>>
    /**
     * nextPage is the full link from CommentReplies.nextPage, not a page number.
     */
    fun loadMoreReplies(nextPage: String, commentId: String, color: Int): Observable<Either<BasicError, CommentReplies>>
    fun createComment(articleId: String, text: String, parentId: String?, media: List<String>): Observable<Either<BasicError, CreateCommentResponse>>
    fun editComment(commentId: String, text: String): Observable<Either<BasicError, CreateCommentResponse>>
    fun deleteComment(id: String): Observable<Either<BasicError, String>>
    fun likeComment(id: String, like: Boolean): Observable<Either<BasicError, Comment>>
    fun reportComment(id: String, reason: String): Observable<Either<BasicError, String>>
}
