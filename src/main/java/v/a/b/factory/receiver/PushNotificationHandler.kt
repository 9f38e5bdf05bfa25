/*
 * Maps a push payload Bundle to a BasePn chosen by its "type" string, reading each kind's fields
 * from string extras.
 */
package v.a.b.factory.receiver

import android.os.Bundle
import uk.co.valroro.api.response.UnreadPostCounts
import uk.co.valroro.deeplink.pn.BasePn
import uk.co.valroro.deeplink.pn.FMFriendRequestPn
import uk.co.valroro.deeplink.pn.FMMessagePn
import uk.co.valroro.deeplink.pn.GenericPn
import uk.co.valroro.deeplink.pn.LivePn
import uk.co.valroro.deeplink.pn.NotificationCountPn

/**
 * Turns a push's payload (its "type" and fields) into its Pn kind: "message", "friend_request",
 * "generic", "live" or "count".
 */
class PushNotificationHandler {
    fun toPn(extras: Bundle?): BasePn? {
        // A null bundle yields null, as does a missing or unknown type.
        extras ?: return null
        // text is read once and shared by every kind; "message" turns missing fields into empty
        // strings, while the other kinds pass a null text through.
        val text = extras.getString("text")
        // For "count", the values arrive as strings: "5" becomes 5, and a missing or non-numeric
        // value becomes 0.
        return when (extras.getString("type")) {
            "message" -> FMMessagePn(extras.getString("conversation_id") ?: "", senderName = extras.getString("sender") ?: "", text = text ?: "")
            "friend_request" -> FMFriendRequestPn(text)
            "generic" -> GenericPn(text, extras.getString("url"))
            "live" -> LivePn(text)
            "count" -> NotificationCountPn(extras.getString("unread_messages")?.toIntOrNull() ?: 0,
                extras.getString("pending_friend_requests")?.toIntOrNull() ?: 0, UnreadPostCounts())
            else -> null
        }
    }
}
