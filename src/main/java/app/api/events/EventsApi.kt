package app.api.events

import io.reactivex.Observable as g_2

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
    fun getEvent(eventId: String): g_2<Either<BasicError, EventDto>>
    /**
     * Get list of events
     */
    fun getEvents(id: String): g_2<Either<BasicError, EventsDto>>
}
