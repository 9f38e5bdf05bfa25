/*
 * The server's user record with defaults for absent fields, plus derived rights: the artist role,
 * streaming, which groups take posts and whether the email counts as confirmed.
 */
package uk.co.valroro.model

import uk.co.valroro.api.response.AgreedLegal

/**
 * A member of the community, as the server describes them.
 */
open class User(
    override val id: Long = 0,
    val displayName: String? = null,
    val email: String? = null,
    val emailConfirmed: Boolean = true,
    val agreedLegal: AgreedLegal? = null,
    val role: String? = null,
    val streamer: Boolean = false,
    val groupsUserCanPostTo: List<String>? = null,
    val groups: List<Group> = emptyList(),
    val avatar: PostImage? = null
) : WithId {

    /**
     * An exact, case-sensitive match on artist; a null role is never an artist.
     */
    fun isArtist() = role == "artist"

    /** Artists may push a post to everyone's notifications. */
    fun canPush() = isArtist()

    fun canStream() = streamer

    fun getImage() = avatar

    /**
     * Returns every group; getFilteredAccessibleGroups narrows by key, falls back to all groups
     * when groupsUserCanPostTo is null, and gives none for an empty list.
     */
    fun getAccessibleGroups(): List<Group> = groups

    /** The groups the user may post to. */
    fun getFilteredAccessibleGroups(): List<Group> =
        groupsUserCanPostTo?.let { keys -> groups.filter { it.key in keys } } ?: groups

    /** An unconfirmed email counts only where the configuration asks for confirmation. */
    fun checkEmailConfirmed(configuration: Configuration) = emailConfirmed || !configuration.emailConfirmationRequired
}
