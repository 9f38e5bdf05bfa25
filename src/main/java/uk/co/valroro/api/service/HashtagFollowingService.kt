/*
 * update() reloads the followed hashtags; the last answer stays readable through latest and
 * asObservable.
 */
package uk.co.valroro.api.service

import uk.co.valroro.api.DiscipleApi
import uk.co.valroro.api.response.HashtagFollowingResponse

/** The hashtags the user follows. */
class HashtagFollowingService(private val api: DiscipleApi) : ApiService<Unit, HashtagFollowingResponse>() {
    override fun request(request: Unit) = api.followingHashtags()

    fun update() = update(Unit)
}
