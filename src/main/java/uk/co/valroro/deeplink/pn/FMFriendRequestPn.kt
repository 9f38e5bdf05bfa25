/*
 * A friend-request push whose banner is its text, which may be null.
 */
package uk.co.valroro.deeplink.pn

import android.app.Activity
import app.helpers.ConversationNavigator

/** Someone asked to be the user's friend. */
class FMFriendRequestPn(val text: String?) : BasePn() {
    override fun message() = text

    /**
     * Opens the inbox whatever the data or origin of the push.
     */
    override fun handle(activity: Activity, data: Any?, fromBackground: Boolean) = ConversationNavigator(activity).openInbox()
}
