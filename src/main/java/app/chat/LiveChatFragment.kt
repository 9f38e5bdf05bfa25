/*
 * Reports whether the live chat is currently on screen.
 */
package app.chat

/** The live chat screen. */
interface LiveChatFragment {
    fun isChatVisible(): Boolean
}
