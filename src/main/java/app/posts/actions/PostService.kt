/*
 * Defines the contract for loading, searching, creating, editing, reporting and deleting posts.
 * Most calls return an RxJava Observable of Either, with a BasicError on the left and the result
 * on the right, so callers handle failure as a value. A few calls return nothing, so their outcome
 * is not handed back to the caller. Two PublishSubjects carry pushed post lists and errors.
 */
package app.posts.actions

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import app.client.core.data.domain.common.result.value.PostAction
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post2
import uk.co.valroro.disciple.core.repository.posts.model.entity.PostDetails
import app.client.core.data.domain.service.posts.model.params.PostFilter
import uk.co.valroro.disciple.core.repository.posts.model.stats.PostStats
import app.client.core.data.domain.service.posts.model.params.MediaAttachment

interface PostService {

  /**
   * Threads, comments and replies are each fetched one page at a time by page number.
   */
  fun loadPostPage(threadId: String, page: Int): Observable<Either<BasicError, Post2>>

  fun loadPostComments(postId: String, page: Int): Observable<Either<BasicError, Post2>>

  fun loadPostReplies(postId: String, page: Int): Observable<Either<BasicError, Post2>>

  fun searchPosts(query: String, filter: PostFilter, page: Int): Observable<Either<BasicError, PostStats>>

  fun getPostBody(postId: String): Observable<Either<BasicError, String>>

  /**
   * Both the location and the progress listener are nullable, so a caller may pass neither.
   */
  fun createPost(
    options: PostRequestOptionsDto,
    content: String, userIds: List<Long>, location: String?, attachments: List<MediaAttachment>,
    listener: ProgressListener?
  ): Observable<Either<BasicError, Post2>>

  /**
   * This overload takes a numeric id and a whole Post2, unlike the String-id overload below.
   */
  fun editPost(postId: Long, post: Post2): Observable<Either<BasicError, Post2>>

  /**
   * Saves the edited text and mentions of a post; tagColor colours its tags.
   */
  fun editPost(postId: String, filter: PostFilter, tagColor: Int): Observable<Either<BasicError, Post2>>

  /**
   * The reason is nullable, and nothing is returned to show whether the report succeeded.
   */
  fun reportPost(postId: String, reason: Int?, page: Int)

  fun markPostRead(postId: String, page: Int)

  fun isPostSaved(post: Post2): Observable<Either<BasicError, Boolean>>

  fun getPostDetails(postId: String): Observable<Either<BasicError, PostDetails>>

  fun deletePost(postId: String): Observable<Either<BasicError, String>>

  fun fetchPostStatus(postId: String, postStatus: String): Observable<Either<BasicError, PostAction>>

  fun hasPendingPosts(): Boolean

  /**
   * A PublishSubject does not replay, so subscribers see only lists emitted after they subscribe.
   */
  fun getPostUpdates(): PublishSubject<EndlessList<Post2>>

  fun uploadMedia(sessionId: String, filePath: String, fileName: String, pageNumber: Int, totalPageAmount: Int)

  /**
   * This stream does not replay either, so an error emitted before subscribing is not seen.
   */
  fun errorStream(): PublishSubject<BasicError>

  fun setPageSize(pageSize: Int)

  fun setCacheSize(cacheSize: Int)

  fun deletePostNotificationBlock(postId: String): Observable<Either<BasicError, String>>
}
