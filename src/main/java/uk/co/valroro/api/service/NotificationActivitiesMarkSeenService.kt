/*
 * update() posts the mark-seen request with an empty body; the raw Response then comes on
 * asObservable.
 */
package uk.co.valroro.api.service

import retrofit.client.Response
import uk.co.valroro.api.DiscipleApi

/** Marks every notification-centre activity seen. */
class NotificationActivitiesMarkSeenService(private val api: DiscipleApi) : ApiService<Unit, Response>() {
    override fun request(request: Unit) = api.markNotificationActivitiesSeen("")

    fun update() = update(Unit)
}
