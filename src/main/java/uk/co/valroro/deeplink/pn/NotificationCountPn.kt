/*
 * A silent push carrying counts, with every field defaulting to zero or null.
 */
package uk.co.valroro.deeplink.pn

import android.app.Activity
import uk.co.valroro.api.response.UnreadPostCounts

/**
 * A push that carries the user's notification counts; it has no banner.
 */
class NotificationCountPn(
    val unreadMessages: Int = 0,
    val pendingFriendRequests: Int = 0,
    val unreadPostCounts: UnreadPostCounts? = null
) : BasePn() {
    override fun message(): String? = null

    /**
     * Tapping does nothing; GcmReceiverNew sends this kind to the count subject rather than the
     * message subject.
     */
    override fun handle(activity: Activity, data: Any?, fromBackground: Boolean) {}
}
