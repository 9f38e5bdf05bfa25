package app.api.friendrequests

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response

import uk.co.valroro.disciple.core.service.friendrequests.dto.RequestResponseDto
import uk.co.valroro.disciple.core.service.friendrequests.dto.RequestsResponseDto
import uk.co.valroro.disciple.core.service.friendrequests.dto.SendRequestParamsDto

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Friend request ids are Long while user ids are String. acceptFriendRequest and
 * declineFriendRequest return ResponseBody directly, but cancel, follow, unfollow and unblock wrap theirs in
 * Response<ResponseBody>, so the two groups are unwrapped differently.
 */
interface FriendRequestsApi {

    /**
     * Send a friend request to a user
     */
    fun sendFriendRequest(sendRequestParamsDto: SendRequestParamsDto):
        Observable<Either<BasicError, RequestResponseDto>>

    /**
     * Get incoming and outgoing friend requests
     */
    fun getFriendRequests():
        Observable<Either<BasicError, RequestsResponseDto>>

    /**
     * Accept a friend request for a given friend request id
     */
    fun acceptFriendRequest(friendRequestId: Long):
        Observable<Either<BasicError, ResponseBody>>

    /**
     * Follow user for a given user id
     */
    fun followUser(userId: String):
        Observable<Either<BasicError, Response<ResponseBody>>>

    /**
     * Decline a friend request for a given friend request id
     */
    fun declineFriendRequest(friendRequestId: Long):
        Observable<Either<BasicError, ResponseBody>>

    /**
     * Unblock a user for a given user id
     */
    fun unblockUser(userId: String):
        Observable<Either<BasicError, Response<ResponseBody>>>

    /**
     * Cancel friend request for a friend request id
     */
    fun cancelFriendRequest(friendRequestId: Long):
        Observable<Either<BasicError, Response<ResponseBody>>>

    /**
     * Unfollow user for a user id
     */
    fun unfollowUser(userId: String):
        Observable<Either<BasicError, Response<ResponseBody>>>
}
