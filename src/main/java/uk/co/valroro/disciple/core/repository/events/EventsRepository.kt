/*
 * Fetches one event by id on the io scheduler. The reply becomes Right with its event, and any
 * failure becomes Left with code -1 and the error's message.
 */
package uk.co.valroro.disciple.core.repository.events

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.Path
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.events.model.entity.Event

/** The artist's events, from the server. */
class EventsRepository(private val api: Api) {

    class EventResponse(val event: Event = Event())

    interface Api {
        @GET("events/{eventId}")
        fun event(@Path("eventId") eventId: String): Observable<EventResponse>
    }

    fun getEvent(eventId: String): Observable<Either<BasicError, Event>> = api.event(eventId)
        .subscribeOn(Schedulers.io())
        .map<Either<BasicError, Event>> { Either.Right(it.event) }
        .onErrorReturn { Either.Left(BasicError(-1, it.message ?: "", it)) }
}
