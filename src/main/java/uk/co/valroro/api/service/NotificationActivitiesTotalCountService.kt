/*
 * Fetches the notification activities total count from the older API through ApiService; update()
 * supplies the Unit request it needs.
 */
package uk.co.valroro.api.service

import uk.co.valroro.api.DiscipleApi
import uk.co.valroro.api.response.NotificationActivitiesTotalCountResponse

class NotificationActivitiesTotalCountService(private val api: DiscipleApi) :
    ApiService<Unit, NotificationActivitiesTotalCountResponse>() {
    override fun request(request: Unit) = api.notificationActivitiesTotalCount()

    fun update() = update(Unit)
}
