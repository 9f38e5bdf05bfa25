package uk.co.valroro.model

/**
 * How a member stands to the current user.
 */
enum class Relationship { NO_RELATION, FRIEND, SELF, OUTGOING_FRIEND_REQUEST, INCOMING_FRIEND_REQUEST }
