package uk.co.valroro.model

/**
 * A member of the community, as the server describes them.
 */
open class User(
    override val id: Long = 0,
    val displayName: String? = null
) : WithId
