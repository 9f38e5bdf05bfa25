/*
 * A message push: the conversation to open, plus counts and text that default to zero or empty
 * when absent.
 */
package uk.co.valroro.deeplink.pn

import android.app.Activity
import app.helpers.ConversationNavigator

/** A new message in a conversation, with the user's counts when it came. */
class FMMessagePn(
    val conversationId: String,
    val unreadMessages: Int = 0,
    val pendingFriendRequests: Int = 0,
    val unreadPosts: Int = 0,
    val senderName: String = "",
    val text: String = "",
    val messageId: Long = 0
) : BasePn() {
    /**
     * Empty parts are dropped: sender Band and text hi give "Band: hi", an empty sender gives
     * "hi", and both empty give an empty string.
     */
    override fun message() = listOf(senderName, text).filter { it.isNotEmpty() }.joinToString(": ")

    override fun handle(activity: Activity, data: Any?, fromBackground: Boolean) {
        ConversationNavigator(activity).openConversation(conversationId)
    }
}
