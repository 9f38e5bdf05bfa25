/*
 * Reads the current user from the app component. getCurrentUser and currentUser return the same
 * value, and getArtist is null unless that user is the artist.
 */
package app.helpers

import uk.co.valroro.application.AppComponent
import uk.co.valroro.model.User

/** The signed-in user: the one whose token the session holds. */
class UserHelper(private val component: AppComponent) {
    fun currentUser(): User? = component.currentUser

    fun getCurrentUser(): User? = currentUser()

    /** The signed-in user when they are the artist. */
    fun getArtist(): User? = currentUser()?.takeIf { it.isArtist() }
}
