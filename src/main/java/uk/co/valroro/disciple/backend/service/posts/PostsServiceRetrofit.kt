/*
 * Declares the posts server's endpoints for Retrofit 2. Each method's annotations give the HTTP
 * verb and a path relative to the base URL, with {name} segments filled from @Path arguments.
 * Methods returning Observable are adapted by the RxJava 2 adapter, send their request when
 * subscribed and fail with HttpException on a non-2xx reply. The two methods returning a plain DTO
 * go through SynchronousCallAdapterFactory and block the calling thread.
 */
package uk.co.valroro.disciple.backend.service.posts

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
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

/**
 * The posts server's HTTP API. getLikes and getPollVotes answer synchronously.
 */
interface PostsServiceRetrofit {
    @POST("posts/{postId}/reports")
    fun reportPost(@Path("postId") postId: String, @Body body: ReportRequestDto): Observable<ReportResponseDto>

    @POST("likes/{likeableType}/{likeableId}")
    fun createLike(@Path("likeableType") likeableType: String, @Path("likeableId") likeableId: String, @Body body: String): Observable<ResponseBody>

    @POST("posts/{postId}/notification_block")
    fun createPostNotificationBlock(@Path("postId") postId: String, @Body body: String): Observable<ResponseBody>

    @POST("posts/{postId}/share_link")
    fun getShareLink(@Path("postId") postId: String, @Body body: String): Observable<PostShareLinkResponseDto>

    @DELETE("posts/{postId}")
    fun deletePost(@Path("postId") postId: String): Observable<ResponseBody>

    @DELETE("posts/{postId}/notification_block")
    fun deletePostNotificationBlock(@Path("postId") postId: String): Observable<ResponseBody>

    /**
     * Returning Response lets the caller read the status code: a non-2xx reply is emitted as a
     * Response instead of failing the Observable.
     */
    @DELETE("likes/{likeableType}/{likeableId}")
    fun deleteLike(@Path("likeableType") likeableType: String, @Path("likeableId") likeableId: String): Observable<Response<ResponseBody>>

    /**
     * The request DTO is serialized with the snake_case Gson that this Retrofit is built with.
     */
    @POST("posts")
    fun createPost(@Body request: CreatePostRequestDto): Observable<PostResponseDto>

    @POST("poll_questions/{questionId}/votes")
    fun voteOnPoll(@Path("questionId") questionId: String, @Body body: String): Observable<PollVoteResponseDto>

    @PUT("posts/{postId}")
    fun editPost(@Path("postId") postId: String, @Body body: CreatePostRequestDto): Observable<CreatePostResponseDto>

    /**
     * Retrofit repeats an array query once per element: ids 4 and 9 give ids[]=4&ids[]=9, with the
     * brackets URL-encoded. It runs on the caller's thread, so it must not be called on Android's
     * main thread.
     */
    @GET("likes/{likeableType}")
    fun getLikes(@Path("likeableType") likeableType: String, @Query("ids[]") vararg ids: Long): LikesResponseDto

    @GET("feed")
    fun getOneFeed(): Observable<PostsResponseDto>

    @GET("poll_votes")
    fun getPollVotes(@Query("ids[]") ids: LongArray): PollVotesResponseDto

    @GET("posts/{postId}")
    fun getPost(@Path("postId") postId: String): Observable<PostResponseDto>

    @GET("posts/{postId}/notification_block")
    fun getPostNotificationBlock(@Path("postId") postId: String): Observable<NotificationBlockResponseDto>

    @GET("hashtags/{text}/posts")
    fun getPostsWithHashtag(@Path("text") text: String): Observable<PostsResponseDto>

    /**
     * A null limit leaves the query parameter out.
     */
    @GET("users/{userId}/posts")
    fun getRecentPostsByAuthor(@Path("userId") userId: String, @Query("limit") limit: Int?): Observable<PostsResponseDto>

    @GET("walls/{wall}/posts")
    fun getWallPosts(@Path("wall") wall: String, @Query("sort") sortType: String, @Query("asset_type") assetType: String): Observable<PostsResponseDto>

    /**
     * url is a full next-page address; an absolute URL replaces the base URL for this call.
     */
    @GET
    fun nextPage(@Url url: String): Observable<PostsResponseDto>

    @GET("uploads/parameters")
    fun retrieveUploadParameters(): Observable<S3UploadParametersDto>
}
