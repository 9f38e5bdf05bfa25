/*
 * The server's list of followed hashtags, empty by default.
 */
package uk.co.valroro.api.response

import uk.co.valroro.model.HashtagSearchItem

class HashtagFollowingResponse(val hashtags: List<HashtagSearchItem> = emptyList())
