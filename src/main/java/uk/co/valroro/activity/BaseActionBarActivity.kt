/*
 * Lets code written against BaseActionBarActivity use MainActivity directly. It adds a toolbar
 * setter and a conversationContext that opens the post composer. Each read of conversationContext
 * makes a new ConversationContext over the same activity.
 */
package uk.co.valroro.activity

import android.app.Activity
import app.main.MainActivity
import app.ui.model.PostEventType
import app.webview.actionbar.ActionBarConfig

/** The app's screen with the toolbar, under its other name: MainActivity. */
typealias BaseActionBarActivity = MainActivity

/** Sets the screen's toolbar. */
fun MainActivity.setActionBarConfig(config: ActionBarConfig) = setActionBarSettings(config)

/** Where a screen opens the composer for a wall. */
val MainActivity.conversationContext: ConversationContext get() = ConversationContext(this)

/** Opens the post composer on a wall, for the JUST_CREATED_NEW_POST result. */
class ConversationContext(private val activity: Activity) {
    // The request code is PostEventType's ordinal, so reordering that enum changes the code that
    // onActivityResult must match.
    fun openConversation(groupId: String?) = activity.startActivityForResult(
        android.content.Intent(activity, PostOnWallActivity::class.java).putExtras(PostOnWallActivity.buildArguments(groupId,
            PostOnWallActivity.PostScreen.POST, PostOnWallActivity.PostAction.CREATE, -1, null, false, 0, 0)),
        PostEventType.JUST_CREATED_NEW_POST.ordinal)
}
