package app.api.events

import l.b.g_2

import uk.co.valroro.disciple.core.service.events.dto.EventDto
import uk.co.valroro.disciple.core.service.events.dto.EventsDto

import app.common.Either
import app.common.errors.basic.BasicError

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
