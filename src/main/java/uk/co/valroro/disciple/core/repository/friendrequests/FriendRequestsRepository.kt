package uk.co.valroro.disciple.core.repository.friendrequests

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import uk.co.community.app.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.FriendsListResponseDto

/** The friend requests the user has received and not answered. */
class FriendRequestsRepository(private val api: Api) {

    interface Api {
        @GET("friend_requests")
        fun pending(): Observable<FriendsListResponseDto>
    }

    fun pendingRequests(): Observable<Either<BasicError, List<Friend>>> = api.pending()
        .subscribeOn(Schedulers.io())
        .map<Either<BasicError, List<Friend>>> { dto -> Either.Right(dto.friendships.map { Friend(it.friend.id, it.friend.displayName) }) }
        .onErrorReturn { Either.Left(BasicError(-1, it.message ?: "", it)) }
}
