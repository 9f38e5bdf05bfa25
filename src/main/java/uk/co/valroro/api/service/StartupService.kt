/*
 * Fetches startup data from the older API; the request takes no input, so update() passes Unit to
 * ApiService's update.
 */
package uk.co.valroro.api.service

import uk.co.valroro.api.DiscipleApi
import uk.co.valroro.api.response.StartupResponse

class StartupService(private val api: DiscipleApi) : ApiService<Unit, StartupResponse>() {
    override fun request(request: Unit) = api.startup()

    fun update() = update(Unit)

    /** The latest startup data, or an empty one before it came. */
    val startupResponse: StartupResponse get() = latest ?: StartupResponse()
}
