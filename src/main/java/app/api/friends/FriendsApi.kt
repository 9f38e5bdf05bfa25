package app.api.friends

import io.reactivex.Observable as g_2

import uk.co.valroro.disciple.core.service.friendsandfollowings.dto.FriendsDto

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * User ids are Long here. One nextPage call serves all three lists, since each returns FriendsDto.
 */
interface FriendsApi {

    /**
     * Get friends of a specific user
     */
    fun getFriends(userId: Long): g_2<Either<BasicError, FriendsDto>>

    /**
     * Get followed users of a specific user
     */
    fun getFollowedUsers(userId: Long): g_2<Either<BasicError, FriendsDto>>

    /**
     * Get the users the specific user is following
     */
    fun getFollowingUsers(userId: Long): g_2<Either<BasicError, FriendsDto>>

    /**
     * Go to the next page of users
     */
    fun nextPage(nextUrl: String): g_2<Either<BasicError, FriendsDto>>
}
