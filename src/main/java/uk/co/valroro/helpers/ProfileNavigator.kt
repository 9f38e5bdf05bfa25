/*
 * Starts the profile screen through an action limited to this app's package, passing the user id
 * and whether it is the current user's.
 */
package uk.co.valroro.helpers

import android.app.Activity
import android.content.Intent

/** Opens a member's profile; the user's own when it is theirs. */
class ProfileNavigator(private val activity: Activity) {
    /**
     * A null currentUserId never equals userId, so own is then false.
     */
    fun openProfile(userId: Long, currentUserId: Long?) = activity.startActivity(Intent(ACTION_PROFILE).setPackage(activity.packageName)
        .putExtra(USER_ID, userId).putExtra(OWN, userId == currentUserId))

    companion object {
        const val ACTION_PROFILE = "uk.co.valroro.action.PROFILE"
        const val USER_ID = "userId"
        const val OWN = "own"
    }
}
