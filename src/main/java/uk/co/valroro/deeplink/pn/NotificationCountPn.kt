package uk.co.valroro.deeplink.pn

import uk.co.valroro.api.response.UnreadPostCounts

/**
 * A push that carries the user's notification counts.
 */
class NotificationCountPn(
    val unreadMessages: Int = 0,
    val pendingFriendRequests: Int = 0,
    val unreadPostCounts: UnreadPostCounts? = null
)
