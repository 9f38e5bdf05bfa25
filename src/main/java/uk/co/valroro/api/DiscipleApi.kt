/*
 * Declares the older server endpoints for Retrofit 1.9. Most return RxJava 1 Observables that send
 * their request when subscribed. me and retrieveUploadParameters return plain values, so they
 * block the caller until the answer comes and must not be called on the main thread. Following and
 * unfollowing share one path, told apart by POST and DELETE.
 */
package uk.co.valroro.api

import retrofit.client.Response
import retrofit.http.Body
import retrofit.http.DELETE
import retrofit.http.GET
import retrofit.http.POST
import retrofit.http.Path
import uk.co.valroro.api.response.HashtagFollowingResponse
import uk.co.valroro.api.response.NotificationActivitiesTotalCountResponse
import uk.co.valroro.api.response.StartupResponse
import uk.co.valroro.model.Configuration
import uk.co.valroro.model.User
import uk.co.valroro.model.s3.S3UploadParameters

/**
 * The app server's older API (Retrofit 1.9, RxJava 1).
 */
interface DiscipleApi {
    /** The signed-in user; answered on the calling thread. */
    @GET("/me")
    fun me(): User

    @GET("/startup")
    fun startup(): rx.Observable<StartupResponse>

    @GET("/configuration")
    fun configuration(): rx.Observable<Configuration>

    /**
     * The hashtag fills a path segment, which Retrofit 1 URL-encodes by default.
     */
    @POST("/hashtags/{hashtag}/follow")
    fun followHashtag(@Path("hashtag") hashtag: String, @Body body: String): rx.Observable<Response>

    @DELETE("/hashtags/{hashtag}/follow")
    fun unfollowHashtag(@Path("hashtag") hashtag: String): rx.Observable<Response>

    @GET("/hashtags/following")
    fun followingHashtags(): rx.Observable<HashtagFollowingResponse>

    @GET("/notification_activities/total_count")
    fun notificationActivitiesTotalCount(): rx.Observable<NotificationActivitiesTotalCountResponse>

    /** Where to upload a file of the type; answered on the calling thread. */
    @GET("/uploads/parameters")
    fun retrieveUploadParameters(@retrofit.http.Query("type") type: String): S3UploadParameters

    /**
     * Answers the raw Response rather than a parsed body.
     */
    @POST("/notification_activities/mark_seen")
    fun markNotificationActivitiesSeen(@Body body: String): rx.Observable<Response>
}
