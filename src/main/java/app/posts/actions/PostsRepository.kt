/*
 * Declares the posts backend that PostServiceImpl wraps. Single-post calls answer with Observables
 * of Either, one per call. getOneFeed, getWallPosts, getPostsWithHashtag, getRecentPostsByAuthor
 * and nextPage return nothing and report only through the two subjects. Because PublishSubject
 * does not replay, a caller must subscribe to listData and listError before starting a load, or it
 * misses the page. tagColor is passed through most calls, and PostServiceImpl always passes 0.
 */
package app.posts.actions

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.list.EndlessListManager
import uk.co.valroro.disciple.core.kernel.model.entity.Report
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostRequest
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostResponse
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto

/**
 * Posts and their lists: the lists load into listData (errors into listError), the single-post
 * calls answer with Either.
 */
interface PostsRepository {
    fun listError(): PublishSubject<BasicError>
    fun listData(): PublishSubject<EndlessList<Post>>
    fun deletePost(postId: String): Observable<Either<BasicError, String>>
    fun deletePostNotificationBlock(postId: String): Observable<Either<BasicError, String>>
    fun createPostNotificationBlock(postId: String): Observable<Either<BasicError, String>>
    fun getShareLink(postId: String): Observable<Either<BasicError, ShareLink>>
    fun createLike(postId: String, tagColor: Int): Observable<Either<BasicError, Post>>
    fun deleteLike(postId: String, tagColor: Int): Observable<Either<BasicError, Post>>
    fun getSinglePost(postId: String, tagColor: Int): Observable<Either<BasicError, Post>>
    fun getPostsWithHashtag(text: String, tagColor: Int)
    fun getPostNotificationBlock(post: Post): Observable<Either<BasicError, Boolean>>
    fun getOneFeed(tagColor: Int)
    fun getRecentPostsByAuthor(userId: String, limit: Int?, tagColor: Int)
    fun getWallPosts(wall: String, sortType: String, assetType: String, tagColor: Int, size: Int)
    fun nextPage(tagColor: Int)
    /**
     * This overload also receives the caller's EndlessListManager<Post> for the next page.
     */
    fun nextPage(tagColor: Int, endlessManager: EndlessListManager<Post>)
    /**
     * Tells whether nextPage has another page to load.
     */
    fun hasNextPage(): Boolean
    fun reportPost(reason: String, postId: String): Observable<Either<BasicError, Report>>
    fun voteOnPoll(questionId: Long, post: Post): Observable<Either<BasicError, Post>>
    /**
     * PostServiceImpl reads the post out of the UpdatePostResponse.
     */
    fun editPost(postId: String, request: UpdatePostRequest, tagColor: Int): Observable<Either<BasicError, UpdatePostResponse>>
    /**
     * Takes upload files that are already prepared, which PostServiceImpl builds with its upload
     * function, plus an optional progress listener.
     */
    fun sendPost(postRequestOptionsDto: PostRequestOptionsDto, post: String, mentions: List<Long>, externalUrl: String?,
                 uploadFiles: List<UploadMediaFile>, postListener: PostFileUploadListener?): Observable<Either<BasicError, Post>>
}
