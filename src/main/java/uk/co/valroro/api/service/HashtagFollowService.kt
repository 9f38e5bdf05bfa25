package uk.co.valroro.api.service

import retrofit.client.Response
import uk.co.valroro.api.DiscipleApi

/**
 * Follows the hashtag passed to update, sending an empty body; a null hashtag becomes an empty
 * string.
 */
class HashtagFollowService(private val api: DiscipleApi) : ApiService<String?, Response>() {
    override fun request(request: String?) = api.followHashtag(request ?: "", "")
}
