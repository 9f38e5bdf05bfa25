/*
 * Holds an optional hashtag that never changes and a mutable Action, none by default, which
 * setAction replaces and action() reads back.
 */
package app.webview.actionbar

/** The toolbar's follow button for a hashtag, and what a tap on it does now. */
class FollowUnfollowButton(private val hashtag: String? = null, private var action: Action = Action.none) {
    enum class Action { follow, unfollow, none }

    fun action() = action

    fun setAction(action: Action) {
        this.action = action
    }

    fun hashtag() = hashtag
}
