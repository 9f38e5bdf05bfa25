/*
 * Opens the live stream screen through a new ConversationNavigator on each start.
 */
package app.helpers

import android.app.Activity

/** Opens the live stream screen. */
class LiveStreamOpener(private val activity: Activity) {
    fun start(fromBackground: Boolean) = ConversationNavigator(activity).openLiveStream()
}
