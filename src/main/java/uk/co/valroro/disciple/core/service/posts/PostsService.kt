/*
 * Declares the posts server's calls. Single actions return a stream of Either, so a failure
 * arrives as a Left value. Feed reads such as getOneFeed, getWallPosts, getPostsWithHashtag and
 * nextPage return the raw response stream, so their failures come through onError. getLikes,
 * getPollVotes and uploadMediaFile return their result directly, so the caller waits until it is
 * ready.
 */
package uk.co.valroro.disciple.core.service.posts

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.NotificationBlockResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.LikesResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PollVoteResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PollVotesResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostShareLinkResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostsResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileResultDto

/**
 * The posts server's calls, as the repository uses them.
 */
interface PostsService {
    fun reportPost(request: ReportRequestDto): Observable<Either<BasicError, ReportResponseDto>>
    fun createLike(postId: String): Observable<Either<BasicError, ResponseBody>>
    /**
     * Creating and deleting a notification block pair with getPostNotificationBlock, whose answer
     * says whether a block is set.
     */
    fun createPostNotificationBlock(postId: String): Observable<Either<BasicError, ResponseBody>>
    fun getShareLink(postId: String): Observable<Either<BasicError, PostShareLinkResponseDto>>
    fun deletePost(postId: String): Observable<Either<BasicError, ResponseBody>>
    fun deletePostNotificationBlock(postId: String): Observable<Either<BasicError, ResponseBody>>
    /**
     * Only deleteLike wraps its body in a retrofit2 Response, which also gives the caller the HTTP
     * status.
     */
    fun deleteLike(postId: String): Observable<Either<BasicError, Response<ResponseBody>>>
    fun createPost(request: CreatePostRequestDto): Observable<Either<BasicError, PostResponseDto>>
    fun voteOnPoll(questionId: String): Observable<Either<BasicError, PollVoteResponseDto>>
    /**
     * Edit reuses the create request shape, but its answer's post is nullable, unlike
     * createPost's.
     */
    fun editPost(postId: String, request: CreatePostRequestDto): Observable<Either<BasicError, CreatePostResponseDto>>
    fun getLikes(likeableType: String, ids: LongArray): LikesResponseDto
    fun getOneFeed(): Observable<PostsResponseDto>
    fun getPollVotes(ids: LongArray): PollVotesResponseDto
    fun getPost(postId: String): Observable<Either<BasicError, PostResponseDto>>
    fun getPostNotificationBlock(postId: String): Observable<Either<BasicError, NotificationBlockResponseDto>>
    fun getPostsWithHashtag(text: String): Observable<PostsResponseDto>
    fun getRecentPostsByAuthor(userId: String, limit: Int?): Observable<PostsResponseDto>
    fun getWallPosts(wall: String, sortType: String, assetType: String): Observable<PostsResponseDto>
    /**
     * url is a full next-page link, such as the one PostsResponseDto.meta.next carries.
     */
    fun nextPage(url: String): Observable<PostsResponseDto>
    fun retrieveUploadParameters(): Observable<Either<BasicError, S3UploadParametersDto>>
    /**
     * uploadParametersDto is the value that retrieveUploadParameters delivered, so that call must
     * come first. The upload returns its Either directly and reports progress through onProgress
     * while it runs.
     */
    fun uploadMediaFile(uploadParametersDto: S3UploadParametersDto, uploadMediaFileDto: UploadMediaFileDto,
                        onProgress: (Double) -> Unit): Either<BasicError, UploadMediaFileResultDto>
}
