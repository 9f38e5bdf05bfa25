package uk.co.valroro.deeplink.pn

import android.app.Activity
import app.helpers.ConversationNavigator

/** A new message in a conversation. */
class FMMessagePn(val conversationId: String, val senderName: String?, val text: String?) : BasePn() {
    override fun message() = listOfNotNull(senderName, text).joinToString(": ")

    override fun handle(activity: Activity, data: Any?, fromBackground: Boolean) =
        ConversationNavigator(activity).openConversation(conversationId)
}
