package app.api.friends

import io.reactivex.Observable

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
    fun getFriends(userId: Long): Observable<Either<BasicError, FriendsDto>>

    /**
     * Get followed users of a specific user
     */
    fun getFollowedUsers(userId: Long): Observable<Either<BasicError, FriendsDto>>

    /**
     * Get the users the specific user is following
     */
    fun getFollowingUsers(userId: Long): Observable<Either<BasicError, FriendsDto>>

    /**
     * Go to the next page of users
     */
    fun nextPage(nextUrl: String): Observable<Either<BasicError, FriendsDto>>
}
