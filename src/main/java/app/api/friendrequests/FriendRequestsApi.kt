package app.api.friendrequests

import io.reactivex.Observable as g_2

import okhttp3.ResponseBody as g0

import retrofit2.Response as q_2

import uk.co.valroro.disciple.core.service.friendrequests.dto.RequestResponseDto
import uk.co.valroro.disciple.core.service.friendrequests.dto.RequestsResponseDto
import uk.co.valroro.disciple.core.service.friendrequests.dto.SendRequestParamsDto

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Friend request ids are Long while user ids are String. acceptFriendRequest and
 * declineFriendRequest return g0 directly, but cancel, follow, unfollow and unblock wrap theirs in
 * q_2<g0>, so the two groups are unwrapped differently.
 */
interface FriendRequestsApi {

    /**
     * Send a friend request to a user
     */
    fun sendFriendRequest(sendRequestParamsDto: SendRequestParamsDto):
        g_2<Either<BasicError, RequestResponseDto>>

    /**
     * Get incoming and outgoing friend requests
     */
    fun getFriendRequests():
        g_2<Either<BasicError, RequestsResponseDto>>

    /**
     * Accept a friend request for a given friend request id
     */
    fun acceptFriendRequest(friendRequestId: Long):
        g_2<Either<BasicError, g0>>

    /**
     * Follow user for a given user id
     */
    fun followUser(userId: String):
        g_2<Either<BasicError, q_2<g0>>>

    /**
     * Decline a friend request for a given friend request id
     */
    fun declineFriendRequest(friendRequestId: Long):
        g_2<Either<BasicError, g0>>

    /**
     * Unblock a user for a given user id
     */
    fun unblockUser(userId: String):
        g_2<Either<BasicError, q_2<g0>>>

    /**
     * Cancel friend request for a friend request id
     */
    fun cancelFriendRequest(friendRequestId: Long):
        g_2<Either<BasicError, q_2<g0>>>

    /**
     * Unfollow user for a user id
     */
    fun unfollowUser(userId: String):
        g_2<Either<BasicError, q_2<g0>>>
}
