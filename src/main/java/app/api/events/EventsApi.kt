package app.api.events

import io.reactivex.Observable

import uk.co.valroro.disciple.core.service.events.dto.EventDto
import uk.co.valroro.disciple.core.service.events.dto.EventsDto

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Endpoints for the events end user functions
 */
interface EventsApi {
    /**
     * Get specific event for a given event id
     */
    fun getEvent(eventId: String): Observable<Either<BasicError, EventDto>>
    /**
     * Get list of events
     */
    fun getEvents(id: String): Observable<Either<BasicError, EventsDto>>
}
