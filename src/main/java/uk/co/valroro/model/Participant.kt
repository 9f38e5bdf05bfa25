/*
 * Describes a member in a list; relationship is the one mutable field, starting at NO_RELATION,
 * and toString shows only id and name.
 */
package uk.co.valroro.model

/**
 * A member as a conversation or a group lists them.
 */
class Participant(
    override val id: Long = 0,
    val displayName: String? = null,
    val avatar: PostImage? = null,
    val acceptsFriendRequests: Boolean = true,
    var relationship: Relationship = Relationship.NO_RELATION
) : WithId {
    override fun toString() = "Participant{$id, $displayName}"
}
